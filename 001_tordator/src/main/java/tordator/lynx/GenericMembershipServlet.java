/*
 * Serves a site's admin page for pending membership requests. It first refuses anyone the site
 * does not count as an admin. It then applies an optional accept and an optional reject from the
 * request, and lists the users still requesting membership, each with links back to this page. The
 * response is set to OK only when all of that ran without an exception.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;
import tordator.util.Utils;

/**
 * The site admin's page for the membership requests that site.signup.mode=submit leaves:
 * ?accept=&lt;user&gt; grants the membership, ?reject=&lt;user&gt; drops the request, and the
 * requests still open are listed. Only a site admin or root gets the page.
 */
public class GenericMembershipServlet extends GenericSiteServlet
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    public void service(LynxRequest req, LynxResponse res)
	throws LynxServiceException, IOException
    {
	Site site = req.getSite();
	// The check comes before anything is written, so a refused caller gets only the response code
	// and no page.
	if (!site.isAdmin(req.getUser())) {
	    res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
	    return;
	}
	BufferedOutputStream2 out = res.getOutputStream();
	out.writeln("<html><body><h1>Membership requests for " + Utils.htmlize(site.getTitle()) + "</h1>");
	try {
	    // Accept is handled before reject, and one request may carry both.
	    String accept = req.getString("accept", null);
	    if (accept != null)
		out.writeln("<p>accepted " + Utils.htmlize(site.acceptReqm(accept).getName()) + "</p>");
	    String reject = req.getString("reject", null);
	    if (reject != null)
		out.writeln("<p>rejected " + Utils.htmlize(site.rejectReqm(reject).getName()) + "</p>");
	    Vector users = site.getRequestedMships();
	    out.writeln("<ul>");
	    for (Enumeration e = users.elements(); e.hasMoreElements();) {
		// The name is escaped once and used both as the shown text and as the query value of both
		// links.
		String name = Utils.htmlize(((User) e.nextElement()).getName());
		out.writeln("<li>" + name + " <a href=\"?accept=" + name + "\">accept</a> <a href=\"?reject="
			    + name + "\">reject</a></li>");
	    }
	    out.writeln("</ul></body></html>");
	} catch (Exception e) {
	    site.error("could not handle membership requests", e);
	    res.setRespCode(LynxResponse.RC_SERVER_ERROR);
	    return;
	}
	res.setRespCode(LynxResponse.RC_OK);
    }

    public String getServletInfo()
    {
	return "site membership request servlet";
    }
}
