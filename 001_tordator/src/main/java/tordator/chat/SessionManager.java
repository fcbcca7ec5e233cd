/*
 * Keeps the server's chat sessions in a Vector capped at max. Each incoming PSocket is bound to a
 * new Session, or the connection gets a one-line refusal. When a session is deleted, its minutes,
 * message count and byte traffic are added to running totals, and the connect log is rotated after
 * maxlines deletions. killIdleSessions disconnects idle sessions and then sweeps every channel,
 * parting nicknames that no longer map to a session. setTemplateParams publishes the counters
 * under "session.*" keys, and the constructor builds a Reaper only when the configured sleep is
 * positive.
 */
package tordator.chat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.CLFLogger;
import tordator.net.PSocket;
import tordator.util.TypedProperties;

/** responsible for sessions and reaping dead ones.
  */
public class SessionManager
{

	/**
	 * Fallback refusal text, used by sendRegrets when the property pchatd.errTooManyUsers is not
	 * set.
	 */
	public static final String MSG_TOO_MANY_ON_SERVER = "Sorry, the server "+
		"license will not permit more users. "+
		"Please try again later.";

	/**  maximum number of sessions  */
	int max = 1000;

	/**  minimum number of sessions {8}  */
	int min = 8;

	/**  server that owns this SessionManager  */
	PChatServer server = null;

	/**  sessions  */
	Vector sessions = null;

	/**  tally chat minutes  */
	int chatMinutes = 0;
	/** tally chat messages */
	long chatMessages = 0L;
	/** tally chat traffic in bytes */
	long chatTrafficIn = 0L;
	/** tally chat trffic out bytes */
	long chatTrafficOut = 0L;

	/**  how many sessions has the reaper killed  */
	int reapCount = 0;

	/**  how many sessions were properly deleted  */
	int deleteCount = 0;

	/**  properties  */
	TypedProperties props = null;

	/**  reaper thread  */
	Reaper reaper;

	/**  next session's id     */
	long nextSessionID = 0L;

	// connect log stuff ...
	private long maxlines = 30000L;
	/**
	 * Counts deletions since the last rotation; rotateLog rotates when it reaches maxlines and
	 * then resets it to zero.
	 */
	private long rotationCount = 0L;
	private CLFLogger sessionlogger = null;

	/**  getLogger.   */
	public CLFLogger getLogger()
	{
		return(sessionlogger);
	}


	/**  getNextSessionID.
	  *  @return next unique session id
	  */
	public synchronized long getNextSessionID()
	{
		// Each issued id is also reported to the server. Because the method is synchronized,
		// concurrent callers get distinct ids. The counter doubles as the "session.created" total.
		server.newSessionCreated();
		return (nextSessionID++);
	}


	/** status.
	  * @return human readable status String.
	  */
	public String getStatus()
	{
		return(("Session count:")
			.concat(String.valueOf(sessions.size()))
			.concat(", max: ")
			.concat(String.valueOf(max))
			.concat(", min: ")
			.concat(String.valueOf(min)));
	}


	/**  setTemplateParams.
	  */
	static void setTemplateParams(SessionManager sm, Hashtable templateParams)
	{
		// With no manager, every key is still put with an empty value, so a template that refers
		// to these keys finds all of them.
		if(sm == null)
		{
			templateParams.put("session.max", "");
			templateParams.put("session.current", "");
			templateParams.put("session.created", "");
			templateParams.put("session.deleted", "");
			templateParams.put("session.reaped", "");
			templateParams.put("session.minutes", "");
			templateParams.put("session.traffic.in", "");
			templateParams.put("session.traffic.out", "");
			templateParams.put("session.traffic.messages", "");
		}
		else
		{
			templateParams.put("session.max",
				Integer.toString(sm.max));
			templateParams.put("session.reaped",
				Integer.toString(sm.reapCount));
			templateParams.put("session.deleted",
				Integer.toString(sm.deleteCount));
			templateParams.put("session.minutes",
				Integer.toString(sm.chatMinutes));
			// Every session ever created consumed one id, so the next id equals the created count;
			// for example, after ids 0 to 4 were issued this reports 5.
			templateParams.put("session.created",
				Integer.toString((int)sm.nextSessionID));
			templateParams.put("session.traffic.in",
				Long.toString(sm.chatTrafficIn));
			templateParams.put("session.traffic.out",
				Long.toString(sm.chatTrafficOut));
			templateParams.put("session.traffic.messages",
				Long.toString(sm.chatMessages));
			// The sessions vector is assigned at the end of the constructor, so a missing vector
			// is reported as zero current sessions.
			if(sm.sessions == null)
			{
				templateParams.put("session.current", "0");
			}
			else
			{
				templateParams.put("session.current",
					Integer.toString(sm.sessions.size()));
			}
		}
	}


