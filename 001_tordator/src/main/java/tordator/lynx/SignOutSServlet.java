package tordator.lynx;

import java.io.IOException;

public class SignOutSServlet extends GenericSiteServlet
{
	
	
    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: SignOutSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public void service( LynxRequest req,  LynxResponse res)
		throws LynxServiceException, IOException
	{
		Site site = req.getSite();

		//toast password for site
		req.setAuthorization(res.getHttpServletResponse(), res, "", "");
		User user = site.getAnonymousUser();
		req.setUser(user);		

		//get current session
		LynxSession sess = req.getSession();
		
		//if there's a session
		if(sess != null) {
		
			//get the session for this site
			SiteSession ssess = sess.findSiteSession(site);
	
			if(ssess != null){
			
				//shutdown site session
				ssess.shutdown("signout");
			}
		}

		// do appropriate header/body presentation for not logged in
		site.getLynx().serviceDoc(req.getPath(), site.getGoodSignOutDoc(), user, req, res);
		return;
    }


    public String getServletInfo() {
	return "site sign-out servlet";
    }


}
