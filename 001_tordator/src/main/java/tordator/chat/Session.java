package tordator.chat;

import tordator.io.CLFLogger;
import tordator.io.NestedLogContext;
import tordator.io.NestedLogContext2;
import tordator.io.Printable;

/**
* A Session holds the state of an active connection.
*/
public class Session implements Runnable
{

    public static final String copyright = "Copyright (C) 2001 M Square Inc..  All rights reserved.";
    public static final String rcsid = "$Id: Session.java,v 1.7 2002/07/26 03:53:00 dong Exp $";

    // ---------- Session state ----------

    static Counter pending = new Counter(0);

    /**
     * 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes.
     */
    private long defaultIdleTime = 10 * 60 * 1000;
    protected long max_idle_time = defaultIdleTime;
    protected NestedLogContext lc = null;
    private long topen = -1;
    private long tend = -1;				// connection state
    private long lastTime = 0;
    private long id = -1;					// tracer number
    private java.lang.Object timer = null;
    private Flag disconnectingFlag;			// true when we're in prcess of disconnecting

    protected SessionManager manager = null;
    protected PChatServer server = null;
    protected IRCKernel kernel = null;
    // the thread is null the session was initialized without a thread of its own
    protected java.lang.Thread thread = null;

    // output to the client
    protected Printable output = null;
    Lock outputLock;		// prevents overlapping writes and null-pointer access by checking that output != null while locked

    protected tordator.net.PSocket socket = null;
    String inetAddress;

    protected int max_len = 512;



    protected long chatMessages = 0;
    protected long chatTrafficIn = 0;
    protected long chatTrafficOut = 0;

    /**
     * Standard logger that collects chat session activity.
     */
    CLFLogger logger;
    char [] buffer;

    {
        buffer = new char [512];
    }

    /**
      * When the session was last active, in milliseconds since the epoch.
      * If the session stays idle longer than max_idle_time,
      * the user will get disconnected.
      *
      * @return lastTime
      */

    public long lastActivity() {
        return lastTime;
    }

    public long getIdleTime()
    {
            // Before open() sets lastTime, it is 0, so this returns the current clock value.
            return System.currentTimeMillis() - lastTime;
    }
    public boolean tooIdle()
    {
        // The idle time must strictly exceed max_idle_time.
        return getIdleTime() > max_idle_time;
    }

    /**
     * Returns tracer ID*/
    public long getIdentifier() {
        return id;
    }


    /** Returns the server that created this session*/
    public final PChatServer getServer() {
        return server;
    }


    /**
     * Returns the Client Home URL from the IRCKernel,or "*none*."
     */
    public final String getCreatorURL() {
        if (kernel != null) {
            return kernel.getCreatorURL();
        } else {
            return "*none*";
        }
    }


    /**
     * @return The IRC kernel of this session.
     */
    public final IRCKernel getKernel() {
        return kernel;
    }


    /** boolean that remembers the setting for Remote Private Messages.  If true, remote users can private to local users (default)*/
    protected boolean allowsRemotePrivates = true;

    /**
     * Enable or disable private messages from users who are not on our server.
     * @param b enable or disable remote messages
     */
    protected void setAllowRemotePrivateMessages(boolean b) {
        allowsRemotePrivates = b;
    }

    /** Tell if this session is on our server */
    public boolean isLocal(Session other) {
        IRCKernel otherKernel = other.getKernel();
        if (otherKernel == null) {
            return false;
        }
        // Sessions count as local only when both kernels return the same channel object. This
        // session's kernel must not be null.
        if (otherKernel.getChannel() != kernel.getChannel()) {
            return false;   //not on our server
        }
        return true;
    }


    /**
     *Should the user allow remote private msgs.*/
    public boolean allowsRemoteMessagesFrom(Session other) {
        if (allowsRemotePrivates) {
            return true;
        }

        if (isLocal(other)) {
            return true;
        }

        return false;
    }


    /**
     * This thread will be null if a session generated without a thread.
     * @return The thread
     */
    public java.lang.Thread getThread() {
        return thread;
    }


    /**
     * Returns the remote IP of this host.
     * @return String The remote IP.
     */
    public String getInetAddress() {
        return inetAddress;
    }


