/*
 * Transport-neutral view of one connected socket, offering byte streams, close, a read timeout and
 * the peer address as text rather than as an InetAddress.
 */
package tordator.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public interface AbstractSocket
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: AbstractSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	public String getInetAddress();
	public OutputStream getOutputStream()
		throws IOException;
	public InputStream getInputStream()
		throws IOException;
	public void close()
		throws IOException;
	public String toString();
	/**
	 * Both implementations shown pass this straight to java.net.Socket.setSoTimeout, so it is in
	 * milliseconds and bounds blocking reads.
	 */
	public void setSoTimeout(int timeout)
		throws SocketException;
}
