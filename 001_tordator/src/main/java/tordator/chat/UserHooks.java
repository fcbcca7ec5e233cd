package tordator.chat;

/**
 * A simple mechanism for peeking into streams between client and server.
 */
class UserHooks {
	public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";
	public static final String rcsid = "$Id: UserHooks.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	/**
	 * Manipulates the messages from client to server as needed by
	 * the application. Default implementation is NOP.
	 * @param session the ParaChat session (can use it as a userobject)
	 * @param msg incoming IRC message (don't assume it was a proper IRC msg)
	 */
	static void fromClient(Session session, String msg) {
	}

	/**
	 * Manipulates the message from Server to client as needed by
	 * the application. Default: NOP.
	 * @param session  ParaChat session (you can keep a userobject in there)
	 * @param msg The message being sent to the client.
	 * @returns the new modified message.
	 */
	static String toClient(Session session, String msg) {
		return msg;
	}

	/**
	 * Manipulates msgs sent to channel members (usually PRIVMSGs) as
	 * needed by the application. Default: NOP.
	 * @param chan The channel to which the message is broadcast.
	 * @param msg The message being sent to the clients.
	 * @returns the new modified message.
	 */
	static String toRoom(Channel chan, String msg) {
		return msg;
	}

}
