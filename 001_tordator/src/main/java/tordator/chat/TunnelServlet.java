/*
 * Serves an HTTP polling tunnel for chat sessions by dispatching on the servlet path. An open
 * request builds a TunnelSession, hands it to the chat server's session manager and replies with
 * its id. Pickup requests wait for that session's buffered output, and message requests pass a
 * line into it. Sessions are looked up by id in TunnelSession's shared registry. The enabled flag
 * gates opening and pickup but not messages.
 */
package tordator.chat;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.net.PSocket;

public class TunnelServlet extends HttpServlet {
	public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";
	public static final String rcsid = "$Id: TunnelServlet.java,v 1.2 2002/07/07 04:02:40 devuser Exp $";

	private boolean enabled = true;

	public final static String DISCONNECTMSG = ":system 444 parachat : Tunnel Session disconnected\r\n";
	public static final String ROOT_PATH = "/PCHAT/TUNNEL";
	public static final String PATH_MESSAGE_S = ROOT_PATH + "/PCH_MESSAGE/";
	/**
	 * Swaps the flag and returns its previous value, so a caller can restore it.
	 */
	synchronized public boolean setEnabled(boolean newVal) {
		boolean ret = enabled;
		enabled = newVal;
		return ret;

	}

	public boolean getEnabled() {
		return enabled;
	}

	public static final int PATH_MESSAGE_L = PATH_MESSAGE_S.length();

	public static final String PATH_TUNNEL_S = ROOT_PATH + "/PCH_HTTPTUNNEL/";

	public static final int PATH_TUNNEL_L = PATH_TUNNEL_S.length();

	public static final String PATH_PICKUP_S =
		ROOT_PATH + "/PCH_PICKUP/";

	public static final int PATH_PICKUP_L = PATH_PICKUP_S.length();

	public String getServletInfo() {
		return ("Example Soft ParaCHAT Tunnel Server, (c) Example Soft 1997");
	}

	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		res.setStatus(HttpServletResponse.SC_OK);
		res.setContentType("text/plain");
		ServletOutputStream p = res.getOutputStream();
		PChatServer chatserver = PChatServer.getServer();

		if (chatserver == null) {
			throw new ServletException("no chatserver running");
		}

		String path = req.getServletPath();
		if (path
			.startsWith(TunnelServlet.PATH_TUNNEL_S) && chatserver != null && getEnabled()) {

			TunnelSession t =
				new TunnelSession(req.getRemoteAddr());
			Session s =
				chatserver.getSessionManager().handleConnection(new PSocket(t), false);
			// setSession must run before getID below, since it assigns the real id and registers
			// the session; until then the id reads pending.
			t.setSession(s);
			s.open();
			s.setOutput(t);
			p.println("OKAY_PCH_HTTP_TUNNEL/" + t.getID());
			p.flush();
			return;
		} else if (path.startsWith(TunnelServlet.PATH_PICKUP_S) && chatserver != null) {
			if (!getEnabled()) {
				p.println(DISCONNECTMSG);
			} else {
				String id;
				try {
					id = path.substring(PATH_PICKUP_L);
					// The id is the text between the prefix and the next slash; with no slash,
					// substring throws and the request ends with no body.
					id = id.substring(0, id.indexOf('/'));

					id = TunnelSession.decode(id);
				} catch (Exception ex) {
					System.out.println("tun error #675." + path);
					ex.printStackTrace();
					return;
				}
				TunnelSession t =
					TunnelSession.getSession(id);
				if (t == null) {
					p.println(DISCONNECTMSG);
				} else {
					// flush blocks up to 60 seconds; a session closed meanwhile has left the
					// registry, so the disconnect line follows.
					t.flush(p);
					if (TunnelSession.getSession(id) == null) {
						p.println(DISCONNECTMSG);
					}
				}
			}
			p.flush();
			return;
		} else if (path.startsWith(PATH_MESSAGE_S)) {
			path = path.substring(PATH_MESSAGE_L);

			// The remainder is decoded, then split as id/token/message: for a1/r7/hello the token
			// r7 is echoed and hello goes to session a1. With fewer than two slashes nothing is
			// sent.
			path = TunnelSession.decode(path);
			int slashPos = path.indexOf('/');
			String id = null;

			if (slashPos != -1) {
				id = path.substring(0, slashPos);
				path = path.substring(slashPos + 1);
				slashPos = path.indexOf('/');
			}
			if (slashPos != -1) {
				String ret = path.substring(0, slashPos);
				path = path.substring(slashPos + 1);
				TunnelSession t =
					TunnelSession.getSession(id);
				if (t != null) {
					t.handleMessage(path);
				}
				p.println(ret);
			}
			p.flush();
			return;
		}

	}

}