    /**
     * Returns a tag made of the tracer ID and, if there is one,
     * the name of the session's thread.
     * @return The tag
     */
    public String toString() {
        // For example, id 7 gives "<zc7>" without a thread, or "<c7;session7>" with its default
        // thread name.
        if (thread == null) {
            return "<zc" + id + ">";   //constructed Offline
        } else {
            return "<c" + id + ";" + thread.getName() + ">";
        }
    }


    /**
     * Kill a thread with a reason.
     * @param reason The message for the termination.
     */
    public void terminateConnectionWithReason(String reason) {
        // The flag makes repeated calls no-ops. The reason is sent before the socket is closed,
        // because send() returns at once after snipping.
        if (disconnectingFlag.isTrue()) {
            return;
        }
        if (lc.getTrace()) {
            lc.log("connection " + this + " killed, reason: " + reason);
        }
        sendDisconnectImmediate(reason);
        disconnectingFlag.set(true);
        snipSession();
    }


    /**
     * Set the maximum idle time.
     * @param t The idle time in milliseconds
     */
    public void setIdleTime(long t) {
        max_idle_time = t;
    }


    /**
     * Check for a dead session.
     * @return boolean Whether the system is alive
     */
    public boolean isAlive() {
        // This reflects only the socket, not the session's thread.
        return (socket != null);
    }


    /**
     * Disconnects the session if it has been idle too long.
     * @return boolean True if disconnected because idle
     */
    public boolean disconnectIfIdle() {
        // Skips sessions already being terminated through terminateConnectionWithReason().
        if (disconnectingFlag.isTrue()) {
            if (lc.getTrace()) {
                lc.log("already disconnecting, " + this);
            }
            return false;
        }

        if (socket == null) {
            if (lc.getTrace()) {
                lc.log("already killed, " + this);
            }
            return false;
        }

        if (tooIdle()) {
            if (lc.getTrace()) {
                lc.log("disconnecting " + this + " because idle for " + this.getIdleTime());
            }
            // The notice must go out before snipSession() nulls the socket.
            sendDisconnectImmediate("Connection timed out");
            snipSession();
            return true;
        } else {
            if (lc.getTrace()) {
                lc.log("not idle enough, " + this);
            }
            return false;
        }
    }

    //------------------Unicode charset encoding -----------
    private boolean bUnicodePermitted = false;

    void permitUnicode(boolean b) {
        bUnicodePermitted = b;
    }

    boolean unicodePermitted() {
        return bUnicodePermitted;
    }

    void setUnicodeIn(boolean b) {
        // input is only created in loop(), so calls made before that have no effect.
        if (input != null) {
            input.setUnicode(b);
        }
    }

    void setUnicodeOut(boolean b) {
        if (output != null) {
            output.setMode(b ? "u+" : "u-");
        }
    }

    //----------Unicode ends

    private tordator.io.FastInputStream input = null;

    /**
     * Rounds of waiting that send() and snipSession() allow before giving up.
     */
    public static final int ATTEMPTS = 10;


    /**
     * Main loop of the Session.
     * @exception IRCException during messaging problems
     */
    protected void loop() throws IRCException {

        try {
            input = new tordator.io.FastInputStream(socket.getInputStream());
        } catch (java.io.IOException e) {
            throw new IRCException("InputStream:" + e.getMessage());
        }

        while (true) {
            String msg;
            try {
                msg = input.readLine();
            } catch (Exception e) {
                throw new IRCException("Remote socket closed abruptly: " + e);
            }

            if (msg == null) {
                throw new IRCException("Remote Client disconnected");
            }

            // A line over 512 characters keeps only its first 511.
            if (msg.length() > max_len) {
                msg = msg.substring(0, max_len - 1);
            }
            // Lines shorter than 3 characters are dropped and do not refresh lastTime.
            if (msg.length() < 3) {
                continue;
            }

            // Another thread may null the socket while readLine() blocks.
            if (socket == null) {
                throw new IRCException("Socket was deleted asynchronously");
            }

            handleMessage(msg);

            Thread.yield();
        }
    }


