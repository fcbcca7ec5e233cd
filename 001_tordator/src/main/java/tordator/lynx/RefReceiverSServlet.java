/*
 * Receives a referral link: the 'ref' request value, or an empty string when absent, is stored on
 * the session through setMagic, and the client is then redirected to the site's long external root
 * URL.
 */
package tordator.lynx;

import java.io.IOException;

import tordator.html.HTMLException;

public class RefReceiverSServlet extends GenericSiteServlet
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: RefReceiverSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void service(LynxRequest req,
			LynxResponse res) throws LynxServiceException, IOException, HTMLException
    {
	String magic= req.getString("ref", "");
	Site site= req.getSite();
	req.getSession().setMagic(magic);

	res.setRespCode(LynxResponse.RC_REDIRECT, site.getLongExternalRootURL());
   }

    public String getServletInfo()
    {
	return "site referral receiver servlet";
    }
}
