/*
 * Tracks which session holds each nick, the name given at login, and the profile properties read
 * for each nick, and decides whether a login is admitted. login checks the nick with the server's
 * authenticator and rejects banned IPs and users. It then reads the profile, verifies the password
 * or signature, and settles a clash with an existing session of the same nick. Last it checks the
 * client version and registers the session and name under this object's lock. logout undoes that
 * registration only for the session still registered. Ban lists are hashtables loaded from two
 * files in the profile directory and rewritten sorted after each change.
 */
package tordator.chat;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import tordator.chat.auth.Authenticator;
import tordator.util.TextReader;
import tordator.util.TypedProperties;

/** Manager of logins and user_profiles */
public class AuthManager {

  public static final String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
  public static final String rcsid = "$Id: AuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * The owning server, which supplies the properties, authenticator, logging and signature checks
   * used throughout.
   */
  PChatServer server;
  /**
   * Maps each logged-in nick to its Session; nick clashes at login are detected only through this
   * table.
   */
  Subscribers logins;
  /**
   * Maps a nick to the TypedProperties copied from the authenticator when its profile was read;
   * password and privilege checks return false for a nick with no entry.
   */
  Subscribers user_profiles;
  /**
   * Maps a nick to the name passed to login; filled and cleared together with logins.
   */
  Hashtable names;
  Hashtable ipCount;
  Properties banList;
  /**
   * Read from pchatd.minclientver. With the default 0, the nonzero-version check in login is
   * skipped and the lower-bound check rejects only negative versions.
   */
  int minClientVersion;

  /** List of reserved prefix strings. */
  String[] reservedPrefixArray=null;

  /** A flag to show if user profiles are read at login. */
  boolean readUserProfiles;

  /**
   * The key set is the ban list; null when the file could not be loaded, so isBannedUser then
   * answers false for everyone until a reload or an add.
   */
  private Hashtable bannedUsers=null;
  private Hashtable bannedIPs=null;

  /**
   * Suffix for nextAnonymousNick, raised after each call; with base "guest" the first two calls
   * return guest0 and guest1.
   */
  int anonymousCount=0;

  /** get next anonymous nick */
  public String nextAnonymousNick(String baseName)
  	{ return baseName + Integer.toString( anonymousCount++ ); }

  /** debugging info */
  static void setTemplateParams(AuthManager authManager, Hashtable tp) {
    // A null manager still gets every key, set to an empty string, so a template that reads them
    // finds a value.
    if (authManager==null) {
      tp.put("auth.logins","");
      tp.put("auth.user_profiles","");
      tp.put("auth.names","");
      tp.put("auth.ipCount","");
      tp.put("auth.banList","");
      tp.put("auth.minClientVersion","");
      tp.put("auth.anonymous","");
    }
    else {
      // Only sizes and counters are exposed, never nicks or names.
      tp.put("auth.logins",Integer.toString(authManager.logins.size()));
      tp.put("auth.user_profiles",Integer.toString(authManager.user_profiles.size()));
      tp.put("auth.names",Integer.toString(authManager.names.size()));
      tp.put("auth.ipCount",Integer.toString(authManager.ipCount.size()));
      tp.put("auth.minClientVersion",Integer.toString(authManager.minClientVersion));
      tp.put("auth.anonymous",Integer.toString(authManager.anonymousCount));
    }
  }

  /** Construct authen manager */
  public AuthManager(PChatServer s) {
    this.server = s;
    this.logins = new Subscribers(s); 
    this.user_profiles = new Subscribers(s);
    this.names = new Hashtable(256); 
    this.ipCount = new Hashtable(256); 

    // The idle time, spam flag and anonymous flag are read per user in processUserSettings; only
    // these server-wide values are read here.
    this.minClientVersion=s.getProperties().getInteger("pchatd.minclientver", 0);
	
    readUserProfiles = s.getProperties().getBoolean("pchatd.readuserprofiles",true);
    
    // Each entry is trimmed; passwdDefined skips empty entries, and a nick starting with any other
    // entry must supply a password.
    reservedPrefixArray=s.getProperties().getStringArray("pchatd.reservedPrefix",null);
    if(reservedPrefixArray!=null) {
      boolean haveValidEntry=true;
      for(int i=0; i<reservedPrefixArray.length; i++) {
        reservedPrefixArray[i] = reservedPrefixArray[i].trim();
        if(reservedPrefixArray[i].length()>0)
          haveValidEntry=true;
      }
      if(!haveValidEntry)
        reservedPrefixArray=null;
    }

    // Both lists are loaded once here; readBanList repeats the same two reads later.
    readIPBanList();
    readUserBanList();
  }

