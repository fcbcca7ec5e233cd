package tordator.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

import tordator.io.Printable;
import tordator.net.AbstractSocket;

public class TunnelSession implements AbstractSocket, Printable {
	public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";
	public static final String rcsid = "$Id: TunnelSession.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	private static Hashtable sessions = new Hashtable();
	private static final SecureRandom random = new SecureRandom();
	StringBuffer buffer;

	public static TunnelSession getSession(String id) {
		return (TunnelSession) sessions.get(id);
	}

	public static void addSession(String id, TunnelSession s) {
		sessions.put(id, s);
	}

	public static void removeSession(String id, TunnelSession s) {
		sessions.remove(id);
	}

	/**
	 * Decodes %XX hex escapes in the given string.
	 */
	public static String decode(String str) {
		StringBuffer buf = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c == '%' && i + 2 < len
					&& Character.digit(str.charAt(i + 1), 16) >= 0
					&& Character.digit(str.charAt(i + 2), 16) >= 0) {
				i++;
				int hi = Character.digit(str.charAt(i), 16) << 4;
				i++;
				c = (char) (hi | Character.digit(str.charAt(i), 16));
			}
			buf.append(c);
		}
		return buf.toString();
	}

	boolean flushed = true;
	String inaddr;

	/**
	 * Check for errors in the socket.
	 */
	public boolean checkError() {
		return session == null;
	}

	/**
	 * Set the socket communication mode.
	 * This method is used to indicate how the data on this socket
	 * should be communicated.
	 * @param m  the mode string.
	 */
	public boolean setMode(String m) {
		return true;
	}

	/**
	 * Print a message to the socket.
	 * @param s  the message string.
	 */
	public void println(String s) {
		synchronized (this) {
			if (buffer != null)
				buffer.append(s).append("\r\n");
			flushed = false;
			notify();
		}
	}

	String id = "pending";

	Session session;
	public String getID() {
		return id;
	}
	public void setSession(Session s) {
		session = s;
		id = "S" + session.getIdentifier() + "," + System.currentTimeMillis()
			+ "," + Long.toHexString(random.nextLong());
		addSession(id, this);
	}

	/**
	 * Returns the InetAddress of the socket in String form.
	 * @returns the InetAddress in String form.
	 */
	public String getInetAddress() {
		return inaddr;
	}

	/**
	 * This method returns the OutputStream of the socket.
	 * @returns the socket's OutputStream.
	 * @exception IOException if some error occurs getting the stream.
	 */
	public OutputStream getOutputStream() throws IOException {
		System.out.println(
			"***WARNING*** Someone wanted outputStream for HTTPSocket");
		return null;
	}

	/**
	 * This method returns the InputStream of the socket.
	 * @returns the socket's InputStream.
	 * @exception IOException if some error occurs getting the stream.
	 */
	public InputStream getInputStream() throws IOException {
		System.out.println(
			"***WARNING*** Someone wanted inputStream for HTTPSocket");
		return null;
	}

	/**
	 * Close the socket
	 */
	public void close() throws IOException {
		session.close();
		session = null;
		println(TunnelServlet.DISCONNECTMSG);
		removeSession(id, this);
	}

	public void flush(ServletOutputStream s) throws IOException {

		synchronized (this) {
			if (flushed) {
				try {
					wait(60000);
				} catch (InterruptedException e) {
				}
			}
		}

		if ((!flushed) && (buffer != null)) {
			String msg;
			synchronized (this) {
				msg = buffer.toString();
				buffer.setLength(0);
				flushed = true;
			}
			s.println(msg);
			s.flush();
		}

	}

	public boolean flushed() {
		return flushed;
	}
	public synchronized String flushOBSOLETE(int delay) {
		if (flushed) {
			try {
				wait(delay);
			} catch (InterruptedException e) {
			}
		}

		if ((!flushed) && (buffer != null)) {
			String ret = buffer.toString();
			buffer.setLength(0);
			flushed = true;
			return ret;
		}
		return null;
	}

	public String toString() {
		return "HTTPSocket:" + inaddr + "," + id;
	}

	public void setSoTimeout(int timeout) {
	}

	public TunnelSession(String rem_addr) {
		inaddr = rem_addr;
		buffer = new StringBuffer(2048);
	}

	public void handleMessage(String s) {
		if (session != null)
			session.handleMessage(s);
	}
}
