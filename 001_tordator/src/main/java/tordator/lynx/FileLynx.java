/*
 * Handles the include command by reading the site template named by the path parameter plus
 * ".html" via site.getTBytes and writing it through a three-slot parameter map. Other commands
 * write nothing but still set RC_OK.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;

public class FileLynx extends GenericLynx {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: FileLynx.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public void service(LynxRequest req, LynxResponse res) throws IOException {

	BufferedOutputStream2 out = res.getOutputStream();

	String command = req.getString("command", "include");
	req.getPath();
	Site site = req.getSite();
	User user = req.getUser();

	// Slot order is user, request, then site parameters; the user slot is null for an anonymous
	// request.
	Hashtable[] map = new Hashtable[3];
	
	map[1] = req.getTemplateParams();
	map[2] = site.getTemplateParams();

	if (user!=null) {
	    map[0] = user.getTemplateParams();
	} else {
	    map[0] = null;
	}

	// Without a path parameter the file read is "nopath.html".
	String fileName = req.getString("path", "nopath");

	if (command.equals("include")) {
	    byte[] b = site.getTBytes(req, fileName + ".html");

	    out.write(b, map);
	    if (site.getTrace())
		site.log("included "+b.length+" bytes");
	    res.setRespCode(LynxResponse.RC_OK);
	}else {
	    res.setRespCode(LynxResponse.RC_OK);
	}

    }
}
