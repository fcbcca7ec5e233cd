/*
 * Stand-in for the pssd relay daemon, an outside program that is not in this tree. Written from
 * the side of the exchange that tordator.net.PssdConnection speaks:
 * - a control connection sends "L<public port>"; the relay listens on that public port and on a
 *   proxy port of its own, answers the proxy port on one line and closes;
 * - each connection made to the proxy port waits for a client of the public port; the relay then
 *   sends "C<client address>" on it and copies bytes both ways until one side closes.
 *
 *   java -cp stubs/target/classes pssd.PssdRelay <control port>
 */
package pssd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class PssdRelay implements Runnable {

    ServerSocket control;

    public PssdRelay(int port) throws IOException {
	control = new ServerSocket(port);
	Thread t = new Thread(this, "pssd-control");
	t.setDaemon(true);
	t.start();
    }

    public int getPort() {
	return control.getLocalPort();
    }

    public void run() {
	while (true) {
	    try {
		Socket s = control.accept();
		try {
		    String line = new DataInputStream(s.getInputStream()).readLine();
		    if (line != null && line.startsWith("L")) {
			ServerSocket pub = new ServerSocket(Integer.parseInt(line.substring(1).trim()));
			ServerSocket proxy = new ServerSocket(0);
			new Thread(new Listener(pub, proxy), "pssd-" + pub.getLocalPort()).start();
			s.getOutputStream().write((proxy.getLocalPort() + "\n").getBytes());
		    }
		} catch (Exception e) {
		    System.out.println("pssd: " + e);
		}
		s.close();
	    } catch (IOException e) {
		return;
	    }
	}
    }

    /** hands each waiting proxy connection the next client of the public port */
    static class Listener implements Runnable {
	ServerSocket pub, proxy;

	Listener(ServerSocket pub, ServerSocket proxy) {
	    this.pub = pub;
	    this.proxy = proxy;
	}

	public void run() {
	    try {
		while (true) {
		    Socket server = proxy.accept();
		    Socket client = pub.accept();
		    server.getOutputStream().write(("C" + client.getInetAddress().getHostAddress() + "\n").getBytes());
		    pump(client, server);
		    pump(server, client);
		}
	    } catch (IOException e) {
		System.out.println("pssd: port " + pub.getLocalPort() + " closed: " + e);
	    }
	}
    }

    /** copies from one socket to the other, closing both at the end */
    static void pump(final Socket from, final Socket to) {
	Thread t = new Thread() {
	    public void run() {
		byte[] b = new byte[4096];
		try {
		    InputStream in = from.getInputStream();
		    OutputStream out = to.getOutputStream();
		    int n;
		    while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
			out.flush();
		    }
		} catch (IOException e) {
		}
		try { from.close(); } catch (IOException e) { }
		try { to.close(); } catch (IOException e) { }
	    }
	};
	t.setDaemon(true);
	t.start();
    }

    public static void main(String[] args) throws Exception {
	PssdRelay relay = new PssdRelay(Integer.parseInt(args[0]));
	System.out.println("pssd relay on port " + relay.getPort());
	Thread.currentThread().join();
    }
}
