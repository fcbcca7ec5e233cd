package tordator.chat;

/**
 * This is the IRC kernel for server connections.
 * After a client (server) connect to a chat service through this
 * kernel, the client's request (message) will be delegated to the
 * MultiSocketManager.
 *<p>
 */

public class IRCServerKernel extends IRCKernel {
    
    MultiSocketManager m;

    public IRCServerKernel(String name, Session s) {
	super(s);
	spamDetection = false;
	// The idle limit is near Long.MAX_VALUE, so in practice a server connection is never closed
	// for idleness.
	s.setIdleTime(Long.MAX_VALUE - 1);
	s.setName(name);
	m= new MultiSocketManager(this, s.output);
    }

    public void cleanOut() {
	m.cleanOut();
	super.cleanOut();
    }

/////////////////////////////////////////////////////////////////////////////////
//                              parse message
////////////////////////////////////////////////////////////////////////////////

    public void parseMessage(String s) {
	if (s == null || s.length() < 1) return;
	try {
	    s = s.trim();
	    
	    // Input must be an id, a space, then the message. A line without a space is dropped, and
	    // any exception is logged instead of thrown.
	    int pos = s.indexOf(' ');
	    if (pos < 0) return;

	    String id = (s.substring(0,pos)).trim();
	    String msg = (s.substring(pos+1)).trim();
		   
	    m.handleMessage(id, msg);
	}catch(Exception e) {
	    server.error("problem in IRC message", e);
	}
    }
}