  /** check to see two users are equal **/
  public boolean isSameUser(String nameA, String nameB) {
    // Both names pass through the authenticator's sanitizeUserName before an exact comparison;
    // with no authenticator two names are never the same user.
    Authenticator authen = server.getAuthenticator();

    if(authen==null) return false;
    
    String cana = authen.sanitizeUserName(nameA); 
    String canb = authen.sanitizeUserName(nameB); 
    return cana.equals(canb);
  }
  
  /** Return info about current state */
  public String getStatus() {
    // Gives the count, then each nick followed by a space, then ".\n"; with logins a and b this is
    // "Number of Logins is 2\na b .\n", in the table's enumeration order.
    int numLogins = logins.size();
    StringBuffer ret = new StringBuffer(512);
    ret.append("Number of Logins is ").append(numLogins).append("\n");
    for(Enumeration keys = logins.keys(); keys.hasMoreElements();) {
      ret.append((String)keys.nextElement()).append(" ");
    }
    
    return ret.append(".\n").toString();
  }

  /** add a nickname to the names hashtable */
  protected void setName(String nick, String name) {
    names.put(nick, name);
  }

  /** remove a nickname from the names hashtable */
  protected void removeName(String nick) {
    names.remove(nick);
  }
  
  /** get the name corresponding to a nickname */
  public String getName(String nick) {
    return (String)names.get(nick);
  }
  
  /** read in user settings */
  private void processUserSettings(String nick, TypedProperties props, Session session) {
    //(0) figure out the value for max_idle_time
    int server_default = server.getProperties().getInteger("pchatd.max_idle_time",
                                                           (int)(session.max_idle_time/1000L));
    // The profile value wins, then the server property, then the session's current limit;
    // properties are in seconds and the session in milliseconds. A session at 600000 ms gives a
    // default of 600, and a profile value of 300 sets 300000.
    session.setIdleTime(props.getInteger("pchatd.max_idle_time",server_default)*1000);

    //(1) spam detection
    IRCKernel kernel = session.getKernel();
    // Spam detection stays on unless the profile turns it off.
    kernel.spamDetection=props.getBoolean("pchatd.spam_detection",true);

    //(2) anonymous status
    kernel.setAnonymous( props.getBoolean("pchatd.anonymous",false) );
  }

  /** read username & IP ban lists */
  public void readBanList() {
    readIPBanList();
    readUserBanList();
  }

  /** get IP ban list file. */
  public File getIPBanFile() {
    // Both ban files live in the directory named by pchatd.userprofiles, default "users", so this
    // yields users/BannedIPs.conf.
    String profdir = server.getProperties().getString("pchatd.userprofiles","users");
    File banfile = new File(profdir, "BannedIPs.conf");

    if(server.getTrace())
      server.trace(new StringBuffer().append("auth: access server banned ips: ").append(banfile).toString());

    return banfile;
  }

  /** get user ban list file. */
  public File getUserBanFile() {
    String profdir = server.getProperties().getString("pchatd.userprofiles","users");
    File banfile = new File(profdir, "BannedUsers.conf");

    if(server.getTrace())
      server.trace(new StringBuffer().append("auth: access server banned users: ").append(banfile).toString());

    return banfile;
  }

  /** read in IP ban list */
  public void readIPBanList() {
    File banfile = getIPBanFile();
    
    // Replaces the whole table; a failed load leaves null, so no IP is banned until a reload or an
    // add.
    bannedIPs = TextReader.getHashtableFromFile(banfile);
    if(bannedIPs==null)
      server.warning("banned IP list not loaded.");

    if(server.getTrace())
      server.trace(new StringBuffer().append("auth: banned ips: ").append(bannedIPs).toString());
  }

  /** read in user ban list */
  public void readUserBanList() {
    File banfile = getUserBanFile();
    bannedUsers = TextReader.getHashtableFromFile(banfile);
    if(bannedUsers==null)
      server.warning("banned user list not loaded.");

    if(server.getTrace())
      server.trace(new StringBuffer().append("auth: banned users: ").append(bannedUsers).toString());

  }

