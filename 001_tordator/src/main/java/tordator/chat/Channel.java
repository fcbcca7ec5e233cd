/*
 * Represents one chat room: the sessions present in it, keyed by nickname, plus settings loaded
 * from the authenticator's stored room profile into a TypedProperties object and mirrored into
 * fields. The constructor calls readChannelSettings, which runs processChannelSettings to derive
 * every field. Most setters write back into the properties and then call saveChannelSettings. join
 * runs an ordered series of admission checks before adding a session, and part removes it. send
 * delivers each line to the members, to any linked slave rooms and to an optional transcript file.
 * In a moderated room, speakers, moderators, questions and the moderation log are handed to a
 * ModManager.
 */
package tordator.chat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import tordator.chat.auth.Authenticator;
import tordator.html.macro.PHMapRendable;
import tordator.io.NestedLogContext;
import tordator.io.NestedLogContext2;
import tordator.lynx.Site;
import tordator.util.MessageTable;
import tordator.util.StringList;
import tordator.util.TypedProperties;

public class Channel implements PHMapRendable {
    public static final String copyright =
		 "Copyright (C) 2001 Example Co..  All rights reserved.";
    public static final String rcsid = "$Id: Channel.java,v 1.9 2002/07/26 07:56:47 devuser Exp $";
    
    /**
     * Suffix added to the current transcript file name to form the moderation log path, so
     * transcript "talk.log" gives "talk.log.mod" in the same directory.
     */
    public static final String MOD_FILE_EXT = ".mod";
    /**
     * Checked before the moderation log is opened: 128 * 1024 * 1024 = 134217728 bytes. If an
     * existing file is larger, openModerationLog fails instead of appending.
     */
    private static final long MAX_MOD_LOG_LENGTH = 128 * 1024 * 1024; // 128M bytes
    private String channelName;
    /**
     * Members present, keyed by nickname with their Session as value. join adds entries, part
     * removes them and redirRoom clears the table; size and isChannelFull read from it.
     */
    Subscribers subscribers;
    
    /**
     * Nicknames allowed to talk in a moderated room. processChannelSettings rebuilds the list from
     * the profile and saveChannelSettings writes it back as a string. It stays null until settings
     * have been processed, which isSpeaker and getSpeakers guard against.
     */
    private StringList speakers;
    private StringList moderators;
    private boolean isModerated = false;
    /**
     * Default text only: processChannelSettings replaces it with the stored or translated message,
     * and doModerate may overwrite it.
     */
    private String noSpeakMessage = "This room is moderated, and you do not have permission to Speak";
    
    private boolean isTraceChannel = false;
    /**
     * Per-room log context; its trace flag follows the room's trace setting once the constructor
     * has read the settings.
     */
    protected NestedLogContext lc = null;
    private String channelTopic = null;
    
    /**
     * Holds either the literal "auto", meaning the first listed admin who is present, or a
     * specific nickname; see getPageTarget.
     */
    private String pageTarget;
    
    private PChatServer server;
    private ChannelManager cm;
    private String creator;
    private long creationTime;
    /**
     * True only when the authenticator returned a stored profile for this room, or the parent room
     * had one. While true, setPrivate refuses to act.
     */
    private boolean profileExists = false;
    private boolean isChannelPrivate = false;
    
    /**
     * Backing store for all per-room settings. Fields are derived from it, setters write changes
     * into it, and saveChannelSettings persists it. For a sub-room this is the parent's own
     * object.
     */
    private TypedProperties channelProps;
    /**
     * A non-null value means the room is closed: joins by non-admins fail with this text, and the
     * template parameters report the closed state.
     */
    public String closeReason;
    /**
     * Holds "allow", "warn" or "deny" for the creator URL checks in join and isURLcorrect. Any
     * other value lets a mismatched user in with no warning.
     */
    private String urlEnforce;
    private String title, homeURL;
    /**
     * roomAdmins is the configured comma-separated admin list. extendedRoomAdmins is that list
     * with the site's admin names appended, and it is the list that isRoomAdmin and getPageTarget
     * scan.
     */
    private String roomAdmins;
    private String extendedRoomAdmins;
    /**
     * Names of the rooms this room wants as masters, passed to the channel manager. A non-empty
     * array makes isSlave true whether or not any masters were actually attached.
     */
    private String masterNames[];
    private MessageTable messageTable = null;
    private StringList expectedCreatorURLs;
    /**
     * bannedIPs holds address prefixes matched by isBanned. allowedIPs is a raw comma-separated
     * list of prefixes; null or empty means every address is allowed.
     */
    private StringList bannedIPs;
    private String allowedIPs;
    
    /**
     * Room password. Blank values are reduced to null, and null means join asks for no room
     * password.
     */
    private String channelPasswd = null;
    /**
     * Per-room encryption level; null defers to the server's level.
     */
    private String encLevel = null;
    private ModManager modManager;
    
    /**
     * Redirect target. A port of -1 and a null server mean no redirect. redirString is the line
     * sent to members, and to anyone trying to join, while a redirect is set.
     */
    private String redirServer = null;
    private boolean allowRemotePrivateMessages = true;
    private int redirPort = -1;
    /**
     * Maximum length of an existing transcript that transcriptOn will reopen; the default is 4 *
     * 1024 * 1024 = 4194304 bytes.
     */
    private int maxTranscripLen = 4 * 1024 * 1024;
    protected String redirString = null;
    /**
     * Last result of obtainMaxUsers, which recomputes it from the settings on every call.
     */
    private int maxUsers = 25;
    
    private boolean isFiltered = false;
    private boolean showModerateChatters = true;
    /**
     * Single reply object reused by filterMessage(String) for every call on this room.
     */
    private FilterReply filterReply;
    private boolean isAllowprivate = true;
    /**
     * Null for a primary room. setParent fills it for a sub-room, which then shares the parent's
     * properties.
     */
    private Channel parentChannel = null;
    
    public MessageTable getMessageTable() {
	return messageTable;
    }
    
    /**
     * Looks the key up in the room's own message table when one is configured, otherwise in the
     * server's. The two overloads below do the same, one wrapping a single argument and one
     * passing an argument array.
     */
    private String translateMessage(String msg) {
	if (messageTable != null) {
	    return messageTable.format(msg, null);
	}
	return server.translateMessage(msg, null);
    }
    
    private String translateMessage(String msg, Object o) {
	Object oa[] = new Object[1];
	oa[0] = o;
	if (messageTable != null) {
	    return messageTable.format(msg, oa);
	}
	return server.translateMessage(msg, oa);
    }
    
    String translateMessage(String msg, Object[] args) {
	if (messageTable != null) {
	    return messageTable.format(msg, args);
	}
	return server.translateMessage(msg, args);
    }
    
    public boolean getTraceBoolean() {
	return isTraceChannel;
    }
    
    /**
     * Tries the names "<room>-#1" through "<room>-#999" in order and returns the first that has no
     * channel yet or whose channel is not full. For room "lobby", if "lobby-#1" is full and
     * "lobby-#2" does not exist, the result is "lobby-#2". If all 999 exist and are full, the
     * room's own name is returned.
     */
    public String findSubRoom() {
	String chName = this.channelName;
	
	for (int i = 1;i < 1000;i++) {
	    String subname = chName + "-#" + i;
	    if ( isValidSubRoom(subname) ) {
		return subname;
	    }
	}
	
	return this.channelName;
    }
    
    public boolean doesProfileExist() {
	return profileExists;
    }
    
    /**
     * Privacy changes only on a room without a stored profile, only for the nickname recorded as
     * creator, and only within 2 * 60 * 1000 = 120000 ms of construction. Each refusal is logged
     * and leaves the flag unchanged. A call 90 s after creation succeeds; one at 125 s does not.
     */
    public void setPrivate(boolean isPrivate,String nick) {
	if (this.profileExists) {
	    server.log("profile exists. cannot change privacy," + nick);
	    return;
	}
	
	if ( !creator.equals( nick ) ) {
	    server.log("failed attempt to change privacy by," + nick);
	    return;
	}
	
	long now = System.currentTimeMillis();
	if ((now - this.creationTime) > (2 * 60 * 1000)) {
	    server.log("too late to change privacy," + nick + ". milliseconds"
			  + (now - this.creationTime));
	    return;
	}
	
	this.isChannelPrivate = isPrivate;
    }
    
    public boolean isPrivate() {
	return this.isChannelPrivate;
    }
    
    public boolean isPrimary() {
	if (parentChannel == null) {
	    return true;
	}
         return false;
    }
    
    public Channel getParent() {
	return parentChannel;
    }
    
    /**
     * A sub-room name is usable when no channel of that name exists, or when the existing one
     * still has room.
     */
    private boolean isValidSubRoom(String chName) {
	Channel ch = cm.channelByName( chName );
	if (ch == null) return true;
	
	if ( ch.isChannelFull()) {
	    return false;
	}
	
	return true;
    }
    
