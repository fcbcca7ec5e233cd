/*
 * An AuthManager that has one fixed account, built in the Lynx constructor from the install.user
 * and install.passwd properties. Each of the three lookup methods returns that account whatever
 * name is asked for. Creating, deleting and saving users all throw AuthException. Logging goes
 * through the LogContext set by init, so log, warning, error and count need init to have run
 * first; getTrace alone checks for null.
 */
package tordator.lynx;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

public class InstallAuthManager implements AuthManager
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: InstallAuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * The single account that every lookup returns. It stays null if building it failed.
     */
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

    InstallAuthManager()
    {
	// empty
    }

    public void install(LogContext lc,
		   String name,
		   TypedProperties props,
		   File rootDir)
    {
	// empty
    }

    LogContext lc;
    String name;


    public void init(LogContext lc,
		   String name,
		   TypedProperties props,
		   File rootDir)
    {
	System.out.println("init in install auth mgr");
	// Set before the try block, because the catch logs through lc.
	this.lc = lc;
	this.name = name;
	try
	{
	    // findUser ignores its argument and returns the account built in the constructor. If that
	    // is null, getName throws, the catch logs the failure, and the account stays null.
	    anonymousUser = findUser(props.getString("install.user", "admin"));
	    anonymousUserName = anonymousUser.getName();
	}
	catch (Exception e)
	{
	    error("could not get install user", e);
	    anonymousUser = null;
	}
    }

    public String getName()
    {
	return name;
    }

    public void clearCache()
    {
	// noop
    }

    Vector listeners = new Vector();

    public synchronized void addAuthListener(AuthListener sal)
    {
	listeners.addElement(sal);
    }

    public void refreshUser(User user)
    {
	// do nothing.
    }

    public synchronized void removeAuthListener(AuthListener sal)
    {
	listeners.removeElement(sal);
    }

    public Enumeration getSupportedUserProps()
    {
	// not supported
	return null;
    }

    /**
     * Sanitized names are cut to this many characters.
     */
    public static final int			MAX_USERNAME_LENGTH = 14;

    InstallAuthManager(Lynx lynx)
    {
	this.name = "install";
	String adminName = lynx.getProperties().getString("install.user", "install");
	TypedProperties userProps = new TypedProperties();
	// The account's name fields all carry the configured admin name. It is marked not anonymous,
	// takes its password from install.passwd (with a default), and has superuser privilege.
	userProps.put("pchatd.name", adminName);
	userProps.put("pchatd.user", adminName);
	userProps.put("pchatd.firstname", adminName);
	userProps.put("pchatd.anonymous", "false");
	userProps.put("pchatd.password", lynx.getProperties().getString("install.passwd", "changeme"));
	userProps.put("pchatd.privlevel", "superuser");
	try
	{
	    anonymousUser = new User(this, userProps, adminName);
	    anonymousUserName = adminName;
	}
	catch (AuthException au)
	{
	    // On failure both anonymousUser and anonymousUserName stay null, so later lookups return
	    // null.
	    lynx.error("Could not create install user of name " + adminName, au);
	}
    }

    public synchronized Principal
    findPrincipal(String name)
	throws AuthException
    {
	return anonymousUser;
    }

    public synchronized User
    findUser(String name)
	throws AuthException
    {
	return anonymousUser;
    }

    public User findUser(String name, String passwd)
	throws AuthException
    {
	return anonymousUser;
    }

    public boolean verifyPasswd(User user, String passwd)
    {
	// The names are compared by reference, not by content, before the User checks the password
	// itself.
	if (user.getName() != anonymousUserName)
	    return false;
	return user.verifyPasswd(passwd);
    }

    public void saveUser(User user)
	throws AuthException
    {
	throw new AuthException("save-user not implemented for install user auth manager");
    }

    public User createUser(String uname)
	throws AuthException
    {
	throw new AuthException("user install database create not implemented");
    }

    public void deleteUser(User user)
	throws AuthException
    {
	throw new AuthException("user install database delete not implemented");
    }

    public void advise(Enumeration e)
	    throws AuthException
    {
	// do nothing
    }

    public boolean isCleanUserName(String name)
    {
	try
	{
	    // True only when sanitizing leaves the name unchanged. Any exception, including one for a
	    // null name, gives false; "Bob" becomes "bob" and so is not clean.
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

    public String sanitizeUserName(String name)
	throws AuthException
    {
	if (name == null)
	    throw new AuthException("no user name");
	// Trims, keeps only letters and digits, lowercases capitals, and stops at 14 characters. For
	// example, " Jo.Smith-99 " becomes "josmith99". A name that is empty after trimming throws.
	name = name.trim();
	StringBuffer sb = new StringBuffer(MAX_USERNAME_LENGTH);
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
	if (name.equals(""))
	    throw new AuthException("empty name");
	return new String(sb);
    }

    public boolean getTrace()
    {
	// Returns false before init, when lc is still null.
	if (lc == null)
	    return false;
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

    public void error(String msg, Throwable e)
    {
	lc.error(msg, e);
    }

    public void count(String s)
    {
	lc.count(s, 1);
    }

    public void count(String s, int n)
    {
	lc.count(s, n);
    }

    public boolean equals(Principal a, Principal b)
    {
	// Two principals are equal only when both belong to this manager and are the same object.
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
