package tordator.chat;

import java.net.Socket;

import tordator.net.NativeSocket;
import tordator.net.PSocket;

/**
 * this is the DataReader implementation -- it uses a polling mechanism
 * that is wasteful of processor/cpu time.
 */
class DataPoller implements Runnable {

    public static final int MAX = 1024; // maximum number of clients
    public static final int max_len = 512;

    Client[] clients;
    PChatServer chatserver;
    int count;

    public DataPoller(PChatServer server) {
	clients = new Client[MAX];
	count = 0;
	chatserver = server;
    }

    private int nz = 0;

    public final void setNZ(int n) {
	nz = n;
    }

    public final void incNZ() {
	if (count > 0) {
	    nz++;
	}
    }

    public final int getNZ() {
	return nz;
    }

    private int nextClient = 0;

    /**
     * get succesive clients and make sure that all get polled
     */
    private Client getAClient() {
	synchronized (clients) {
	    while (count <= 0) {
		try {
		    clients.wait();
		} catch (InterruptedException e) {}
	    }
	    while (true) {
		if (clients[nextClient] != null) {
		    Client c = clients[nextClient];
		    nextClient++;
		    if (nextClient == MAX) {
			nextClient = 0;
		    }
		    return c;
		}
		nextClient++;
		if (nextClient == MAX) {
		    nextClient = 0;
		}
	    }
	}
    }

    /**
     * main loop: polls the clients in turn so that their data is passed
     * on to their sessions.
     */
    public void run() {
	while (true) {
	    nz = 0;
	    Client client = getAClient();
	    client.grabData();
	    Thread.yield(); // release the processor
	}
    }

    public void removeClient(int i, Client c) {
	synchronized (clients) {
	    if (clients[i] == c) {
		clients[i] = null;
		count--;
		clients.notify();
	    }
	}
    }

    private Client addClient(Socket sock, Session sess) {
	synchronized(clients) {
	    for (int i = 0; i < MAX; i++) {
		if (clients[i] == null) {
		    clients[i] = new Client(this, i, sock, sess);
		    count++;
		    clients.notify();
		    return clients[i];
		}
	    }
	}
	return null;
    }

    public void newSocket(Socket s) {
	Session session =
	    chatserver.getSessionManager().handleConnection(new PSocket(new NativeSocket(s)), false);
	session.run();
	if (null == addClient(s, session)) {
	    chatserver.error(new StringBuffer().
			     append("could not addClient: ").append(s).
			     append(" session ").append(session).toString());
	    try {
		s.close();
		session.close();
	    } catch (Exception e) {}
	}
    }
}
