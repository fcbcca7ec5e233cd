/*
 * Handles an administrative request whose 'command' value picks an action on the shared REContext:
 * "clear" clears caches, "props" reloads properties, and "all" does both, clearing first. A
 * non-root user gets a not-authorized response before any command runs.
 */
package tordator.lynx;

import java.io.IOException;

import tordator.io.BufferedOutputStream2;
import tordator.main.REContext;

/**
 * Lets the root user clear internal caches and reload properties.
 */
class ResetLynx extends GenericLynx
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: ResetLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void service(LynxRequest req,
			LynxResponse res)
	throws IOException
    {
	BufferedOutputStream2 out= res.getOutputStream();

	// The default "show" matches no branch, so a request without a command gets "Unknown command:
	// show" with an OK response code.
	String command= req.getString("command", "show");

	// The results of getPath and getSite are not used.
	req.getPath();

	req.getSite();
	User user= req.getUser();

	REContext context= lynx.context;

	if (!user.isRoot()) {
	    out.write("Only super user can do this.");
	    res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
	    return;
	}

	if (command.equals("clear")) {
	    context.clearCache();
	    out.write("Internal caches have been cleared");
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("props")) {
	    context.refreshProperties();
	    out.write("Properties have been reloaded");
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("all")) {
	    context.clearCache();
	    context.refreshProperties();
	    out.write("Internal caches have been cleared and properties have been reloaded");
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else {
	    out.write("Unknown command: " + command);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
    }
}
