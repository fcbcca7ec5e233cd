package tordator.chat;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This the main class that listens for new connections on
 * the admin port and spins off AdminSession's to handle
 * the client session
 */
public class AdminServer implements Runnable {
    /**
     ** The main server reference
     */
    private PChatServer server;

    /**
     ** The server socket that we listen for new connections on
     */
    private ServerSocket socket=null;

    /**
     ** The identifier (used for logging servers)
     */
    private String identifier=null;

    /**
     ** The port we are listening on
     */
    private int port = -1;


    public AdminServer(String identifier,PChatServer s) throws IOException {
	this.identifier=identifier;
    	server=s;



	port= server.getProperties().getInteger("pchatd.adminport", port);
	if (port<=0) {
	    server.log("admind exiting, no port specified");
	    return;
	}


	socket=new ServerSocket(port, 128);


	// start up the session handler that listens for incoming calls
	(new Thread(this)).start();
    }

    public void run()
    {
	server.log("[admind]: listening on "+server.getHost()+":"+port);


	while (socket!=null) {
	    Socket ns=null;
	    try {
		ns = socket.accept();
	    } catch (IOException e) {
		server.error("failed to accept incoming connection on"+socket,e);
		if (socket.isClosed()) break;
		continue;
	    }

	    // for each connected socket, create a Session object
	    // that runs in its own thread
	    new AdminSession(ns,server);
	}
    }

}