    /**
     * Immediately abort the connection with a reason. <BR>
     * This function is provided for the reaper.
     * @param reason String reason for the disconnect
     */
    protected void sendDisconnectImmediate(String reason) {
        if (lc.getTrace()) {
            lc.log("disconnecting " + this + " asynchronously: " + reason);
        }
        send(":system 444 parachat :" + reason);
        if (lc.getTrace()) {
            lc.log("disconnection of " + this + " complete.");
        }
    }


    /**
     * Send a message to this client.
     * @param msg The message to be sent.
     */

    protected void send(String msg) {
        // tend == 1 marks a dead connection. Otherwise tend holds -1 or a timestamp.
        if ((socket == null) || (tend == 1)) {
            return;
        }

        kernel.getChannel();

        // With a 100 ms wait per attempt, the first round lasts about one second. If the same
        // thread still holds the lock at the end, the message is dropped and the session is marked
        // dead. If the holder has changed, up to 5 further rounds follow.
        int secondChancesLeft = 5;
        int attemptsLeft = 10;
        int socketRetryTime = 100;

        try {
            // A hook may rewrite the message. If it throws, the unmodified message is sent.
            msg = UserHooks.toClient(this, msg);
        } catch (Exception e) {
            lc.error("User Hook toClient() generated exception ", e);
        }

        //
        //  wait until we are the only ones waiting then put up our hand
        //
        Thread locker = outputLock.grabLock();
        Thread origLocker = locker;
        try {
            while (locker != null) { // someone else has it locked
                //
                //  if we've run out of attempts while the same thread
                //  still holds the lock then abort and set tend==1  which
                //  means we are now dead
                //
                attemptsLeft--;
                if (attemptsLeft < 0) {
                    if (origLocker == locker) {
                        if (lc.getTrace()) {
                            lc.warning("message dropped, output for " +
                                             this + ", still locked by " +
                                             locker);
                        }
                        tend = 1;
                        return;
                    }
                    secondChancesLeft--;
                    if (secondChancesLeft < 0) {
                        if (lc.getTrace()) {
                            lc.warning("message dropped by " + this +
                                             ", socket too busy?");
                        }
                        return;
                    }
                    attemptsLeft = ATTEMPTS; // extend our patience for another round
                }

                //
                //  Sleep and wait for notify
                //
                synchronized (outputLock) {
                    try {
                        // The timed wait means no notify is needed; the lock is polled again every
                        // 100 ms.
                        outputLock.wait(socketRetryTime);
                    } catch (InterruptedException e) {
                        //
                        //  interrupted during wait, we must keep waiting...
                        //
                    }
                }
                locker = outputLock.grabLock();
            }
        } catch (Exception ex) {
            //
            //  An exception can be thrown out of Lock() and
            //  we do not want a deadlock.
            //
            lc.error("Exception while waiting for outputLock:", ex);
            outputLock.freeLock();
            return;
        }

        //
        //  perform the output
        //
        try {
            // Write exceptions are swallowed so that freeLock() below is always reached.
            toClient(msg);
        } catch (Exception ex) {
        }
        outputLock.freeLock();
    }


    /**
     * actually send bytes to remote client assumes exclusive access to socket;
     * snips the session if a write error occurs
     */
    private void toClient(String msg) {
        if (socket == null) {
            return;
        }

        // Errors are checked both before and after the write, so one broken socket snips the
        // session.
        if (output.checkError()) // any errors on output socket?
            {
            lc.error("dropping message: Write error on socket ");
            snipSession();
            return;
        }

        output.println(msg);
        // Counts characters, not bytes, and excludes the line terminator.
        chatTrafficOut += msg.length();            // count output characters

        if (output.checkError()) {
            lc.error("failed message: Write error on socket ");
            snipSession();
        }
    }


