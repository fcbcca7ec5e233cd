package tordator.lynx;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * Generic superclass for authorization managers.<p>
 * This abstract class implements some common functionality for
 * auth managers, but the bulk of authorization work is left to be
 * implemented by the subclasses.<p>
 *
 *	@see tordator.lynx.AuthManager
 **/

public abstract class GenericAuthManager implements AuthManager,
    LogContext {

    static final public String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
    static final public String rcsid = "$Id: GenericAuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * Default cap on user name length, used when "username.maxlength" is unset. Both
     * sanitizeUserName and findPrincipal cut names to maxUserNameLength, and createUser rejects
     * longer names.
     */
    static public final int MAX_USERNAME_LENGTH = 24;

    /** the database of users known by this authmanager **/
    public Hashtable knownUsers = null;
    public Hashtable knownGroups = null;
    public Vector userProps = null;
    public String name = null;
    public LogContext lc;
    public boolean traceFlag = false;
    public int maxUserNameLength = MAX_USERNAME_LENGTH;
    public boolean caseMatters = true;
    /**
     * Non-alphanumeric characters allowed in user names. Null means only letters and digits are
     * kept. When underscores are enabled, '_' sits in the last slot.
     */
    char[] legalChars = null;
    /**
     * When true, equals counts only the identical object as the same principal, with no name
     * comparison.
     */
    public boolean trustCache = false;
    public boolean userCaching = true;

    /** list of auth listeners **/
    public Vector listeners = new Vector();

    public File rootDir = null;
    public String anonymousUserName = null;
    public User anonymousUser = null;

    public String getAnonymousUserName() {
	return anonymousUserName;
    }

    public User getAnonymousUser() {
	return anonymousUser;
    }

    /**
    * Return the name that this authmanager is known as.
    **/
    public String getName() {
	return name;
    }

    /**
     * Reports the rejected character through error and returns the result of Utils.removeChar.
     */
    private String removeIllegalChar(String str, char ch) {
	error("Cannot accept character " + ch + 
	      " as a legal character as it is forbidden by the filesystem - " +
	      " the character will not be allowed.");
	return Utils.removeChar(str, ch);
    }

    /**
     * Settings are read first and initSpecific runs next. The anonymous lookup comes last so that
     * subclass setup and the user tables already exist when findUser is called.
     */
    public void init(LogContext lc,String name,TypedProperties props, 
		     File rootDir) 
	throws AuthException { 
	this.rootDir = rootDir;
		     
	this.lc = lc;
	this.name = name;

	traceFlag = props.getBoolean("trace", lc.getTrace());
	if(traceFlag) log("Creating auth manager \"" + name + "\"");

	maxUserNameLength = props.getInteger("username.maxlength", 
					     MAX_USERNAME_LENGTH);
	caseMatters = props.getBoolean("username.casesensitive", true);
	boolean allowUnderscores = 
	    props.getBoolean("username.allowunderscores", false);
	String legals = props.getString("username.legalcharacters", "");

	// Characters that cannot appear in file names are stripped from the configured set, and each
	// one is reported. On common platforms File.separatorChar is one of '/' or '\\', which are
	// already covered above.
	if(legals.indexOf('\\') >= 0) 
	    legals = removeIllegalChar(legals, '\\');
	if(legals.indexOf('/') >= 0) 
	    legals = removeIllegalChar(legals, '/');
	if(legals.indexOf(':') >= 0) 
	    legals = removeIllegalChar(legals, ':');
	if(legals.indexOf('*') >= 0) 
	    legals = removeIllegalChar(legals, '*');
	if(legals.indexOf('?') >= 0) 
	    legals = removeIllegalChar(legals, '?');
	if(legals.indexOf('\"') >= 0) 
	    legals = removeIllegalChar(legals, '\"');
	if(legals.indexOf('<') >= 0) 
	    legals = removeIllegalChar(legals, '<');
	if(legals.indexOf('>') >= 0) 
	    legals = removeIllegalChar(legals, '>');
	if(legals.indexOf('|') >= 0) 
	    legals = removeIllegalChar(legals, '|');
	if(legals.indexOf('\'') >= 0) 
	    legals = removeIllegalChar(legals, '\'');
	if(legals.indexOf(' ') >= 0) 
	    legals = removeIllegalChar(legals, ' ');
	if(legals.indexOf('!') >= 0) 
	    legals = removeIllegalChar(legals, '!');
	if(legals.indexOf('@') >= 0) 
	    legals = removeIllegalChar(legals, '@');
	if(legals.indexOf(File.separatorChar) >= 0) 
	    legals = removeIllegalChar(legals, File.separatorChar);
	int len = legals.length();
	int additionalLen = 0;
	// The underscore gets an extra trailing slot only if the configured set lacks it. Otherwise
	// the flag is cleared, so the last configured character is not overwritten below.
	if(allowUnderscores) {
	    if(legals.indexOf('_') < 0) additionalLen++;
	    else allowUnderscores = false;
 		
	}
	// Example: legals "-." with underscores allowed gives len 2 and additionalLen 1, so legalChars
	// is {'-', '.', '_'}. Empty legals with underscores gives {'_'}. With neither, legalChars
	// stays null.
	if(len + additionalLen > 0) {
	    legalChars = new char[len + additionalLen];
	    for(int i = 0; i < len; i++)
		legalChars[i] = legals.charAt(i);
	}
	if(allowUnderscores && legalChars != null)
	    legalChars[legalChars.length - 1] = '_';
	if(getTrace() && legalChars != null) {
	    String legalList = "";
	    for(int i = 0; i < legalChars.length; i++)
		legalList = legalList + legalChars[i];
		
	    log("Accepting alphanumeric characters as well as: "
		+ legalList);
	}


	trustCache = props.getBoolean("cache.trust", false);

	userCaching = props.getBoolean("username.caching", true);

	// initSpecific runs before knownUsers, knownGroups and userProps are created here, so subclass
	// setup must not rely on them.
	initSpecific(props);
	knownUsers = new Hashtable();
	knownGroups = new Hashtable();
	userProps = new Vector();

	// Comma-separated list of property names; each entry is trimmed before it is stored.
	String propstring = props.getString("userProps", "");
	String[] properties = Utils.splitString(propstring,",");
	for(int i = 0; i < properties.length; i++) {
	    userProps.addElement(properties[i].trim());
	    if (traceFlag) log("adding user property " + properties[i]);
	}

	// The user is looked up with a null password, which only users reporting isAnonymous pass
	// without a check. If the user is found but is not anonymous, the name is kept, so createUser
	// still refuses it. Any exception clears both the name and the user.
	anonymousUserName = props.getString("anonymous", null);
	anonymousUser = null;
	if(anonymousUserName != null) {
	    try {
		anonymousUser = 
		    findUser(anonymousUserName, null);
		lc.log("anonymous user is " + anonymousUser.toString());
		if(!anonymousUser.isAnonymous()) {
		    lc.error("anonymous user " + anonymousUser
			     + " does not think he is anonymous" 
			     + " - anonymous access disabled!");
		    anonymousUser = null;
		}
	    } catch(Exception e) {
		lc.error("cannot locate anonymous user \"" 
			 + anonymousUserName + "\", anonymous access disabled",
			 e);
		anonymousUserName = null;
		anonymousUser = null;
	    }
	}
    }

    /**
     * initialize specific
     *
     *	@param props
     **/
    abstract public void initSpecific(TypedProperties props)
	throws AuthException;

    /**
     * install this auth module
     *
     *	@param lc
     *	@param name
     *	@param props
     *  @param rootDir
     **/
    abstract public void install(LogContext lc, String name, 
				 TypedProperties props, File rootDir)
	throws AuthException;

    /**
     * add a listener for auth events to this auth manager
     *
     *	@param AuthListener
     **/
    public synchronized void addAuthListener(AuthListener sal) {
	// Listeners are identified by getAuthName. A second listener with the same name is refused
	// with an error rather than replacing the first.
	AuthListener al = null;
	for(Enumeration el = listeners.elements(); el.hasMoreElements(); ) {
	    al = (AuthListener)el.nextElement();
	    if(al.getAuthName().equals(sal.getAuthName())) {
		lc.error("added dup auth listener " + sal.getAuthName());
		return;
	    }
	}
	if(traceFlag) log("Added auth listener " + sal);
	listeners.addElement(sal);
    }
	
    /**
     * Remove a listener for auth events to this auth manager
     *
     *	@param AuthListener
     **/

    public synchronized void removeAuthListener(AuthListener sal) {
	listeners.removeElement(sal);
	if(traceFlag) log("Removed auth listener " + sal);
    }

    /**
     * Get an enumeration of user property names that this auth manager
     * supports, as configured by the "userProps" property.
     **/

    public Enumeration getSupportedUserProps() {
	if(traceFlag) log("getSupportedUserProps called to return " +
			  userProps);
	return userProps.elements();
    }

    /**
     * Notify registered listeners about an auth event.
     */
    protected void notifyEvent(AuthEvent ae) {
	// The snapshot is taken under the lock, so listeners run without holding it and may add or
	// remove listeners during a callback without disturbing this loop.
	Vector temp_listeners = null;
	synchronized(this) {
	    temp_listeners = (Vector)listeners.clone();
	}
	if(traceFlag) {
	    String text = "Unknown ";
	    // Op codes: 0 created (sent by createUser), 1 changed (sent by saveUser), 2 deleted. Any
	    // other code reaches no listener.
	    if (ae.getOp() == 0) text = "Created ";
	    if (ae.getOp() == 1) text = "Changed ";
	    if (ae.getOp() == 2) text = "Deleted ";
	    text = text + ae.getUser().toString();
	    log("Notifying for event " + text);
	}
	for (Enumeration el = temp_listeners.elements();el.hasMoreElements(); ) {
	    AuthListener al = (AuthListener)el.nextElement();
	    if(ae.getOp()==0)
		al.userCreated(ae);
	    else if(ae.getOp()==1)
		al.userChanged(ae);
	    else if(ae.getOp()==2)
		al.userDeleted(ae);
	}
    }

    /**
     * reload user data from persistent storage
     *
     *	@param user - the user to reload
     *	@throws AuthException if object is not known
     **/

    abstract public void refreshUser(User u) throws AuthException;

    /**
     * persist the data of a user
     *
     *	@param user - the user to save
     *	@throws AuthException if the user cannot be saved
     **/

    abstract public void saveUserData(User u) throws AuthException;

    /**
     * save a user - will cause listeners to get a change event
     * if successful. The user is passed to saveUserData.
     *
     *	@param user - the user to save
     *	@throws AuthException if the user is anonymous or cannot be saved
     **/

    public void saveUser(User u) throws AuthException {
	if(traceFlag) log("Saving " + u);
	// Anonymous users are never persisted. The change event is sent only if saveUserData returns
	// without throwing.
	if(u.isAnonymous()) throw new AuthException("Cannot save anonymous user named "
						    + u);
	saveUserData(u);
	notifyEvent(new AuthEvent(this, u, 1));
    }

    /**
     * Create a user. Calls saveUserData.  The name must be a clean user name.
     *
     *	@param uname the name of the new user
     *	@throws AuthException if user name already present
     **/

    public User createUser(String uname) throws AuthException {
	if(traceFlag) log("Creating user named " + uname);
	// Checked separately because sanitizing would truncate a long name, which would only show up
	// as an unclean name.
	if(uname.length() > maxUserNameLength)
	    throw new AuthException("Username " + uname + " used to create a new user is longer than the maximum allowable " + maxUserNameLength + " characters");
	if(!isCleanUserName(uname))
	    throw new AuthException("Username " + uname + " is not a valid clean username");
	if(anonymousUserName != null && anonymousUserName.equals(uname))
	    throw new AuthException("Cannot save anonymous user named "
				    + uname);
	User u = null;
	// The lookup, save and cache insert share one lock, so two concurrent creates of the same name
	// cannot both pass the existence check. findPrincipal locks the same object, which Java allows
	// because the lock is reentrant.
	synchronized(this) {
	    try {
		// An UnknownPrincipalException here means nothing was found and creation goes on. A
		// ClassCastException means a Group holds the name.
		u = (User)findPrincipal(uname);
	    } catch(UnknownPrincipalException ignore) {
	    } catch(ClassCastException e) {
		throw new AuthException("there already exists a user group by the name " + uname);
	    }
	    if(u != null) throw new AuthException("user " + uname + 
						  " already exists");
	    u = new User(this,new TypedProperties(),uname);
	    saveUserData(u);
	    knownUsers.put(uname, u);
	}
	// Listeners are told only after the user is saved and cached, and outside the lock.
	notifyEvent(new AuthEvent(this, u, 0));
	return u;
    }

    /**
     * delete a user.
     *
     *	@param u the user object to delete 
     *	@throws AuthException if no such user or error on removing other users
     **/
	
    abstract public void deleteUser(User u) throws AuthException;

    /**
     * Principals with a positive reference count are still in use and are carried into fresh
     * tables. All others are shut down and dropped.
     */
    public synchronized void clearCache() {
	Hashtable oldUsers = knownUsers;
	knownUsers = new Hashtable();
	if(traceFlag) log("purging stale users - clearing the cache");
	for(Enumeration e = oldUsers.elements(); e.hasMoreElements();) {
	    User u = (User)e.nextElement();
	    if(u.getRefCount() > 0) {
		if(traceFlag)
		    log("keeping user " + u.getName() + "(" +
			u.getRefStatus() + ")");
		knownUsers.put(u.getName(), u);
	    }
	    else u.shutdown();
	}

	Hashtable oldGroups = knownGroups;
	knownGroups = new Hashtable();
	if(traceFlag) log("purging stale groups");
	for(Enumeration e = oldGroups.elements(); e.hasMoreElements();  ) {
	    Group u = (Group)e.nextElement();
	    if(u.getRefCount() > 0) {
		if(traceFlag)
		    log("keeping group " + u.getName() + "(" +
			u.getRefStatus() + ")");
		knownGroups.put(u.getName(), u);
	    }
	    else u.shutdown();
	}
    }

    public void shutdown(String reason) {
	clearCache();
	return;
    }


    /**
     * Find a principal in the user or group databases. Either returns a 
     * principal or throws an AuthException. Truncates names to the maximum
     * length and returns the anonymous user for a null name.
     *
     *	@param name 
     *	@throws AuthException 
     **/

    public synchronized Principal findPrincipal(String name) throws AuthException {
	User u = null;
	Group g = null;

	// May return null when no anonymous user is configured.
	if(name == null) return getAnonymousUser();
	// Example: with a maximum of 24, a 30-character name is looked up by its first 24 characters.
	name = name.substring(0,name.length() > maxUserNameLength ? 
			      maxUserNameLength : name.length());

	if(traceFlag) log("looking for principal " + name);
	// The caches are consulted only when caching is on, users before groups.
	if(userCaching) {
	    if((u=(User)knownUsers.get(name)) != null) { 
		return u;
	    }
	    if((g=(Group)knownGroups.get(name)) != null) return g;
	}
	
	try {
	    u = findUser(name);
	    return u;
	}
	catch(UnknownPrincipalException ignore ) { ; }
	try {
	    g = findGroup(name);
	    return g;
	}
	catch(UnknownPrincipalException e) {
	    throw new UnknownPrincipalException("no such group");
	}
	catch(AuthException e) {
	    throw new AuthException("auth exception in GenericAuth.");
	}

    }

    /**
     * find a group in the user db.
     *
     *	@param name
     *	@throws AuthException 
     **/

    abstract public Group findGroup(String name) throws AuthException;

    /**
     * hint by an outside user that we will probably be using the list
     * of users in the given principals enumeration and can therefore 
     * pre-load these entries ito cache
     *
     * @param principals
     * @exception AuthException
     */

    public void advise(Enumeration e) throws AuthException {
    }


    /**
     * find a user in the user db. if visible user names are enabled, any
     * user name will be returned. if authentication is required, the
     * password field is only compared if it is present
     *
     *	@param name
     *	@throws AuthException 
     **/

    abstract public User findUser(String name) throws AuthException;


    /**
     * find a user in the user db.
     *
     *	@param name
     *	@throws AuthException 
     **/

    public User findUser(String name, String passwd) throws AuthException {
	User user = null;
	if(traceFlag) log("looking for user " + name);
	// A null name yields the anonymous user, possibly null, with no password check.
	if(name == null) return getAnonymousUser();
	user = findUser(name);
	if(user == null) 
	    throw new UnknownPrincipalException("no such user " + name);
	if(user.isAnonymous()) return user;
	else if(!user.verifyPasswd(passwd))
	    throw new AuthException("invalid password for " + name);
	return user;
    }

    /**
     * verify a user's password
     *
     *	@param u the user whose password we will check
     *	@param p the password to verify
     **/

    public boolean verifyPasswd(User user, String passwd) {
	if(traceFlag) 
	    log("Verifying user " + user);
	// Anonymous users pass with any password. Other users fail on a null password.
	if(user == null) return false;
	if(user.isAnonymous())
	    return true;
	if(passwd == null) return false;
	return user.verifyPasswd(passwd);
    }

    /**
     * A name is clean if sanitizing changes nothing except letter case. Any exception, such as a
     * null or blank name, counts as unclean. Example: "bob smith" sanitizes to "bobsmith", so it
     * is not clean.
     */
    public boolean isCleanUserName(String name) {
	try {
	    return name.equalsIgnoreCase(sanitizeUserName(name));
	} catch(Exception e) {
	    return false;
	}
    }


    /**
     * Trims the name, keeps letters and digits (lowercased when case does not matter) plus
     * legalChars, drops everything else, and stops at maxUserNameLength.
     */
    public String sanitizeUserName(String name) throws AuthException {
	if(name == null) throw new AuthException("no user name");
	name = name.trim();
	StringBuffer sb = new StringBuffer(maxUserNameLength);
	for(int i = 0; i < name.length() && sb.length() < maxUserNameLength; 
	    i++) {
	    char c = name.charAt(i);
	    if(Character.isLetterOrDigit(c)) 
		if(!caseMatters && Character.isUpperCase(c))
		    sb.append(Character.toLowerCase(c));
		else sb.append(c);
	    else if(legalChars != null)
		for(int j = 0; j < legalChars.length; j++) {
		    if(legalChars[j] == c) {
			sb.append(c);
			break;
		    }
		}
	}
	// Only a blank trimmed name throws. A name like "!!!" sanitizes to "" without an exception.
	if(name.equals("")) 
	    throw new AuthException("empty name");
	return new String(sb);
    }

    /**
     * Principals from another manager never compare equal. Otherwise, distinct objects with
     * matching names are treated as equal but reported as a cache inconsistency.
     */
    public boolean equals(Principal a, Principal b) {
	if(a.getAuthManager() != this) return false;
	if(b.getAuthManager() != this) return false;
	if(a == b) return true;
	else if(trustCache) return false;
	/** distinct objects with the same name indicate an inconsistent cache **/
	else if(caseMatters && a.getName().equals(b.getName())) {
	    error("identical user names from different user objects: " +
		  a.getName() + "/" + b.getName(), 
		  new AuthException("user map inconsistency"));
	    return true;
	}
	else if(!caseMatters 
		&& a.getName().equalsIgnoreCase(b.getName())) {
	    error("identical user names from different user objects: " +
		  a.getName() + "/" + b.getName(), 
		  new AuthException("user map inconsistency"));
	    return true;
	}
	else return false;
    }

    public boolean getTrace() { return traceFlag; }
    /**
     * Every message is prefixed with the manager name.
     */
    public void log(String msg) { 
	lc.log(name + " authMgr: " + msg); 
    }
    public void warning(String msg) { 
	lc.warning(name + " authMgr: " + msg); 
    }
    public void error(String msg) { 
	lc.error(name + " authMgr: " + msg); 
    }
    public void error(String msg, Throwable e) { 
	lc.error(name + " authMgr: " + msg, e); 
    }
    /**
     * Counters are recorded under "auth/".
     */
    public void count(String s) { lc.count("auth/" + s, 1); }
    public void count(String s, int n) { lc.count("auth/" + s, n); }


}