  // ----------------------------------------------------------------------
  // Banned Users
  // ----------------------------------------------------------------------

  /** retrieve banned user list */
  public String retrieveBannedUsers() {
    // With no list loaded this returns an empty string; otherwise the entries are sorted and
    // joined one per line.
    if(bannedUsers==null) return "";
    Vector vect = TextReader.hashToVector(bannedUsers);
    TextReader.sortStringVector(vect);
    String users = TextReader.vectorToNewLineString(vect);
    return users;
  }

  /** store banned user list */
  public boolean storeBannedUsers(String wordlist) {
    // The in-memory list is replaced before the write, so it changes even when saving fails and
    // false is returned.
    Hashtable hash = TextReader.linesToHashtable(wordlist);
    bannedUsers=hash;
    Vector vect = TextReader.hashToVector(hash);
    TextReader.sortStringVector(vect);
    File file = getUserBanFile();
    boolean isOK = TextReader.saveToFile(file,vect,true);
    return isOK;
  }

  /** save banned user list */
  public boolean saveBannedUsers() {
    // Rewrites the whole file from the current table, sorted.
    Hashtable hash = bannedUsers;
    Vector vect = TextReader.hashToVector(hash);
    TextReader.sortStringVector(vect);
    File file = getUserBanFile();
    boolean isOK = TextReader.saveToFile(file,vect,true);
    return isOK;
  }

  /** add user to banned user list */
  public boolean addBannedUser(String banuser) {
    if(bannedUsers==null)
      bannedUsers = new Hashtable(4);
    // always insert in lower case
    banuser = banuser.toLowerCase();
    // Key and value are the same string, so a repeated ban leaves one entry; the full list is
    // rewritten after each add.
    bannedUsers.put(banuser, banuser);
    return saveBannedUsers();
  }
  
  // ----------------------------------------------------------------------
  // Banned IPs
  // ----------------------------------------------------------------------

  /** retrieve banned IP list */
  public String retrieveBannedIPs() {
    if(bannedIPs==null) return "";
    Vector vect = TextReader.hashToVector(bannedIPs);
    TextReader.sortStringVector(vect);
    String ips = TextReader.vectorToNewLineString(vect);
    return ips;
  }

  /** store banned IP list */
  public boolean storeBannedIPs(String wordlist) {
    Hashtable hash = TextReader.linesToHashtable(wordlist);
    bannedIPs=hash;
    Vector vect = TextReader.hashToVector(hash);
    TextReader.sortStringVector(vect);
    File file = getIPBanFile();
    boolean isOK = TextReader.saveToFile(file,vect,true);
    return isOK;
  }

  /** save banned IP list */
  public boolean saveBannedIPs() {
    Hashtable hash = bannedIPs;
    Vector vect = TextReader.hashToVector(hash);
    TextReader.sortStringVector(vect);
    File file = getIPBanFile();
    boolean isOK = TextReader.saveToFile(file,vect,true);
    return isOK;
  }

  /** add IP to banned IP list */
  public boolean addBannedIP(String ip) {
    if(bannedIPs==null)
      bannedIPs = new Hashtable(4);
    // IPs are kept exactly as given. login compares them with InetAddress.toString(), which gives
    // host name, slash, literal address, so entries must use that form.
    bannedIPs.put(ip,ip);
    return saveBannedIPs();
  }
  
  // ----------------------------------------------------------------------
  // End Banned IPs
  // ----------------------------------------------------------------------
  public boolean isBannedIP(String ip) {
    // No loaded table means no IP is banned.
    if(bannedIPs==null)
      return false;

    return bannedIPs.containsKey(ip);
  }

  public boolean isBannedUser(String username) {
    if(bannedUsers==null) return false;
    // always compare in lower case
    username = username.toLowerCase();
    return bannedUsers.containsKey(username);
  }
  
  /** get passwd for nick */
  public String getPasswd(String nick) {
    // The password is the one held by the kernel of the registered session, so the nick must be
    // logged in when this is called.
    Session s = (Session)logins.get(nick);
    return s.getKernel().password;
  }

  /** check for nickname passwd match */
  public boolean passwdMatches(String nick) {
    // Both passwords are trimmed and compared case-sensitively; a missing profile, stored password
    // or given password all count as a mismatch.
    TypedProperties props = (TypedProperties)user_profiles.get(nick);
    if (null == props) return false;
    String passwd = props.getString("pchatd.password", null);
    if (null == passwd) return false;

    // Looks the given password up through logins, which is why loginServer calls this only after
    // login has registered the session.
    String givenPasswd = getPasswd(nick);
    if (null == givenPasswd) return false;
    passwd = passwd.trim();
    givenPasswd = givenPasswd.trim();
    return passwd.equals(givenPasswd);
  }

