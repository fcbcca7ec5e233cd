/*
 * Server socket that listens through the broker: construction registers the public port via a
 * PssdConnection, and accept and close both forward to that one connection.
 */
package tordator.net;

import java.io.IOException;
import java.net.InetAddress;

class PseudoServerSocket
	implements AbstractServerSocket
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PseudoServerSocket.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	PssdConnection pssd;
		
	public PseudoServerSocket(int port, int backlog)
		throws IOException
	{
		pssd= PSocketManager.getPssdConnection(port, backlog);
	}
	
	public void close()
		throws IOException
	{
		 pssd.close();
	}
	
	public PSocket accept()
		throws IOException
	{
			// Passes itself so the returned PSocket is built with the relayed-socket constructor.
			return(pssd.accept(this));
	}

	public InetAddress getInetAddress()
	{
		return(null);
	}
}
