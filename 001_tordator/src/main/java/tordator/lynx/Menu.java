/*
 * Loads a named menu file into an ordered list of MenuEntry objects when constructed. Each
 * non-blank line not starting with # is split on colons into an id, a legend, access controls, an
 * optional URL and an optional target. getEntries then enumerates the result.
 */
package tordator.lynx;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import tordator.util.Utils;

class Menu
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: Menu.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    Vector entries = new Vector();

    Menu(Site site, String name)
    {
	Site osite = site;
	File doc = new File(new File(site.getRootDir(), "menu"), name);
	// Follows default sites until the file exists. From then on, site is the site where the search
	// stopped and receives later logs and errors, while ACLs are still looked up on the requesting
	// site osite.
	while(!doc.exists() && site.getDefaultSite() != null) {
	    site = site.getDefaultSite();
	    doc = new File(new File(site.getRootDir(), "menu"), name);
	}

	if (!doc.exists()) {
	    site.error("no such menu "+doc.getAbsolutePath());
	    return;
	}
	
	InputStream fis = null;
	try {
	    fis = new FileInputStream(doc);
	    DataInputStream dis = new DataInputStream(fis);

	    String ml = dis.readLine();
	    while(ml != null) {
		ml = ml.trim();
		if (!ml.equals("") && !ml.startsWith("#")) {
		    // A line with fewer than three fields makes toks[2] throw; the catch below logs it and
		    // keeps the entries read so far.
		    String[] toks = Utils.splitString(ml, ":", true);
		    String ename = toks[0].trim();
		    String legend = toks[1].trim();
		    String[] aclNames = Utils.splitString(toks[2].trim(), "&");
		    String aclName = null;
		    Vector features = null;

		    if (aclNames != null) {
			if (aclNames.length >= 1)
			    aclName = aclNames[0].trim();
			else
			    aclName = "";
							
			// The first &-separated item names the ACL; each later item must have the form
			// feature(name), and any other item is warned about and ignored.
			for (int i = 1; i < aclNames.length; i++) {				
			    String featureName = aclNames[i].trim();
			    if (featureName.startsWith("feature(")
				&& featureName.endsWith(")")) {
				// Strips the eight-character prefix feature( and the closing parenthesis, so
				// feature(chat) yields chat.
				featureName = featureName.substring(8, featureName.length() - 1);
								
				if (features == null)
				    features = new Vector();
								
				features.addElement(featureName);
				if (site.getTrace())
				    site.log("menu entry "+ename
					     +" requires feature "+aclNames[i]);
			    } else site.warning("bad control for menu entry "
						+ename+":"+aclNames[i]);
			}

		    } else aclName = "";

		    String url = null;
		    String target = null;
		    if (toks.length > 3) url = toks[3].trim();
		    if (toks.length > 4) target = toks[4].trim();
		    if (!aclName.equals("")) {
			entries.addElement(new MenuEntry(legend, osite.getACL(aclName), url, ename, target, features));
		    } else 
			entries.addElement(new MenuEntry(legend, null, url, ename, target, features));
		}
		ml = dis.readLine();
	    }
	    dis.close();
	} catch (Exception e) {
	    site.error("error during menu load", e);
	} finally {
	    if (fis != null) {
		try { fis.close(); } catch (Exception e) { }
	    }
	}

	if (site.getTrace())
	    site.log("loaded menu "+name+": " 
		     + entries.size() +" entries");
    }

    Enumeration getEntries() { return entries.elements(); }
}
