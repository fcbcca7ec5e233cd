/*
 * Signs a user in to the request's site. The site's sign-in verifier checks the request. On GOOD,
 * the user name is sanitized, the matching User is looked up, attached to the request and set as
 * the site-wide authorization. The user is then logged in and the client is redirected to the
 * site's good-sign-in document.
 */
package tordator.lynx;

import java.io.IOException;

import tordator.html.HTMLException;

public class SignInSServlet extends GenericSiteServlet
{
    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: SignInSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public void service( LynxRequest req,  LynxResponse res)
		throws LynxServiceException, IOException, HTMLException
	{
		Site site = req.getSite();
		SignInVerifierResponse svr = site.getSignInVerifier().verify(req);

		if (svr.getStatus() == SignInVerifier.GOOD) {
			try {
				String userName = svr.getUserName();
				String loginPass = svr.getPassword();
				userName = site.getAuthManager().sanitizeUserName(userName);
				if (site.getTrace()) site.log("signing: userName = " + userName +"[" + userName.length() + "], passwd = ***[" + loginPass.length() + "]");

				User loginUser = site.findUser(userName, loginPass);
			
				// Set us as an authorized user
				req.setUser(loginUser);
				// Set for the whole site
				req.setAuthorization(res.getHttpServletResponse(), res, userName, loginPass);

				loginUser.login();
				res.setRespCode(LynxResponse.RC_REDIRECT, 
						site.getLongExternalRootURL() 
						+ site.getGoodSignInDoc().getName());
				return;
			}
			catch (Exception ue) {
				site.error("problem during signin: ", ue);
			}
	    }

		site.getLynx().serviceDoc(req.getPath(), site.getBadSignInDoc(), req.getUser(), req, res);

    }


    public String getServletInfo() {
	return "site sign-in servlet";
    }


}
