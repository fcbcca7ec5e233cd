package tordator.chat;

import java.util.Hashtable;

/**
* Stores and removes remote server sessions, separately
* from the normal Sessions.
*/
public class RemoteServerManager {

    public static final String copyright = "Copyright (C) 2001 M Square Inc..  All rights reserved.";
    public static final String rcsid = "$Id: RemoteServerManager.java,v 1.1.1.1 2002/05/26 09:34:28 dong Exp $";

    PChatServer server;
    Hashtable rservers;


    /**
     *Constructor
     * @param s pchat server
     */
    public RemoteServerManager(PChatServer s) {
	server = s;
	rservers = new Hashtable();
    } // RemoteServerManager


    /**
     * called when a new IRC server is connected to us.
     * @param s the server's session
     */
    public void newServerSession(String hostID, Session s) {
	// The session's kernel is replaced with an IRC server kernel before it is registered.
	// Hashtable rejects a null hostID, and a second session with the same hostID replaces the
	// first.
	s.kernel = new IRCServerKernel(hostID, s);
	rservers.put(hostID, s);
    } // newServerSession


    /**
     * called when a server session ends.
     * @param hostID the hostID, used as a key
     */
    public void removeServerSession(String hostID) {
	// Removing a hostID that was never registered does nothing.
	rservers.remove(hostID);
    } // removeServerSession

}
