/*
 * Each accepted socket gets its own thread, which parses one request into the header and parameter
 * tables and calls the servlet registered under the exact path. The same object then serves as
 * that servlet's request and response. Response bytes collect in body, and headers in the parallel
 * respNames and respValues lists. commit writes the status line and headers once, and later sends
 * only the bytes added since. finish sends whatever is left before run logs the transfer and
 * closes the socket. The server's open and closed connection counters are updated under the
 * server's own lock.
 */
package tordator.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import tordator.net.PSocket;

/**
 * One accepted connection of the HTTPServer, served in its own thread: it reads one request,
 * hands it to the servlet the registry maps its path to, and is both the request and the
 * response. HTTP/1.0: the connection closes after the response. The body is buffered until the
 * servlet's first flush or its end.
 */
class HTTPConnection implements Runnable, HttpServletRequest, HttpServletResponse {

	public static final String copyright= "Copyright (C) 2001 Example Corp..  All rights reserved.";

	private PSocket socket;
	private HTTPServer server;

	/**
	 * Buffered stream shared by readLine, Input and getReader, so a servlet reading the body
	 * starts right after the headers, or after a form body that readRequest already consumed.
	 */
	private InputStream in;
	private OutputStream rawOut;

	// request
	private String method= "GET";
	private String requestURI= "";
	private String path= "";
	private String queryString= null;
	private String protocol= "HTTP/1.0";
	/**
	 * Keys are lower-cased header names; each value is a Vector holding that header's values in
	 * arrival order.
	 */
	private Hashtable headers= new Hashtable();
	private Vector headerNames= new Vector();
	/**
	 * Maps a parameter name to a Vector of values, with query string values first and then form
	 * body values.
	 */
	private Hashtable params= new Hashtable();
	private Hashtable attributes= new Hashtable();
	private String characterEncoding= null;

	// response
	private int status= SC_OK;
	/**
	 * Custom reason phrase from setStatus(int, String); null means commit uses
	 * reasonPhrase(status).
	 */
	private String reason= null;
	/**
	 * Paired by index with respValues; duplicates are allowed and are written in insertion order.
	 */
	private Vector respNames= new Vector();
	private Vector respValues= new Vector();
	/**
	 * Holds only bytes not yet sent, because sendBody resets it after each write to the socket.
	 */
	private ByteArrayOutputStream body= new ByteArrayOutputStream();
	private Output output= new Output();
	private PrintWriter writer= null;
	/**
	 * Set once the status line and headers are written; later status or header changes never reach
	 * the client.
	 */
	private boolean committed= false;
	/**
	 * Counts body bytes only, not headers; it stays 0 for HEAD.
	 */
	private long bytesSent= 0;

	HTTPConnection(PSocket socket, HTTPServer server) {
		this.socket= socket;
		this.server= server;
		// Paired with the closedConnections increment in run's finally, so the difference is the
		// number of connections still open.
		synchronized (server) { server.openedConnections++; }
		Thread t= new Thread(this);
		t.setName("http-" + socket.getInetAddress());
		// not a daemon, so a response in flight is finished before the JVM ends
		t.setDaemon(false);
		t.start();
	}