    /**
     * Builds the values for page templates and leaves out unset strings. State and description
     * follow a precedence: a close reason wins, then moderation, then open. An open room with 3 of
     * 25 members gets the description "open (3/25)". The redirect port, both sizes and the remote
     * private message flag are always present.
     */
    public Hashtable getTemplateParams() {
	Hashtable tp = new Hashtable();
	
	if (channelName != null) {
	    tp.put(CH_NAME, channelName);
	}
	
	if (urlEnforce != null) {
	    tp.put(CH_ENFORCE_URL, urlEnforce);
	}
	
	if (bannedIPs != null) {
	    tp.put(CH_BANNED_IP, bannedIPs.toString());
	    tp.put(CH_BANNED_IP_V, bannedIPs.toVector() );
	}
	
	if (roomAdmins != null) {
	    tp.put(CH_ADMINS, roomAdmins.toString());
	}
	
	if (expectedCreatorURLs != null) {
	    tp.put(CH_CREATOR_URL, expectedCreatorURLs.toString());
	}
	
	if (title != null) {
	    tp.put(CH_TITLE, title);
	}
	
	if (homeURL != null) {
	    tp.put(CH_HOME_URL, homeURL);
	}
	
	if (channelTopic != null) {
	    tp.put(CH_TOPIC, channelTopic);
	}
	
	tp.put(CH_REDIR_PORT, Integer.toString(redirPort) );
	if (redirServer != null) {
	    tp.put(CH_REDIR_SERVER, redirServer );
	}
	
	
	if (this.closeReason != null) {
	    tp.put(CH_CLOSE_REASON, closeReason );
	    tp.put(CH_STATE, STATE_CLOSED );
	    tp.put(CH_DESCRIPTION, "closed: " + closeReason );
	} else if (this.isModerated) {
	    tp.put(CH_STATE, "moderated" );
	    tp.put(CH_DESCRIPTION, 
		      "moderated (" +
		      Integer.toString( size() ) + "/" +
		      Integer.toString( obtainMaxUsers()) +
		      ")" );		
	} else {
	    tp.put(CH_STATE, STATE_OPEN );
	    tp.put(CH_DESCRIPTION, 
		      "open (" +
		      Integer.toString( this.size() ) + "/" +
		      Integer.toString( obtainMaxUsers() ) +
		      ")" );		
	}
	tp.put(CH_SIZE_MAX, Integer.toString( obtainMaxUsers() ) );
	tp.put(CH_SIZE_CURRENT, Integer.toString( size() ) );
	
	tp.put(CH_ALLOW_REMOTE_PRIV, boolToString(allowRemotePrivateMessages) );
	
	return tp;
    }
    
    /**
     * Returns the room's level if set, otherwise the server's, trimmed in both cases.
     */
    public String getEncryptionLevel() {
	if (encLevel == null) {
	    return server.getEncryptionLevel().trim();
	}
	
	return encLevel.trim();
    }
    
    protected boolean getAllowRemotePrivateMessages() {
	return allowRemotePrivateMessages;
    }
    
    /**
     * Word filter used when filtering is on. A room-specific class is tried first, and the
     * server's filter is the fallback.
     */
    private  LanguageFilter profaneFilter = null;
    /**
     * Open transcript file, or null when no transcript is running; logfileName names it.
     */
    private RandomAccessFile logfile;
    
    /**
     * Loads the named class by reflection and creates it with its no-argument constructor. Any
     * failure, including a class that is not a LanguageFilter, is logged and leaves the filter
     * null. processChannelSettings then substitutes the server's filter.
     */
    private void createChannelFilter(String className) {
	if (className == null) {
	    this.profaneFilter = null;
	    return;
	}
	
	try {
	    this.profaneFilter = (LanguageFilter)(Class.forName(className).newInstance());
	} catch (ClassNotFoundException ex) {
	    this.profaneFilter = null;
	    server.log("filter class not found.");
	    return;
	} catch (InstantiationException ex) {
	    this.profaneFilter = null;
	    server.log("filter not created. instantiation exception.");
	    return;
	} catch (IllegalAccessException ex) {
	    this.profaneFilter = null;
	    server.log("filter not created. illegal access exception.");
	    return;
	} catch (ClassCastException ex) {
	    this.profaneFilter = null;
	    server.log("filter not created. class is not a language filter.");
	    return;
	}
	if (server.getTrace()) {
	    server.log("filter created: " + className);
	}
    }
    
    protected TypedProperties getProperties() {
	return this.channelProps;
    }
    
    /**
     * Derives every field from channelProps, with server settings as defaults. The order matters:
     * the message table is set before the default title is translated, and admins before
     * setAdminNames. Moderation state is set before transcriptOn, so the moderation log opens as
     * well. The filter fallback comes before redirRoom, which may empty the room. Current field
     * values are the defaults for several keys, so a reread keeps existing banned IPs or speakers
     * when the profile lacks them.
     */
    protected void processChannelSettings() {
	TypedProperties serverProps = server.getProperties();
	
	this.allowRemotePrivateMessages =  serverProps.getBoolean("pchatd.allow_remote_privmsg",true);
	String allowRemote = null;
	// The raw string is fetched only to test whether the key is present. When it is absent, the
	// server-wide value set on the line above stands.
	allowRemote = channelProps.getString(CH_ALLOW_REMOTE_PRIV, null); 
	if (allowRemote != null) {
	    this.allowRemotePrivateMessages = channelProps.getBoolean(CH_ALLOW_REMOTE_PRIV, allowRemotePrivateMessages);
	}
	
	this.channelTopic = channelProps.getString(CH_TOPIC,channelTopic);
	
	String creators = channelProps.getString(CH_CREATOR_URL,null);
	if ( creators != null) {
	    creators = creators.trim();
	    if (creators.length() != 0) {
		this.expectedCreatorURLs = new StringList( creators, 8, true );
	    }
	}
	
	this.isChannelPrivate = channelProps.getBoolean( CH_IS_PRIVATE, false);
	
	this.homeURL = channelProps.getString( CH_HOME_URL, null);
	if (this.homeURL == null && expectedCreatorURLs != null) {
	    // fall back to the first creator url as home url
	    this.homeURL = this.expectedCreatorURLs.first();
	}
	if (this.homeURL == null) {
	    this.homeURL = serverProps.getString("pchatd.home_url", "");
	}
	
	// A blank stored value falls back to the server's dynamic setting, whose own default is
	// "warn".
	this.urlEnforce = channelProps.getString(CH_ENFORCE_URL,server.getDynamic(
					     "pchatd.enforce_url", "warn"));
	this.urlEnforce = this.urlEnforce.trim();
	if (this.urlEnforce.length() == 0) {
	    this.urlEnforce = server.getDynamic("pchatd.enforce_url", "warn");
	}
	this.roomAdmins = channelProps.getString(CH_ADMINS, roomAdmins);
	this.pageTarget = channelProps.getString(CH_PAGE_TARGET, pageTarget);
	this.allowedIPs = channelProps.getString(CH_ALLOWED_IP, allowedIPs);
	
	this.masterNames = channelProps.getStringArray(CH_MASTERS , null);
	
	// Splits on commas, CR, LF and spaces, with the current list as the default.
	this.bannedIPs = new StringList(channelProps.getString(CH_BANNED_IP,
			getBannedIPs()), 16, true, ",\r\n ");
	this.redirPort = channelProps.getInteger(CH_REDIR_PORT, redirPort);
	this.maxTranscripLen = channelProps.getInteger(CH_MAX_TRANS_LEN, maxTranscripLen);
	this.redirServer = channelProps.getString(CH_REDIR_SERVER, redirServer);
	this.closeReason = channelProps.getString(CH_CLOSE_REASON, closeReason);
	
	this.channelPasswd = channelProps.getString(CH_PASSWORD, null);
	
	this.isTraceChannel = channelProps.getBoolean(CH_TRACE, false);
	this.encLevel = channelProps.getString(CH_ENCRYPTION, null);
	
	setFilterBoolean();
	setAllowPrivate();
	
	this.showModerateChatters = channelProps.getBoolean(CH_MOD_CHATTER, true);
	
	String msgTableName = channelProps.getString(CH_MSG_TABLE , null);
	if (msgTableName != null) {
	    this.messageTable = server.getMessageTable(msgTableName);
	} else {
	    this.messageTable = null;
	}
	
	this.title = channelProps.getString(CH_TITLE, null);
	if (this.title == null || this.title.trim().equals("")) {
	    // A missing or blank title becomes a translated default built from the room name.
	    this.title = translateMessage("DEFAULT_CHANNEL_TITLE", channelName ); 
	}
	
	setAdminNames( roomAdmins );
	
	this.isModerated = channelProps.getBoolean(CH_MODERATE_STATE, this.isModerated);
	this.noSpeakMessage = channelProps.getString(CH_MODERATE_NO_SPEAK, server.translateMessage("THIS_ROOM_IS_MODERATED",null) );
	this.speakers = new StringList(channelProps.getString(CH_MODERATE_SPEAKERS,getSpeakers()), 16, false);
	// Unlike speakers, moderators have no fallback except the empty string.
	this.moderators = new StringList(channelProps.getString(CH_MODERATE_MODERATORS,""), 16, false);

	ChannelManager cm = server.getChannelManager();
	
	// A whitespace-only password counts as none.
	if (channelPasswd != null) {
	    channelPasswd = channelPasswd.trim();
	    if (channelPasswd.length() == 0) {
		channelPasswd = null;
	    }
	}
	
	// A configured log file name starts a transcript at once, with the limits and moderation state
	// already set above.
	String log = channelProps.getString(CH_LOG_FILE,null);
	if (log != null) {
	    transcriptOn(log);
	} 
	
	String className = channelProps.getString(CH_FILTER_CLASS, null);
	createChannelFilter(className);
	
	if (this.profaneFilter == null) {
	    this.profaneFilter = server.getLanguageFilter();
	}
	
	// Applies the configured redirect. With no server, or a port of 10 or less, this clears any
	// redirect instead.
	redirRoom(redirServer, redirPort);
	// The channel manager is asked to attach the configured master rooms; a null list is passed
	// through unchanged.
	cm.requestMasters(this, masterNames);
    }
    
