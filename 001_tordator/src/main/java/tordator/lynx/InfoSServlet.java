/*
 * Answers a request with one HTML line that gives the site's name, its title and the current time.
 * If the write fails, the error is logged and the response is marked as a server error instead of
 * OK.
 */
package tordator.lynx;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import tordator.io.BufferedOutputStream2;

public class InfoSServlet extends GenericSiteServlet
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: InfoSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void 
    service(LynxRequest req, LynxResponse res)
	throws LynxServiceException, IOException
    {
	res.res.setContentType("text/html");
	Object[] mos = new Object[3];
	mos[0] = req.getSite().getName();
	mos[1] = req.getSite().getTitle();
	mos[2] = new Date();
	try
	{
	    BufferedOutputStream2 bos = res.getOutputStream();
	    // MessageFormat puts the name in {0}, the title in {1} and the Date, in the default
	    // locale's format, in {2}.
	    bos.writeln(MessageFormat.format("hello, world: {0} ({1}) created {2}", mos));
	}
	catch (Exception e)
	{
	    site.error("could not list users", e);
	    res.setRespCode(LynxResponse.RC_SERVER_ERROR);
	    return;
	}
	// This is reached only after the line has been written without an exception.
	res.setRespCode(LynxResponse.RC_OK_BINARY);
    }

    public String getServletInfo()
    {
	return "site info servlet";
    }
}
