/*
 * Proxies ad images and click-through links. service takes a command and a target URL from the
 * request and dispatches to serve_image or serve_link. Each of those checks the target against the
 * configured host:port list, sends a hand-built HTTP/1.0 GET over a raw socket, copies the headers
 * and body back to the browser, and logs the hit in a common-log-format file. Cookies the target
 * sets are kept per client IP address in two hour-rotated tables and replayed on that client's
 * later requests. init must run first to create the tables, and setServer must be called before
 * any request.
 */
package tordator.chat;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.io.CLFLogger;
import tordator.main.REMember;
import tordator.util.Utils;

/**
 *  Servlet that proxies ad images and click-throughs to an ad network.
 */
public class AdNetServlet extends HttpServlet {
    public static final String copyright = "Copyright (C) 2001 Example Software Corp.  All rights reserved.";
    public static final String rcsid = "$Id: AdNetServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * 	returns a short description of the servlet functionality
     */
	public String getServletInfo()
    {
	return  "Servlet to serve out images and clickthrus to an adnetwork";
    }


    /**
     * Accepts the admin command but only writes a line to the servlet log.
     */
    private void serve_admin(HttpServletRequest req,HttpServletResponse res,String uri)
        throws ServletException, IOException
    {
	log("serve_admin() called");
    }

    /**
     * Set through setServer; every request path dereferences it for logging, errors and the host
     * list, so it must be assigned before service is called.
     */
    REMember server=null;



    public void setServer(REMember S){
	this.server = S;
    }

    Hashtable thisHourCookieJar; //current hour cookie database
    Hashtable lastHourCookieJar; //last hour cookie database
    long lastHourNumber;         //last hour cookies were purged at


    /**
     * Fetches the ad image at uri and streams it to the browser. A Location header makes it call
     * itself with the new URL, which repeats the host check, so the impression logged is the last
     * URL reached.
     */
    private void serve_image(HttpServletRequest req,HttpServletResponse res,String uri)
        throws ServletException, IOException
    {
        String host;                    // Target host address
        String file;                    // Path and query on the target host
        int port;                       // Target host port
        String n;                       // Current response header line
        DataInputStream ins;

	OutputStream out;
        StringBuffer w=new StringBuffer();
        String outString;

        // the cookie stashed for this client address (if exists)
        String cookie=getCookie(req);

        Socket sock=null;
        try {

            URL url=new URL(uri);
	    host=url.getHost();
            file = url.getFile();
            port = url.getPort();
            // URL reports -1 when the URL names no port, so 80 is used and the host check then
            // looks for host:80.
            if (port<0) port = 80;
            // refusedHost has already sent the 403 when it returns true.
            if (refusedHost(host, port, res)) return;

	    sock=new Socket(host, port);

            out = sock.getOutputStream();


            w.append("GET "+file+" HTTP/1.0\r\n");
	    w.append("Referer: http://www.chatvendor.example/chat\r\n");
	    w.append("User-Agent: ParaCHAT Java Browser Proxy v0.2\r\n");
	    w.append("Host: "+host+"\r\n");
	    if (cookie!=null)
		w.append("Cookie: "+cookie+"\r\n");
	    w.append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg\r\n\r\n");

	    outString=w.toString();
	    // The four-argument getBytes stores the low eight bits of each char, one byte per char, so
	    // the array length equals the string length.
	    byte[] b=new byte[outString.length()];
	    outString.getBytes(0, outString.length(), b, 0);
	    out.write(b);
	    out.flush();


            ins = new DataInputStream(sock.getInputStream());


            // The first line read is the status line; it normally holds no ': ', so the loop does
            // not copy it to the browser.
            n=ins.readLine();
	    String location=null;

            // copy the headers to the browser, remembering a redirect and a cookie
            while (n!=null && n.length()>0) {
                // Headers are split at the first ': '; a line without it is still checked below
                // but not forwarded.
                int colonBlank=n.indexOf(": ");
                if (colonBlank!=-1){
                    String name=n.substring(0,colonBlank);
                    String value=n.substring(colonBlank+2);
                    res.setHeader(name,value);
                }
		if (n.startsWith("Location: ")) {
		    location=n.substring("Location: ".length());
		}
		else if (n.toLowerCase().startsWith("set-cookie: ")) {
		    w.setLength(0);
		    // 12 is the length of 'set-cookie: ', which is matched here in any case. Only the
		    // value up to the first ';' is kept, so 'Set-Cookie: id=42; path=/' yields 'id=42' and
		    // the attributes are dropped.
		    int j=12;
		    while (j<n.length() && n.charAt(j)!=';')
			w.append(n.charAt(j++));
		    cookie= new String(w.toString());
		}
                n=ins.readLine();
            }



            // cookie still holds the stashed value when the target set none, so storing it again
            // moves it into the current hour's table and keeps it alive.
            if (cookie!=null)
                stashCookie(req,cookie);


	    // Both socket streams are closed before recursing; the finally block closes this socket
	    // once the recursive call returns.
	    if (location!=null) {
		ins.close();
		out.close();
		serve_image(req,res,location);
		return;
	    }


	    //copy the stream: response <- ins

	    OutputStream out2=res.getOutputStream();
	    // The reader sits just past the blank line that ends the headers, so only the body is
	    // copied.
	    Utils.copyStream(ins, out2);

	    ins.close();
	    out.close();

            // Reached only when the body was copied without an IOException; failures are reported
            // through server instead.
            recordImpression(req,uri);

        } catch (IOException e) {
            server.error("adnet could not serve image",e);
        } finally {
            if (sock!=null)
                try { sock.close(); } catch (IOException e) {}
        }
    }

