package tordator.lynx;

import java.io.File;
import java.util.Enumeration;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

/**
 * Stores, looks up and verifies users. It is also the log context for its own messages.
 */
public interface AuthManager extends LogContext {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: AuthManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	public void install(LogContext context,String name,TypedProperties props,File dataDir) throws AuthException;

	public void init(LogContext context,String name,TypedProperties props,File dataDir) throws AuthException;

	public void shutdown(String name) throws AuthException;

	public String getName();

	public Enumeration getSupportedUserProps();

	public void refreshUser(User user) throws AuthException;

	public User getAnonymousUser();

	public String getAnonymousUserName();

	public void clearCache();

	public void saveUser(User user) throws AuthException;

	public User createUser(String name) throws AuthException;

	public void deleteUser(User user) throws AuthException;

	public Principal findPrincipal(String realm) throws AuthException;

	/** return true if passwd matches users password */
	public boolean verifyPasswd(User user,String passwd);

	/** return the User matching the supplied name/passwd */
	public User findUser(String name,String passwd) throws AuthException;

	/** hint: these users might be referenced
	 */
	public void advise(Enumeration eu) throws AuthException;

	/**
	 * Registered listeners receive AuthEvents for user creation, change and deletion.
	 */
	public void addAuthListener(AuthListener l);

	public void removeAuthListener(AuthListener l);

	/**
	 * isCleanUserName only tests a name. sanitizeUserName returns a usable form or throws.
	 */
	public boolean isCleanUserName(String name);

	/** may throw AuthException if name cannot be sanitized */
	public String sanitizeUserName(String name) throws AuthException;

	/** compares two principals the way this manager identifies users */
	public boolean equals(Principal from,Principal to);

}
