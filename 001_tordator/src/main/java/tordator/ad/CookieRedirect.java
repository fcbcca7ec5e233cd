/*
 * Sends one raw HTTP/1.0 GET for a URL over a plain socket, optionally carrying a single cookie,
 * and reads only the response header lines to capture the Location target and any new value of
 * that same cookie. The constructor only stores its inputs; getRedirect must run before
 * getLocation and getCookie return anything but null. Socket or stream failures, and a response
 * without a Location header, are raised as URLRedirectException. main drives it from the command
 * line with a URL, an optional cookie name and an optional cookie value.
 */
package tordator.ad;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * request URL and cookie from redirect response.
 * MT-Safe.
 *
 */
public class CookieRedirect {
    /** copyright */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  " +
                                           "All rights reserved.";
  
    /** version id */
    public final static String rcsid = "$Id: CookieRedirect.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * The first three fields and oldU are inputs from the constructor; newCookie and newU are
     * outputs that stay null until getRedirect finds them.
     */
    String oldCookie=null;
    String cookieName=null;
    String newCookie=null;
    URL oldU=null;
    String newU=null;


    public CookieRedirect( URL u, String cookieName, String cookieValue ) {
	oldU = u;
	newU = null;
	oldCookie = cookieValue;
	this.cookieName = cookieName;
    }

    public void getRedirect()
         throws URLRedirectException {
	OutputStream outStream=null;
	DataInputStream inStream=null;
	Socket socket=null;
	String newLocation = null;

	try {
	    String hostName = oldU.getHost();
	    String fileName = oldU.getFile();
	    int whichPort = oldU.getPort();
	    int defaultPort = 80;
	    int port = defaultPort;
	    
	    if (whichPort >-1) {
		port = whichPort;
	    }

	    socket = new Socket(hostName,port);
	    outStream = socket.getOutputStream();

	    StringBuffer requestBuffer = new StringBuffer("");
	    requestBuffer.append("GET " + fileName + " HTTP/1.0\r\n");
	    requestBuffer.append("Referer: " + "http://www.chatvendor.example/chat" + "\r\n");
	    requestBuffer.append("User-Agent: " + "Parade Java Browser Proxy v"+PAdOracle.licVersionS() + "\r\n");
	    // With no cookie value the request carries no Cookie header at all.
	    if (oldCookie != null) {
		requestBuffer.append("Cookie: " + cookieName + "=" + oldCookie + "\r\n");
	    }
	    // The trailing empty line ends the request headers, which the server needs before it
	    // replies.
	    requestBuffer.append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg\r\n\r\n");

	    String requestString = requestBuffer.toString();

	    // This getBytes overload copies the low byte of each char, so the array length equals the
	    // string length.
	    byte bufferArray[] = new byte[requestString.length()];
	    requestString.getBytes(0,requestString.length(),bufferArray,0);

	    System.out.println(">>>" + requestString );
	    outStream.write(bufferArray);
	    outStream.flush();

	    inStream = new DataInputStream(socket.getInputStream());

	    // The loop stops at the empty line that ends the response headers; the body is never read.
	    String theLine = inStream.readLine();
	    while (theLine.length()>0) {
		System.out.println("<<<" + theLine );
		int m = theLine.indexOf(": ");
		String key=null,value=null;
		if (m != -1) {
		    key = theLine.substring(0,m);
		    value = theLine.substring(m+2);
		}
		
		// Location is matched case-sensitively, while Set-Cookie below is matched in any case.
		if (theLine.startsWith("Location: ")) {
		    newLocation = theLine.substring("Location: ".length());
		} else if (theLine.toLowerCase().startsWith("set-cookie: ")) {
		    if (cookieName != null) {
			// This copies the value after "name=" up to the first ';' or the end of the line, so
			// "Set-Cookie: sid=abc; path=/" gives "abc". A later matching line overwrites it.
			int j = theLine.indexOf(cookieName +"="); 
			if (j != -1) {
			    j += cookieName.length() + 1;
			    // requestBuffer is reused as scratch space because the request has already been
			    // sent.
			    requestBuffer.setLength(0);
			    while (j < theLine.length() && theLine.charAt(j) != ';') {
				requestBuffer.append(theLine.charAt(j));
				j++;
			    }
			    newCookie = new String(requestBuffer.toString());
			}
		    }
		}
		theLine = inStream.readLine();
	    }
        } catch (Exception e) {
	    throw new URLRedirectException(e.toString());
        } finally {
	    // The socket is closed on success and failure alike; any exception from closing is
	    // swallowed.
	    try {
		socket.close();
	    } catch (Exception ignore1) {}
        }
	// This check runs after the socket is closed, so a reply with a cookie but no Location still
	// fails.
	if (newLocation==null) {
	    throw new URLRedirectException("no location received");
	}
	try {
	    // The location is kept as the raw header text, not parsed into a URL.
	    newU = newLocation;
	} catch (Exception e) {
	    throw new URLRedirectException(e.toString());
	}
    }


    String getCookie() {
	return newCookie;
    }

    String getLocation() {
	return newU;
    }


    /**
     * args[1] becomes the cookie name and args[2] its value; with only a URL given, no cookie is
     * sent or captured.
     */
    public static void main( String args[] ) {

	if ( args.length < 1 ) {
	    System.out.println("usage: java CookieRedirect <url> [<cookie>]");
	    return;
	}
	URL u = null;
	try {
	    u = new URL(args[0]);
	} catch ( Exception e ) {
	    System.out.println(e.toString());
	    System.exit(0);
	}
	
	String name = null,value = null;
	if ( args.length >= 2) {
	    name = args[1];
	}
	if ( args.length >= 3) {
	    value = args[2];
	}

	CookieRedirect cr = new CookieRedirect(u,name,value);

	try {
	    cr.getRedirect();
	} catch (Exception e) {
	    System.out.println(e.toString());
	    System.exit(0);
	}

	System.out.println("redirect to:  " + cr.getLocation().toString() );
	System.out.println("cookie is:  " + cr.getCookie() );
    }
}
