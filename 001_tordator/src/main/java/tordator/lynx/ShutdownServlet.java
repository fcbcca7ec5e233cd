/*
 * Handles an HTTP request that shuts down the whole server. The passwd parameter must equal the
 * configured pchatd.adminpasswd. The reason parameter is then passed to the context's shutdown,
 * or, if absent, a default naming the client address. Short progress lines are written back.
 * Afterwards a TimeBomb is created with paralynx.shutdown.gracetime (default 3) unless that value
 * is zero or less.
 */
package tordator.lynx;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.main.REContext;
import tordator.util.TimeBomb;

public class ShutdownServlet extends HttpServlet {
    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: ShutdownServlet.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public String getServletInfo() {
	return "Servlet to shut down the whole server";
    }
    public ShutdownServlet(REContext context) {
	this.context = context;
    }
    REContext context = null;

    @Override
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	String passwd = req.getParameter("passwd");
	String reason = req.getParameter("reason");
	if (reason == null) reason = "remote shutdown requested from " + req.getRemoteAddr();
	if (context == null) {
	    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    return;
	}
	String adminPasswd = context.getProperties().getString( "pchatd.adminpasswd", "");
	// An empty or unset admin password rejects every request, so remote shutdown stays off until
	// one is configured.
	if (passwd == null || adminPasswd == null || adminPasswd.length() == 0 || !passwd.equals(adminPasswd)) {
	    context.error("shutdown", "invalid sutdown password received from " + req.getRemoteAddr());
	    res.sendError(HttpServletResponse.SC_FORBIDDEN);
	    return;
	}
	res.setStatus(HttpServletResponse.SC_OK);
	res.setContentType("text/html");
	OutputStream out = res.getOutputStream();
	PrintStream p = new PrintStream(new BufferedOutputStream(out));
	p.println("server shutting down...");

	// real shutdown
	try {
	    // A failing shutdown is logged and echoed in the body, but the grace-period step and
	    // "shutdown complete" still follow.
	    context.shutdown(reason);
	} catch (Exception e) {
	    context.error("shutdown", "error during shutdown", e);
	    p.println("problem: " + e.toString());
	}

	int gracePeriod = context.getProperties().getInteger("paralynx.shutdown.gracetime", 3);
	if (gracePeriod > 0) {
	    new TimeBomb(gracePeriod, reason);
	}
	p.println("shutdown complete");
	p.close();
    }
}