	public void run() {
		long start= System.currentTimeMillis();
		try {
			in= new BufferedInputStream(socket.getInputStream());
			rawOut= socket.getOutputStream();
			// false for EOF or a blank first line; then nothing is dispatched or logged, but the
			// socket is still closed.
			if (readRequest()) {
				dispatch();
				finish();
				if (server.transferLog != null) {
					String ref= getHeader("Referer");
					server.transferLog.log(getRemoteAddr(), null, method + " " + requestURI, bytesSent, ref == null ? "" : ref);
				}
			}
		} catch (Exception e) {
			// Failures are reported only when tracing is on; otherwise the connection is just
			// closed.
			if (server.getTrace()) server.error("connection from " + getRemoteAddr() + " failed", e);
		} finally {
			try { socket.close(); } catch (IOException ignore) { }
			synchronized (server) { server.closedConnections++; }
			// Also runs after a failure, when requestURI may still be "" because no request line
			// was read.
			if (server.collectTiming) server.log("request " + requestURI + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * Reads one byte at a time as a character, drops every CR, and stops at LF. It returns null
	 * only on EOF with nothing read, so a last line without a newline is still returned.
	 */
	private String readLine() throws IOException {
		StringBuffer sb= new StringBuffer();
		int c;
		while ((c= in.read()) != -1 && c != '\n') {
			if (c != '\r') sb.append((char) c);
		}
		if (c == -1 && sb.length() == 0) return null;
		return sb.toString();
	}

	private boolean readRequest() throws IOException {
		String line= readLine();
		if (line == null || line.trim().equals("")) return false;
		// For example, "get /a?x=1 HTTP/1.1" gives method GET, path "/a" and query "x=1". A
		// missing URI becomes "/", and a missing protocol keeps HTTP/1.0.
		String[] words= line.trim().split(" +");
		method= words[0].toUpperCase();
		requestURI= words.length > 1 ? words[1] : "/";
		if (words.length > 2) protocol= words[2];
		int q= requestURI.indexOf('?');
		path= q == -1 ? requestURI : requestURI.substring(0, q);
		queryString= q == -1 ? null : requestURI.substring(q + 1);

		String last= null;
		while ((line= readLine()) != null && line.length() > 0) {
			// A line starting with a space or tab continues the previous header: it is joined to
			// that header's last value with one space. Such a line is ignored before any header.
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
				Vector v= (Vector) headers.get(last);
				v.setElementAt(v.lastElement() + " " + line.trim(), v.size() - 1);
				continue;
			}
			int colon= line.indexOf(':');
			// Lines without a colon are skipped rather than ending the header block.
			if (colon == -1) continue;
			String name= line.substring(0, colon).trim();
			// Lower-casing makes later lookups case-insensitive; a repeated header adds a value
			// instead of replacing it.
			last= name.toLowerCase();
			Vector v= (Vector) headers.get(last);
			if (v == null) {
				v= new Vector();
				headers.put(last, v);
				headerNames.addElement(name);
			}
			v.addElement(line.substring(colon + 1).trim());
		}

		// Query parameters are added before body parameters, so getParameter prefers the query
		// string value.
		if (queryString != null) addParams(queryString);
		String type= getContentType();
		// Only form-encoded POST bodies are parsed here; any other body stays unread in the stream
		// for the servlet.
		if (method.equals("POST") && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			// getContentLength gives -1 when the header is absent or not a number, so the loop
			// reads nothing. The loop also stops early at EOF.
			int len= getContentLength();
			ByteArrayOutputStream b= new ByteArrayOutputStream();
			int c;
			while (b.size() < len && (c= in.read()) != -1) b.write(c);
			addParams(b.toString("ISO-8859-1"));
		}
		return true;
	}

	/**
	 * When parseQueryString rejects the string, none of its parameters are added. Values for a
	 * name already present are appended to that name's Vector.
	 */
	private void addParams(String s) {
		Hashtable h;
		try {
			h= HttpUtils.parseQueryString(s);
		} catch (IllegalArgumentException e) {
			return;
		}
		Enumeration e= h.keys();
		while (e.hasMoreElements()) {
			String name= (String) e.nextElement();
			String[] vals= (String[]) h.get(name);
			Vector v= (Vector) params.get(name);
			if (v == null) {
				v= new Vector();
				params.put(name, v);
			}
			for (int i= 0; i < vals.length; i++) v.addElement(vals[i]);
		}
	}

	private void dispatch() {
		Servlet servlet= (Servlet) server.registry.get(path);
		// Unregistered paths get a 404 page; no servlet is called.
		if (servlet == null) {
			status= SC_NOT_FOUND;
			writeMessage("Not Found: " + path);
			return;
		}
		try {
			servlet.service(this, this);
		} catch (Throwable e) {
			server.error("servlet " + servlet.getServletInfo() + " failed on " + requestURI, e);
			// Before commit, everything the servlet set is dropped and replaced by a 500 page.
			// After commit the headers are already out, so the partial response is left as it is.
			if (!committed) {
				// Clearing writer keeps finish from flushing the servlet's pending characters
				// after the error page.
				writer= null;
				body.reset();
				respNames.removeAllElements();
				respValues.removeAllElements();
				status= SC_INTERNAL_SERVER_ERROR;
				reason= null;
				writeMessage("Internal Server Error");
			}
		}
	}

	/**
	 * Uses the current status, so callers set status first. For example, 404 with "Not Found: /x"
	 * writes "<h1>404 Not Found: /x</h1>". Content-Type is replaced with text/html.
	 */
	private void writeMessage(String text) {
		setContentType("text/html");
		byte[] b= ("<html><body><h1>" + status + " " + text + "</h1></body></html>\n").getBytes();
		body.write(b, 0, b.length);
	}

	/**
	 * complete is true only from finish, when the whole body is buffered and its length is known.
	 * A flush passes false, so no Content-Length is added and the closed connection ends the body.
	 * The status line is always HTTP/1.0, whatever protocol the request named.
	 */
	private void commit(boolean complete) throws IOException {
		if (committed) return;
		committed= true;
		StringBuffer sb= new StringBuffer();
		sb.append("HTTP/1.0 ").append(status).append(' ').append(reason != null ? reason : reasonPhrase(status)).append("\r\n");
		sb.append("Date: ").append(httpDate(new Date())).append("\r\n");
		sb.append("Server: ").append(server.getServerInfo()).append("\r\n");
		for (int i= 0; i < respNames.size(); i++) {
			sb.append(respNames.elementAt(i)).append(": ").append(respValues.elementAt(i)).append("\r\n");
		}
		// For example, a servlet that writes 12 bytes through the output stream and never flushes
		// gets "Content-Length: 12". A Content-Length the servlet set itself is kept instead.
		if (complete && !containsHeader("Content-Length")) sb.append("Content-Length: ").append(body.size()).append("\r\n");
		sb.append("Connection: close\r\n\r\n");
		rawOut.write(sb.toString().getBytes("ISO-8859-1"));
		sendBody();
	}

	private void sendBody() throws IOException {
		// For HEAD the buffered bytes are discarded unsent, while the Content-Length computed in
		// commit still reports their size.
		if (!method.equals("HEAD")) {
			body.writeTo(rawOut);
			bytesSent+= body.size();
		}
		body.reset();
		rawOut.flush();
	}

	private void finish() throws IOException {
		// PrintWriter.flush also flushes the stream under it, which reaches Output.flush. So when
		// getWriter was used, the headers go out through commit(false), without a computed
		// Content-Length.
		if (writer != null) writer.flush();
		if (committed) sendBody();
		else commit(true);
	}

	private static String httpDate(Date d) {
		// A new formatter on each call means no formatter is shared between connection threads.
		SimpleDateFormat f= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	static String reasonPhrase(int code) {
		switch (code) {
		case 200: return "OK";
		case 204: return "No Content";
		case 301: return "Moved Permanently";
		case 302: return "Found";
		case 304: return "Not Modified";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 500: return "Internal Server Error";
		case 501: return "Not Implemented";
		// Codes not listed, such as 418, give "Status 418".
		default: return "Status " + code;
		}
	}

	/** the response body; the first flush sends the headers */
	class Output extends ServletOutputStream {
		/**
		 * Writes only fill body; bytes reach the socket only through commit or sendBody.
		 */
		public void write(int b) { body.write(b); }
		public void write(byte[] b, int off, int len) { body.write(b, off, len); }
		public void print(String s) throws IOException {
			if (s == null) s= "null";
			// Characters outside ISO-8859-1 are encoded as '?' by String.getBytes.
			byte[] b= s.getBytes("ISO-8859-1");
			body.write(b, 0, b.length);
		}
		public void flush() throws IOException {
			// The first flush sends the headers with whatever is buffered; each later flush sends
			// only the bytes added since.
			if (committed) sendBody();
			else commit(false);
		}
	}

	/**
	 * Each getInputStream call returns a new wrapper over the same stream, so reads through any of
	 * them share one position.
	 */
	class Input extends ServletInputStream {
		public int read() throws IOException { return in.read(); }
		public int read(byte[] b, int off, int len) throws IOException { return in.read(b, off, len); }
		public int available() throws IOException { return in.available(); }
	}

	// -----------------------------------------------------------------------
	// ServletRequest
	// -----------------------------------------------------------------------

	public Object getAttribute(String name) { return attributes.get(name); }
	public Enumeration getAttributeNames() { return attributes.keys(); }
	public void setAttribute(String name, Object o) { attributes.put(name, o); }
	public void removeAttribute(String name) { attributes.remove(name); }
	public String getCharacterEncoding() { return characterEncoding; }
	/**
	 * The value is only stored: parameter decoding and getReader do not use it.
	 */
	public void setCharacterEncoding(String env) { characterEncoding= env; }
	public int getContentLength() { return getIntHeader("Content-Length"); }
	public String getContentType() { return getHeader("Content-Type"); }
	public ServletInputStream getInputStream() { return new Input(); }
	/**
	 * Decodes with the platform default charset.
	 */
	public BufferedReader getReader() { return new BufferedReader(new InputStreamReader(in)); }

	public String getParameter(String name) {
		Vector v= (Vector) params.get(name);
		// Returns the first value, which is a query string value when the name appears in both
		// query and body.
		return v == null ? null : (String) v.elementAt(0);
	}

	public Enumeration getParameterNames() { return params.keys(); }

	public String[] getParameterValues(String name) {
		Vector v= (Vector) params.get(name);
		if (v == null) return null;
		String[] a= new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/**
	 * Builds a new table of new arrays on each call, so changing it leaves params as it was.
	 */
	public Map getParameterMap() {
		Hashtable h= new Hashtable();
		Enumeration e= params.keys();
		while (e.hasMoreElements()) {
			String name= (String) e.nextElement();
			h.put(name, getParameterValues(name));
		}
		return h;
	}

	public String getProtocol() { return protocol; }
	public String getScheme() { return "http"; }
	/**
	 * For example, "Host: h:81" gives "h". Without a Host header the server identifier is used.
	 */
	public String getServerName() { String h= getHeader("Host"); return h == null ? server.getIdentifier() : h.split(":")[0]; }
	public int getServerPort() { return server.getPort(); }
	public String getRemoteAddr() { return socket.getInetAddress(); }
	public String getRemoteHost() { return socket.getInetAddress(); }
	/**
	 * The client port is not recorded here, so -1 is returned.
	 */
	public int getRemotePort() { return -1; }
	public String getLocalName() { return getServerName(); }
	public String getLocalAddr() { return null; }
	public int getLocalPort() { return server.getPort(); }
	public boolean isSecure() { return false; }
	public RequestDispatcher getRequestDispatcher(String p) { return null; }
	public String getRealPath(String p) { return server.getRealPath(p); }
	public Enumeration getLocales() { return new Vector().elements(); }

	// -----------------------------------------------------------------------
	// HttpServletRequest
	// -----------------------------------------------------------------------

	public String getAuthType() { return null; }
	public Cookie[] getCookies() { return null; }
	/**
	 * Date headers are not parsed; every name gives -1.
	 */
	public long getDateHeader(String name) { return -1; }

	public String getHeader(String name) {
		Vector v= (Vector) headers.get(name.toLowerCase());
		return v == null ? null : (String) v.elementAt(0);
	}

	public Enumeration getHeaders(String name) {
		Vector v= (Vector) headers.get(name.toLowerCase());
		return (v == null ? new Vector() : v).elements();
	}

	/**
	 * Each name appears once, spelled as in its first occurrence.
	 */
	public Enumeration getHeaderNames() { return headerNames.elements(); }

	public int getIntHeader(String name) {
		String v= getHeader(name);
		if (v == null) return -1;
		// A missing or non-numeric value gives -1, which cannot be told apart from a header that
		// really says -1.
		try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return -1; }
	}

	public String getMethod() { return method; }
	/** the whole raw path: servlets here are mapped by pattern, not by prefix */
	public String getPathInfo() { return path; }
	public String getPathTranslated() { return server.getRealPath(path); }
	public String getContextPath() { return ""; }
	public String getQueryString() { return queryString; }
	public String getRemoteUser() { return null; }
	public boolean isUserInRole(String role) { return false; }
	public Principal getUserPrincipal() { return null; }
	public String getRequestedSessionId() { return null; }
	/**
	 * Returns the path without the query string, unlike the requestURI field used in the logs.
	 */
	public String getRequestURI() { return path; }
	public StringBuffer getRequestURL() { return new StringBuffer("http://" + getServerName() + ":" + getServerPort() + path); }
	public String getServletPath() { return path; }
	public HttpSession getSession(boolean create) { return null; }
	public HttpSession getSession() { return null; }
	public boolean isRequestedSessionIdValid() { return false; }
	public boolean isRequestedSessionIdFromCookie() { return false; }
	public boolean isRequestedSessionIdFromURL() { return false; }
	public boolean isRequestedSessionIdFromUrl() { return false; }

	// -----------------------------------------------------------------------
	// ServletResponse
	// -----------------------------------------------------------------------

	public ServletOutputStream getOutputStream() { return output; }
	public PrintWriter getWriter() { if (writer == null) writer= new PrintWriter(output); return writer; }
	public void setContentLength(int len) { setHeader("Content-Length", Integer.toString(len)); }
	public void setContentType(String type) { setHeader("Content-Type", type); }
	public void setBufferSize(int size) { }
	/**
	 * The buffer grows without bound; this reports the bytes pending, not a capacity.
	 */
	public int getBufferSize() { return body.size(); }
	public void flushBuffer() throws IOException { output.flush(); }
	public void resetBuffer() { body.reset(); }
	public boolean isCommitted() { return committed; }
	/**
	 * Status and headers return to their defaults, but writer is kept. committed is not checked,
	 * so after commit this only drops unsent bytes.
	 */
	public void reset() { body.reset(); respNames.removeAllElements(); respValues.removeAllElements(); status= SC_OK; reason= null; }
	public void setLocale(Locale loc) { }
	public Locale getLocale() { return Locale.getDefault(); }

	// -----------------------------------------------------------------------
	// HttpServletResponse
	// -----------------------------------------------------------------------

	public void addCookie(Cookie cookie) {
		// Only name, value and path are written; the value is not escaped.
		addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue() + (cookie.getPath() != null ? "; path=" + cookie.getPath() : ""));
	}

	public boolean containsHeader(String name) {
		for (int i= 0; i < respNames.size(); i++) {
			if (((String) respNames.elementAt(i)).equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	public String encodeURL(String url) { return url; }
	public String encodeRedirectURL(String url) { return url; }
	public String encodeUrl(String url) { return url; }
	public String encodeRedirectUrl(String url) { return url; }

	/**
	 * Does nothing after commit. Otherwise it drops buffered bytes and headers, then writes an
	 * HTML page: sendError(403) gives "<h1>403 Forbidden</h1>".
	 */
	public void sendError(int sc, String msg) {
		if (committed) return;
		reset();
		status= sc;
		writeMessage(msg != null ? msg : reasonPhrase(sc));
	}

	public void sendError(int sc) { sendError(sc, null); }

	public void sendRedirect(String location) {
		if (committed) return;
		// Unlike sendError, the body and other headers are kept and sent along with the redirect.
		status= SC_FOUND;
		setHeader("Location", location);
	}

	public void setDateHeader(String name, long date) { setHeader(name, httpDate(new Date(date))); }
	public void addDateHeader(String name, long date) { addHeader(name, httpDate(new Date(date))); }

	/**
	 * Replaces the header, except Set-Cookie, of which every value is kept.
	 */
	public void setHeader(String name, String value) {
		if (!name.equalsIgnoreCase("Set-Cookie")) {
			// Scanning backwards keeps the indices of unvisited entries valid while matches are
			// removed. The new value is then appended, so the header moves to the end of the
			// order.
			for (int i= respNames.size() - 1; i >= 0; i--) {
				if (((String) respNames.elementAt(i)).equalsIgnoreCase(name)) {
					respNames.removeElementAt(i);
					respValues.removeElementAt(i);
				}
			}
		}
		addHeader(name, value);
	}

	public void addHeader(String name, String value) {
		respNames.addElement(name);
		respValues.addElement(value);
	}

	public void setIntHeader(String name, int value) { setHeader(name, Integer.toString(value)); }
	public void addIntHeader(String name, int value) { addHeader(name, Integer.toString(value)); }
	public void setStatus(int sc) { status= sc; reason= null; }

	public void setStatus(int sc, String msg) {
		status= sc;
		// Only the text before the first CR or LF is kept, so the reason cannot add lines to the
		// status line: "Gone\r\nX: y" becomes "Gone". null restores the default phrase.
		reason= msg == null ? null : msg.split("[\r\n]")[0];
	}
}
