/*
 * Plain stand-in for an outside ad network (not in this tree), so that the chat server's ad proxy
 * (tordator.chat.AdNetServlet) and the ad server's AdForce provider (tordator.ad.AdForceAdProvider)
 * run and are tested against a server on this machine:
 * - "/?addlink..." answers 302 to a landing page of its own, "/?addserv..." 302 to a banner;
 * - "/moved..." answers 302 to a banner; a path ending in ".gif" is a banner (a 1x1 GIF);
 * - "/landing..." is a short HTML page; any other path answers 302 to a landing page.
 * Every answer sets the cookie JEB2 to a new number; the last Cookie header received is kept.
 *
 *   java -cp stubs/target/classes adnet.AdNetwork <port>
 */
package adnet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class AdNetwork implements Runnable {

    public static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
	(byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
	2, 2, 'D', 1, 0, ';' };

    ServerSocket server;
    int served = 0;
    public String lastCookie;

    public AdNetwork(int port) throws IOException {
	server = new ServerSocket(port);
	Thread t = new Thread(this, "adnetwork");
	t.setDaemon(true);
	t.start();
    }

    public String url(String path) {
	return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    public void run() {
	while (true) {
	    try {
		Socket s = server.accept();
		try {
		    answer(s);
		} catch (Exception e) {
		    System.out.println("adnetwork: " + e);
		}
		s.close();
	    } catch (IOException e) {
		return;
	    }
	}
    }

    void answer(Socket s) throws IOException {
	BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
	String path = in.readLine().split(" ")[1];
	String line;
	while ((line = in.readLine()) != null && line.length() > 0) {
	    if (line.toLowerCase().startsWith("cookie: "))
		lastCookie = line.substring(8);
	}
	int n = ++served;
	String head = "Set-Cookie: JEB2=" + n + "; path=/\r\n";
	byte[] body = new byte[0];
	if (path.startsWith("/?addserv") || path.startsWith("/moved")) {
	    head = "302 Found\r\nLocation: " + url("/banner" + n + ".gif") + "\r\n" + head;
	} else if (path.endsWith(".gif")) {
	    head = "200 OK\r\nContent-Type: image/gif\r\nContent-Length: " + GIF.length + "\r\n" + head;
	    body = GIF;
	} else if (path.startsWith("/landing")) {
	    head = "200 OK\r\nContent-Type: text/html\r\n" + head;
	    body = ("<html><body>Landing page " + path + "</body></html>").getBytes("ISO-8859-1");
	} else {
	    head = "302 Found\r\nLocation: " + url("/landing/" + n) + "\r\n" + head;
	}
	OutputStream out = s.getOutputStream();
	out.write(("HTTP/1.0 " + head + "\r\n").getBytes("ISO-8859-1"));
	out.write(body);
	out.flush();
    }

    public static void main(String[] args) throws Exception {
	AdNetwork net = new AdNetwork(Integer.parseInt(args[0]));
	System.out.println("ad network on " + net.url("/"));
	Thread.currentThread().join();
    }
}