    /**
     * snipSession() closes the currently open held socket,
     * once the output lock can be acquired.
     */
    protected void snipSession() {
        if (socket == null) {
            return;
        }

        Thread locker = outputLock.grabLock();
        if (locker == null) {
            // we hold the lock this is what we want to hold when we attempt to clip
            snipSessionCRITICAL();
            // cleanOut() sets outputLock to null, hence the check before freeing it.
            if (outputLock != null)
                outputLock.freeLock();
            return;
        }

        //
        //  some output is happening, up to ATTEMPTS attempts
        //
        int retryLimit = ATTEMPTS;
        try {
            // At most ATTEMPTS = 10 waits of 100 ms, about one second in all.
            while ((locker != null) && (retryLimit-- > 0)) {
                //
                //  Sleep and wait for notify
                //
                synchronized (outputLock) {
                    try {
                        outputLock.wait(100);
                    } catch (InterruptedException e) { }
                }
                locker = outputLock.grabLock();
            }
        } catch (Exception ex) {
        }

        if (locker == null) {

            snipSessionCRITICAL();
            if (outputLock != null)
                outputLock.freeLock();
        } else {
            // The socket stays open, but tend == 1 makes every later send() return at once.
            tend = 1;   // signal that this connection must die now!
            lc.log("*** WARNING ***: could not clip session " + this);
        }

    }