  /** check for nickname passwd match */
  public boolean passwdMatches(String nick,Session s) {
    // Takes the session directly because login calls this before the session is in logins; a
    // missing profile is also reported as an error.
    TypedProperties props = (TypedProperties)user_profiles.get(nick);
    if (null == props) {
      server.error("AuthManager.passwdMatches(). props not found.");
      return false;
    }

    String passwd = props.getString("pchatd.password", null);
    if (null == passwd) return false;

    String givenPasswd = s.getKernel().password;
    if (null == givenPasswd) return false;
    passwd = passwd.trim();
    givenPasswd = givenPasswd.trim();
    return passwd.equals(givenPasswd);
  }

  /** check if passwd is defined */
  public boolean passwdDefined(String nick) {

    //A reserved nick must have a match password to login(no empty password is allowed).
    if(reservedPrefixArray!=null) {
      // A nonempty reserved prefix forces a password even without a profile. With prefix "adm",
      // "admin1" needs one; with no profile, passwdMatches then fails, so the login is refused.
      for(int i=0; i<reservedPrefixArray.length; i++) {
        if(reservedPrefixArray[i]==null ||
           reservedPrefixArray[i].length()==0)
          continue;
        
        if(nick.startsWith(reservedPrefixArray[i]))
          return true;
      }
    }
    
    // Otherwise a password is needed only when the profile sets pchatd.password; any value, even
    // an empty one, counts.
    TypedProperties props = (TypedProperties)user_profiles.get(nick);
    if (null == props) return false;
    String passwd = props.getString("pchatd.password", null);
    return (null!=passwd);
  }

  /** return if nick has superuser privs */
  public boolean isSuperUser(String nick) {
    TypedProperties props = (TypedProperties)user_profiles.get(nick);
    if (null == props) return false;
    String privs = props.getString("pchatd.privlevel", null);
    if (null == privs) return false;
    // Matches "superuser" case-sensitively, while isHostAdmin ignores case.
    return privs.equals("superuser");
  }

  /** return if nick is hostadmin or not. */
  public boolean isHostAdmin(String nick) {
    TypedProperties props = (TypedProperties)user_profiles.get(nick);
    if (null == props) return false;
    String privs = props.getString("pchatd.privlevel", null);
    if (null == privs) return false;
  
    return privs.equalsIgnoreCase("hostadmin");
  }

  /** find session corresponding to a nick */
  public Session sessionByNick(String nick) {
    return (Session)logins.get(nick);
  }

  /** find nick corresponding to session */
  public String nickBySession(Session s) {
    // Linear reverse lookup by identity; returns null when the session is not registered.
    for(Enumeration nicks = logins.keys(); 
        nicks.hasMoreElements();) {
      String nick = (String)nicks.nextElement();
      if (sessionByNick(nick) == s)
	return nick;
    }
    return null;
  }

  /** remove a nick from hash table */
  private Session removeSession(String nick) {
    return (Session)logins.remove(nick);
  }

  /** set the nick to session relation */
  private void setSession(String nick, Session session) {
    logins.put(nick, session);
  }

  /** send chat string to all sessions */
  public void send(String s) {
    // Broadcast; a session whose send throws is unregistered through a reverse lookup, and errors
    // in that removal are ignored so the loop goes on to the rest.
    for(Enumeration subs = logins.elements(); 
	subs.hasMoreElements();) {
      Session session = (Session)subs.nextElement();
      try {
	session.send(s);
      } catch (Exception e) {
	try {
	  String nick = nickBySession(session);
	  removeSession(nick);
	}
	catch (Exception ex) {
	}
      }
    }
  }

  /** disconnect users **/
  public void disconnect() {
    for(Enumeration subs = logins.elements(); 
	subs.hasMoreElements();) {
      Session session = (Session)subs.nextElement();
      // Each session is snipped, but the entries stay in logins and names here.
      session.snipSession();
    }
  }

