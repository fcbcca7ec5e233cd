/*
 * HTTP servlet that hands ad scripts to clients, redirects their click-throughs and relays
 * prefetched images, all backed by an AdOracle. service picks a command from the cmd parameter or
 * from the first path segment of the query and dispatches to the redirect, script or image
 * handler. The script handler obtains an AdInfo from the oracle, writes a line of keyword/value
 * pairs pointing back at this servlet, and records each click-through URL it hands out. Only
 * recorded URLs are later accepted for redirects. Nothing is served until setEnabled(true) is
 * called.
 */
package tordator.ad;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.http.HTTPServer;
import tordator.util.Utils;

public final class AdClientServlet extends HttpServlet
{

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: AdClientServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    boolean enabled = false;
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * The oracle supplies ads, images, click reporting, delays and all logging for this servlet.
     */
    AdClientServlet(AdOracle oracle) 
    {
	this.oracle = oracle ;
    }

    public String getServletInfo() 
    {
	return "Servlet to serve out images and clickthrus from ParAde to an ad network";
    }

    /**
     * Nothing in this class sets this false, so script output always names the ad's local image
     * URL rather than a cget link.
     */
    private boolean externalImgServe = true ;

    AdOracle oracle = null ;

    /** the click-through URLs that scripts have handed out; redir goes to these alone */
    private Hashtable clickThrus = new Hashtable();

    /**
     * Reads the provider, session, sequence and ad id from the request and reports the click to
     * the oracle. Any exception, such as a missing or non-numeric seq, is logged with the values
     * read so far and not rethrown, so a failed report never affects the redirect already sent.
     */
    private void recordRedirect(HttpServletRequest req,
				String location)
    {
	String provider = "";
	String ip = "";
	String session = "";
	String seqStr = "";
	String id = "";
	int seqNo = -1 ;
	try {
	    provider = req.getParameter("prv");
	    ip = req.getRemoteAddr();
	    session = req.getParameter("ses");
	    seqStr = req.getParameter("seq");
	    id = req.getParameter("aid");
	    seqNo = Integer.valueOf(seqStr).intValue() ;
	    oracle.reportClickThrough(provider, ip, session, seqNo, id);
	} catch (Exception e) {
	    oracle.error("adnet could not record ct " + provider + ":" + id + " for " + ip + " #" + seqNo);
	}
    }

    private void serve_redirect(HttpServletRequest req,
				HttpServletResponse res, 
				String uri) 
	throws ServletException, IOException
    {
	try {
	    // Only targets that serve_script stored in clickThrus are allowed; any other URL gets 403
	    // and is not recorded.
	    if (!clickThrus.containsKey(uri)) {
		oracle.warning("adnet refused redirect to " + uri);
		res.sendError(HttpServletResponse.SC_FORBIDDEN);
		return;
	    }
	    res.setStatus(302);
	    res.setContentType("text/html");
	    res.setHeader("Location", uri);
	    // Flushing sends the redirect to the client before the click is reported.
	    res.getOutputStream().flush(); 
	    recordRedirect(req, uri);
	} catch (IOException e) {
	    oracle.error("adnet could not serve redirect", e); 
	}
    }