    /** answers 403 and gives true for a host:port that pchatd.adnet.hosts (comma-separated) does not list */
    private boolean refusedHost(String host, int port, HttpServletResponse res) throws IOException
    {
	// Commas are added at both ends so each entry is matched whole. With 'a:80,b:8080' the search
	// text is ',a:80,b:8080,', where 'a:80' matches ',a:80,' but 'a:8' does not.
	String hosts = "," + server.getProperties().getString("pchatd.adnet.hosts", "") + ",";
	if (hosts.indexOf("," + host + ":" + port + ",") != -1) return false;
	server.warning("adnet refused " + host + ":" + port);
	res.sendError(HttpServletResponse.SC_FORBIDDEN);
	return true;
    }

    private void recordLog(String ip,String uri)
    {
	// The log is opened lazily on first use. If opening fails, logfile stays null, the entry is
	// dropped and the next call tries again.
	if (logfile==null)
	    openLog();
	if (logfile!=null)
	    logfile.log(ip,uri);
    }

    private void recordImpression(HttpServletRequest req,String uri){
	recordLog(req.getRemoteAddr(),"GET /adimage/"+uri);
    }

    private void recordClickThrough(HttpServletRequest req,String location){
	recordLog(req.getRemoteAddr(),"GET /adlink/"+location);
    }

    private final void checkHourChanged()
    {
	synchronized (this)  {
	    // Dividing epoch milliseconds by 3600000 gives a whole hour count: 7200000 and 10799999
	    // both give 2, while 10800000 gives 3.
	    long thisHourNumber=System.currentTimeMillis() / 3600000L;
	    if (thisHourNumber!=lastHourNumber) {
		// Swapping reuses the two tables: the current one becomes last hour's, and the old
		// last-hour table is emptied to collect new cookies. A cookie thus stays readable until
		// the second change after it was stored, and because only stashCookie calls this, an idle
		// hour rotates nothing.
		Hashtable swap=lastHourCookieJar;
		lastHourCookieJar=thisHourCookieJar;
		thisHourCookieJar=swap;
		thisHourCookieJar.clear();
		System.out.println("Purged old cookie database, HourNum changed from "+lastHourNumber+" to "+thisHourNumber+"\r\n");
		lastHourNumber=thisHourNumber;
	    }
	}
    }

    private final void stashCookie(HttpServletRequest req,String cookie)
    {
	// Rotation is checked before the put so the cookie lands in the table for the current hour.
	checkHourChanged();
	thisHourCookieJar.put(req.getRemoteAddr(),cookie);
    }

    private String getCookie(HttpServletRequest req){
	// Looks in the current hour first and falls back to the previous hour; returns null when the
	// address has a cookie in neither.
	String cookie=(String)thisHourCookieJar.get(req.getRemoteAddr());
	if (cookie ==null) {
	    cookie=(String)lastHourCookieJar.get(req.getRemoteAddr());
	}
	return cookie;
    }

    CLFLogger logfile = null;

    private void openLog()
    {
	// The path is relative, so slogs resolves against the process working directory; mkdirs
	// creates it if absent before the file is opened.
	logfile = new CLFLogger(
	    new File( "slogs", "adnet.log" ).getPath() );
	try {
	    new File( "slogs" ).mkdirs();
	    logfile.openlog();
	} catch (IOException e) {
	    server.error("Failed to open adnet log file",e);
	    logfile = null;
	}
    }