  /** read in user profile */
  private Properties readProfile(String nick, Session session) {
    TypedProperties profile = null;

    if(server.getTrace())
      server.log(new StringBuffer().append("Reading profile for ")
                 .append(nick).append(" and session ")
                 .append(session).toString());

    // With profile reading off, this returns null and stores no profile, so a password required by
    // a reserved prefix cannot match later.
    if(readUserProfiles)
      {
        if(server.getAuthenticator() == null)
          {
            server.error(new StringBuffer().append("Could not read profile for user ")
                         .append(nick).append(" in session ").append(session)
                         .append(" because the authenticator is null").toString());
            return null;
          }

        // an anonymous nick uses the properties of the anonymous user
        // instead of its own.
        Properties userprops = null;

        String anonymousUserPrefix = server.getAnonymousUserPrefix();

        // An anonymous nick uses the properties of the user named by the anonymous prefix, but the
        // copy is stored under the anonymous nick itself.
        if(server.isAnonymousNick(nick)) {
          if(server.getTrace()){
            server.log(new StringBuffer().append("Reading profile for ")
                       .append(nick).append(" using anonymous user ")
                       .append(anonymousUserPrefix).toString());
          }
          userprops = server.getAuthenticator().getUserProperties(anonymousUserPrefix);
        } else
          userprops = server.getAuthenticator().getUserProperties(nick);

        if(userprops!=null){
          // Copied into TypedProperties for the typed getters, and the session settings are
          // applied before the profile is stored.
          profile = new TypedProperties();
          profile.copy(userprops);
          processUserSettings(nick, profile, session);
          user_profiles.put(nick, profile);
        }
      }

    if(profile==null && server.getTrace()){
      server.log("Reading profile but profile is null");
    }

    return profile;
  }

  /** login server session */
  public boolean loginServer(String snick, String name, Session session) throws IRCException {
    // A server link is an ordinary login with no channel, followed by a password check that looks
    // the session up in logins, so it must come after login succeeds.
    if (login(snick, name, session,null)) {
      if (! passwdMatches(snick)) {
        throw new IRCException(new StringBuffer()
                               .append("server password mismatch for ")
                               .append(snick)
                               .toString());
      }
      return true;
    } else {
      throw new IRCException(new StringBuffer()
                             .append("server login failed for ")
                             .append(snick).toString());
    }
  }

