/*
 * Adapter that puts a plain java.net.Socket behind AbstractSocket, either wrapping one already
 * accepted or opening a new outgoing connection; every method forwards to that socket.
 */
package tordator.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NativeSocket
	implements AbstractSocket
{
	public final static String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public final static String rcsid =  "$Id: NativeSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	Socket socket;
	
	public NativeSocket(Socket s)
	{
		socket = s;
	}
	
	public NativeSocket(String h, int p)
		throws IOException, UnknownHostException
	{
		// Connects during construction, so both host lookup and TCP connect happen here and can
		// fail with UnknownHostException or IOException.
		socket = new Socket(h,p);
	}
	
	public String getInetAddress()
	{
		return(socket.getInetAddress().getHostAddress());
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
	
	public InputStream getInputStream()
		throws IOException
	{
		return(socket.getInputStream());
	}
	
	public String toString()
	{
		// Identifies the connection by its peer address alone.
		return(getInetAddress());
	}
	
	public void setSoTimeout(int timeout)
		throws SocketException
	{
		socket.setSoTimeout(timeout);
	}
}
