/*
 * Plugin service that renders a site's menu. init records the service name, its root directory
 * under services, and the default menu and style names. service reads the name, style, index and
 * entry parameters and, for the show command, lets the site's MenuManager write the menu, passing
 * this plugin along.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;

public class MenuLynx implements LynxPlugin
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MenuLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String name;
    Lynx lynx; 

    public void clearCache() { }
    public File getServiceRootDir() { return serviceRootDir; }

    public String getName() { return name; }

    File serviceRootDir;

    String defaultStyle;
    String defaultMenu;

    public synchronized void init(Lynx lynx, String name, LynxParams initParams)
    {
        this.name = name;
        this.lynx = lynx;

	lynx.log("initializing MenuLynx service");
	serviceRootDir = new File(new File(lynx.getRootDir(), "services"), name);

	defaultStyle = initParams.getString("style.default", "default");
	defaultMenu = initParams.getString("menu.default", "default");

	lynx.log("MenuLynx service initialized");
    }

    public void service(LynxRequest req, LynxResponse res)
	throws IOException
    {
	res.getOutputStream();
	String command = req.getString("command", "show");

	req.getPath();
	Site site = req.getSite();
	req.getUser();

	// Missing parameters fall back to the defaults from init, to index -1 and to entry default.
	String menuName = req.getString("name", defaultMenu);
	String menuStyle = req.getString("style", defaultStyle); 
	int ix = req.getInteger("index", -1);
	String entryName = req.getString("entry", "default");

	if (menuName == null) {
	    res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "no such menu '"+menuName+"'");
	    return;
	}
	
	// Only show is handled; any other command returns without setting a response code.
	if (command.equals("show")) {
	    site.getMenuManager().emitMenu(req, res, menuName, menuStyle,
					   this, ix, entryName);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
    }

    public synchronized void shutdown() { }
}
