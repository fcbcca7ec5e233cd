package tordator.lynx;

import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;
import tordator.util.TypedProperties;

public class SiteUserLister implements UserIterator {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: SiteUserLister.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    byte[]		serverAdmin = null;
    byte[]		siteAdmin = null;
    byte[]		normalUser = null;
    byte[]		foreignUser = null;
    byte[]		guest = null;
    byte[]		bad = null;
    Site			site;
    LynxRequest		req;
    Hashtable[]		map;
    BufferedOutputStream2	out;
    boolean		needsEmail = false;
    User		caller = null;
    boolean		hasPrivledges = false;

    public SiteUserLister(	Site site,
				String tname,
				BufferedOutputStream2 out,
				LynxRequest req,
				Hashtable[] map,
				boolean needsEmail) {

	serverAdmin = site.getTBytes(req, tname + ".ul.server.html");
	siteAdmin = site.getTBytes(req, tname + ".ul.site.html");
	normalUser = site.getTBytes(req, tname + ".ul.user.html");
	foreignUser = site.getTBytes(req, tname + ".ul.foreign.html");
	guest = site.getTBytes(req, tname + ".ul.guest.html");
	bad = site.getTBytes(req, tname + ".ul.bad.html");
	this.site = site;
	this.out = out;
	this.map = map;
	this.req = req;
	this.needsEmail = needsEmail;
	caller = req.getUser();
	if (caller.isRoot() || site.isAdmin(caller)) {
	    hasPrivledges = true;
	}
    }

    public boolean visit(String uname, Object udata) {
	User user = null;
	byte[] b = null;
	try {
	    user = (User) site.findPrincipal(uname);
	    boolean display = (hasPrivledges) ? true : site.getVisible(uname);
	    if (display == false) {
		if (site.getTrace()) {
		    site.log("Not showing props for user " + user);
		}
		return true;
	    }

	    if (needsEmail) {
		String email = user.getEmail();
		if (email == null) {
		    return true;
		} else if (email.equals("")) {
		    return true;
		}
	    }

	    // copy the user's properties under the "ulist." prefix,
	    // then read the properties one by one and make sure the
	    // correct ".isvisible" are set. if admin, then show
	    // everything. if not, only show stuff for the fields
	    // which have a ".visible" value.
	    TypedProperties m2 = new TypedProperties();
	    m2.copy("ulist.", user.getProperties());
	    map[2] = m2;

	    Enumeration e = ((Hashtable) m2.clone()).keys();
	    while (e.hasMoreElements()) {
		String key = (String) e.nextElement();
		String val = (String) m2.get(key);

		// if admin/root, then a key is visible
		// otherwise, everything is not visible
		if (hasPrivledges) {
		    map[2].put(key + ".isvisible", val);
		} else {
		    map[2].put(key + ".isvisible", "");
		}
	    }

	    if (hasPrivledges == false) {
		Enumeration e1 = m2.keys();
		while (e1.hasMoreElements()) {
		    String key = (String) e1.nextElement();
		    String val = (String) m2.get(key);
		    // find keys ending in ".visible" which are set to "true";
		    // those mark something we are showing

		    if (key.endsWith(".visible") && val.equals("true")) {
			// if the key is of the form <name><accessor>.visible, then
			// <name><accessor> is the key we want to find. of course,
			// there is a special case on realname.
			boolean realnameSpecialCase = false;
			if (key.endsWith(".realname.visible")) {
			    realnameSpecialCase = true;
			}

			// cover one case - normal case
			int i = key.indexOf(".visible");
			if (i <= 0) {
			    continue;
			}
			String correspondingKey = key.substring(0, i);
			// handle the special case
			if (realnameSpecialCase) {
			    int ix = key.indexOf(".realname.visible");
			    if (ix <= 0) {
				continue;
			    }
			    correspondingKey = key.substring(0, ix) + ".name";
			}

			String correspondingVal = (String) m2.get(correspondingKey);
			if (correspondingVal == null) {
			    continue;
			}

			map[2].put(correspondingKey + ".isvisible", correspondingVal);
		    }
		}
	    }

	    if (user.isAnonymous()) {
		b = guest;
	    } else if (user.isRoot()) {
		b = serverAdmin;
	    } else if (site.isAdmin(user)) {
		b = siteAdmin;
	    } else {
		b = normalUser;
	    }
	} catch (Exception e) {
	    site.error("Exception while processing " + uname + " for site user lister", e);
	    b = bad;
	    map[2] = new Hashtable();
	}
	map[2].put("pchatd.name", uname);
	try {
	    out.write(b, map);
	} catch (Exception e) {
	    site.error("could not list user", e);
	}
	return true;
    }
}