    private void snipSessionCRITICAL() {
        if (lc.getTrace()) {
            lc.log("snipping session " + this);
        }

        tend = 1;   // signal that this connection must die now!

        // The field is nulled before close(), so other threads that check socket == null stop
        // using it first.
        tordator.net.PSocket sock2close = socket;
        socket = null;
        try {
            if (sock2close != null) {
                sock2close.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (lc.getTrace()) {
            lc.log("snipped session " + this);
        }
    }

    /**
     * cleanOut() - Dispose of data structures in response to the socket being snipped.
     * POSSIBLE CALLING CANDIDATES
     * close()
     */
    protected void cleanOut() {
        // Once socket is null, later send() calls return before they touch the nulled output or
        // lock.
        if (kernel != null) {
            kernel.cleanOut();
        }

        output = null;
        outputLock = null;
        kernel = null;
        socket = null;
    }

    public void setOutput(Printable o) {
        output = o;
    }

    /**
     * Runnable interface
     */
    public void run() {
        open();

        if (socket != null) {
            try {
                if (output == null) {
                    setOutput(new tordator.io.PrintFilter(new java.io.BufferedOutputStream(socket.getOutputStream())));
                }

                // A session without its own thread only gets its output set up here. It never
                // reads input or reaches close().
                if (thread == null) {
                    return;
                }

                loop();
            } catch (IRCException e) {
                if (lc.getTrace()) {
                    lc.log("terminating connection: " + e.getMessage());
                }
            } catch (Exception e) {
                lc.error("Exception in run() ", e);
            }
        }
        close();
    }


    /**
     * Process a single IRC message
     * <ul>
     * <li>The message count is updated with chatMessages
     * </ul>
     * @param msg Incoming message String.
     */
    public void handleMessage(String msg) {
        long tstart = 0;
        tstart = System.currentTimeMillis();
        lastTime = System.currentTimeMillis();

        kernel.parseMessage(msg);

        if (tend > 0) {
            long tdone = System.currentTimeMillis();
            if (lc.getTrace()) {
                lc.log(msg + ": took " + (tdone - tstart) + " ms.");
            }
        }

        // socket counters
        chatMessages++;
        if (msg != null) {
            chatTrafficIn += (long) msg.length();
        }
    }


    /**
     * Close the socket
     */
    private boolean closed = false;

    public void close() {
        // A tunnel or virtual socket closes its session again from inside snipSession();
        // the session is closed, and counted, once.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }

        // The cast applies to the millisecond difference before the division. For example, 150,000
        // ms gives 2 minutes.
        int mins = (int) (System.currentTimeMillis() - topen) / 60000;
        // This must run before cleanOut() nulls kernel. Clearing logger writes the line at most
        // once.
        if (logger != null) {
            logger.log(inetAddress, kernel.nick,
                       "GET /channel/" + kernel.lastChannelName,
                       mins, kernel.creatorURL);
            logger = null;
        }

        // Order: close the socket, drop the kernel, output and lock, then deregister from the
        // manager.
        snipSession();
        cleanOut();
        manager.deleteSession(this, mins);
    }


    protected long tOpen() {
        return topen;
    }


    /**
     * Bind a socket to a Session.
     * @param s the socket
     * @return boolean Find out if we were bound.
     */
    public synchronized boolean bind(tordator.net.PSocket s) {

        // A session binds only once. A second bind() returns false and leaves the first socket in
        // place.
        if (socket != null) {         // you can't bind to a thread that already has a socket
            return false;
        }
        socket = s;
        if (lc.getTrace()) {
            lc.log("Session " + id + " bound to socket " + s);
        }

        // bind() and open() both synchronize on this session, so the waiting open() released the
        // monitor in wait().
        this.notify();		// wake up a waiting open()
        return true;
    }


    boolean ipTrace = false;
    boolean roomTrace = false;
    /**
     * Used to open the Session being bound.
     * Waits until a socket is bound.
     */
    public synchronized void open() {
        // Blocks until bind() supplies a socket.
        while (socket == null) {
            try {
                wait();
            } catch (InterruptedException ex) { }
        }
        topen = System.currentTimeMillis(); // connection state
        // tend now holds a timestamp, never 1, so send() may write.
        tend = topen;
        lastTime = topen;
        inetAddress = socket.getInetAddress();
        ipTrace = server.isTraceIP(inetAddress);
        updateTraceState();
    }
    /**
     * enables or disables tracing for the session's room
     */
    protected void setRoomTrace(boolean roomTrace)
    {
        this.roomTrace = roomTrace;
        updateTraceState();
    }
    protected void updateTraceState()
    {
        // Tracing by IP or by room forces tracing on. Only when neither is set is setTrace()
        // called without an argument.
        if (ipTrace) {
            lc.setTrace(true);
            return;
        }
        if (roomTrace) {
            lc.setTrace(true);
            return;
        }

        lc.setTrace();
    }

    /**
     * If a socket is already bound, bind() fails and open() continues with the existing socket.
     */
    public void open(tordator.net.PSocket s) {
        bind(s);
        open();
    }


    /**
     * Constructor
     * @param server the chat server
     * @param manager the session manager
     * @param id Tracer ID
     * @param TraceFlag not used
     */
    Session(PChatServer server, SessionManager manager, long id, boolean TraceFlag) {
        // Every session built this way gets its own thread.
        this(server, manager, id, false, true);
    }


    /**
     * Sets the thread id for the Session
     * @param s A usable and specialized identifier suffix.
     */
    void setName(String s) {
        // Requires a session created with its own thread; thread is null otherwise.
        thread.setName(id + "." + s);
    }


    /**
     * If the runable flag is set, the session is created with an active thread
     * @param server the chat server
     * @param manager the session manager
     * @param id Tracer ID
     * @param traceFlag not used
     * @param runnable New thread or not
     */
    Session(PChatServer server, SessionManager manager, long id, boolean traceFlag, boolean runnable) {
        socket = null;
        this.manager = manager;
        lc = new NestedLogContext2("S#" + id, server);
        this.server = server;

        // pchatd.max_idle_time is in seconds, so 300 becomes 300,000 ms. A missing or negative
        // value keeps the 600,000 ms default.
        max_idle_time = server.getDynamicInt("pchatd.max_idle_time", -1);
        if (max_idle_time < 0) {
            max_idle_time = defaultIdleTime;
        } else {
            max_idle_time *= 1000;
        }

        // connection state
        this.id = id;
        kernel = new IRCKernel(this);
        // The lock, the flag and the logger must exist before the thread starts, because run() and
        // the disconnect paths use them.
        outputLock = new Lock("s" + this.getIdentifier(), lc);
        disconnectingFlag = new Flag(false);
        logger = manager.getLogger();

        // if runnable, the session gets a dedicated thread
        if (runnable) {
            // Only sessions with their own thread permit Unicode.
            permitUnicode(true);
            thread = new java.lang.Thread(this);
            // 5 is Thread.NORM_PRIORITY.
            thread.setPriority(5);
            thread.setName("session" + id);	// this name should be overridden
            // The thread is started last, so it never sees a half-built session.
            thread.start();
        } else {
            thread = null;
        }
    }
    // --------
}