    /**
     * Changes filtering and saves the whole profile at once, unlike most of the setters further
     * down.
     */
    public void setFilter(boolean isFiltering) {
	this.isFiltered = isFiltering;
	channelProps.put(CH_FILTER, boolToString( isFiltering ) );
	saveChannelSettings();
    }
    
    private String boolToString(boolean bool) {
	if (bool) {
	    return "true";
	}
	return "false";
    }
    
    /**
     * A missing key takes the server's default; a present key is parsed as a boolean with false as
     * the fallback. setAllowPrivate below works the same way but with true as the fallback.
     */
    private void setFilterBoolean() {
	String profane = channelProps.getString(CH_FILTER, null);
	if (profane == null) {
	    this.isFiltered = server.isFiltered();
	    return;
	}
	this.isFiltered = channelProps.getBoolean(CH_FILTER, false);
    }
    
    public boolean isChannelFiltered() {
	return isFiltered;
    }
    
    private void setAllowPrivate() {
	String allowprivacy = channelProps.getString(CH_ALLOW_PRIVATE, null);
	if (allowprivacy == null) {
	    this.isAllowprivate = server.isAllowPrivate();
	    return;
	}
	this.isAllowprivate = channelProps.getBoolean(CH_ALLOW_PRIVATE, true);
    }
    
    /**
     * Returns whether the server has an authenticator, and logs an error when it does not.
     */
    private boolean setAuthenticator() {
	Authenticator auth = server.getAuthenticator();
	if (auth == null) {
	    lc.error("received NULL authenticator for Channel auth.");
	}
	return (auth != null);
    }
    
    public void rereadChannelSettings() {
	readChannelSettings( channelName );
    }
    
    /**
     * A sub-room copies the parent's profile and privacy flags, then processes the parent's own
     * properties object. Both rooms therefore read and write the same settings.
     */
    public void setParent(Channel parentCh) {
	this.parentChannel = parentCh;
	this.profileExists = parentCh.doesProfileExist();
	this.isChannelPrivate = parentCh.isPrivate();
	inheritProperties();
    }
    
    private void inheritProperties() {
	channelProps = parentChannel.getProperties();
	processChannelSettings();
    }
    
    
    /**
     * Loads stored room properties through the server's authenticator. A found profile is copied
     * into a fresh TypedProperties, processed, and true is returned. A missing profile still
     * processes an empty set so server defaults apply, and false is returned. With no
     * authenticator nothing is processed, fields keep their constructor values, and the result is
     * false.
     */
    public boolean readChannelSettings(String name) {
	this.profileExists = false;
	Properties roomprops = null;
	
	if (server.getAuthenticator() != null) {
	    roomprops = server.getAuthenticator().getRoomProperties(name);
	    if (roomprops != null) {
		this.profileExists = true;
		channelProps = new TypedProperties();
		channelProps.copy(roomprops);
		processChannelSettings();
		return true;
	    } else {
		channelProps = new TypedProperties();
		processChannelSettings();
	    }
	}
	return false;
    }

    /**
     * Writes the current speaker and moderator lists into the properties, then stores them under
     * the room name. Returns false when there is no authenticator, or when the store throws
     * IOException, which is logged.
     */
    public boolean saveChannelSettings() {
	if (server.getAuthenticator() != null) {
	    channelProps.putValue(CH_MODERATE_SPEAKERS,getSpeakers());
	    channelProps.putValue(CH_MODERATE_MODERATORS,getModerators());
	    try {
		server.getAuthenticator().putRoomProperties(channelProps, channelName);
		return true;
	    } catch (IOException ex) {
		lc.error("Error saving room info (" + channelName + "): ", ex);
		return false;
	    }
	}
	
	return false;
    }
    
    /**
     * Super users and host admins always count. Otherwise each comma-separated entry of the
     * extended list is normalised with getNickToken and compared with isSameUser. A null nickname
     * is never an admin, and an empty list admits only the first two groups.
     */
    public boolean isRoomAdmin(String nick) {
	String nxtAdmin;
	
	if (nick == null) return false;
	
	AuthManager authman = server.getAuthManager();
	
	if ( authman.isSuperUser(nick) ) {
	    return true;
	}
	
	if ( authman.isHostAdmin(nick) ) {
	    return true;
	}
	
	if (this.extendedRoomAdmins == null) {
	    return false;
	}
	
	for (StringTokenizer t = new StringTokenizer(this.extendedRoomAdmins, ","); t.hasMoreTokens();) {
	    nxtAdmin = server.getNickToken(t.nextToken());
	    if ( authman.isSameUser(nxtAdmin, nick) ) {
		return true;
	    }
	}
	return false;
    }
    
    public String getAdmins() {
	return this.extendedRoomAdmins;
    }
    
    public boolean isUserPresent(String userName) {
	if (subscribers.get(userName) != null) {
	    return true;
	}
	return false;
    }
    
    /**
     * Case-insensitive substring search over names(). When masters are attached it searches their
     * members rather than this room's; "AN" matches "Dana" and "anne".
     */
    public Vector getWildCardNames(String userName) {
	String lower;
	String name;
	
	Enumeration usernames = names();
	Vector vect = new Vector(1);
	userName = userName.toLowerCase();
	
	while (usernames.hasMoreElements()) {
	    name = (String) usernames.nextElement();
	    lower = name.toLowerCase();
	    if (lower.indexOf(userName) >= 0) {
		vect.addElement(name);
	    }
	}
	return vect;
    }
    
    //
    // get domain name for the given url
    // url is in the form of "http://www.example.com/abc/xxx.htm"
    // if the url is not a valid Http url here returns null.
    // 
    private String getDomain(String url) {
	String domain_ = null;
	String ext_ = null;
	String domainName_ = null;
	if (url == null) return null;
	
	url = url.toLowerCase();
	if (!url.startsWith("http://")) return null;
	
	try {
	    URL url_ = new URL(url);

	    domainName_ = url_.getHost();
	    int indexHttp_ = -1;
	    int indexSlash_ = -1;
	    int indexLastDot_ = -1;
	    int indexNextDot_ = -1;
    
	    indexSlash_ = domainName_.indexOf("/");
	    if (indexSlash_> 0) {
		domainName_ = domainName_.substring(0, indexSlash_);
	    }
    
	    indexLastDot_ = domainName_.lastIndexOf(".");
	    if (indexLastDot_ > 0) {
		ext_ = domainName_.substring(indexLastDot_); 
		domainName_ = domainName_.substring(0,indexLastDot_);
	    } else {
		return null;
	    }
    
	    indexNextDot_ = domainName_.lastIndexOf(".");
	    if (indexNextDot_ > 0) {
		domain_ = domainName_.substring( indexNextDot_ + 1);
		return domain_ + ext_;
	    } else {
		return domainName_ + ext_;
	    }
	} catch (MalformedURLException e_) {
	    return null;
	}
    }
    
    /**
     * With no server domain list, every URL passes. Otherwise the URL's reduced domain must match
     * an entry by containsAsPrefix. A URL whose domain cannot be derived fails.
     */
    public boolean isAllowedCreatorDomain(String serverDomains,String url) {
	if (lc.getTrace()) {
	    lc.log("### server domains," + serverDomains);
	}

	if (serverDomains == null) return true;
	if (serverDomains.trim().length() == 0) return true;
	
	String domain = getDomain(url);
	
	if (lc.getTrace()) {
	   lc.log("## domain," + domain + " " + "## url," + url); 
        }	
        
	if (domain == null) return false;
	
	StringList expected = new StringList( serverDomains, 2, true);
	
	if ( expected.containsAsPrefix(domain) ) {
	    return true;
	}
	return false;
    }
    
    /**
     * True when the server's disallowed list matches the URL by containsAsPrefix; with no list,
     * nothing is disallowed.
     */
    public boolean isDisallowedURL(String url) {
    	String serverDisallowed = server.getDisallowedURLs();
    	if (serverDisallowed == null) return false;
    	StringList expected = new StringList( serverDisallowed, 4, true);
    	if ( expected.containsAsPrefix(url) ) {
    	    return true;
    	}
    	return false;
    }
    
    /**
     * Four sources are consulted, and the first one configured decides. They are: the room's own
     * creator URL list; the server's creator domains together with the disallowed list; the
     * server's single creator URL list; and finally the server's own check. A room-level list
     * therefore overrides every server rule.
     */
    public boolean isValidCreatorURL(String url) {
	if (expectedCreatorURLs != null) {
	    if ( expectedCreatorURLs.containsAsPrefix(url) ) {
		return true;
	    }
	    return false;
	}

        String serverDomains = server.getCreatorDomains();
    	if (serverDomains != null) {
    	    if ( isAllowedCreatorDomain(server.getCreatorDomains(),url) ) {
    	        // check if the URL is disallowed
    	        return ( !isDisallowedURL(url) );
    	    }
    	    return false;
    	}

	String sURL = server.getServerCreatorURL();
	
	if (sURL != null) {
	    StringList expected = new StringList( sURL, 4, true);
	    if ( expected.containsAsPrefix(url) ) {
		return true;
	    }
	    return false;
	}
	return server.isValidCreatorURL(this,url);
    }
    
    private String getExpectedCreatorURLs() {
	if (expectedCreatorURLs == null) return null;
	return expectedCreatorURLs.toString();
    }
    
