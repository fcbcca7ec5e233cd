/*
 * Common contract for listening sockets: accept hands back each incoming connection wrapped in a
 * PSocket, so callers never see which transport produced it.
 */
package tordator.net;

import java.io.IOException;
import java.net.InetAddress;

public interface AbstractServerSocket
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: AbstractServerSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	public PSocket accept()
		throws IOException;
	public void close()
		throws IOException;
	public InetAddress getInetAddress();
}
