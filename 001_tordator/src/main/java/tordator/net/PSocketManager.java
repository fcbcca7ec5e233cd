/*
 * Process-wide switch between direct and broker-relayed server sockets, keeping the broker host
 * and port and the list of open broker registrations in static state shared by every
 * PServerSocket.
 */
package tordator.net;

import java.io.IOException;
import java.util.Vector;

public class PSocketManager
{
	public static final String copyright =  "Copyright (C) 2001 Sample Corp.  All rights reserved.";
	public static final String rcsid =  "$Id: PSocketManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	
	public static int PSOCK_NATIVE=1;
	public static int PSOCK_PSEUDO=2;
	public static int PSOCK_MULTI=3;

	/**
	 * Starts at 0, but the static initializer sets it to PSOCK_NATIVE, so native mode is the
	 * default until usePseudoSockets is called.
	 */
	static int socketType=0;
	
	static String pssdHost;
	static int pssdPort;
	
	/**
	 * Each PssdConnection made by getPssdConnection is added here and removed by closePssd when it
	 * closes.
	 */
	static Vector pssds= new Vector(5);
	
	static void closePssd(PssdConnection p)
	{
		pssds.removeElement(p);
	}
	
	static {
		pssdPort=20010;
		pssdHost="pssd.example";
		socketType=PSOCK_NATIVE;
	}
	
	public static void usePseudoSockets(String host, int port)
	{
		// route server sockets through the pseudo socket broker at host:port
		System.out.println("Using Pseudo Sockets thru server "+host+" on port "+port);
		// Host and port are used by later getPssdConnection calls only.
		pssdPort=port;
		pssdHost=host;
		socketType=PSOCK_PSEUDO;
	}
	
	public static void useNativeSockets()
	{
		socketType=PSOCK_NATIVE;
	}
	
	static int getSocketType()
	{
		return(socketType);
	}
		
	static PssdConnection getPssdConnection(int PublicPort, int backlog)
		throws IOException
	{
		PssdConnection p;
		// Uses the broker host and port current at call time; the constructor talks to the broker,
		// so if it throws, nothing is added to pssds.
		p=new PssdConnection(pssdHost, pssdPort, PublicPort, backlog);
		pssds.addElement(p);
		return(p);
	}
}
