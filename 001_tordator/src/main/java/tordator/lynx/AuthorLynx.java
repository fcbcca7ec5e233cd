package tordator.lynx;

import java.io.IOException;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;

/** This class implements a Lynx that handles author information requests.

    Request parameters:

    command - currently only read; defaults to "show".
    uname - the user name of the author to show.
    template - the template set name; defaults to "default".

    The page is built from one of these templates of the site:

    [template].au.group.html - the principal found is not a user.
    [template].au.nosuch.html - no principal with that name exists.
    [template].au.member.html - the requesting user is a member of the site.
    [template].au.foreign.html - the requesting user is not a member of the site.
*/
public class AuthorLynx extends GenericLynx {
    static public final String copyright =
	"Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid =
	"$Id: AuthorLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void clearCache() {

    }

    public void service(LynxRequest req, LynxResponse res) throws IOException {
	
	BufferedOutputStream2 out = res.getOutputStream();
	
	String command = req.getString("command", "show");
	String uname = req.getString("uname", "");
        String tname = req.getString("template", "default");

	User user = req.getUser();
	Site site = req.getSite();

	// Slot 0 is filled with the author's parameters only after a user is found. It stays null on
	// the group and no-such pages.
	Hashtable[] map;
	map = new Hashtable[4];
	map[1] = req.getTemplateParams();
	// Expects a requesting user. A null one would throw here.
	map[2] = user.getTemplateParams();
	map[3] = site.getTemplateParams();

	User aUser = null;
	try {
	    // findPrincipal throws AuthException when no principal has this name. A group fails the
	    // User cast, giving ClassCastException.
	    aUser = (User)site.findPrincipal(uname);
	    site.log("found author user "+uname);
	} catch (ClassCastException e) {
	    site.log("group is not an author: "+uname);
	    byte[] b = site.getTBytes(req, tname+".au.group.html");
	    out.write(b, map);
	    return;
	} catch (AuthException ignore) {
	    site.log("no principal for author info: "+uname);
	    byte[] b = site.getTBytes(req, tname+".au.nosuch.html");
	    out.write(b, map);
	    return;
	}

	Author author = null;
	
	site.log("looking for author for "+aUser.getName());
	author = lynx.findAuthor(aUser, null, null);
	map[0] = author.getTemplateParams();
	site.log("author props are: "+map[0]);
	byte[] b = null;

	if (site.isMember(user))
	    b = site.getTBytes(req, tname+".au.member.html");
	else
	    b = site.getTBytes(req, tname+".au.foreign.html");
	
	out.write(b, map);
	// Set only on the member or foreign path. The early returns leave the response code unchanged.
	res.setRespCode(LynxResponse.RC_OK);
    }
    
}
