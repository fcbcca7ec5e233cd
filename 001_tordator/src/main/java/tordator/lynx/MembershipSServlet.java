/*
 * Writes a site's member list as a tab-separated download. service writes a header built from the
 * site name, title and current time, then passes an SMLister to site.listUsers so that each
 * visited user becomes one formatted row, and then writes the footer with the same three
 * arguments. Request parameters can replace the header, footer and row MessageFormat patterns.
 */
package tordator.lynx;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import tordator.io.BufferedOutputStream2;

public class MembershipSServlet
    extends GenericSiteServlet
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MembershipSServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * Keeps one seven-slot argument array that every visit overwrites in full.
     */
    class SMLister implements UserIterator
    {
	Site site; 
	BufferedOutputStream2 out;
	Object[] umos;
	MessageFormat form = null;

	public SMLister(Site site, String format, BufferedOutputStream2 out)
	{
	    this.site = site; 
	    this.out = out;
	    form = new MessageFormat(format);
	    // The slots hold name, first name, last name, email, join date, home URL and organisation;
	    // the default row pattern uses only {0} to {5}.
	    umos = new Object[7];
	}

	public boolean visit(String uname, Object udata)
	{
	    try {
		User user = (User) site.findPrincipal(uname);
		if (user.isAnonymous())	return true;
		umos[0] = uname;
		umos[1] = user.getFirstName();
		umos[2] = user.getLastName();
		umos[3] = user.getEmail();
		umos[4] = site.getJoinDate(uname);
		umos[5] = user.getHomeURL();
		umos[6] = user.getOrg();
		// Null values become empty strings and a null join date becomes the current time, so a row
		// never shows the text null.
		if (umos[0] == null) umos[0] = "";
		if (umos[1] == null) umos[1] = "";
		if (umos[2] == null) umos[2] = "";
		if (umos[3] == null) umos[3] = "";
		if (umos[4] == null) umos[4] = new Date();
		if (umos[5] == null) umos[5] = "";
		if (umos[6] == null) umos[6] = "";

                        out.write(form.format(umos));
	    } catch (Exception e) {
		site.error("could not list user "+uname, e);
	    }
	    return true;
	}
    }

    public void service(LynxRequest req, LynxResponse res)
	throws LynxServiceException, IOException
    {
	String header = req.getString("header", "Users for site {0} ({1}) as of {2}\r\nNick Name\tFirst Name\tLast Name\tEmail\tJoin Date\tHome URL\n-------------------------------------------\r\n");
	String footer = req.getString("footer", "-------------------------------------------\r\n");
	String format = req.getString("format", "{0}\t{1}\t{2}\t{3}\t{4}\t{5}\r\n");
	
	res.res.setContentType("text/tab-separated-values");
	Object[] mos = new Object[3];
	mos[0] = site.getName();
	mos[1] = site.getTitle();
	mos[2] = new Date();
	try {
	    BufferedOutputStream2 bos = res.getOutputStream();
	    UserIterator sul = new SMLister(site, format, bos);
	    bos.write(MessageFormat.format(header, mos));
	    site.listUsers(sul, null);
	    bos.write(MessageFormat.format(footer, mos));
	} catch (Exception e) {
	    site.error("could not list users", e);
	    res.setRespCode(LynxResponse.RC_SERVER_ERROR);
	    return;
	}
	res.setRespCode(LynxResponse.RC_OK_BINARY);
    }

    public String getServletInfo()
    {
        return "site membership servlet";
    };
}
