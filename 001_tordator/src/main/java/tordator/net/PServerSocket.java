/*
 * Listening socket whose backing implementation is picked at construction from the global mode in
 * PSocketManager: a direct ServerSocket in native mode, otherwise one relayed through the broker.
 */
package tordator.net;

import java.io.IOException;

public class PServerSocket
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PServerSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	AbstractServerSocket socket;

	public PServerSocket(int port, int backlog)
		throws IOException
	{
	    // The mode is read only here, so switching modes later leaves existing server sockets as
	    // they are.
	    if(PSocketManager.getSocketType() == PSocketManager.PSOCK_NATIVE)
			socket=new NativeServerSocket(port, backlog);
		else
			socket=new PseudoServerSocket(port, backlog);
	}

	public PSocket accept()
		throws IOException
	{
		return(socket.accept());
	}

	public void close()
		throws IOException
	{
		socket.close();
	}
}
