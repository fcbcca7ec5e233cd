/*
 * An AuthManager that answers lookups from two in-memory tables, one of users and one of groups,
 * keyed by name. init creates the tables and reads a per-instance host setting, so lookups need
 * init to have run first. clearCache and shutdown swap in empty tables. Creating, deleting and
 * saving users throw AuthException. Passwords are checked by the User object itself.
 */
package tordator.lynx;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

public class JNDIAuthManager implements AuthManager
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: JNDIAuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
    
     /**
      * These stay null until init, which creates them; clearCache replaces them.
      */
     Hashtable knownUsers;
    Hashtable knownGroups;


    JNDIAuthManager()
    {
    }

    public void install(LogContext lc,
			String name,
			TypedProperties props,
			File rootDir)
	throws AuthException
    {
	// nuthin for JNDI
    }

    LogContext lc;
    String host = null;
    String name;

    User anonymousUser = null;

    public User getAnonymousUser()
    {
	return anonymousUser;
    }

    String anonymousUserName = null;

    public String getAnonymousUserName()
    {
	return anonymousUserName;
    }

    public void init(LogContext lc,
		     String name,
		     TypedProperties props,
		     File rootDir)
	throws AuthException
    {
	this.name = name;
	knownUsers = new Hashtable();
	knownGroups = new Hashtable();
	// For an instance named "corp" the key is "instance.corp.host", with "localhost" as the
	// default.
	this.host = props.getString("instance." + name + ".host", "localhost");
	this.lc = lc;

    }

    public String getName()
    {
	return name;
    }

    public void clearCache()
    {
	// New empty tables replace the old ones, so callers still reading the previous tables are not
	// affected.
	knownUsers = new Hashtable();
	knownGroups = new Hashtable();
    }

    public void refreshUser(User user)
    {
    }

    Vector listeners = new Vector();

    public synchronized void addAuthListener(AuthListener sal)
    {
	listeners.addElement(sal);
    }

   public synchronized void removeAuthListener(AuthListener sal)
    {
	listeners.removeElement(sal);
    }

    public static final int			MAX_USERNAME_LENGTH = 16;

    public Enumeration getSupportedUserProps()
    {
	return null;
    }

    public User createUser(String uname)
	throws AuthException
    {
	throw new AuthException("user JNDI database create not implemented");
    }

    public void deleteUser(User user)
	throws AuthException
    {
	throw new AuthException("user JNDI database delete not implemented");
    }

    public void saveUser(User user)
	throws AuthException
    {
	throw new AuthException("user save not implemented for this AuthManager");
    }

    public void advise(Enumeration e)
	throws AuthException
    {
	// do nothing
    }

    public synchronized Principal
    findPrincipal(String name)
	throws AuthException
    {
	// Users are checked first, so a user and a group with the same name resolve to the user. The
	// fallback to findUser exists only to turn its failure into a message that covers both kinds.
	User u = (User) knownUsers.get(name);
	if (u != null)
	    return u;
	Group g = (Group) knownGroups.get(name);
	if (g != null)
	    return g;
	try
	{
	    return findUser(name);
	}
	catch (AuthException ignore)
	{
	    throw new AuthException("no such user or group: " + name);
	}
    }

    public synchronized User
    findUser(String name)
	throws AuthException
    {
	// A null name gives whatever anonymousUser holds, which is null unless something assigns it.
	if (name == null)
	    return getAnonymousUser();
	
	User u = (User) knownUsers.get(name);
	if (u != null)
	    return u;
	throw new AuthException("no such user " + name);
    }

    public User findUser(String name, String passwd)
	throws AuthException
    {
	if (name == null)
	    return getAnonymousUser();
	// findUser throws for an unknown name, so that case ends here with "no such user". A wrong
	// password throws a separate message.
	User user = findUser(name);
	if (user == null)
	    throw new AuthException("no such user " + name);
	if (!user.verifyPasswd(passwd))
	    throw new AuthException("invalid password for " + name);
	return user;
    }

    public boolean verifyPasswd(User user, String passwd)
    {
	// A null user passes and a null password fails; otherwise the User decides.
	if (user == null)
	    return true;
	if (passwd == null)
	    return false;
	return user.verifyPasswd(passwd);
    }

    public boolean
    isCleanUserName(String name)
    {
	try
	{
	    String sanitized = sanitizeUserName(name);
	    if (name.equals(sanitized))
		return true;
	    return false;
	}
	catch (Exception e)
	{
	    return false;
	}
    }

    public String
    sanitizeUserName(String name)
	throws AuthException
    {
	if (name == null)
	    throw new AuthException("no user name");
	name = name.trim();
	// The capacity is only a starting size. The loop itself caps the result at 16 characters,
	// dropping everything but letters and digits and lowercasing capitals; "Mary-Ann O'Neil"
	// becomes "maryannoneil".
	StringBuffer sb = new StringBuffer(MAX_USERNAME_LENGTH -2);
	for (int i = 0;
	     i < name.length() && sb.length() < MAX_USERNAME_LENGTH;
	     i++)
	{
	    char c = name.charAt(i);
	    if (Character.isLetterOrDigit(c))
	    {
		if (Character.isUpperCase(c))
		    sb.append(Character.toLowerCase(c));
		else
		    sb.append(c);
	    }
	}
	// A name with no letters or digits, such as "--", throws here instead of returning an empty
	// string.
	if (sb.length() == 0)
	    throw new AuthException("empty name");
	return new String(sb);
    }

    public boolean getTrace()
    {
	// Needs init to have set lc.
	return lc.getTrace();
    }

    public void log(String msg)
    {
	lc.log(msg);
    }

    public void warning(String msg)
    {
	lc.warning(msg);
    }

    public void error(String msg)
    {
	lc.error(msg);
    }

    public void count(String s)
    {
	lc.count(s, 1);
    }

    public void count(String s, int n)
    {
	lc.count(s, n);
    }

    public void error(String msg, Throwable e)
    {
	lc.error(msg, e);
    }

    /**
     * Two principals are equal only when both belong to this manager and are the same object.
     */
    public boolean equals(Principal a, Principal b)
    {
	if (a.getAuthManager() != this)
	    return false;
	if (b.getAuthManager() != this)
	    return false;
	if (a == b)
	    return true;
	return false;
    }

    public void shutdown(String reason)
    {
	clearCache();
    }
}
