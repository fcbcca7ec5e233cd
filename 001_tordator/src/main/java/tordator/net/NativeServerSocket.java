/*
 * Listening socket backed directly by java.net.ServerSocket; each accepted plain socket goes into
 * a PSocket, which in turn wraps it in a NativeSocket.
 */
package tordator.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

class NativeServerSocket
	implements AbstractServerSocket
{
	public final static String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public final static String rcsid =  "$Id: NativeServerSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	ServerSocket socket;

	public NativeServerSocket(int port, int backlog)
		throws IOException
	{
		// Binds and listens at once, so an IOException here means the port could not be taken;
		// backlog caps connections queued but not yet accepted.
		socket=new ServerSocket(port, backlog);
	}
	
	public PSocket accept()
		throws IOException
	{
		// Blocks until a client connects.
		return(new PSocket(this, socket.accept()));
	}

	public void close()
		throws IOException
	{
		socket.close();
	}
	
	public InetAddress getInetAddress()
	{
		return(socket.getInetAddress());
	}
}