    /**
     * Helpers are set up before readChannelSettings, because processChannelSettings uses the log
     * context, ModManager, subscriber table and channel manager. The server's allowed IP list and
     * remote private message flag become defaults that the stored profile may override. The log
     * context's trace flag is set only after the settings have been read.
     */
    public Channel(PChatServer s, String name, String creator) {
        this.filterReply = new FilterReply();   
        this.modManager = new ModManager(this);
        this.lc = new NestedLogContext2("C", s);
	this.creator = creator;
	this.creationTime = System.currentTimeMillis();
	
        server = s;
        cm = server.getChannelManager();
        channelName = name;
        subscribers = new Subscribers(s);
        expectedCreatorURLs = null;
	this.urlEnforce = server.getDynamic("pchatd.enforce_url", "warn");
	this.pageTarget = "auto";
	
        roomAdmins = "";
        extendedRoomAdmins = "";
	allowedIPs = server.getProperties().getString("pchatd.allowed_ip", null);
	if (allowedIPs != null) {
	    allowedIPs = allowedIPs.trim();
	}
	bannedIPs = null;
	channelProps = new TypedProperties();
	TypedProperties serverProps = server.getProperties();
	
	this.allowRemotePrivateMessages =  serverProps.getBoolean("pchatd.allow_remote_privmsg",true);
	
        readChannelSettings(channelName);
        
        if (server.getTrace()) {
            server.log("profile exists?, " + this.profileExists);
        }
        
        lc.setTrace(this.isTraceChannel);
    }
    
    public int size() {
        return subscribers.size();
    }
    
    /**
     * Stores the list in the properties without saving, then builds the extended list by appending
     * the admin names of the site named in the settings. "adminA" plus site admins "s1" and "s2"
     * gives "adminA,s1,s2"; an empty room list gives "s1,s2". A failed site lookup is logged and
     * leaves only the room's own list.
     */
    public void setAdminNames(String adminNames) {
        
        this.roomAdmins = adminNames;
        channelProps.putValue(CH_ADMINS, adminNames);
        
        this.extendedRoomAdmins = roomAdmins;
        
        String siteName = channelProps.getString(CH_SITE, null);
        if (siteName != null) {
            try {
                Site site = server.findSite(siteName);
                String[] siteAdminNames = site.getAdminNames();
                if (siteAdminNames != null) {
                    for (int i = 0 ; i < siteAdminNames.length;i++) {
                        if (!this.extendedRoomAdmins.equals("") ) {
                            this.extendedRoomAdmins += ",";
                        }
                        this.extendedRoomAdmins += siteAdminNames[i];
                    }
                }
            } catch (Exception se) {
                lc.error("could not get site admin list", se);
            }
        }
        
        if (lc.getTrace()) {
            lc.log("admin users are: " + this.extendedRoomAdmins);
        }
    }
    
    /**
     * Persists the topic, then announces it to members, slave rooms and the transcript.
     */
    public void setTopic(String s) {
        
        channelTopic = s;
        channelProps.putValue(CH_TOPIC, channelTopic);
        saveChannelSettings();
        broadcastTopic();
    }
    
    /**
     * Adds a trimmed address or prefix, creating the list on first use, then saves the profile.
     */
    public void banIP(String ip) {
        
        if (bannedIPs == null) {
            bannedIPs = new StringList(ip.trim(), 16, true);
        } else {
            bannedIPs.addElement(ip.trim());
        }
        
        channelProps.putValue(CH_BANNED_IP, bannedIPs.toString());
        if (lc.getTrace()) {
            lc.log("list of banned IPs is now " + bannedIPs);
        }
        
        saveChannelSettings();
    }
    
