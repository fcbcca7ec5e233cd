/*
 * HTML construct for a menu tag in a page. emitMenu takes the menu name and style from the tag's
 * attributes and the index and entry from the request, then passes them with the menu service
 * plugin to the site's MenuManager.
 */
package tordator.lynx;

import java.io.IOException;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;

public class MenuTag extends HTMLConstruct
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MenuTag.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public MenuTag(HTMLTag tag, HTMLSegment contents)
    {
	super(tag, contents, true);
    }

    public void emitMenu(LynxRequest req, LynxResponse res)
	throws IOException
    {
	Site site = req.getSite();

	String menuName = getTag().getParam("name").getValue();
	String menuStyle = getTag().getParam("style").getValue(); 
	int ix = req.getInteger("index", -1);
	String entryName = req.getString("entry", "default");

	LynxPlugin ml = null;

	try {
	    // If no menu service is found, null is passed on as the plugin.
	    ml = req.getLynx().findService("menu");
	} catch (LynxServiceException ignore) { }

	site.getMenuManager().emitMenu(req, res, menuName, menuStyle,
				       ml, ix, entryName);
    }
}