  /** login user session */
  public boolean login(String nick, String name, Session session, String channelName) 
    throws IRCException {

    IRCKernel k = session.getKernel();
    if(server.getTrace())
      server.trace(new StringBuffer().append("login(").append(nick).append(",").append(name).
                   append(",").append(session).append(")").toString());

    // make sure nick is ok
    boolean isSaneName = false;
    // A missing authenticator makes login return false instead of throwing.
    if(server.getAuthenticator() == null)
      {
        server.error(new StringBuffer().append("Could not read profile for user ")
                     .append(nick).append(" in session ").append(session)
                     .append(" because the authenticator is null").toString());
        return false;
      }

    // The name is checked before the ban lists, so an invalid nick is reported as invalid even if
    // banned.
    isSaneName = server.getAuthenticator().isCleanUserName(nick);
    
    if (!isSaneName) {
      if(server.getTrace())
        server.log(new StringBuffer().append("The nick name is not valid: ")
                   .append(nick)
                   .toString());
      throw new IRCException(k.translateMessage0("USER_NAME_NOT_VALID"));
    }

    String ipstring = session.getInetAddress().toString();
    // The IP ban is checked against the address text and the user ban against the nick, lowercased
    // inside isBannedUser.
    if (isBannedIP(session.getInetAddress().toString())
        ||isBannedUser(nick)) {
      System.out.println(new StringBuffer().append("user or IP is banned,").
                         append(nick).append(" ")
                         .append(ipstring).toString());
      
      String reason=k.translateMessage0("BANNED_FROM_SERVER");
      throw new IRCException(reason);
    }

    // The profile must be read before the password checks, which look it up in user_profiles; it
    // stays stored even if a later check throws.
    Properties profile = readProfile(nick, session);
    
    // a reserved prefix or a profile password means a password is required
    boolean pwdDefined = passwdDefined(nick);

    // In signature mode with a channel, the kernel's password is checked as a signature for the
    // nick and channel, and the profile password is not consulted.
    if (server.passwdIsSignature()) {
      if (channelName != null) {
        if (! server.isValidSignature(session.getKernel().password,
                                      nick, channelName)){
          // password is NOT ok!
          server.authEvent( session,
                            new StringBuffer()
                            .append("wrong signature")
                            .append(" for user ").append(nick)
                            .toString());
          throw new IRCLoginException(k.translateMessage0("INVALID_SIGNATURE"));
        }
      } else {
        server.error("signature login without channel");
        // without a channel there is no signature to verify, so the
        // profile password applies as in a password login
        if (pwdDefined &&
            !passwdMatches(nick, session)){
          // password is NOT ok!
          server.authEvent( session,
                            new StringBuffer()
                            .append("wrong passwd")
                            .append(" for user ").append(nick)
                            .toString());
          throw new IRCLoginException(k.translateMessage0("INVALID_USERNAME_OR_PASSWORD"));
        }
      }
    } else {
      // check passwd match...
      if (pwdDefined &&
          !passwdMatches(nick, session)){
        // password is NOT ok!
        server.authEvent( session,
                          new StringBuffer()
                          .append("wrong passwd")
                          .append(" for user ").append(nick)
                          .toString());
        throw new IRCLoginException(k.translateMessage0("INVALID_USERNAME_OR_PASSWORD"));
      }
    }

    // The nick is set on the kernel before the clash check.
    k.setNick(nick); 
    
    // a nick already in use is refused within 5 seconds of the other login,
    // and from another origin unless the password matches
    Session s = sessionByNick(nick);
    if (null != s) {
      boolean sameOrigin = session.getInetAddress().equals(s.getInetAddress());
      // The gap between open times is taken as an absolute value. With the old session opened at
      // 10000 and the new one at 13000, 3000 < 5000 is refused; at 16000 the gap is 6000, so
      // origin or password decide and the old session is snipped.
      long diff = session.tOpen() - s.tOpen();
      diff = (diff<0) ? -diff : diff;
      if (diff < 5000)
        throw new IRCException(k.translateMessage0("RECENT_LOGIN_WARNING"));
      // same origin...allow
      if (! sameOrigin &&
           // check passwd...if same, allow
          !passwdMatches(nick, session))
        throw new IRCFatalException(k.translateMessage1("NICK_IN_USE",nick));
      
      // now snip the original (old) session.
      s.snipSession();
    }

    // Any positive minimum demands a nonzero version: with a minimum of 3, version 0 is rejected
    // here, 2 at the next check, and 3 passes.
    if (minClientVersion > 0
        && k.clientVersion == 0) {
      // clientVersion == 0 means this user is not using parachat applet
      // to login.
      server.log(new StringBuffer()
                 .append("IRC login attempt rejected: source=")
                 .append(session.getInetAddress())
                 .append(" nick=").append(nick).toString());
      throw new IRCFatalException(k.translateMessage0("MUST_USE_PARACHAT_APPLET"));
    }

    if (k.clientVersion < minClientVersion) {
      server.log(new StringBuffer()
                 .append("low version login attempt rejected: source=")
                 .append(session.getInetAddress())
               .append(" nick=").append(nick)
                 .append(" version=").append(k.clientVersion).toString());
      throw new IRCFatalException(k.translateMessage0("OLD_PARACHAT_APPLET"));
    }

    if(server.getTrace())
      server.trace(new StringBuffer().append("auth: ").append(nick).append(", (").
                   append(name).append(") logged in.").toString());

    // put in hashtable
    synchronized(this) {
      // The lock guards against another login taking the nick after the earlier check. current ==
      // s is the old session already snipped, which is overwritten here; with no earlier session,
      // any current one is refused.
      Session current = sessionByNick(nick);
      if (current != null && current != s)
        throw new IRCException(k.translateMessage0("RECENT_LOGIN_WARNING"));
      setSession(nick, session);
      setName(nick, name);
    }

    if (profile!=null) {
      // check for special properties
      String onconnect = (String)profile.get("pchatd.onconnect");
      if (onconnect!=null) {
	session.send(new StringBuffer().append(":parachat 2009 system : ").append("exec ").
		     append(onconnect).toString());
      }
    }

    return true;
  }

  /** logout user session */
  public boolean logout(String nick, Session s) {
    synchronized(this) {
      // Only the registered session may log out, so the logout of a snipped older session leaves
      // the newer login that replaced it in place.
      if(sessionByNick(nick) == s) {
	removeSession(nick);
	removeName(nick);
	user_profiles.remove(nick);
	return true;
      }
    }
    return false;
  }
}
