/*
 * Handles one registration with the pseudo socket broker. The constructor opens a short control
 * connection, sends an L line with the public port and reads back the proxy port the broker
 * assigned. Each accept opens a fresh connection to that proxy port and waits for a line starting
 * with C, whose remainder is the client address; that socket becomes the relayed connection. Close
 * shuts the latest accepted socket and drops the registration from PSocketManager.
 */
package tordator.net;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

class PssdConnection
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PssdConnection.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	String pssdHost;
	int pssdPort;
	int proxyPort;
	
	Socket listening;
	
	private int getProxyPort(int port, int backlog)
		throws IOException
	{
		// The control connection lives only for this exchange; the finally block closes it even
		// when writing or reading fails.
		Socket pssdServer = new Socket(pssdHost,pssdPort);
		String portInfo;
		try {
			PrintStream output = new PrintStream(new BufferedOutputStream(pssdServer.getOutputStream()));
			// The request is the letter L followed by the decimal port, for example L8080 for port
			// 8080.
			output.println("L"+port);
			output.flush();
			DataInputStream dis= new DataInputStream(pssdServer.getInputStream());
			portInfo = dis.readLine();
			output.close();
			dis.close();
		} finally {
			pssdServer.close();
		}
		int portNum;
		try{
			// A non-numeric reply, or none at all since readLine then yields null, ends here as an
			// IOException quoting the text received.
			portNum=Integer.valueOf(portInfo).intValue();
			return(portNum);
		}
		catch(NumberFormatException e) {
			throw new IOException("Malformed portnumber returned by pssd: ("+
								  portInfo+")");
		}
		
	}

	public PssdConnection(String pssdHost, int pssdPort, int port, int backlog)
		throws IOException
	{
		this.pssdHost = pssdHost;
		this.pssdPort = pssdPort;
		try {
			proxyPort = getProxyPort(port, backlog);
		} catch(Exception e) {
			throw(new IOException(e.getMessage()));
		}
	}

	public PSocket accept(PseudoServerSocket serverSocket)
		throws IOException
	{
		DataInputStream dis;
		String msg;
		System.out.println(new Date()+": Waiting for C on "+pssdHost+":"+
						   proxyPort);
		// Opens a new connection for each accept; the call then blocks in the read loop below
		// until the broker relays a client.
		Socket socket = new Socket(pssdHost,proxyPort);
		
		System.out.println("will use socket "+socket);
		
		
		try {
			dis = new DataInputStream(socket.getInputStream());
		}catch(Exception e) {
		throw(new IOException("PSocket.accept(): "+e.getMessage()));
		}
		
		
		try {
			while(true) {
				System.out.println("Looking for accept()");
				msg = dis.readLine();
				System.out.println("got c msg "+msg);
				// wait for C (connect) message
				if(msg.charAt(0) != 'C') {
					System.out.println("Warning: PSocket.accept() "+
									   "got unexpected message: "+msg);
				}
				else    // success
					break;
			}
		} catch(Exception e) {
			System.out.println("*** WARNING ** PSocket.accept(): "+
							   e.getMessage());
			try {
				socket.close();
			} catch(IOException ce) {
			}
			throw(new IOException("PSocket.accept(): "+e.getMessage()));
		}
		String remoteIP = msg.substring(1);
		
		byte[] addr = new byte[4];
		try {
			StringTokenizer t = new StringTokenizer(remoteIP,".");
			for(int i=3; i>=0;i--) {
				addr[i] = (byte)Integer.valueOf(t.nextToken()).intValue();
			}
		} catch(Exception e) {
		}
		
		PSocket p=new PSocket(serverSocket,
							  new PseudoSocket(socket, remoteIP,addr, -1));
		// Only the latest accepted socket is remembered, so close shuts that one.
		listening = socket;
		return(p);
	}
	
	public void close()
		throws IOException
	{
		if(listening != null) listening.close();
		// Deregisters from PSocketManager even if no accept has happened yet.
		PSocketManager.closePssd(this);
	}
}
