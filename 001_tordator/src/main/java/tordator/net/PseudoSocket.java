/*
 * Connection relayed through the broker: data flows over an ordinary socket to the broker, while
 * the reported peer address is the one the broker announced, not that socket's own remote end.
 */
package tordator.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class PseudoSocket
	implements AbstractSocket
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PseudoSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	Socket socket;
	String remoteIP;
	long cid;
	InetAddress inAddr;

	public PseudoSocket(Socket s, String ip, byte[] addr, int c)
	{
		socket=s;
		remoteIP=ip;
		// The int widens to long; PssdConnection passes -1.
		cid=c;
	}

	public String getInetAddress()
	{
		return(remoteIP);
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
	
	public void close()
		throws IOException
	{
		socket.close();
		inAddr=null;
	}
	
	public String toString()
	{
		return(remoteIP+"@P");
	}

	public void setSoTimeout(int timeout)
		throws SocketException
	{
		socket.setSoTimeout(timeout);
	}
}