    /*
     * Instantiate cookie databases
     */
    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
        // The null check keeps the existing tables if init runs again on the same instance.
        // lastHourNumber starts at the current hour so the first stash does not rotate.
        if (thisHourCookieJar==null){
            thisHourCookieJar=new Hashtable(10240, (float) 0.75);
            lastHourCookieJar=new Hashtable(10240, (float) 0.75);
            lastHourNumber=System.currentTimeMillis() / 3600000L;
        }

    }


    /**
     * Follows an ad click by fetching uri and passing the target's headers back under a 302
     * status, so a Location from the target sends the browser on. The page body is copied as well,
     * and the click is logged with the Location seen.
     */
    private void serve_link(HttpServletRequest req,HttpServletResponse res,String uri)
        throws ServletException, IOException
    {
        String host;                    // Target host address
        String file;                    // Path and query on the target host
        int port;                       // Target host port
        String n;                       // Current response header line
        StringBuffer w=new StringBuffer();
        DataInputStream ins;

        OutputStream out;

        String outString;


        String location=null;

        // cookie stashed for this client address if exists else null
        String cookie=getCookie(req);


        Socket sock=null;
        try {
	    URL url = new URL(uri);

	    host=url.getHost();
	    file = url.getFile();
            port = url.getPort();
            if (port<0) port = 80;
            if (refusedHost(host, port, res)) return;

            sock=new Socket(host,port);

            out = sock.getOutputStream();


	    w.append("GET "+file+" HTTP/1.0\r\n");

	    w.append("Referer: http://www.chatvendor.example/chat\r\n");

	    w.append("User-Agent: ParaCHAT Java Browser Proxy v0.1\r\n");

	    w.append("Host: "+host+"\r\n");
            if (cookie!=null)
		w.append("Cookie: "+cookie+"\r\n");
	    w.append("Accept: text/html\r\n\r\n");


	    outString = new String(w.toString());
	    byte[] b = new byte[outString.length()];
	    outString.getBytes(0,outString.length(),b,0);

	    out.write(b);
	    out.flush();


            ins = new DataInputStream(sock.getInputStream());

            //scan the header, check for a location or set-cookie head and dup to browser
            cookie=null;
            n=ins.readLine();
            // Status and content type are fixed before the headers are read; the target's own
            // status line is skipped like any line lacking ': '.
            res.setStatus(HttpServletResponse.SC_FOUND);
	    res.setContentType("text/html");
            while (n!=null && n.length()>0)
            {
                int colonBlank=n.indexOf(": ");
                if (colonBlank!=-1){
                    String name=n.substring(0,colonBlank);
                    String value=n.substring(colonBlank+2);
                    // Here Set-Cookie is matched case-sensitively and is stored but not forwarded
                    // to the browser. 12 is the prefix length, and the value stops at the first
                    // ';'.
                    if (n.startsWith("Set-Cookie: ")) {
                        w.setLength(0);
                        int j=12;
                        while (j<n.length() && n.charAt(j)!=';')
                            w.append(n.charAt(j++));
                        cookie= new String(w.toString());
                    }
                    else {
                        if (n.startsWith("Location: ")) {
                            // 10 is the length of 'Location: '; the value is kept for the click
                            // log and also forwarded.
                            location=n.substring(10);
                            res.setHeader(name,value);
                        }
                        else {
                            res.setHeader(name,value);
                        }
                    }

                }
                n=ins.readLine();
            }

            if (cookie!=null)
                stashCookie(req,cookie);


	    OutputStream out2 = res.getOutputStream();


	    Utils.copyStream(ins, out2);

	    ins.close();
	    out2.flush();

            // location is null when the target sent no Location, and the log entry then ends in
            // 'null'.
            recordClickThrough(req,location);

        } catch (IOException e) {
            server.error("adnet could not serve link",e);
        } finally {
            if (sock!=null)
                try { sock.close(); } catch (IOException e) {}
        }

    }

    public void service(HttpServletRequest req,HttpServletResponse res)
        throws ServletException, IOException
    {

	// The target comes from the url parameter, or else from the whole raw query string.
	String uri = req.getParameter("url");
	if (uri==null) uri = req.getQueryString();

        String command = req.getParameter("cmd");
	if (command==null) {
	    if (uri ==null) {
		server.warning("adnet ignored null query: " +req.getRequestURI());
		return ;
	    } else {
		int slix = uri.indexOf('/');
		if (slix  == -1) {
		    server.warning("adnet ignored bad query: \""+uri+"\"");
		    return ;
		} else {
		    command = uri.substring(0,slix);
		    uri = uri.substring( command.length()+1 );
		}

	    }
	}

	if (server.getTrace())
	    server.log("adnet command is "+command+", uri is "+uri);

	/*
	 * Dispatch to adnetwork commands
	 */
	if(command.equals("adimage")) {
            // get an advertisment from the block
	    serve_image(req,res,uri);
        }
        // the ad was clicked on, log the clickthrough
        else if (command.equals("adlink")) {
	    serve_link(req,res,uri);
        }
        // administration request
        else if (command.equals("admin")) {
	    serve_admin(req,res,uri);
        } else {
	    // An unknown command gets no response body; only a warning is logged.
	    server.warning("adnet ignored bad query: \""+uri+"\"");
	}
    }


}
