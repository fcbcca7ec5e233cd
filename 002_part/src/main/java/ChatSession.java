/*
 * Turns raw IRC-style lines from the server into GUI and parser calls, and turns user input into
 * outgoing commands. HandleServerMessage splits off the sender prefix, and processCommand maps the
 * command word or numeric through getCmdID, then dispatches to ExtParser, the ParaChat gui or
 * local handlers. Outgoing text passes through userSaid, superUserSaid and doCommand to
 * sendToServer, which hands it to ChatConnect. The current channel, the names buffer, the MOTD
 * text and the privilege flags are shared state set by server replies. init must run before
 * messages are handled, because these paths dereference extParser and gui.
 */
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * @(#)ChatSession.java
 * This class handles communcation with the IRC Server
 * 
 **/
public class ChatSession {

    	ChatConnect pConnect;

	private String   currChannel;

	private String motd = "";

	/**
	 * Cleared by joinChannel, extended by nameListAdd on each 353 reply, and handed to ExtParser
	 * on 366.
	 */
	private StringBuffer names = new StringBuffer( 256 );

	private String   myNick;

	private String   ServerName;

	/**
	 * Set by init and set to null by msgUserError on fatal errors and by destroySession, which is
	 * why most callbacks check it first.
	 */
	public ParaChat gui;

	/**
	 * nickName, realName, connectAlg and password are stored by connect so that a 551 redirect can
	 * reconnect with the same values.
	 */
	private String   nickName;

	private String   realName;

	private String   connectAlg;

	private String   password;

	private boolean unicode     		= false;

	private boolean roomAdmin			= false;

	private boolean isHostAdmin		= false;

	private boolean isSU      			= false;

	private String  operator;

	// an instance is latent in the Session

	private ExtParser extParser;

	// Numeric replies from server [received]
	public final static int RPL_WELCOME = 001;

	/**
	 * The leading zeros make 001, 002 and 004 octal literals, which equal 1, 2 and 4 in decimal.
	 */
	public final static int RPL_YOURHOST = 002;

	public final static int RPL_MYINFO = 004;

	/**
	 * Any numeric from ERR_LOW to ERR_HIGH inclusive goes to msgUserError and never reaches the
	 * switch in processCommand.
	 */
	public final static int ERR_LOW = 400;

	public final static int ERR_HIGH = 599;

	public final static int RPL_TOPIC = 332;

	public final static int RPL_NAMREPLY = 353;

	public final static int RPL_ENDOFNAMES = 366;

	public final static int RPL_MOTD = 372;

	public final static int RPL_MOTDSTART = 375;

	public final static int RPL_ENDOFMOTD = 376;

	public final static int RPL_YOUREOPER = 381;

	// Client commands [received]
	public final static int CMD_JOIN = 1001;

	/**
	 * Word commands are numbered from 1001 upward so they cannot collide with three-digit server
	 * numerics parsed by getCmdID.
	 */
	public final static int CMD_PART = 1002;

	public final static int CMD_PRIVMSG = 1003;

	public final static int CMD_QUIT = 1004;

	public final static int CMD_PARACHAT = 1005;

	public final static int CMD_MODERATE = 1006;

	public final static int CMD_QUERY = 1007;

	// server commands [received]

	public final static int SVR_PING = 2001;

	// ParaChat Server Commands [client received]

	public final static int PCH_DISPLAY = 2009;

	public final static int PCH_YOURESUPER = 2017;

	public final static int PCH_CHALLENGE = 2021;

	public final static int PCH_YOURHOST = 2022;

	/**
	 * 551 lies inside the error range, so it arrives through msgUserError, which treats it as a
	 * redirect.
	 */
	public final static int PCH_REDIRECT = 551;



	public ChatSession() {
		pConnect = new ChatConnect();
	}



	/**
	 * Creates the ExtParser and binds both it and the ChatConnect to gui; connection details are
	 * supplied separately through connect.
	 */
	public void init( ParaChat gui, String server, String nick, String real, String pass, boolean unicode ) {
		extParser = new ExtParser();
		extParser.setPara( gui );

		pConnect.init(gui, this);
		this.gui = gui;

	}


	 public boolean isSU() { return isSU; }

	public boolean isRoomAdmin() { return roomAdmin; }

	public String getOperator() {return operator;}

	/**
	 * A slash command is legal only when roomAdmin is set and ExtParser also accepts it.
	 */
	public boolean legalAdminCommand( String command ) {

	    if (roomAdmin == false ) return false;

		return extParser.legalAdminCommand( command );
	}

	/**
	 * A '/' line that is neither a legal admin command nor from a super user calls
	 * extParser.adminCommands() and sends nothing; everything else goes to superUserSaid. Any
	 * exception is swallowed: for example, "   " trims to "", and charAt(0) then throws
	 * StringIndexOutOfBoundsException.
	 */
	public void userSaid( String str ) {
		if ( str == null || str.length() == 0 )
			return;

		try {
			str = str.trim();

			if (str.charAt(0) == '/' && !legalAdminCommand(str) && !isSU) {

				extParser.adminCommands();

				return;
			}

			superUserSaid(str);

		} catch (Exception ex) {
			return;
		}
	}

	public void userSubmitQuestion(String question) {
		sendToServer("MODERATE SUBMIT " + question);
	}

	public void broadcast(String str, boolean status) {
		if (gui != null) {
			gui.broadcast(str, status);
		}
	}

	public void toUser(String str) {
		if (gui != null) {
			gui.toUser(str);
		}
	}

	/**
	 * Unlike the one-argument toUser, this overload does not check gui for null.
	 */
	protected void toUser(String str, String user, String orig) {
		gui.toUser(str, user, orig);
	}

	protected void msgYouAreAdmin() {
		toUser("You have room administration powers");
		roomAdmin = true;
	}

	protected void msgYouAreSuperUser() {
		toUser("You have SYSTEM administration powers");
		isSU = true;
	}

	protected void msgUserMotd(String str) {
		toUser(str);
	}



 	/**
 	 * 421 and 451 disconnect at once. 551 expects "host port" text: for "hostB 6667" it reconnects
 	 * to hostB on port 6667 with timeout -1 and the stored credentials, then enters and rejoins
 	 * gui.channelName. Any other error is broadcast, disconnects, and clears gui so later display
 	 * calls return early. A missing or non-numeric port throws before the try block.
 	 */
 	protected synchronized void msgUserError(int numeric, String str) {

		if(numeric == 421 || numeric == 451) {
			gui.disconnectSession("error #4273.");  // unknown command or register
			return;
		}

		if (numeric == 551) {
			StringTokenizer strtok    = new StringTokenizer(str);
			String          newServer = strtok.nextToken();
			String          newPort   = strtok.nextToken();
			int             redirPort = Integer.parseInt(newPort);

			toUser("Please wait while we try and reconnect your session to "
					+ newServer + ":" + newPort);

			try {

				if (connect(nickName, password, realName, newServer, redirPort,
						-1, connectAlg, unicode)) {
					setCreatorURL(gui.getDocumentBase().toString());
					enterChannel(gui.channelName);
					joinChannel(gui.channelName);
				}

			} catch (Exception ex) {
				ex.printStackTrace();

				toUser("Redirection connection to " + newServer + ":"
					+ redirPort + " " + "failed:" + " " + ex);

				gui.disconnectSession("Could not connect to redirected server "
						+ newServer + ":" + redirPort);
			}
		} else {

			if (gui != null) {
				gui.broadcast(str, false);
				gui.disconnectSession(str);
			}
			gui = null;
		}
	}



	protected void msgSwitchChannel(String channel) {
		if (gui != null) {
			gui.setChannel(channel);
		}
	}



	/**
	 * The first word selects the directive: upres, touser, cruise, rpl_page or exec; unknown words
	 * are ignored.
	 */
	protected void msgUserDisplay(String str) {

		if (gui == null)
			return;

		StringTokenizer tokenStream = new StringTokenizer(str);

		if (tokenStream.hasMoreTokens()) {
			String command = tokenStream.nextToken();

			if (command.equals("upres")) {
			     gui.handleSingleDirective("upresdisp",tokenStream, true);

			} else if (command.equals("touser")) {
				if (tokenStream.hasMoreTokens()) {
					// Passing "\n" switches the delimiter, so the rest of the line, spaces
					// included, comes back as one token with its leading space.
					toUser(tokenStream.nextToken("\n"));
				}

			} else if (command.equals("cruise")) {

				try {
					// A malformed URL or a missing token is swallowed, so nothing happens.
					gui.cruiseTo(new URL(tokenStream.nextToken()));

				} catch (Exception ex) {
				}

			} else if (command.equals("rpl_page")) {

				operator = tokenStream.nextToken();

				toUser("Starting a private conversation with operator" +  operator);

				gui.handleSingleDirective("page_operator", tokenStream, true);
			 }

			 else if (command.equals("exec")) {
		    		try {
		 			String line = tokenStream.nextToken("\n");
          				gui.executeLine(line);
				}
		    		catch (Exception ex) {
		    		}
			    }
			}
	}

	/**
	 * Numeric text parses directly, so "353" gives 353 and "001" gives 1. Other words are matched
	 * case-insensitively, and unknown ones yield -1, which is outside the error range and matches
	 * no case.
	 */
	private int getCmdID( String strCmd ) {
		int nCmd = -1;

		try {
			nCmd = Integer.valueOf( strCmd ).intValue();
		}
		catch(NumberFormatException exNaN) {
			if( strCmd.equalsIgnoreCase ( "join" ) )
				nCmd = CMD_JOIN;
			else if( strCmd.equalsIgnoreCase( "part" ) )
				nCmd = CMD_PART;
			else if( strCmd.equalsIgnoreCase( "privmsg" ) )
				nCmd = CMD_PRIVMSG;
			else if( strCmd.equalsIgnoreCase( "moderate" ) )
				nCmd = CMD_MODERATE;
			else if( strCmd.equalsIgnoreCase( "room" ) )
				nCmd = CMD_QUERY;
			else if( strCmd.equalsIgnoreCase( "quit" ) )
				nCmd = CMD_QUIT;
			else if( strCmd.equalsIgnoreCase( "parachat" ) )
				nCmd = CMD_PARACHAT;
			else if( strCmd.equalsIgnoreCase( "ping" ) )
				nCmd = SVR_PING;
			else if( strCmd.equalsIgnoreCase( "pch_display" ) )
				nCmd = PCH_DISPLAY;
		}

		return nCmd;
	}

	public void sendToServer(String str) {
		pConnect.toServer(str);
	}

	private String getCurrChannel() {
		return currChannel;
	}

	private void doJoin(StringTokenizer tokenStream) {
		String channel = tokenStream.nextToken();

		joinChannel( channel );
	}

	/**
	 * Strips the leading '/'. "/join #room" goes through joinChannel so that names and currChannel
	 * are reset; anything else is sent raw, for example "/nick bob" becomes "nick bob". A bare "/"
	 * makes nextToken throw NoSuchElementException.
	 */
	private void doCommand(String str) {
		StringTokenizer tokenStream = new StringTokenizer(str.substring(1));
		String          tok = tokenStream.nextToken();

		if (tok.equalsIgnoreCase("join")) {
			doJoin(tokenStream);
		} else {
			sendToServer(str.substring(1));
		}
	}

	private void motdStart() {
		motd = "";
	}

	/**
	 * Keeps the text after the first ':', or the whole line when there is none, since -1 + 1 is 0.
	 * Each line is prefixed with a newline, so motd starts with "\n".
	 */
	private void motdAdd(String str) {
		motd = motd + "\n" + str.substring(str.indexOf(':') + 1);
	}

	private void motdEnd() {
		msgUserMotd(motd);
	}

	/**
	 * For the remainder " me = #room :alice bob", nextToken(":") consumes " me = #room " and
	 * leaves the position at ':'. The next whitespace-delimited token is ":alice", so its colon is
	 * stripped, and names gains " alice bob".
	 */
	private void nameListAdd(StringTokenizer tokenStream) {
		ParaBugger.debug( "namelistadd:" + tokenStream);

		try {
			tokenStream.nextToken(":");
		} catch (NoSuchElementException ex) {
		}
		while (tokenStream.hasMoreTokens()) {
			String name = "";

			try {
				name = tokenStream.nextToken(" \t\n");
				if (name.startsWith(":"))
					name = name.substring(1);
			} catch (NoSuchElementException ex) {
			        System.out.println("name expected from server.");

				continue;
			}
			names.append(" ").append(name);
		}
	}



	/**
	 * Skips the admin check in userSaid(String): '/' lines go to doCommand, and plain text goes as
	 * PRIVMSG to currChannel only when it is non-null.
	 */
	public void superUserSaid(String str) {
		if (str == null || str.length() == 0)
			return;

		if (str.charAt(0) == '/') {
			doCommand(str);

			return;
		}

		String currChannel = getCurrChannel();

		if (currChannel != null) {
			userSaid(currChannel, str);
		}
	}


	public void userSaid(String CN, String str) {
		if (str == null || str.length() == 0)
			return;

		sendToServer("PRIVMSG " + CN + " :" + str);
	}

	public void whois(String nick) {
		sendToServer("PCH_WHOIS " + nick);
	}

	public void setCreatorURL(String url) {
		sendToServer("PCH_CREATORURL " + url);
	}

	public void enterChannel(String CN) {
		sendToServer("ENTER " + CN);
	}

	/**
	 * currChannel holds a placeholder until the server echoes our own JOIN, when processCommand
	 * stores the real channel name.
	 */
	public void joinChannel(String CN) {
		names.setLength(0);

		currChannel = "*waiting*";

		sendToServer("JOIN " + CN);
	}

	public void joinPrivateChannel(String CN) {

		names.setLength(0);
		currChannel = "*waiting*";

		sendToServer("JOIN " + CN + " PRIVATE");
	}

	protected void msgYouAreHostAdmin() {
		isHostAdmin = true;
		toUser("You have administration powers in all rooms.");
	}



	/**
	 * The error range is tested before the switch. Text-bearing replies keep only what follows the
	 * first ':' on the rest of the line.
	 */
	protected void processCommand(String myuser, String host, String strCmd, StringTokenizer tokenStream, String str) {


		ParaBugger.debug( "[SM] " + myuser + " [from] " + host + " [CMD] " + strCmd );

		int nCmd = getCmdID( strCmd );

		if ( nCmd >= ERR_LOW && nCmd <= ERR_HIGH ) {
			String s = tokenStream.nextToken("\n");
			msgUserError( nCmd, s.substring( s.indexOf( ':' ) + 1 ) );
		}
		else {
			switch ( nCmd ) {
				case RPL_WELCOME: {
						String msg = tokenStream.nextToken("\n");
						extParser.msgUserWelcome(msg.substring(msg.indexOf(':') + 1));
					}
					break;
				case PCH_DISPLAY: {
						String msg = tokenStream.nextToken("\n");
						msgUserDisplay(msg.substring(msg.indexOf(':') + 1));
					}
					break;
				case RPL_TOPIC: {
						String s = tokenStream.nextToken("\n");
						extParser.msgUserTopic(s.substring(s.indexOf(':') + 1));
					}
					break;
				case CMD_JOIN: {
						String chan = tokenStream.nextToken();
						chan = chan.substring(chan.indexOf(':') + 1);
						// myNick is set only after a successful connect, so only our own JOIN
						// switches the channel.
						if (myuser.equals(myNick)) {
							currChannel = chan;
							msgSwitchChannel(chan);
						}
						extParser.msgUserJoin(myuser, chan);
					}
					break;
				case CMD_PART: {
						String chan = tokenStream.nextToken();
						extParser.msgUserPart(myuser, chan);
					}
					break;
				case CMD_PRIVMSG: {
						String target = tokenStream.nextToken();
						String msg = tokenStream.nextToken("\n");
						extParser.msgPrivMsg(myuser, target, msg.substring(msg.indexOf(':') + 1));
					}
					break;
				case CMD_QUIT: {
						extParser.msgUserPart(myuser, "(has quit)");
					}
					break;
				case CMD_PARACHAT:
					extParser.handleInk(tokenStream);
					break;
				case CMD_MODERATE:
					extParser.processModerate( str );
					break;
				case CMD_QUERY:
					extParser.processRoomFromServer( str );
					break;
				case RPL_MOTDSTART:
					motdStart();
					break;
				case RPL_MOTD:
					motdAdd(tokenStream.nextToken("\n"));
					break;
				case RPL_ENDOFMOTD:
					motdEnd();
					break;
				case RPL_NAMREPLY:
					nameListAdd(tokenStream);
					break;
				case RPL_ENDOFNAMES:
					extParser.msgUserNames(names.toString());
					break;
				case RPL_MYINFO:
					break;
				case RPL_YOUREOPER:
					msgYouAreAdmin();
					break;
				case PCH_YOURESUPER:

					msgYouAreSuperUser();
					break;

				case PCH_YOURHOST:
					msgYouAreHostAdmin();
					break;

				case SVR_PING:
					// ServerName is the host given to the last successful connect.
					sendToServer("PONG " + ServerName);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * For ":alice!u@h PRIVMSG #r :hi", myuser is "alice", host is "u@h" and strCmd is "PRIVMSG".
	 * For ":srv 001", myuser is "srv" and host is empty. Without a leading ':', myuser is "".
	 */
	public void HandleServerMessage(String str) {
		StringTokenizer tokenStream = new StringTokenizer(str);

		String myuser, strCmd, host = "";

		// ignore empty messages

		if (str.length() <= 0)
			return;

		// assist debugging
		ParaBugger.debug("S> " + str);

		// square away the user string or : and the name

		if (str.charAt(0) == ':') {
			String user = tokenStream.nextToken();

			int pos = user.indexOf("!");

			if (pos > 0) {
				myuser = user.substring(1, pos);
				host = user.substring(pos + 1);
			} else {
				myuser = user.substring(1);
			}
		} else {
			myuser = "";
		}
		strCmd = tokenStream.nextToken();


		processCommand( myuser, host, strCmd, tokenStream, str );

	}


	/**
	 * A null or empty nick returns false before anything is stored. Credentials are kept even when
	 * the connection fails, but ServerName and myNick change only on success.
	 */
	public boolean connect(String nick, String pass, String real,
			String server, int port, int timeOut, String crypt, boolean unicode) {

		if (nick == null) {
			return false;
		}

		if (nick.length() == 0) {
			return false;
		}

		nickName = nick;
		realName = real;
		password = pass;
		connectAlg = crypt;
		this.unicode = unicode;

		boolean status = pConnect.connect(nick, pass, real, server,
				port, timeOut, crypt, unicode);

		if (status) {
			ServerName = server;
			myNick = nick;  // set our nick!
		}

		return status;
	}

	public void sendInk(String str) {
		sendToServer(str);
	}

	/**
	 * Nulls pConnect, so a second call returns false without touching the connection.
	 */
	public boolean destroySession() {
		if (pConnect == null) return false;
		boolean status = pConnect.disconnect();

		gui = null;

		pConnect = null;
		extParser = null;
		return status;
	}
}