	/**
	 * The capacity check comes before getNextSessionID, so a refused connection consumes no id;
	 * for example, with max 1000 and 1000 sessions held, this returns null.
	 */
	protected Session addSession(boolean runnable)
	{
		if(sessions.size() >= max) return(null);
		Session session = new Session(server, this,
						getNextSessionID(),
						server.getTrace(),
						runnable);
		sessions.addElement(session);
		return(session);
	}



	/**  kill sessions that are idle for "too long"  */
	protected void killIdleSessions()
	{
		try {
			// Idle sessions that disconnect are counted as reaped; among the rest, any that is no
			// longer alive is closed but not counted. An exception ends this pass over the
			// remaining sessions.
			for(int i=0; i<sessions.size(); i++) {
				Session s = (Session) sessions.elementAt(i);
				if(s == null) continue;
				if(s.disconnectIfIdle()) {
					reapCount++;
				} else {
					if(s.isAlive() == false) {
						s.close();
					}
				}
			}
		} catch(Exception ex) {
			trace("Reaper hit exception: "+ex);
		}
		// This sits outside the try, so the channel sweep still runs even if the session loop
		// threw.
		killIdleSessionsInAllChannels();
	}


	private void killIdleSessionsInAllChannels()
	{
		ChannelManager chManager = server.getChannelManager();
		for (Enumeration rooms = chManager.channels(); rooms.hasMoreElements();)
		{
			String chName = (String)rooms.nextElement();
			if (server.getTrace()) {
				trace("Looking for idle sessions in room " + chName + "\n");
			}
			Channel ch = chManager.channelByName(chName);
			// A channel name without a Channel object is only reported, and the sweep moves on to
			// the next name.
			if (ch != null) {
				this.killIdleInChannel( ch );
			} else {
                                server.error( "no Channel object for channel,"+chName);
			}
		}
	}


	/**
	  *  1. get all nicknames on this channel
	  *  2. for each nick, get session.
	  *  3. if session is dead; remove nick from channel
	  */
	private void killIdleInChannel(Channel channel)
	{
		// Each nickname is looked up through the auth manager, and a nick with no session is
		// parted from the channel. The try is inside the loop, so one failing nick does not stop
		// the rest, and count ends as the number of nicks examined.
		AuthManager auth = server.getAuthManager();
		Enumeration allusers = channel.getAllNicknames();
		int count=0;
		while (allusers.hasMoreElements()) {
			String username = (String)allusers.nextElement();
			count++;
			if (server.getTrace()) {
				trace("debug. to check user,"+username);
			}
			try {
				Session sess = auth.sessionByNick(username);
				if (sess == null) {
					server.error("err83920. found ghost, nick is "+username);
					server.error("to delete ghost.channel,"+channel.getName());
					channel.part(username, null);
					server.error( "err83921, ghost deleted. "+username);
				}
			} catch (Exception ex) {
				trace("err33324. Reaper hit exception: "+ex);
			}
		}
		server.trace("debug. # of users,"+count);
	}



	private void killIdleInChannel_old( Channel channel )
	{
		for (Enumeration sessions = channel.getAllSessions();
                     sessions.hasMoreElements();) {
			Session sess = (Session)sessions.nextElement();
			if(sess == null) {
				server.error("err7777. null session in channel,"
				+channel.getName());
				continue;
			}
			try {
				if(sess.disconnectIfIdle()) {
					trace("killed one session in this channel.\n");
					reapCount++;
				} else {
					AuthManager auth = server.getAuthManager();
					String nickname = auth.nickBySession(sess);
					server.error("debugging ghost, nick is "+nickname);
					if (nickname == null) {
						server.error("err7778. in channel,"
						+ channel.getName() );
						server.error("session not found in login. "+
						"to delete.");
						String realname = channel.findNick(sess);
						if (realname == null) {
							server.error(
							"err7779.session does not map to nick");
							continue;
						}
						channel.part(realname, null);
						sess.snipSession();
						server.error("err7771,ghost deleted. "+realname);
					}
				}
			} catch (Exception ex) {
				trace("Reaper hit exception in going through channel: "
				+ex);
			}
		}
	}