    public String getBannedIPs( ) {
        if (bannedIPs == null) return "";
        return bannedIPs.toString();
    }
    
    
    public boolean isAllowed(String ip) {
        
        if (allowedIPs == null) {
            return true;
        } else if (allowedIPs.length() == 0) {
            return true;
        }

        String allowIP;
        String checkIP;
        
        for (StringTokenizer t = new StringTokenizer(allowedIPs, ","); t.hasMoreTokens(); ) {
            allowIP = t.nextToken().trim();
            allowIP = allowIP.substring(allowIP.lastIndexOf('/')+1);
            checkIP = ip.substring(ip.lastIndexOf('/')+1);
            if (checkIP.startsWith(allowIP)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matching uses containsAsPrefix on the trimmed address, so an entry ending in a dot can cover
     * a whole range of addresses.
     */
    public boolean isBanned( String ip ) {

        if (bannedIPs == null) {
            return false;
        }
        
        return ( bannedIPs.containsAsPrefix( ip.trim() ) );
    }
    
    public void addIPToBanList(String nick, boolean banClassC) {
        
        String nickIP = server.getAuthManager().sessionByNick(nick).getInetAddress();
        
        if (lc.getTrace()) {
            lc.log("banning ip " + nickIP + " cos of nick " + nick);
        }
        
        if (banClassC) {
            nickIP = nickIP.substring(0,nickIP.lastIndexOf('.')+1);
        }
        
        banIP(nickIP);
    }
    
    private void broadcastTopic() {
        send(":local 332 " + this.channelName + " :" + getTopic());
    }
    
    /**
     * Without a room topic, the server's dynamic default is returned, or "Welcome!" when that is
     * also unset.
     */
    public String getTopic() {
        if (channelTopic  == null) {
            String serverTopic = server.getDynamic("pchatd.DefaultTopic","Welcome!");
            return serverTopic;
        }
        return channelTopic;
    }
    
    public String getName() {
        
        return channelName;
    }
    
    public String getTitle() {
        
        return title;
    }
    
    /**
     * These setters change only the in-memory properties; the change reaches storage on the next
     * saveChannelSettings call.
     */
    public void setURLEnforce(String urlEnforce) {
        this.urlEnforce = urlEnforce;
        channelProps.putValue(CH_ENFORCE_URL, urlEnforce);
    }
    
    public void setTitle(String title) {
        this.title = title;
        channelProps.putValue(CH_TITLE, title);
    }
    
    public void setBannedIPs(String banned) {
        bannedIPs = new StringList(banned, 16, true, ",\r\n ");
        channelProps.putValue(CH_BANNED_IP, bannedIPs.toString());
    }
    
    public void setCreatorURL(String creator) {
        this.expectedCreatorURLs = new StringList( creator, 8, true);
        channelProps.putValue(CH_CREATOR_URL, this.expectedCreatorURLs.toString());
    }
    
    public void setHomeURL(String homeURL) {
        this.homeURL = homeURL;
        channelProps.putValue(CH_HOME_URL, homeURL);
    }
    
    /**
     * When masters are attached, returns the combined members of those masters, with duplicates
     * kept, instead of this room's own members.
     */
    public java.util.Enumeration names() {
        if (currentMasters != null) {
            java.util.Vector nv = new java.util.Vector();
            
            for (int i = 0; i < currentMasters.length; i++) {
                java.util.Enumeration e = currentMasters[i].names();
                while (e.hasMoreElements()) {
                    nv.addElement(e.nextElement());
                }
            }
            return nv.elements();
        } else {
            return subscribers.keys();
        }
    }
    
    /**
     * Always this room's own nicknames, whether or not masters are attached.
     */
    public Enumeration getAllNicknames() {
        
        return subscribers.keys();
    }
    
    public Enumeration getAllSessions() {
        
        return subscribers.elements();
    }
    
    /**
     * A room's transcripts live in a directory named after the room, under the server's transcript
     * directory.
     */
    public static File getTranscriptDir(PChatServer server, String roomName) {
        
        return new File(server.getTranscriptDir(), roomName);
    }
    
    public static File getTranscriptFile(PChatServer server, String roomName,String name) {
        
        name = sanitizeTranscriptName(name);
        return new File(Channel.getTranscriptDir(server, roomName),name);
    }
    
    /**
     * Returns null when the directory does not exist yet; otherwise returns the entries accepted
     * by TranscriptDirFilter.
     */
    protected static String[] getTranscriptNames(PChatServer server, String roomName) {
        
        File dir = getTranscriptDir(server, roomName);
        
        if (!dir.exists()) return null;
        
        TranscriptDirFilter nameFilter = new TranscriptDirFilter();
        
        return dir.list(nameFilter);
    }
    
    public String[] getTranscriptNames() {
        
        return Channel.getTranscriptNames(server, channelName);
    }
    
    public File getTranscriptDir() {
        
        return getTranscriptDir(server, channelName);
    }
    
    public String getCurrentLogfileName() {
        
        return logfileName;
    }
    
    /**
     * Keeps letters, digits and dots. Each run of other characters becomes a single underscore,
     * but only when a kept character follows, so trailing runs vanish. "my room/log!" gives
     * "my_room_log", "a//b" gives "a_b", and the result never contains a path separator.
     */
    public static String sanitizeTranscriptName(String name) {
        
        StringBuffer niceName = new StringBuffer(name.length());
        char c;
        boolean special = false;
        
        for (int i = 0; i < name.length(); ++i) {
            c = name.charAt(i);
            if (!(Character.isLetter(c) || Character.isDigit(c) || (c == '.')
                  )) {
                special = true;
            } else {
                if (special) {
                    niceName.append("_");
                    special = false;
                }
                niceName.append(c);
            }
        }
        
        return niceName.toString();
    }
    
    private String logfileName = null;
    
    /**
     * Opens the named transcript only if none is open, creating the directory and appending to any
     * existing file. An existing file longer than maxTranscripLen counts as a failure: it is
     * logged, transcriptOff cleans up, and false is returned. In a moderated room, the moderation
     * log beside the transcript is opened too, and its result is returned.
     */
    public boolean transcriptOn(String filename) {
        
        File dir = getTranscriptDir();
        
        if (logfile == null) {
            try {
                filename = sanitizeTranscriptName(filename);
                dir.mkdirs();
                
                logfile = new RandomAccessFile(new File(dir, filename), "rw");
                logfileName = filename;
                
                if (logfile.length() > maxTranscripLen) {
                    throw new IOException("transcript too long " + logfile.length());
                } else {
                    // Positions at the end so new lines are appended after earlier sessions' text.
                    logfile.seek(logfile.length());
                }
                logfile.writeBytes("-- Log on " + filename + " started at " +
                                   new java.util.Date() + "\n");
            } catch (Exception e) {
                lc.error("Failed to start transcript for channel " +
                         channelName , e);
                transcriptOff();
                return false;
            }
        }
        
        if (isModerated() ) {
            return openModerationLog( getModerationLog() ); 
        }
        
        return true;
    }
    
    /**
     * Writes a closing line and closes the file, ignoring any write or close failure. The
     * moderation log is closed even when no transcript was open.
     */
    public void transcriptOff() {
        
        if (logfile != null) {
            try {
                logfile.writeBytes("-- Log stopped at " +
                                   new java.util.Date() + "\n");
            } catch (Exception e) {}
            try {
                logfile.close();
            } catch (Exception e) {}
            logfile = null;
            logfileName = null;
        }
        
        closeModerationLog();
    }
    
    /**
     * Path of "<transcript>.mod" in the transcript directory. Returns null when no transcript is
     * open, or when the canonical path cannot be resolved.
     */
    public String getModerationLog() {
        if (logfileName == null) {
            return null;
        }
        try {
            File dir = getTranscriptDir();
            File modFile = new File(dir, logfileName + Channel.MOD_FILE_EXT);
            return modFile.getCanonicalPath();
        } catch (Exception e) {
            lc.error("Failed to open moderation log for channel " +
                     channelName , e);
            return null;
        }       
    }
    
    /**
     * Appends through a buffered PrintWriter without auto-flush and hands it to the ModManager,
     * which does the writing from then on. Returns false for a null path, a file over the 128 MiB
     * limit, or a stream that cannot be opened.
     */
    private boolean openModerationLog(String filename) {
        lc.log("Open moderation transcript file,"+filename);
        System.out.println("Open moderation transcript file,"+filename);
        if (filename == null) {
            return false;
        }
        
        if (isModerationLogTooBig( filename )) {
            String msg = "moderatin log too big,"+filename;
            lc.error(msg);
            System.out.println(msg);
            return false;
        }
            
        PrintWriter modLog = null;
        
        try {
            FileOutputStream outStream = new FileOutputStream(filename,true);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            modLog = new PrintWriter( bos , false);
        } catch (Exception e) {
            e.printStackTrace();
            lc.error("failed to open moderation log stream.",e);
            modLog = null;
            return false;
        }
        
        modManager.restartLog(modLog);
        return true;
    }
    
    private void closeModerationLog() {
        modManager.closeLog();
    }
    
    private boolean isModerationLogTooBig(String filename) {
        File outFile = new File(filename);
        // A file that does not exist yet never counts as too big.
        if (!outFile.exists()) return false;
            
        long len = outFile.length();
        if (len > Channel.MAX_MOD_LOG_LENGTH) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The name is sanitised the same way as when a transcript is opened, so it compares correctly
     * with the open file's name, and the open transcript is never deleted. The result is that of
     * File.delete.
     */
    public boolean deleteTranscript(String filename) {
        
        filename = sanitizeTranscriptName(filename);
        if ((logfileName != null) && logfileName.equals(filename)) {
            return false;
        }
        
        File f = new File(getTranscriptDir(), filename);
        return f.delete();
    }
    
    /**
     * RandomAccessFile.writeBytes writes only the low byte of each character. Nothing happens
     * without an open transcript, and write errors are ignored.
     */
    public void logAppend(String s, boolean nl) {
        
        if (logfile == null) return;
        
        try {
            logfile.writeBytes(s + (nl ? "\n" : ""));
        } catch (Exception e) {}
    }
    
    public void logAppendln(String s) {
        
        logAppend(s, true);
    }
    
    public void logAppend(String s) {
        
        logAppend(s, false);
    }
    
    private void logTranscript(String msg) {
        
        logAppendln(msg);
    }
    
    /**
     * Reopens the room by removing the close reason from both the field and the profile, then
     * saves.
     */
    public void OpenRoom() {
	
	channelProps.remove(CH_CLOSE_REASON);
	this.closeReason = null;
        saveChannelSettings();
    }
    
    /**
     * A null reason leaves the room's state unchanged.
     */
    public void CloseRoom(String reason) {
	if (reason != null) {
	    channelProps.putValue(CH_CLOSE_REASON, reason);
	    this.closeReason = reason;
	    saveChannelSettings();
	}
    }
    
    public String getSpeakers() {
	if (this.speakers == null) return "";
        return speakers.toString(); 
    }
    
    public String getModerators() {
	if (this.moderators == null) return "";
        return moderators.toString(); 
    }
    
    /**
     * Room admins can always speak; everyone else must be on the speaker list, which must already
     * have been loaded from the settings.
     */
    public boolean canSpeak(String nick) {
        return (speakers.contains(nick) || isRoomAdmin(nick));
    }
    
    /**
     * In "auto" mode, returns the first entry of the extended admin list who is present. Otherwise
     * returns the configured nickname if that user is present. Returns null when nobody qualifies.
     */
    public String getPageTarget() {
	if (pageTarget.equals("auto")) {
	    for (StringTokenizer t = new StringTokenizer(this.extendedRoomAdmins, ","); t.hasMoreTokens();) {
		String nick;
		nick = server.getNickToken(t.nextToken());
		if (subscribers.get(nick) != null) {
		    return nick;
		}
	    }
	    return null;
	} else if (subscribers.get(pageTarget) != null) {
	    return pageTarget;
	}
	return null;
    }
    
    /**
     * The target always changes in memory, but only a save request writes it to the profile.
     */
    public void setPageTarget(String nick, boolean save) {
	pageTarget = nick;
	if (save) {
	    channelProps.putValue(CH_PAGE_TARGET, pageTarget);
	    saveChannelSettings();
	}
    }
    
    /**
     * A name on the speaker list is removed from the ModManager as a speaker only; moderator
     * removal runs only for non-speakers.
     */
    private void removeModerationName(String nick) {
        if (isSpeaker(nick)) {
            modManager.deleteSpeaker(nick);
        } else if (isModerator(nick)) {
            modManager.deleteModerator(nick);
        }   
    }
    
    /**
     * Adds the name to the list once, always tells the ModManager, then saves.
     */
    public void addSpeaker(String nick) {
        if (!speakers.contains(nick)) {
            speakers.addElement(nick);
        }   
        modManager.addSpeaker(nick);
        saveChannelSettings();
    }
    
    public void delSpeaker(String nick) {
        speakers.removeElement(nick);
        modManager.deleteSpeaker(nick);
        saveChannelSettings();
    }
    
    public void addModerator(String nick) {
        if (!moderators.contains(nick)) {
            moderators.addElement(nick); 
        }   
        modManager.addModerator(nick);
        saveChannelSettings();  
    }
    
    public void delModerator(String nick) {
        moderators.removeElement(nick);
        modManager.deleteModerator(nick);
        saveChannelSettings();
    }
    
    /**
     * Empties the speaker list and saves, without notifying the ModManager.
     */
    public void noSpeakers() {   
        speakers.removeAllElements();
        saveChannelSettings();
    }
    
    public String getNoSpeakMessage() {
        return noSpeakMessage;
    }
    
    /**
     * Turns moderation on, keeping the old no-speak text when message is null. Persists both
     * settings, broadcasts the change, then registers every present member with the ModManager.
     */
    public void doModerate(String message) {
        isModerated = true;
        if (message != null) {
            noSpeakMessage = message;
        } 
        channelProps.putValue(CH_MODERATE_STATE,"true");
        channelProps.putValue(CH_MODERATE_NO_SPEAK,noSpeakMessage);
        saveChannelSettings();
        send("MODERATE room moderated");
        moderateUserRole();
    }
    
    private void moderateUserRole() {
        String nick;
        Enumeration users = getAllNicknames();
        while (users.hasMoreElements() ) {
            nick = (String)users.nextElement();
            addModerationNames(nick);
        }
    }
    
    /**
     * Parses "moderate <sub> <rest>": "moderate question get 5" gives sub "question" and rest "get
     * 5". Lines whose first word is not "moderate" are ignored silently, as are lines lacking a
     * space after the sub word, such as "moderate room". Unknown sub words are logged.
     */
    public void doModerateMessage(String s,String nick) {
       
        int index = s.indexOf(' ');
        if (index<=0) return; 
        String command = s.substring(0,index);
        String incoming;
        try {
            incoming = s.substring(index+1);
        } catch (StringIndexOutOfBoundsException ex) {
            return;      
        }
        if (! command.equalsIgnoreCase("moderate")) {
            return;
        }
        index = incoming.indexOf(' ');
        if (index<=0) return;
        command = incoming.substring(0,index);
        try {
            incoming = incoming.substring(index+1);
        } catch (StringIndexOutOfBoundsException ex) {
            return;      
        }
        if (command.equalsIgnoreCase("submit") ) {
            handleSubmit(nick,incoming);
            return;
        }
        if (command.equalsIgnoreCase("question") ) {
            handleQuestion(incoming,nick);
            return;
        }
        if (command.equalsIgnoreCase("room") ) {
            handleRoom(incoming);
            return;
        }
        if (command.equalsIgnoreCase("post") ) {
            handlePost(nick,incoming);
            return;
        }    
        System.out.println("Error, unknown command in moderate Channel:"+s);
        lc.warning("Error, unknown command in moderated Channel:"+s);  
    }
    
    public  boolean isModerated() {
        return isModerated;
    }
    
    public  boolean isAllowPrivate() {
        return isAllowprivate;
    }
    
    /**
     * Turns moderation off, persists that, broadcasts it, and has the ModManager drop all of its
     * state.
     */
    public void noModerate() {
        channelProps.remove(CH_MODERATE_STATE);
	isModerated = false;
        saveChannelSettings();
        send("MODERATE room notModerated");
        modManager.clearAll();
    }
    
    public void disableRoomPassword() {
	channelProps.remove(CH_PASSWORD);
	this.channelPasswd = null;
	saveChannelSettings();
    }
    
    /**
     * A null password leaves the current one unchanged; any other value is stored trimmed.
     */
    public void setRoomPassword(String passwd) {
	if (passwd != null) {
	    channelPasswd = passwd.trim();
	    channelProps.putValue(CH_PASSWORD, channelPasswd);
	    saveChannelSettings();
	}
    }
    
    /**
     * Returns the message unchanged when there is no filter or filtering is off. Otherwise the
     * result is read back from the shared reply object.
     */
    public String filterMessage(String message) {
	if (this.profaneFilter == null) {
	    return message;
	}
        if (!isFiltered) return message;  
	
	profaneFilter.filterWords(message,filterReply);
	String filteredMessage = filterReply.filteredString;
	return filteredMessage;
    }
    
    /**
     * The reply is first reset to the unchanged message, so callers get a usable result even when
     * filtering is off. isChanged reports whether the filter altered the text.
     */
    public void filterMessage(String message, FilterReply reply) {
	reply.isChanged = false;
	reply.filteredString = message;

	if (this.profaneFilter == null) {
	    return;
	}
	
        if (!isFiltered) return;  
	
	profaneFilter.filterWords(message, reply); 
	String filteredMessage = reply.filteredString;
	boolean isChanged = reply.isChanged;
	if (isChanged && server.getTrace()) {
	    server.log("sending message changed by filter:" + filteredMessage);
	}
    }  

    public void sendToRoom(String s) {
	send( s );
    }
    
    /**
     * Delivers the line to each member, logging failures and carrying on. It then calls each slave
     * room's own send, which reaches that room's slaves and transcript, and finally writes this
     * room's transcript. The slave array is read once; the add and delete methods swap in a new
     * array rather than change it.
     */
    public void send(String s) {
        Session sendee;
        Enumeration subs;
        
        subs = subscribers.elements();
        
        while (subs.hasMoreElements()) {
            sendee = (Session) subs.nextElement();
            
            try {
                sendee.send(s);
            } catch (Exception e) {
                lc.warning("Could not send msg. " + s + " to " +
                           sendee.toString() + " because: " + e.getMessage());
            }
        }
        
        Channel[] slaves = currentSlaves;
        if (slaves != null) {
            for (int i = 0;i < slaves.length; i++) {
                slaves[i].send(s);
            }
        }
        
        logTranscript(s);
    }
    
    /**
     * Same fan-out, but skips the given session, compared by identity. Slave rooms and the
     * transcript still receive the line.
     */
    public void send(String s, Session sess ) {
        Session to;
        
        Enumeration subs = subscribers.elements();
        while (subs.hasMoreElements()) {
            to = (Session) subs.nextElement();
            if ((to != sess)) {
                try {
                    to.send(s);
                } catch (Exception e) {
                    lc.warning("Exception " + e +
                               " when sending to " + to +
                               " from channel " + this.channelName);
                }
            }
        }
        
        Channel[] slaves = currentSlaves;
        if (slaves != null) {
            for (int i = 0;i < slaves.length; i++) {
                slaves[i].send(s);
            }
        }
        
        logTranscript(s);
    }
    
    /**
     * A nickname that is not present is ignored silently.
     */
    public void sendToNickname(String name, String command) {
        Session sess = (Session) subscribers.get(name);
        
        if (sess == null) { return; }
        if ( lc.getTrace() ) { System.out.println("to send to:" + name + " of: " + command); }
        sess.send(command);
    }
    
    /**
     * Full means size >= max, and near full means size >= max - 1. With a maximum of 25, a room
     * holding 25 is full and one holding 24 is near full.
     */
    public boolean isChannelFull() {
        return ( subscribers.size() >= obtainMaxUsers() );
    }
    
    public boolean isChannelNearFull() {
        return ( subscribers.size() >= obtainMaxUsers() - 1 );
    }
    
    public boolean isDynamicCreation() {
        return false;
    }
    
    /**
     * Each failed check throws IRCException with translated text. A redirect refuses everyone
     * after sending them the redirect line. Room admins skip the closed, capacity, IP, ban, room
     * password and nickname checks; they face only the optional URL check and the
     * password-required rule. Everyone else must pass, in order: closed, full, password required,
     * room password, creator URL, allowed IP, banned, and nickname profanity. Only then is the
     * user added, announced and registered for moderation.
     */
    public void join(String nick, Session s,String passwd) throws IRCException {
        IRCKernel k = s.getKernel();
        
        if (redirString != null) {
            s.send(redirString);
            throw new IRCException( translateMessage("ROOM_REDIRECTED", redirString) );
        }
        
        AuthManager am = server.getAuthManager();
        
        boolean roomadmin = isRoomAdmin(nick);
        
        if (roomadmin) {
            if ( server.isDenyURLadmin() ) { 
                lc.log("to deny admin of wrong URL");
                if ( !isURLcorrect(k) ) {
                	throw new IRCException( translateMessage("DENY_IMPOSTER_ROOM", "admin denied because of incorrect URL.") );
                }
            }
            
            boolean passwdDefined = am.passwdDefined(nick);
           
            
            // For admins, the password-required rule needs both a password defined for the
            // nickname and passwdMatches.
            if ( channelProps.getBoolean(CH_PASS_REQUIRED,false) ) {
            	// if password required, then fail here
            	if (!passwdDefined) {
            		throw new IRCException( 
            		    channelProps.getString(CH_PASS_FAIL_MSG, translateMessage("ROOM_PASSWORD_REQUIRED") )
            		);
            	}
            	
            	if ( !am.passwdMatches(nick) ) {
            		throw new IRCException( 
            		    channelProps.getString(CH_PASS_FAIL_MSG, translateMessage("ROOM_PASSWORD_REQUIRED") )
            		);
            	}
            	
            	subscribers.put(nick, s);
				cm.notifyEvent(new ChannelEvent(cm, this, s, nick, 2,server.isAnonymousNick(nick)));
				addModerationNames(nick);
            	
            	return;
            }
            
            subscribers.put(nick, s);
            cm.notifyEvent(new ChannelEvent(cm, this, s, nick, 2,server.isAnonymousNick(nick)));
            addModerationNames(nick);
            
            return;
        }
        
        if (lc.getTrace()) {
        	lc.log("to verify non-admin user");
        }
        
        if (closeReason != null) {
            throw new IRCException(closeReason);
        }
        
        if (isChannelFull()) {
            throw new IRCException(
            	translateMessage("TOO_MANY_USERS", new Integer(subscribers.size()) )
            );
        }
        
        
        
        // For non-admins, the required rule checks only that a password is defined; the comparison
        // is left to the room password check below.
        boolean passwdDefined = am.passwdDefined(nick);
        
        if ( channelProps.getBoolean(CH_PASS_REQUIRED,false) ) {
        	// if password required, then fail here
        	if (!passwdDefined) {
        		throw new IRCException( 
        		    channelProps.getString(CH_PASS_FAIL_MSG, translateMessage("ROOM_PASSWORD_REQUIRED") )
        		);
        	}
        }
        
		// When the user supplied no password but their account has one, the account password is
		// compared instead.
		if (channelPasswd != null) {
		    String userPasswd = am.getPasswd(nick);
		    if (userPasswd != null && passwd == null)
		        passwd = am.getPasswd(nick);
					
		    if (passwd == null || !channelPasswd.equals(passwd)) {
		        throw new IRCException(
			    translateMessage("WRONG_PASSWORD_FOR_CHANNEL")
			);
		    }
		}
        
        // The URL is lower-cased before the check. On a mismatch, "allow" admits silently, "warn"
        // sends two system messages and logs, and "deny" throws.
        String currCreatorURL = k.getCreatorURL();
        boolean creatorMismatch = !isValidCreatorURL(currCreatorURL.toLowerCase());
        
        if (creatorMismatch) {
            urlEnforce = urlEnforce.trim() ;
            if ( urlEnforce.equals("allow") ) {
                // allow the nick into the room despite mismatch           
            } else if (urlEnforce.equals("warn")) {
                k.sysMessage(translateMessage("URGENT_SECURITY_WARNING"));
                k.sysMessage(translateMessage("WARN_IMPOSTER_ROOM"));
                lc.log("WARNED URL mismatch for " + nick + " from " + currCreatorURL +
                       " wanted " + getExpectedCreatorURLs() +
                       " for channel " + channelName);
            } else if (urlEnforce.equals("deny")) {
                lc.log("DENIED URL mismatch for " + nick + " from " + currCreatorURL +
                       " wanted " + getExpectedCreatorURLs() + " for channel " + channelName);
		System.out.println("ERROR, URL denied: "+currCreatorURL);
                throw new IRCException(translateMessage("DENY_IMPOSTER_ROOM"," "));
            } 
        }
        
        // The address of the nickname's session is checked against the allowed list before the ban
        // list.
        String ipaddr = am.sessionByNick(nick).getInetAddress();
        
        if (! isAllowed(ipaddr) ) {
            lc.log("nick " + nick + " found to NOT be in " +
                   "allowed list IP addr " + ipaddr );
            throw new IRCException(translateMessage("NOT_ALLOWED_FROM_IP"));
        }
        
        if (isBanned( ipaddr )) {
            lc.log("nick " + nick + " found to be in " +
                   "ban list IP addr " + ipaddr );
            throw new IRCException(translateMessage("IP_IS_BANNED"));
        }
			
        if (lc.getTrace()) {
            lc.log("adding user " + nick );
        }
        
        // A nickname is rejected when the word filter would change it, which cannot happen while
        // filtering is off.
        if (isProfanityName(nick)) {
            throw new IRCException(translateMessage("PROFANITY_NAME"));
        }
        
        subscribers.put(nick, s);
        cm.notifyEvent(new ChannelEvent(cm, this, s, nick, 2,server.isAnonymousNick(nick)));
        addModerationNames(nick);
    }
    
    /**
     * Acts only in a moderated room. Speakers and moderators are registered with the ModManager.
     * Users with no role, meaning not a speaker, moderator or room admin, are told "MODERATE room
     * normalUser".
     */
    private void addModerationNames(String name) { 
        if (!isModerated) {
            return;
        }
        if (isSpeaker(name)) {
            modManager.addSpeaker(name);
        }
        if (isModerator(name)) {
            modManager.addModerator(name);
        } else {
            if (isNormalUser(name)) {
                sendToNickname(name, "MODERATE room normalUser");
            }
        }
    }
    
    private boolean isProfanityName(String name) {
        String filtername = filterMessage(name);
        return ( !filtername.equals(name) );    
    }
    
    /**
     * Applies the same URL policy as join but only reports the outcome. It returns true for
     * "allow", for "warn" after warning, and for any unknown mode; it returns false only for
     * "deny".
     */
    private boolean isURLcorrect(IRCKernel k) {
        String currCreatorURL = k.getCreatorURL();
        boolean creatorMismatch = !isValidCreatorURL(currCreatorURL.toLowerCase());
        
        if (creatorMismatch) {
            if ( urlEnforce.equals("allow")) {
                // allow the nick into the room despite mismatch           
                return true;
            } else if (urlEnforce.equals("warn")) {
                k.sysMessage(translateMessage("URGENT_SECURITY_WARNING"));
                k.sysMessage(translateMessage("WARN_IMPOSTER_ROOM"));
                return true;
            } else if (urlEnforce.equals("deny")) {
                if (lc.getTrace()) {
                    lc.log("DENIED URL mismatch for " +
                    " from " + currCreatorURL +
                    " wanted " + getExpectedCreatorURLs() +
                    " for this channel " );
                }
                return false;
            }
        }
        
        
        return true;
    }
    
    public String findNick(Session s) {
        
        return subscribers.findKey(s);
    }
    
    /**
     * Removes the member only when no session is given, or when the given session is the one
     * registered under the nickname, so a stale session cannot remove a newer one. Slave rooms do
     * not announce the PART line, and exceptions are swallowed. Afterwards, an empty room without
     * a redirect is deleted through the channel manager, a moderated room announces its new count,
     * and the remaining size is returned.
     */
    public int part(String nick, Session s) {
        try {
            Session nowOn = (Session) subscribers.get(nick);
            
            if ((s == null) || (s == nowOn)) {
                subscribers.remove(nick);
                removeModerationName(nick);

                if (! isSlave() ) {
                    send(":" + nick + " PART " + channelName);
                }
                cm.notifyEvent(new ChannelEvent(cm, this, s, nick, 3,server.isAnonymousNick(nick)));
                
                if (lc.getTrace()) {
                    lc.log("PART for " + nick + " on session " + s);
                }
            }
        } catch (Exception e) {
            // swallow
        }
        if ((subscribers.size() <= 0) && (redirString == null)) {
            cm.delete(this);
        }
        if (isModerated) {
            sendModRoomCount();
        }
        return subscribers.size();
    }
    
    /**
     * Tells one session that the room is moderated, then sends the member count to the whole room.
     */
    public void sendModerate(Session sess) {
        if (isModerated) {
            sess.send("MODERATE room moderated");
	    sendModRoomCount();
        }
    }
    
    public void sendModRoomCount() {
        sendToRoom( "MODERATE room count " + this.size() );
    }
    
    /**
     * A member is hidden only in a moderated room with showModerateChatters off, and only when
     * that member has no role.
     */
    public boolean isShowingUsers(String nickname){
        if (!isModerated) return true;
        if (showModerateChatters) return true;
        if ( isNormalUser(nickname) ) return false;
        return true;
    }
    
    /**
     * Runs when the room is deleted, and stops both the transcript and the moderation log.
     */
    public void delete() {
        transcriptOff();
        if (lc.getTrace()) {
            lc.log("Channel " + channelName + " has been deleted.");
        }
    }
    
    /**
     * Terminates each member's connection with the reason; the subscriber table itself is left
     * unchanged here.
     */
    public void killRoom( String reason ) {
        Session s;
        Enumeration subs;
        
        subs = subscribers.elements();
        
        while (subs.hasMoreElements()) {
            s = (Session) subs.nextElement();
            
            try {
                s.terminateConnectionWithReason(reason);
            } catch (Exception e) {
                lc.error("problem while cleaning out session " + s.toString() + 
                         " out of dying room", e);
            }
        }
    }
    
    public void noRedir() {
        redirString = null;
        redirServer = null;
	redirPort = -1;
    }

    /**
     * Needs a non-null server and a port above 10; otherwise the redirect is cleared. Builds the
     * redirect line, sends it to every member while ignoring failures, and empties the table.
     * While redirString is set, join sends the line and refuses, and part does not delete the
     * empty room.
     */
    public void redirRoom(String newServer, int newPort) {
	if ((newServer == null) || (newPort <= 10)) {
	    noRedir();
	    return;
	}

	Session s;
        Enumeration subs;
        
	if ( (redirPort != newPort) || !redirServer.equals(newServer) ) {
	    redirPort = newPort;
	    redirServer = newServer;
	}
        
        redirString = ":parachat 551 system : " + redirServer + " " + redirPort;
        if (subscribers != null) {
	    subs = subscribers.elements();
        
	    while (subs.hasMoreElements()) {
		s = (Session) subs.nextElement();
            
		try {
		    s.send( redirString );
		} catch (Exception e) {
		    // no worries, we are redirecting anyway
		}
	    }
	    
	    subscribers.clear();
	}
    } 
    
    /**
     * Linked rooms: masters supply the names listing, and slaves receive every line this room
     * sends. The add and delete methods always replace these arrays whole.
     */
    Channel[] currentMasters = null;
    Channel[] currentSlaves = null;
    
    /**
     * Builds a new array from the current non-null, distinct entries plus the new slave, then
     * swaps it in, so a reader holding the old array still sees a complete list. addMaster below
     * works the same way.
     */
    public void addSlave(Channel slave) {
        Channel[] sl;
        if (slave == null) return;
        
        if (lc.getTrace()) {
            lc.log("add slave " + slave.getName() + " to " + getName() );
        }
        
        java.util.Vector newSlaves = new java.util.Vector( );
        
        if (currentSlaves != null) {
            for (int i = 0;i < currentSlaves.length ; i++) {
                if ((currentSlaves[i] != null) && !newSlaves.contains(currentSlaves[i])) {
                    newSlaves.addElement(currentSlaves[i]);
                }
            }
        }
        
        if (!newSlaves.contains(slave)) {
            newSlaves.addElement(slave);
        }
        
        sl = new Channel[newSlaves.size()];
        newSlaves.copyInto(sl);
        currentSlaves = sl;
    }
    
    public void addMaster(Channel master) {
        Channel[] ml;
        if (master == null) return;
        
        if (lc.getTrace()) {
            lc.log("add master " + master.getName() + " to " + getName() );
        }
        
        java.util.Vector newMasters = new java.util.Vector( );
        
        if (currentMasters != null) {
            for (int i = 0;i < currentMasters.length ; i++) {
                if ((currentMasters[i] != null) && !newMasters.contains(currentMasters[i])) {
                    newMasters.addElement(currentMasters[i]);
                }
            }
        }
        
        if (!newMasters.contains(master)) {
            newMasters.addElement(master);
        }
        
        ml = new Channel[newMasters.size()];
        newMasters.copyInto(ml);
        currentMasters = ml;
    }
    
    /**
     * Rebuilds the array without the given master, compared by identity, and without null entries;
     * deleteSlave below works the same way.
     */
    public void deleteMaster(Channel master) {
        Channel[] ml;
        if (master == null) return;
        
        if (lc.getTrace()) {
            lc.log("delete master " + master.getName() + " from " + getName() );
        }
        
        java.util.Vector newMasters = new java.util.Vector( );
        
        if (currentMasters != null) {
            for (int i = 0;i < currentMasters.length ; i++) {
                if (
		    (currentMasters[i] != null) && 
		    (currentMasters[i] != master) && 
		    !newMasters.contains(currentMasters[i])
		)
                    newMasters.addElement(currentMasters[i]);
            }
        }
        
        ml = new Channel[newMasters.size()];
        newMasters.copyInto(ml);
        currentMasters = ml;
    }
    
    public void deleteSlave(Channel slave) {
        Channel[] sl;
        if (slave == null) return;
        
        if (lc.getTrace()) {
            lc.log("delete slave " + slave.getName() + " from " + getName() );
        }
        
        java.util.Vector newSlaves = new java.util.Vector( );
        
        if (currentSlaves != null) {
            for (int i = 0;i < currentSlaves.length ; i++) {
                if (
		    (currentSlaves[i] != null) && 
		    (currentSlaves[i] != slave) && 
		    !newSlaves.contains(currentSlaves[i])
		) {
                    newSlaves.addElement(currentSlaves[i]);
                }
            }
        }
        
        sl = new Channel[newSlaves.size()];
        newSlaves.copyInto(sl);
        currentSlaves = sl;
    }
    
    public String[] getRequestedMasters() {
        return masterNames;
    }
    
    public Channel[] getSlaves() {
        return currentSlaves;
    }
    
    /**
     * Based on the configured master names, not on whether any masters are actually attached.
     */
    public boolean isSlave() {
        if (this.masterNames==null) {
            return false;
        }
        return (this.masterNames.length > 0);
    }
    
    public Channel[] getMasters() {
        return currentMasters;
    }
    
    public boolean isModerator(String name) {
        if (moderators == null) {
            return false;
        }
        return moderators.contains(name);
    }
    
    public boolean isSpeaker(String name) {
        if (speakers == null) {
            return false;
        }
        return speakers.contains(name);
    }
    
    /**
     * True when the name has no role: not a speaker, not a moderator and not a room admin.
     */
    public boolean isNormalUser(String name) {
        boolean isnormal = !isSpeaker(name) &&  !isModerator(name) && !isRoomAdmin(name);
        return isnormal;
    }
    
    /**
     * Any member may submit. Empty questions are dropped; others are stored by the ModManager
     * under the submitter's nickname.
     */
    private void handleSubmit(String nick, String question) {
        System.out.println("in handleSubmit of Channel");
        if (question == null) {
            return;
        }
        if (question.length() == 0) {
            return;
        }
        
        modManager.addQuestion(nick,question);    
        return;
    }
    
    /**
     * Only members with a role may post. The message is broadcast as a PRIVMSG from the poster and
     * recorded by the ModManager.
     */
    private void handlePost(String nick,String message) {
        System.out.println("in handlePost of Channel");
        if ( isNormalUser(nick) ) {
            lc.error("non admin user attempts to post in moderation:" + message);
            return;
        }
        
        if (message==null) {
            return;
        }
        if (message.length() == 0) {
            return;
        }
        
        String nickprefix = ":" + nick + " PRIVMSG " + channelName + " :";
        send( nickprefix + message );       
        modManager.postMessage(nick,message);      
    }
    
    /**
     * Parses "<action> [<id> [<text>]]" for members with a role. "getall" and "deleteAll" take no
     * id, and deleteAll passes its rest unchanged. Other actions need a numeric id: "answer 7 Yes
     * we do" gives id 7 and text "Yes we do". A non-numeric id is ignored, as is an answer without
     * text. forward uses its text if given and the shorter overload if not.
     */
    private void handleQuestion(String command, String nick) {
        String incoming = "";
        
        if (isNormalUser(nick)) {
            return;
        }
        
        int index = command.indexOf(' ');
        
        if (index==0) return; 
        
        incoming = command;
        // With no space, the whole string is the action and the rest is empty: for "getall",
        // substring(7) throws and the rest becomes "".
        if (index<0) index = command.length();
        command = command.substring(0,index);
        
        try {
            incoming = incoming.substring(index+1);
        } catch (StringIndexOutOfBoundsException ex) {
            incoming = "";      
        }
        
        if (command.equalsIgnoreCase("getall")) {
            modManager.getAllQuestions();
            return;     
        }
        
        if (command.equalsIgnoreCase("deleteAll") ) {
            modManager.deleteTheseQuestions(incoming);
            return;
        }
            
        String idstring;
        index = incoming.indexOf(' ');
        if (index<=0) {
            idstring = incoming;
            incoming = "";      	
        } else { 
            idstring = incoming.substring(0,index);
            try {
                incoming = incoming.substring(index+1);
            } catch (StringIndexOutOfBoundsException ex) {
                incoming = "";      
            }
        }        
        int id;
        
        try {
            id = Integer.parseInt(idstring);
        } catch (NumberFormatException ex) {
            return;
        }
        
        if (command.equalsIgnoreCase("update") ) {
            modManager.updateQuestion(id,incoming);
            return;
        }
        if (command.equalsIgnoreCase("delete")) {
            modManager.deleteQuestion(id);
            return;
        }
        if (command.equalsIgnoreCase("get")) {
            modManager.getQuestion(id);
            return;
        }
        if (command.equalsIgnoreCase("forward")) {
            System.out.println("in forward,incoming:"+incoming);
            
            if (incoming.length()>0) {
                modManager.forwardQuestion(nick,id,incoming);
            } else {
                modManager.forwardQuestion(nick,id);
            }
            return;      
        }
        if (command.equalsIgnoreCase("answer")) {
            if (incoming.length()<=0) {
                return;
            }
            modManager.answerQuestion(nick,id,incoming);
            return;   
        }
        System.out.println("Channel.java,unknow moderate Q command:"+command);
        lc.warning("Channel.java,unknow moderate Q command:"+command);
    }
    
    /**
     * Room subcommands are accepted here but have no effect.
     */
    private void handleRoom(String command) {
    }

    /**
     * Uses the room's max_sessions value when present, with 25 as the default; otherwise uses the
     * server's dynamic "pchatd.maxperchan", also defaulting to 25. It is recomputed on every call,
     * so changed settings take effect at once.
     */
    protected int obtainMaxUsers() {
        int defaultMaxUsers = 25;
        
        if ( channelProps.getString(CH_MAX_SESSIONS, null) != null) {
            maxUsers = channelProps.getInteger(CH_MAX_SESSIONS, defaultMaxUsers);
            return this.maxUsers ;                
        } else {
            this.maxUsers = server.getDynamicInt("pchatd.maxperchan", defaultMaxUsers);
            return this.maxUsers;
        }
    }  
    
    /**
     * Writes three parts into the zip through site.archive: the stored room profile as
     * "chatrooms/<name>.profile", the transcript directory under "transcripts", and
     * "<root>/radata/<name>" under "chatadm/<name>". It relies on the server having an
     * authenticator.
     */
    public static void archive(Site site,PChatServer server,String name,ZipOutputStream zos) 
    	throws IOException, FileNotFoundException 
    {  	
		File zipTsd = new File("chatrooms", name + ".profile");
		Properties roomprops = 
		    server.getAuthenticator().getRoomProperties(name);
		site.archive(zos,roomprops,zipTsd);
		
	    File tsd = getTranscriptDir(server, name);
		zipTsd = new File("transcripts");
		site.archive(zos,tsd,zipTsd);
	
		File radRoot = new File(
			new File(
			    server.getContext().getRootDir(),"radata"),name);
		zipTsd = new File("chatadm",name);
		site.archive(zos,radRoot,zipTsd);
	
    }
    
    // =================
    // html macro access
    // =================
    public static final String STATE_OPEN = "open";
    public static final String STATE_CLOSED = "closed";
    
    /**
     * These keys name entries both in the stored room profile and in the template map.
     */
    public static final String CH_FILTER = "channel.profanityfilter";
    public static final String CH_MOD_CHATTER = "channel.ShowModeratedChatters";
    public static final String CH_NAME = "channel.name";
    public static final String CH_ENFORCE_URL = "channel.enforce_url";
    public static final String CH_BANNED_IP = "channel.banned_ip";
    /**
     * Used only in the template map, where it carries the banned list as a Vector.
     */
    public static final String CH_BANNED_IP_V = "channel.banned_ip_v";
    public static final String CH_ADMINS = "channel.admins";
    public static final String CH_CREATOR_URL = "channel.creator_url";
    public static final String CH_TITLE = "channel.title";
    public static final String CH_HOME_URL = "channel.home_url";
    public static final String CH_TOPIC = "channel.topic";
    public static final String CH_REDIR_PORT = "channel.redir.port";
    public static final String CH_REDIR_SERVER = "channel.redir.server";
    public static final String CH_CLOSE_REASON = "channel.close_reason";
    /**
     * CH_STATE, CH_DESCRIPTION and the two size keys are used only in the template map and are
     * never read from the profile.
     */
    public static final String CH_STATE = "channel.state";
    public static final String CH_DESCRIPTION = "channel.description";
    public static final String CH_SIZE_MAX = "channel.size.max";
    public static final String CH_SIZE_CURRENT = "channel.size.current";
    public static final String CH_ALLOW_REMOTE_PRIV = "channel.allow_remote_privmsg";
    
    public static final String CH_MAX_SESSIONS = "channel.max_sessions";
    public static final String CH_IS_PRIVATE = "channel.private";
    public static final String CH_PAGE_TARGET = "channel.page.target";
    
    public static final String CH_ALLOWED_IP = "channel.allowed_ip";
    public static final String CH_MASTERS = "channel.masters";
    public static final String CH_MAX_TRANS_LEN = "channel.max_transcript_length";
    public static final String CH_PASSWORD = "channel.password";
    public static final String CH_TRACE = "channel.trace";
    public static final String CH_ENCRYPTION = "channel.encryption";
    public static final String CH_MSG_TABLE = "channel.msg_table";
    
    public static final String CH_MODERATE_STATE = "channel.moderate.state";
    public static final String CH_MODERATE_NO_SPEAK = "channel.moderate.nospeakmessage";
    public static final String CH_MODERATE_SPEAKERS = "channel.moderate.speakers";
    public static final String CH_MODERATE_MODERATORS = "channel.moderate.moderators";
    public static final String CH_LOG_FILE = "channel.logfile";
    public static final String CH_FILTER_CLASS = "channel.languagefilter.class";
    public static final String CH_ALLOW_PRIVATE = "channel.allowprivate";
    
    public static final String CH_SITE = "channel.site";
    
    /**
     * Unlike the others, these two keys lack the "channel." prefix; only join reads them.
     */
    public static final String CH_PASS_REQUIRED = "passwd.required";
    public static final String CH_PASS_FAIL_MSG = "passwd.failmsg";

}
