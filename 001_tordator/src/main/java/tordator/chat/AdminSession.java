/*
 * Runs one admin console connection on its own maximum-priority thread. The constructor starts the
 * thread, run wraps the socket in buffered line streams, AdminLoop reads lines, and processMessage
 * answers each one. Until a passwd line matches the pchatd.adminpasswd property, every line gets
 * only a 'password:' reply; after that, each line is dispatched by its first word to a server
 * operation. The session ends on exit or quit, end of input or a read error, and run then closes
 * the streams and the socket.
 */
package tordator.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

import tordator.io.CLFLogger;

class AdminSession implements Runnable {
    PrintStream output;
    DataInputStream input;
    Socket socket;
    PChatServer server;
    boolean passwdOK = false;
    /**
     * Set by exit or quit so that AdminLoop stops after the current line.
     */
    private boolean isGameOver=false;


    /**
     * Handle thread dumping for debugging
     */
    public void ThreadDump()
    {
	// Thread listings go to the session's output and reach the client when processMessage flushes.
	ThreadLister.listAllThreads(output);
    }
    public void ThreadDump(String name)
    {
	ThreadLister.listThreadWithName(output, name);
    }


    public void processMessage(String msg){

        StringTokenizer t = new StringTokenizer(msg);
	// A blank or all-whitespace line is ignored, with no reply and no flush.
	if (!t.hasMoreTokens()) return;
	String cmd = t.nextToken();


	if (!passwdOK) {
	    // password must be first
	    if(cmd.equals("passwd")) {
		String correctPasswd="??", gotPasswd="--";
		correctPasswd =server.getProperties().getProperty("pchatd.adminpasswd");

		if (t.hasMoreTokens())
		    gotPasswd = t.nextToken("\n").trim();
		// With the property unset, this check is always false and no password is accepted.
		passwdOK = correctPasswd != null && correctPasswd.equals(gotPasswd);
	    }

	    // Every line sent before login gets this reply, so any other command is answered
	    // 'password: false'.
	    output.println("password: "+passwdOK);
	}
	else {
	    // execute admin commands

	    if(cmd.equalsIgnoreCase("exit") || cmd.equalsIgnoreCase("quit")) {
		isGameOver=true;
		// Returns before the flush below; the buffered output is flushed when run closes the
		// stream.
		return;
	    }


	    else if(cmd.equalsIgnoreCase("echo")) {
		// Echoes the whole line, including the word echo.
		output.println(msg);
	    }


	    else if(cmd.equalsIgnoreCase("refreshfilter")) {
                boolean isOK=server.refreshFilter();
		output.println("operation result:" + isOK);
	    }

	    // clear the context cache
	    else if(cmd.equalsIgnoreCase("clearcache")) {
		server.getContext().clearCache();
	       	output.println("cleared cache");
	    }




            else if(cmd.equalsIgnoreCase("exit_server_now")) {
                // accepted but does nothing
	    }

	    else if(cmd.equalsIgnoreCase("status")) {
		output.println("\nChannel Manager:\n"+server.getChannelManager().getStatus());
		output.println("\nAuth Manager:\n"+server.getAuthManager().getStatus());
		output.println("\nSession Manager:\n"+server.getSessionManager().getStatus());
	    }
	    else if(cmd.equalsIgnoreCase("freemem")) {
		output.println("\nFree memory: "+java.lang.Runtime.getRuntime().freeMemory());

	    }
	    else if(cmd.equalsIgnoreCase("readdynamic")) {
		server.readDynamic();
	    }
	    else if(cmd.equalsIgnoreCase("totalmem")) {
		output.println("\nTotal memory: "+java.lang.Runtime.getRuntime().totalMemory());

	    }
	    else if(cmd.equalsIgnoreCase("garbagecollect") ||  cmd.equalsIgnoreCase("garbage")) {
		java.lang.Runtime rt=java.lang.Runtime.getRuntime();
		output.println("\nFree memory: "+rt.freeMemory());
		output.println("\nTotal memory: "+rt.totalMemory());
		output.println("Starting garbage collection");
		rt.gc();
		output.println("garbage collection completed.");
		output.println("\nFree memory: "+rt.freeMemory());
		output.println("\nTotal memory: "+rt.totalMemory());
	    }
	    else if (cmd.equalsIgnoreCase("redirect")) {
		if (t.hasMoreTokens())
		    server.redirOn(t.nextToken("\n"));
	    }
	    else if (cmd.equals("noredir")) {
	        // This command and those after it match case-sensitively, unlike the ones above.
	        server.redirOff();
	    }
	    else if (cmd.equals("readbanlist")) {
		server.readRoomBanList();
                server.getAuthManager().readBanList();
	    }
 	    else if (cmd.equals("dumpthreads")) {
		ThreadDump();
	    }

	    else if(cmd.equals("bcast")) {
		String message="*******";
                try {
                    // nextToken throws when nothing follows the command, and the catch keeps the
                    // asterisk placeholder.
                    message=t.nextToken("\n");
                }
                catch (Exception e) {}
                server.getAuthManager().send(":parachat 2009 system : touser "+message);
	    }
	    // a thread dump on the appropriate command
	    else if (cmd.equals("whereis")) {
                String threadname=null;

		if (t.hasMoreTokens()) {
		    threadname = t.nextToken();
		    ThreadDump( threadname );
		}

	    }
	    // kill a channel
	    else if (cmd.equals("killroom")) {
		String roomname = null;
		// Used when the line gives only a room name; a given reason is the rest of the line after
		// the name.
		String reason = "The chat room is temporarily closed";
		if (t.hasMoreTokens())
		    roomname = t.nextToken();
		if (t.hasMoreTokens())
		    reason = t.nextToken("\n");

		if (roomname!=null)
		    server.getChannelManager().killRoom(roomname, reason);
	    }
	    // redirect a channel
	    else if (cmd.equals("redirroom")) {
		String roomname = null;
		String newServer = null;
		int port = -1;
		if (t.hasMoreTokens())
		    roomname = t.nextToken();
		if(t.hasMoreTokens())
		    newServer = t.nextToken();
		if(t.hasMoreTokens()) {
		    String p = t.nextToken();
		    // A non-numeric port leaves port at -1, so the check below skips the redirect.
		    try { port = Integer.valueOf( p ).intValue(); }
		    catch (NumberFormatException e) {
			output.println("Port Number is not a number: "+p);
		    }
		}

		if( (port>0) && (roomname!=null) && (newServer!=null) )
		    server.getChannelManager().redirRoom(roomname,newServer,port);
	    }
	    else if (cmd.equals("refreshmotd")) {
		String file = null;
		if(t.hasMoreTokens())
		    file = t.nextToken();
		// file stays null when no name follows, and refreshMotd then receives null; refreshprops
		// below does the same.
		server.refreshMotd(file);
	    }
	    else if (cmd.equals("refreshprops")) {
		String file = null;
		if(t.hasMoreTokens())
		    file = t.nextToken();
		server.refreshProps(file);
	    }
	    else if (cmd.equals("tracepara")) {
		server.setTrace(true);
		// don't echo
	    }
	    else if (cmd.equals("troff")) {
		server.setTrace(false);
		// don't echo
	    }
	    else if (cmd.equals("listlogs")) {
		CLFLogger.list(output);
		// don't echo
	    }
	    else if (cmd.equals("rotate")) {
		if (t.hasMoreTokens())
		    CLFLogger.rotate(t.nextToken(), output);
		// don't echo
	    }
	    else if (cmd.equals("graceful_shutdown")) {
		// Passes the rest of the line as the shutdown message, or null when none is given.
		if (t.hasMoreTokens())
		    server.shutdown(t.nextToken("\n"));
		else
		    server.shutdown(null);
		// don't echo
	    }
	    else if (cmd.equals("exec")) {
		String classname = null;
		String parms=null;
		if (t.hasMoreTokens())
		    classname = t.nextToken();
		if (t.hasMoreTokens())
		    parms=t.nextToken("\n");
		// Now dynamically load
		if (classname != null) {

		    try{
			// The named class must implement ServerCommand and have a public no-argument
			// constructor. Any exception from loading, casting or execute is answered by echoing
			// the failing line.
			ServerCommand ServerCmd = (ServerCommand) Class.forName( classname ).newInstance();
			ServerCmd.setServer(server);
			ServerCmd.execute(parms);
		    } catch (Exception e) {
			output.println("Could not dynamically load code for command: "+msg);
		    }
		}
	    }
	    //
	    // fail out
	    //
	    else {
		output.println("huh? : "+msg);
	    }
	}

	// The PrintStream has no auto-flush and writes through a buffered stream, so replies reach the
	// client only here.
	output.flush();
    }

