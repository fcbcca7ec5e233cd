/*
 * Handle for one connection that callers use whatever the transport: every operation forwards to
 * the AbstractSocket chosen by the constructor, a NativeSocket or a PseudoSocket.
 */
package tordator.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PSocket
{
	AbstractSocket socket;
	
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
		
	public PSocket(String host, int port)
		throws IOException, UnknownHostException
	{
		// Outgoing connections are always direct, whatever mode PSocketManager is in.
		socket = new NativeSocket(host, port);
	}
	
	/**
	 * Used by NativeServerSocket.accept; the server argument is not kept.
	 */
	public PSocket(NativeServerSocket server, Socket s)
	{
		socket = new NativeSocket(s);
	}
	
	/**
	 * Used by PssdConnection.accept; the relayed socket is kept as given.
	 */
	public PSocket(PseudoServerSocket server, PseudoSocket s)
	{
		socket = s;
	}
		
	public PSocket(AbstractSocket s)
	{
		socket = s;
	}
	
	public String getInetAddress()
	{
		return(socket.getInetAddress());
	}
	
	public void close()
		throws IOException
	{
		socket.close();
	}
	
	public OutputStream getOutputStream()
		throws IOException
	{
		return(socket.getOutputStream());
	}
	
	public void setSoTimeout(int timeout)
		throws SocketException
	{
		socket.setSoTimeout(timeout);
	}
	
	public InputStream getInputStream()
		throws IOException
	{
		return(socket.getInputStream());
	}
	
	public String toString()
	{
		// Delegates, so the text is the peer address, with @P appended for relayed sockets.
		return(socket.toString());
	}
}
