/*
 * Listens on the port given by tcppolld.port and passes each accepted socket to a single
 * DataPoller, which four threads run at priorities 5, 4, 3 and 2. If the port is not positive, the
 * constructor returns early and nothing is started. run opens a ServerSocket with a backlog of 128
 * and loops on accept; before each accept it raises the poller's counter. When the counter reads
 * above 25, the loop logs a panic, waits 5 s and dumps the poller threads' stacks if the counter
 * is still above zero. Log output goes through chatserver when it is set, and otherwise to
 * standard output.
 */
package tordator.chat;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import tordator.util.TypedProperties;

/** The tcppolld server. 
 */
public class TCPPoller implements Runnable 
{
	public static final String copyright
		= "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";

	public static final String rcsid 
		= "$Id: TCPPoller.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	/** Server Socket.
	*/
	private ServerSocket socket = null;

	/** id.
	*/
	private String identifier = null;

	/** port served.
	*/
	private int port = -1;

	/** thread.
	*/
	private Thread serverThread;

	/**  properties
	  */
	private TypedProperties props;

	private String pchatd_host;

	private int pchatd_port;

	/**
	 * When this is null, each logging method prints its message with the "tcp-polld:" prefix to
	 * standard output instead.
	 */
	public PChatServer chatserver;

	/** Data pollers which recv/send data for the polld sockets.
	*/
	private DataPoller dataPoller;

	private Thread dataPollerThreadNor;
	private Thread dataPollerThreadMed;
	private Thread dataPollerThreadLow;
	private Thread dataPollerThreadVlo;

	public int getPort()
	{
		return( port );
	}

	public void log(String message)
	{
		if(chatserver == null)
			System.out.println("tcp-polld:"+message);
		else
			chatserver.log("tcp-polld:"+message);
	}

	public void warning(String message)
	{
		if(chatserver == null)
			System.out.println("tcp-polld:"+message);
		else
			chatserver.warning("tcp-polld:"+message);
	}


	/**  error 
	  */
	public void error(String message)
	{
		if(chatserver == null)
			System.out.println("tcp-polld:"+message);
		else
			chatserver.error("tcp-polld:"+message);
	}


	/**  error 
	  */
	public void error(String message, Throwable t)
	{
		if(chatserver == null)
			System.out.println("tcp-polld:"+message);
		else
			chatserver.error("tcp-polld:"+message, t);
	}


	/**  constructor.
	  */
	public TCPPoller(String identifier, PChatServer d, TypedProperties p)
	{
		this.identifier = identifier;
		props = p;
		chatserver = d;

		// ok.  let's do some iniitializing.

		port = props.getInteger("tcppolld.port", -1);

		// Returning here leaves dataPoller, the poller threads and serverThread unset, and run is
		// never started.
		if(port <= 0) {
			d.log("[tcp-polld]: tcp-polld exiting, no port specified");
			return;
		}

		// One DataPoller instance is shared by all four threads created below.
		dataPoller = new DataPoller( d );

		// start the datapollers
		dataPollerThreadNor = new Thread(dataPoller);
		dataPollerThreadMed = new Thread(dataPoller);
		dataPollerThreadLow = new Thread(dataPoller);
		dataPollerThreadVlo = new Thread(dataPoller);
		dataPollerThreadNor.setName("datapoller-NOR");
		dataPollerThreadNor.setPriority (5);
		dataPollerThreadNor.start();
		dataPollerThreadMed.setName("datapoller-MED");
		dataPollerThreadMed.setPriority (4);
		dataPollerThreadMed.start();
		dataPollerThreadLow.setName("datapoller-LOW");
		dataPollerThreadLow.setPriority (3);
		dataPollerThreadLow.start();
		dataPollerThreadVlo.setName("datapoller-VLO");
		dataPollerThreadVlo.setPriority (2);
		dataPollerThreadVlo.start();

		// The accept thread is started last, after all poller threads are already running.
		serverThread = new Thread(this);
		serverThread.setName(identifier);
		serverThread.start();
	}


	/**  dumps the stack once per poller priority.
	 */
	void panicNewPoller()
	{
		// Each poller thread's stack is printed to standard error.
		System.out.println("System Panic, dead pollers possibility:");

		// The headers go to standard output, while dumpThread writes each stack to standard error.
		System.out.println("Normal Priority Poller Dump:");
		dumpThread(dataPollerThreadNor);

		System.out.println("Medium Priority Poller Dump:");
		dumpThread(dataPollerThreadMed);

		System.out.println("Low Priority Poller Dump:");
		dumpThread(dataPollerThreadLow);

		System.out.println("Very-Low Priority Poller Dump:");
		dumpThread(dataPollerThreadVlo);
	}

	/**  prints the given thread's stack to standard error.
	 */
	private static void dumpThread(Thread t)
	{
		// Prints the thread's name and state, followed by one "at" line per stack frame.
		StackTraceElement[] trace = t.getStackTrace();
		System.err.println(t.getName() + " (" + t.getState() + ")");
		for (int i = 0; i < trace.length; i++)
			System.err.println("\tat " + trace[i]);
	}


	/**  accepts connections and hands them to the data poller.
	 */
	public void run()
	{
		try
		{
			newServerSocket();
		}
		catch(IOException ex)
		{
			error("Failed to open server socket on port "+port, ex);
			return;
		}

		log("listening on port "+port);
		
		// No code path sets socket back to null; the loop exits only through the returns taken
		// when a server socket cannot be opened.
		while(socket != null)
		{
			Socket ns = null;

			try
			{
				// The increment happens on every pass before accept. The panic branch still falls
				// through to accept, so connections keep being taken.
				dataPoller.incNZ();
				if (dataPoller.getNZ() > 25) {
					error("*** PANIC *** dataPoller may have died?");
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) { }
					error("*** PANIC *** assuming " 
					+ "dataPoller has died! :-)");
					if (dataPoller.getNZ()>0) {
						panicNewPoller();
					}
				}
				ns = socket.accept();
				try {
					dataPoller.newSocket(ns);
				} catch (Exception e) {
					error ("Oh No! Cant set options. "
					+ "We cant deal with this", e);
					// If this close throws an IOException, the outer catch handles it, and the
					// server socket is replaced as well.
					ns.close();	
				}
			}
			catch(IOException ex)
			{
				// Any IOException from accept leads to a fresh ServerSocket on the same port; if
				// that fails, run ends.
				warning("tcp-polld server socket error, opening new one");

				try
				{
					newServerSocket();
				}
				catch(IOException ee)
				{
					error("could not open server socket on port "+port,ee);
					return;
				}
			}
		}
	}


	/**  newServerSocket.
	  */
	protected void newServerSocket() throws IOException
	{
		// The old socket is closed first, so the port is free before the new socket binds with a
		// backlog of 128.
		if(socket != null) socket.close();
		socket = new ServerSocket(port, 128);
	}
}