	/**  delete a session. This could be the result of a disconnect, or
	  *  a kill.
	  *  Given a session, deletes it from the list of active sessions.
	  */
	protected void deleteSession(Session session, int minutes)
	{
		if(server.getTrace())
		{
			trace("deleting session "+session);
		}
		// After the session is removed, its own tallies are folded into the manager totals and
		// into the server's minute count, and then the log rotation counter advances.
		sessions.removeElement(session);

		chatMinutes += minutes;
		server.chatMinutes(minutes);
		chatMessages += session.chatMessages;
		chatTrafficIn += session.chatTrafficIn;
		chatTrafficOut += session.chatTrafficOut;
		deleteCount++;
		rotateLog();
	}



	 /**  handleConnection.
	   *  adds sessions and returns it, this bad side-effect is known
	   */
	public Session handleConnection(PSocket connection)
	{
		// Connections are runnable unless the caller asks otherwise.
		return(handleConnection(connection, true));
	}



	 /**  handleConnection.
	   */
	public Session handleConnection(PSocket connection, boolean runnable)
	{
		if(server.getTrace())
			server.trace("SessionManager handling new "
			+(runnable ? "" : "NON")
			+"runnable connection "+connection);
		// A refusal is sent both when capacity is reached (addSession returns null) and when bind
		// fails; in both cases the caller gets null.
		Session cs = addSession(runnable);
		if(cs != null)
		{
			boolean status = cs.bind(connection);
			if(status) return(cs);
		}
		sendRegrets(connection);
		return(null);
	}


	/**  sendRegrets
	  */
	protected void sendRegrets(PSocket connection)
	{
		String regrets =
			props.getString("pchatd.errTooManyUsers",
				MSG_TOO_MANY_ON_SERVER);
		trace("too many connections ... sending regrets: "+regrets);
		try
		{
			PrintStream out = new PrintStream(new BufferedOutputStream(
								connection.
								getOutputStream()));
			// The line has the form ":host 404 newuser : text". The flush is needed because the
			// stream is buffered and nothing else writes to it.
			out.println(":"+server.getHost()+" 404 newuser : "+regrets);
			out.flush();
		}
		catch(IOException ex)
		{
			trace("while sending connect regrets:"+ex);
		}

	}


	public void trace(String message)
	{
		server.trace("SM>"+message);
	}


	public void error(String message)
	{
		server.error("SM>"+message);
	}


	/** constructor. */
	SessionManager(PChatServer server)
	{
		this.server = server;
		props = server.getProperties();
		max = server.getMaxSessions();
		// Only pchatd.minsessions is read here; the next line sets min to 0 regardless, and that
		// value is what the log line and getStatus show.
		min = props.getInteger("pchatd.minsessions", min);
		min = 0;
		nextSessionID = 0L;
		server.log("chat session max is "+max+" and min is "+min);

		// The sleep is in seconds; the default of 300 becomes 300000 ms for the Reaper, and a
		// value of zero or less means no reaper is created.
		int reapSleep = props.getInteger("pchatd.reapersleep", 300);
		boolean highPriority =
				props.getBoolean("pchatd.reaper.highpriority", true);
		boolean garbageCollect =
				props.getBoolean("pchatd.reaper.garbagecollect", false);

		if(reapSleep > 0)
		{
			reaper = new Reaper(this,
					1000 * reapSleep, highPriority, garbageCollect);
		}

		String logfile = props.getString("pchatd.logfile", null);
		maxlines = props.getLong("pchat.connectlog.maxlines", maxlines);

		// A failed open leaves sessionlogger null, which is why rotateLog checks it before
		// rotating.
		if(logfile != null)
		{
			server.log("chat session logging turned ON, to "+logfile);
			sessionlogger =
				new CLFLogger(logfile,
					props.getString("pchatd.logformat", null));
			try {
				sessionlogger.openlog();
			} catch(IOException e) {
				server.error("Session logging FAILED: "+e);
				sessionlogger = null;
			}
		}

		// Assigned last, so the counters and the logger are already set before sessions can be
		// added.
		sessions = new Vector(400);
	}



	private void rotateLog()
	{
		// A maxlines of zero or less turns rotation off. With the default 30000, the 30000th
		// deletion triggers a rotate and resets the count.
		if (maxlines <= 0L) {
			return;
		}

		rotationCount++;
		if (rotationCount < maxlines) {
			return;
		}

		// session logging may be off or may have failed to open
		if (sessionlogger != null) {
			sessionlogger.rotate();
		}
		rotationCount = 0L;
	}

}
