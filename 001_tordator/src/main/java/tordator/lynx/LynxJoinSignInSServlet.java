/*
 * Handles a member sign-in form for the join pages. The site's SignInVerifier checks the request,
 * and on status 1 the user name is sanitized, the user is looked up and set on the request, and
 * the credentials are stored as an authorization cookie. Whatever the outcome, the response
 * redirects to join/index.lhtml under the site's long external root URL.
 */
package tordator.lynx;

import java.io.IOException;

import tordator.html.HTMLException;

/**
 * handles member sign in forms
 */
public class LynxJoinSignInSServlet extends GenericSiteServlet {
    public static final String copyright = "(C) Example Corp. 1999.  All rights reserved."; //$NON-NLS-1$
    public static final String rcsid = "$Id: LynxJoinSignInSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $"; //$NON-NLS-1$

    public void service(LynxRequest req, LynxResponse res) throws LynxServiceException, IOException, HTMLException {
        Site site = req.getSite();
        SignInVerifier siv = site.getSignInVerifier();
        SignInVerifierResponse svr = siv.verify(req);

        if (svr.getStatus() == 1) {
            try {
                String userName = svr.getUserName();
                String loginPass = svr.getPassword();
                userName = site.getAuthManager().sanitizeUserName(userName);
                User loginUser = site.findUser(userName, loginPass);
                req.setUser(loginUser);
                req.setAuthorization(res.getHttpServletResponse(), res, userName, loginPass);
            } catch (Exception ue) {
                site.error("problem during lynx join signin", ue);
            }
        }

        // go to the main join page.
        res.setRespCode(LynxResponse.RC_REDIRECT, site.getLongExternalRootURL() + "join/index.lhtml");
    }

    public String getServletInfo() {
        return "lynx join-sign-in servlet"; //$NON-NLS-1$
    }
}