    private void serve_script(HttpServletRequest req,
			      HttpServletResponse res, 
			      String uri)
	throws ServletException, IOException
    {
	String asu = req.getParameter("asu");
	String seq = req.getParameter("seq");
	String ses = req.getParameter("ses");
	String ani = req.getParameter("ani");
	String fl = req.getParameter("fl");
	String del = req.getParameter("del");
	String prv = req.getParameter("prv");
	String max = req.getParameter("max");
	// A missing seq means the first ad in a sequence, and a missing max (0) means the sequence has
	// no limit.
	if (seq == null) seq = "1" ;
	if (max == null) max = "0" ;
	res.setContentType("text/plain");
	StringBuffer outbuff = new StringBuffer(512);
	String conIP = req.getRemoteAddr();
	// A non-numeric seq throws NumberFormatException out of this method before any output is
	// written.
	int seqNo = Integer.valueOf(seq).intValue() ;
	AdInfo ad = null ;
	try {
	    ad = oracle.getAdInfo(prv,
				  conIP, 
				  ses, 
				  seqNo, 
				  -1,
				  -1);
	} catch (Exception e) {
	    oracle.error("adnet could not get ad info from oracle", e);
	    return;
	}
	// The session in the reply comes from the oracle's AdInfo, not from the request, and is
	// URL-encoded once for reuse in both links.
	ses = ad.getSession();
	if (ses == null) ses = "" ;
	String eses = URLEncoder.encode(ses);
	if (prv == null) prv = "" ;
	// The servlet URL used in generated links is taken, in order, from the asu parameter, then the
	// oracle's configured URL, then this request's URI with any query stripped.
	String thisServlet = asu;
	if (thisServlet == null || thisServlet.equals("")) {
	    thisServlet = oracle.getClientServletURL();
	}
	if (thisServlet == null || thisServlet.equals("")) {
	    thisServlet = req.getRequestURI();
	    int qix = thisServlet.indexOf('?');
	    if (qix >= 0) thisServlet = thisServlet.substring(0, qix);
	}
	if (externalImgServe) {
	    outbuff.append("img ").append(ad.getLocalImageURL().toString());
	} else {
	    outbuff.append("img ")
		.append(thisServlet).append("?cmd=cget&url=")
		.append(ad.getURLEncodedImageURL());
	}
	// The raw click-through URL is stored as the key that serve_redirect checks, while the encoded
	// form goes into the link.
	String ctu = ad.getURLEncodedClickThruURL();
	if (ctu != null) {
	    clickThrus.put(ad.getClickThruURL(), ctu);
	    outbuff.append(" ct ")
		.append(thisServlet).append("?cmd=redir&url=")
		.append(ad.getURLEncodedClickThruURL())
		.append("&ses=").append(eses)
		.append("&seq=").append(seqNo)
		.append("&aid=").append(ad.getURLEncodedID())
		.append("&prv=").append(ad.getProvider().getURLEncodedName());
	}
	if (ani != null) outbuff.append(" ani ").append(ani);
	if (fl != null) outbuff.append(" fl ").append(fl);
	// The next-script link is added only when del is given and the sequence is within max. For
	// example, with max=3, seq=3 still gets a link with seq=4, but seq=4 gets none.
	int maxSeqNo = Integer.valueOf(max).intValue() ;
	if ((maxSeqNo <= 0 || seqNo <= maxSeqNo) && del != null) {
	    // A delay such as "t500" is replaced by oracle.suggestDelay(500); any other value is
	    // passed through unchanged.
	    if (del.startsWith("t")) {
		int d = Integer.parseInt(del.substring(1));
		del = Integer.toString(oracle.suggestDelay(d));
	    }
	    seqNo++;
	    outbuff.append(" del ").append(del)
		.append(" nxt ").append(thisServlet)
		.append("?cmd=script&ses=").append(eses)
		.append("&seq=").append(seqNo);
	    // Every other request parameter is copied into the next link, so asu, del, max and the
	    // rest carry through the sequence; seq, cmd and ses are skipped because the link already
	    // sets them.
	    Enumeration en = req.getParameterNames();
	    while (en.hasMoreElements()) {
		String name = (String) en.nextElement() ;
		if (name.equalsIgnoreCase("seq") ||
		    name.equalsIgnoreCase("cmd") ||
		    name.equalsIgnoreCase("ses")) {
		    continue;
		}
		outbuff.append('&')
		    .append(name)
		    .append('=')
		    .append(URLEncoder.encode(req.getParameter(name)));
	    }
	}
	String outStr = outbuff.toString();
	OutputStream out = res.getOutputStream();
	// Writes one byte per char, keeping the low eight bits of each.
	byte[] buf = new byte[outStr.length()];
	outStr.getBytes(0, outStr.length(), buf, 0);
	out.write(buf);
    }

    /**
     * Content type comes from the mime parameter or, failing that, from the uri's name. It is set
     * before copying the oracle's prefetched image. Failures are only logged, and the stream is
     * closed even when the copy fails.
     */
    private void serve_cget(HttpServletRequest req,
			    HttpServletResponse res, 
			    String uri) 
	throws ServletException, IOException
    {
	OutputStream    out = res.getOutputStream();
	String          mime = req.getParameter("mime"); 
	if (mime == null) mime = HTTPServer.toMimeType(uri) ;
	res.setContentType(mime) ;
	try {
	    BufferedInputStream f = oracle.getPrefetchedImageStream(uri);
	    try {
		Utils.copyStream(f, out);
	    } finally {
		f.close();
	    }
	    out.flush();
	} catch (Exception ex) {
	    oracle.error("adnet failed to cache-get " + uri, ex);
	}
    }
	
    public void service(HttpServletRequest req,
			HttpServletResponse res)
	throws ServletException, IOException 
    {
	// Without cmd, the target is the url parameter or else the whole query string, and its first
	// segment becomes the command; for example, "script/x" gives command "script" and uri "x". A
	// query with no slash is ignored.
	String uri = req.getParameter("url");
	if (uri == null) uri = req.getQueryString() ;
	String command = req.getParameter("cmd");
	if (command == null) {
	    if (uri == null) {
		oracle.warning("adnet ignored null query: " + req.getRequestURI());
		return;
	    }
	    int slix = uri.indexOf('/');
	    if (slix == -1) {
		oracle.warning("adnet ignored bad query: \"" + uri + "\"");
		return;
	    }
	    command = uri.substring(0, slix);
	    uri = uri.substring(command.length() + 1); 
	}
	if (oracle.getTrace() == true) {
	    oracle.log("adnet command is " + command + ", uri is " + uri);
	}
	// Until enabled, every request is logged and answered with no body.
	if (enabled) {
	    if (command.equals("redir")) {
		serve_redirect(req, res, uri);
	    } else if (command.equals("script")) {
		serve_script(req, res, uri);
	    } else if (command.equals("cget")) {
		serve_cget(req, res, uri);
	    } else {
		oracle.warning("adnet ignored bad query: \"" + uri + "\"");
	    }
	} else {
	    oracle.log("not enabled yet: ignored query " + uri);
	}
    }
}