    public void AdminLoop() throws IRCException {
	isGameOver=false;
	while(!isGameOver) {
	    String msg = null;
	    try {
		msg = input.readLine();
	    } catch (IOException e) {
	        // Both exits throw IRCException, which run catches without logging, so a dropped
	        // connection ends the session quietly.
	        throw new IRCException("Remote socket closed abruptly");
	    }

	    // This means eof
	    if (msg==null) {
		throw new IRCException("Remote Client disconnected");
	    }

	    // execute admin commands
	    processMessage(msg);
	}
    }


    public void trace(String s)
    { server.log(s); }

    public void error(String s)
    { server.error(s); }

    public void error(String s,Throwable t)
    { server.error(s,t); }

    public void run() {
	try {

	    output = new PrintStream(new BufferedOutputStream(socket.getOutputStream()));
	    input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

	    // handle password stuff, then handle client commands
	    AdminLoop();

	} catch ( IRCException ex) {
	    // don't bother logging
	} catch (Exception e) {

	    // send exceptions up to master logfile
	    error("Admin Server Exception caught: ",e);
	}

	//
	// make sure we close the socket after terminating the
	// thread of execution
	try {
	    // Closes the streams and then the socket; an IOException from any close skips the closes
	    // after it.
	    if (input != null)
		input.close();
	    if (output != null)
		output.close();
	    socket.close();
	} catch (IOException ex) { }
     }


    public AdminSession(Socket sock, PChatServer s) {
	socket = sock;
	server = s;

	Thread t = new Thread(this);
	// The thread starts inside the constructor, so run may begin before the constructor returns;
	// the fields it needs are assigned just above.
	t.setPriority(Thread.MAX_PRIORITY);
	t.setName("Admin");
	t.start();
    }
}
