package tordator.lynx;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

/**
 * an AuthManager replacement that does nothing.  The isCleanUserName() function still
 * validates user names.
 *
 */
public class NullAuthManager implements AuthManager
{

  public static final String     copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public final static String     rcsid = "$Id: NullAuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  Hashtable           knownUsers;
  Hashtable           knownGroups;
  LogContext          lc;
  String              name;


  /**
   * Package-private. The caches and the log context stay null until init() runs, so call init()
   * before any lookup, logging or cache use.
   */
  NullAuthManager() {
  }

  /**
   * the anonymous user and its name -- never assigned here, so both stay null
   */
  User anonymousUser = null;
  String anonymousUserName = null;

  public boolean isLengthUnderscoreOK(String name) {
    return true;
  }

  public User getAnonymousUser() {
    return anonymousUser;
  }

  public String getAnonymousUserName() {
    return anonymousUserName;
  }

  /**
   * set up anything special about this class based on implementation
   */
  public void install(LogContext lc, String name, TypedProperties props, File rootDir) 
    throws AuthException
  {
    // do nothing -- all we need is in init() for a null AuthManager
  }

  /**
   * init makes the local caches -- always call when you create
   */
  public void init(LogContext lc, String name, TypedProperties props, File rootDir) 
    throws AuthException
  {
    this.name = name;

    knownUsers = new Hashtable();
    knownGroups = new Hashtable();

    this.lc = lc;

    // lc must be non-null; it is dereferenced here and by every logging method.
    if (lc.getTrace())
      lc.log("create null auth manager");
  }

  public String getName() {
    return name;
  }

  /**
   * drop the cached users and groups
   */
  public void clearCache() {
    // Fresh tables replace the old ones instead of clear(), so a holder of an old table keeps its
    // contents. A cached anonymous user is rebuilt on the next findUser.
    knownUsers = new Hashtable();
    knownGroups = new Hashtable();
  }

  Vector listeners = new Vector();

  public void refreshUser(User u) {
    return;
  }

  public static final int MAX_USERNAME_LENGTH = 16;


  /**
   * add an auth listener for updates -- called internally
   */
  public synchronized void addAuthListener(AuthListener sal) {
    // Vector keeps duplicates, so a listener added twice needs two removals.
    listeners.addElement(sal);
  }

  /**
   * remove an auth listener for updates -- always call this
   * before removing your object or you get memory leaks
   */
  public synchronized void removeAuthListener(AuthListener sal) {
    listeners.removeElement(sal);
  }

  /**
   * return what properties we support -- none here, so null
   */
  public Enumeration getSupportedUserProps() {
    return null;
  }

  /**
   * create an individual user -- not supported here
   * @param uname the user name
   * @exception AuthException always
   */
  public User createUser(String uname) throws AuthException {
    throw new AuthException("user Null database create not implemented");
  }

  /**
   * delete a user from the system -- not supported here, always throws AuthException
   */
  public void deleteUser(User user) throws AuthException {
    throw new AuthException("user Null database delete not implemented");
  }

  /**
   * store a new value for TypedProperties -- not supported here, always throws AuthException
   */
  public void saveUser(User user) throws AuthException {
    throw new AuthException("user save not implemented for this AuthManager");
  }

  /**
   * in support of the admin service, preload data as from a form
   */
  public void advise(Enumeration params) throws AuthException
    {
    }

  /**
   * The findPrincipal method looks for a Principal by name.  If the name exists in
   * this AuthManager, a Principal (User or Group) object will be returned.
   *
   * findPrincipal falls back to findUser if the name is not in the cache
   *
   * @param name 
   */
  public synchronized Principal findPrincipal(String name) throws AuthException 
    {
    User u;
    Group g;

    // Users are checked before groups, so a user hides a group of the same name. name must not be
    // null, as Hashtable rejects null keys.
    u = (User)knownUsers.get(name);
    if (u != null)
      return u;
    
    g = (Group)knownGroups.get(name);
    if (g != null)
      return g;
    
    // The findUser failure is swallowed so that the thrown message covers both users and groups.
    try {
      return findUser(name);
    }
    catch (AuthException ignore) {
    }
    
    throw new AuthException("no such user or group: "+name);
  }

