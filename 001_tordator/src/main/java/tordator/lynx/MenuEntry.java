/*
 * Holds one parsed menu line and answers a renderer's questions: whether a user sees or may use
 * it, whether it is a label, spacer or sub-heading, whether the site has its required features,
 * and what values its template gets.
 */
package tordator.lynx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.util.Utils;

class MenuEntry
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MenuEntry.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String legend;
    ACList acl;
    String url;
    String name;
    String target;
    Vector features;

    MenuEntry(String legend, ACList acl, String url, String name,
	      String target, Vector features)
    {
	this.acl = acl;
	this.legend = legend;
	this.target = target;
	// A blank URL is stored as null, which makes the entry a label.
	if (url != null && url.trim().equals(""))
	    url = null;
	this.url = url;
	this.name = name;
	this.features = features;
    }

    /**
     * Visible when there is no ACL or the ACL permits level 1; enabled below uses level 2.
     */
    boolean visible(Site context, User who)
    {
	if (acl == null) 
	    return true;
	else
	    return acl.permits(context, who, 1);
    }

    boolean enabled(Site context, User who)
    {
	if (acl == null) 
	    return true;
	else
	    return acl.permits(context, who, 2);
    }

    boolean isLabel() { return (url == null); }
    boolean isSpacer() { return (url != null && url.equals("-")); }
    boolean isSubHead() { return (url != null && url.equals("*")); }

    Hashtable getTemplateParams(Site context)
    {
	Hashtable map = new Hashtable();
	map.put("legend", legend);
	String us = url;
	if (us == null) us = "";
	// Placeholders are replaced in this order: %n site name, %u root URL, %r external root path,
	// %s external root URL, %l long external root URL; %u/home with root URL /s gives /s/home.
	us = Utils.replace(us, "%n", context.getName());
	us = Utils.replace(us, "%u", context.getRootURL());
	us = Utils.replace(us, "%r", context.getLynx().getExternalRootPath());
	us = Utils.replace(us, "%s", context.getExternalRootURL());
	us = Utils.replace(us, "%l", context.getLongExternalRootURL());
	map.put("target.id", target == null ? "_self" : target);
	map.put("target.param", target == null ? "" : " target=\""+target+"\"");
	map.put("url", us);
	map.put("mentry.legend", legend);
	map.put("mentry.url", us);
	map.put("mentry.id", name);
	
	return map;
    }

    String getName() { return name; }

    /**
     * Every listed feature must exist and be switched on; an unknown feature counts as unmet.
     */
    boolean hasRequiredFeatures(Site site)
    {
	if (features == null) return true;
	Enumeration e = features.elements();

	while (e.hasMoreElements()) {
	    SiteFeature sf = site.findFeature((String)e.nextElement());
	    if (sf == null) return false;
	    if (!sf.getFeatureStatus()) return false;
	}

	return true;
    }
}