  /**
   * The findUser method looks for a user by name.  If the name exists in
   * this AuthManager, a User object will be returned.
   *
   * only cached users and the anonymous user can be found
   *
   * @param name as from the console
   */
  public synchronized User findUser(String name) throws AuthException 
    {
    // A null name means the anonymous user, which is null here.
    if (name == null)
      return getAnonymousUser();

    User u = (User)knownUsers.get(name);

    if (u != null) {
      return u;
    }
    else {
      // for the null user, return a mostly empty user

      if (name.equals(getAnonymousUserName())) {
        TypedProperties userProps = new TypedProperties();
        userProps.put("pchatd.anonymous", "true");
        // Cached so later lookups return the same object; equals() compares principals by
        // identity.
        u = new User(this, userProps, name);
        knownUsers.put(name, u);
        return u;
      }
    }

    throw new AuthException("no such user "+name);
  }

  /**
   * The findUser method looks for a user by name.  If the name exists in
   * this AuthManager AND the password matches, a User object will be returned.
   *
   * @param name as from the console
   * @param passwd - the password to verify (can be null)
   */
  public User findUser(String name, String passwd) 
    throws AuthException 
    {
    if (name == null)
      return getAnonymousUser();

    // For an unknown name findUser throws AuthException before the password is checked.
    User user = findUser(name);
    if (user == null)
      throw new AuthException("no such user "+name);

    if (! user.verifyPasswd(passwd))
      throw new AuthException("invalid password for "+name);

    return user;
  }

  /**
   * check the password for this user -- the user does the comparison
   * @return true is the password is correct, false otherwise 
   */
  public boolean verifyPasswd(User user, String passwd) {

    // a null user allows no passwd

    if (user == null)
      return true;

    // A null password never matches a real user, while a null user accepts any password.
    if (passwd == null)
      return false;

    return user.verifyPasswd(passwd);
  }

  /**
   * check to see if the user's name is valid
   */
  public boolean isCleanUserName(String name) 
    {
    try {
      // Clean means sanitizing changes nothing. "bob" passes, but "Bob" and "bo b" both become
      // "bob" and so fail. A null name throws and yields false.
      String sanitized = sanitizeUserName(name);
      if (name.equals(sanitized))
        return true;
      else
        return false;
    }
    catch (Exception e) {
        return false;
    }
  }

  /**
   * sanitize the user name -- make sure it is valid and return the name
   * <p>
   * sanitizing turns all characters to lower case, and will only keep letters and digits
   * -- no spaces, no control, no punctuation -- up to MAX_USERNAME_LENGTH characters.
   * <p>
   * sanitizeUserName may MODIFY the user name, so always use the results from
   * this call when using the user name again
   *
   * @exception AuthException if the user name is null or empty
   */
  public String sanitizeUserName(String name) throws AuthException 
    {

    if (name == null)
      throw new AuthException("no user name");

    name = name.trim();

    // The capacity is only a starting size; the buffer grows up to the 16-character cap.
    StringBuffer sb = new StringBuffer(MAX_USERNAME_LENGTH -2);
    // Non-alphanumerics are skipped, not replaced. Reading stops once 16 characters are kept, so a
    // 20-letter name loses its last 4.
    for (int i = 0; i < name.length() && sb.length() < MAX_USERNAME_LENGTH; i++) {
      char c = name.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        if (Character.isUpperCase(c))
          sb.append(Character.toLowerCase(c));
        else
          sb.append(c);
      }
    }


    // Emptiness is tested on the trimmed input, not on the result, so "!!!" returns "" instead of
    // throwing.
    if (name.equals(""))
      throw new AuthException("empty name");

    return new String(sb);
  }

  /**
   * return the trace flag -- if you are using logging stuff
   */
  public boolean getTrace() {
    return lc.getTrace();
  }

  /**
   * log info
   */
  public void log(String s) {
    lc.log(s);
  }

  /**
   * count statistics -- this should be an interface called authManagerStats
   */
  public void count(String s, int amt) {
    lc.count(s, amt);
  }
  public void count(String s) {
    lc.count(s, 1);
  }

  /**
   * compare two objects to see if they are the same -- call this rather than using
   * the == operator
   */
  public boolean equals(Principal a, Principal b) {
    // Principals of another manager are never equal here, even to themselves. Both arguments must
    // be non-null.
    if (a.getAuthManager() != this)
      return false;
    
    if (b.getAuthManager() != this)
      return false;
    
    if (a == b)
      return true;
    else
      return false;
  }

  /**
   * warn about something important
   */
  public void warning(String s) {
    lc.warning(s);
  }

  /**
   * log something very bad
   */
  public void error(String s) {
    lc.error(s);
  }

  /**
   * log something very bad .. exception case
   */
  public void error(String s, Throwable t) {
    lc.error(s, t);
  }

  // free up resources
  public void shutdown(String why) {

    // Only the caches are dropped; registered listeners stay.
    clearCache();
  }

}
