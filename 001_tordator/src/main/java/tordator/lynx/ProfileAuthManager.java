/*
 * Stores user and group profiles as property files on disk, one file per name, with each name's
 * file chosen by a FileDirector. The users and groups directors stay null until initSpecific or
 * install builds them, and readProperties rejects a null director. Profile reads and writes go
 * through readProperties and saveProperties, which check a name's length and validity before
 * mapping it to a file. findUser, findGroup and refreshUser load profiles and keep the resulting
 * objects in the inherited knownUsers and knownGroups caches, while deleteUser and shutdown drop
 * entries from them.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.io.FileDirector;
import tordator.io.LogContext;
import tordator.io.SimpleFileDirector;
import tordator.util.TypedProperties;

/**
 * An auth mgr that keeps user and group profiles as property files,
 * located on disk through file directors built by SimpleFileDirector.<p>
 *
 * User names are sanitized and length-limited before they are used
 * to find a profile.<P>
 *
 */
public class ProfileAuthManager extends GenericAuthManager
{

    /**
     * Maximum number of characters in a user name
     */
    public static final int MAX_USERNAME_LENGTH = 16;

    /**
     * To read user profiles
     */
    FileDirector users= null;

    /**
     * To read group profiles
     */
    FileDirector groups= null;

    /**
     * Reads the 'fileDirector' property (default "simple"), which names
     * the property holding the constructor specification for the
     * file directors.
     */
    public void initSpecific(TypedProperties props) throws AuthException {
	// Both paths are resolved against the inherited rootDir, so with no settings they become
	// rootDir/users and rootDir/groups.
	String userDir= props.getString("userpath", "users");
	String groupDir= props.getString("grouppath", "groups");

	File userDB= new File(rootDir, userDir);
	// A missing user directory is fatal here, whereas a missing group directory below only leaves
	// groups null, after which findGroup reports every name as unknown.
	if (!userDB.exists())
	    throw new AuthException("no user database at " + userDB.getAbsolutePath());

	File groupDB= new File(rootDir, groupDir);
	if (!groupDB.exists()) {
		if (traceFlag)
		    log("no group database at " + groupDB.getAbsolutePath());
		// Setting groupDB to null is what makes the construction step below skip the groups
		// director.
		groupDB= null;
	}

	String fileDirectorName= props.getString("fileDirector", "simple");

	// With no settings the key looked up is "simple", and if "simple" is also unset the default
	// SimpleFileDirector specification is used for both directors.
	String fileDirectorConstructor= props.getString(fileDirectorName, "tordator.io.SimpleFileDirector(true,false,profile)");
  	if(traceFlag)log("Creating file director named " +fileDirectorName+" using constructor string "+fileDirectorConstructor);
	try{
		users= SimpleFileDirector.construct(userDB, fileDirectorConstructor);
		if (groupDB != null)
		    groups= SimpleFileDirector.construct(groupDB, fileDirectorConstructor);
	    }catch(Exception e){
		// Any exception from construct is rewrapped as an AuthException; if only the groups
		// construction fails, users has already been assigned.
		throw new AuthException("Couldnt create profile auth manager named "+name+" because couldnt create file directors using "+fileDirectorConstructor+" because of exception: "+e.getMessage());
	    }

    }

    /**
     * Prepares storage for an installation: unlike initSpecific it creates the user and group
     * directories instead of requiring them, builds only the users director, and optionally
     * creates and saves a guest profile.
     */
    public void install(LogContext lc, String name, TypedProperties props, File rootDir) throws AuthException 
    {
	this.lc= lc;
	this.name= name;
	// Tracing follows the log context's setting unless the 'trace' property overrides it.
	this.traceFlag= props.getBoolean("trace", lc.getTrace());

	if (traceFlag)
	    log("Creating profile auth manager for install \"" + name + "\"");
	
	String userDir= props.getString("userpath", "users");
	String groupDir= props.getString("grouppath", "groups");

	File userDB= new File(rootDir, userDir);
	userDB.mkdirs();
	
	File groupDB= new File(rootDir, groupDir);
	groupDB.mkdirs();

	String fileDirectorName= props.getString("fileDirector", "simple");

	String fileDirectorConstructor= props.getString(fileDirectorName, "tordator.io.SimpleFileDirector(true,false,profile)");

	try {
	    // The users director must exist before the guest user is saved below, because saveUserData
	    // writes through it.
	    users= SimpleFileDirector.construct(userDB, fileDirectorConstructor);
	} catch(Exception e){
	    throw new AuthException("Couldnt create profile auth manager named "+name+" because couldnt create file directors using "+fileDirectorConstructor+" because of exception: "+e.getMessage());
	}

	// A guest profile is made only when 'anonymous' names one; a failed save is logged rather than
	// thrown, so install still completes.
	this.anonymousUserName= props.getString("anonymous", null);
	if (anonymousUserName != null) {
	    lc.log("guest user name is " + anonymousUserName);
	    anonymousUser= new User(this, anonymousUserName, null);

	    try {
		anonymousUser.setProperty("pchatd.anonymous", "true");
		saveUserData(anonymousUser);
	    } catch (Exception e) {
		lc.error("could not save guest user", e);
	    }
	} else
	    log("no guest user defined");
    }

    protected String getDisplayName(FileDirector director, String name)
    {
	// keyToFile can only be called on a real director, so a null director gets no file in the
	// label.
	if (director != null)
	    return getDisplayName(director, name, director.keyToFile(name));
	else
	    return getDisplayName(director, name, null);
    }

    /**
     * Labels the principal by its director: users gives "User ", any other non-null director
     * "Group ", null "Unknown "; the file is appended only when tracing, e.g. "User bob" versus
     * "User bob from underlying file ...".
     */
    protected String getDisplayName(FileDirector director, String name, File file)
    {
	String type= "User ";
	if (director == null)
	    type= "Unknown ";
	else if (director != users)
	    type= "Group ";

	if (traceFlag)
	    return type + name + " from underlying file " + file;
	else
	    return type + name;
    }

    /**
     * The null-director, length and isCleanUserName checks all run before keyToFile, so a rejected
     * name never reaches the file system. An absent file raises UnknownPrincipalException, a
     * distinct type from the load-failure AuthException; the trace flag only changes the wording.
     */
    protected TypedProperties readProperties(FileDirector director, String key) throws AuthException 
    {
	if (director == null)
	    throw new AuthException("could not load profile for " + getDisplayName(director, key) + " because the director is null");

	// The test is strict: with a limit of 16, a 16-character name passes and a 17-character one is
	// rejected.
	if (key.length() > maxUserNameLength)
	    throw new AuthException("could not load profile for " + getDisplayName(director, key) + " because the username is not less than " + maxUserNameLength + " characters");

	if (!isCleanUserName(key))
	    throw new AuthException("could not load profile for " + getDisplayName(director, key) + " because the username is not valid");

	File userFile= director.keyToFile(key);
	if (userFile.exists()) {
	    TypedProperties props= new TypedProperties();
	    try {
		props.load(userFile);
		if (traceFlag)
		    log("Loaded properties for " + getDisplayName(director, key, userFile) + ": " + props);
	    } catch (Exception e) {
		throw new AuthException("could not load profile for " + getDisplayName(director, key, userFile) + " because: " + e.getMessage());
	    }

	    return props;
	} else {
	    if (traceFlag)
		throw new UnknownPrincipalException("could not load profile for " + getDisplayName(director, key, userFile) + " because the underlying file does not exist");
	    else
		throw new UnknownPrincipalException("could not load profile for " + getDisplayName(director, key, userFile) + " because the user does not exist");
	}	
    }

    /**
     * Uses the same length and name checks as readProperties but has no null-director check; only
     * an IOException from the save is rewrapped.
     */
    protected void saveProperties(FileDirector director, String key, TypedProperties props) throws AuthException 
    {
	if (key.length() > maxUserNameLength)
	    throw new AuthException("could not save profile for " + getDisplayName(director, key) + " because the username is not less than " + maxUserNameLength + " characters");

	if (!isCleanUserName(key))
	    throw new AuthException("could not save profile for " + getDisplayName(director, key) + " because the username is not valid");

	File file= director.keyToFile(key);
	if (traceFlag)
	    log("Saving " + getDisplayName(director, key, file) + " with properties " + props);

	try {
	    props.save(file);
	} catch (IOException e) {
	    throw new AuthException("could not save file " + file + " for " + getDisplayName(director, key, file) + " because: " + e.getMessage());
	}
    }

    /**
     * force refresh of user settings from disk
     */
    public void refreshUser(User user) throws AuthException
    {
	if (traceFlag)
	    log("Refreshing " + user);
	
	if (user == null)
	    return;

	String name= user.getName();
	// The disk read happens before the cache update, so if readProperties throws, the cache keeps
	// whatever entry it had.
	user.refreshProperties(readProperties(users, name));
	synchronized(this) {
	    // The put both refreshes the cached object and reveals whether one was there; a previously
	    // absent user is reported as an error yet stays cached.
	    Object was= knownUsers.put(name, user);
	    if (was == null)
		error("Refreshed a user that wasnt already in the hash table cache " + user);
	}
    }
    
    /**
     * Saves the information for the passed user to disk 
     * via the user file director tied to 
     * this auth mgr.
     */
    public void saveUserData(User user) throws AuthException
    {
	TypedProperties props= new TypedProperties();
	props.copy(user.getProperties());

	saveProperties(users, user.getName(), props);
    }

    /**
     * No security question is asked.  Deletes a user from the
     * database.
     */
    public void deleteUser(User user) throws AuthException
    {
	if (traceFlag)
	    log("Deleting user " + user);

	String name= user.getName();
	// Holding the same lock as the synchronized findUser keeps another findUser from re-caching
	// the user between removal and deletion; the cache entry is gone even when the delete fails.
	synchronized(this) {
	    knownUsers.remove(name);
	    if (!users.keyToFile(name).delete())
		throw new AuthException("Could not delete user " + getDisplayName(users, name) + " because they do not exist");
	}

	if (traceFlag)
	    log("Deleted " + getDisplayName(users, name));

	// Listeners are notified only after the file was deleted, since a failed delete throws above.
	notifyEvent(new AuthEvent(this, user, 2));
    }

    public Group findGroup(String name)
	throws AuthException
    {
	Group g= null;
	if (traceFlag)
	    log("looking for group principal " + name);
	
	// A null groups director or a missing group file gives the "no such user or group" error;
	// group names must also pass the user-name checks in readProperties, whose failures are
	// rewrapped below.
	if ((groups != null) &&
	    groups.keyToFile(name).exists()) {
	    try {
		TypedProperties props= readProperties(groups, name);
		g= new Group(this, props, name, null);
		// Groups are cached on each load regardless of userCaching, and a cached group is never
		// reused by this method.
		knownGroups.put(name, g);
		return g;
	    } catch (Exception e) {
		throw new AuthException("could not create group " + name + " because: " + e.getMessage());
	    }
	} else
	    throw new UnknownPrincipalException("no such user or group: " + name);
    }

    /**
     * Takes a username.  Looks in the local user data directory 
     * for the user's profile.<P>
     * 
     * @param name the name of the user to retrieve; null gives the guest user.
     * 
     */
    public synchronized User findUser(String name) throws AuthException 
    {
	if (name == null)
	    return getAnonymousUser();

	// Sanitizing before the cache lookup makes names that sanitize to the same string share one
	// cache entry and one profile file.
	name= sanitizeUserName(name);

	User u= null;
	if (userCaching) {
	    u= (User)knownUsers.get(name);
	}

	if (u != null)
	    return u;

    if(traceFlag)log("in ProfileAuthManager.findUser() "+name+" looking for "+getDisplayName(users, name));

	// On a cache miss, or with caching off, the profile is read from disk; an unknown name throws
	// here and nothing is cached.
	TypedProperties props= readProperties(users, name);
	u= new User(this, props, name);

	if (userCaching)
	    knownUsers.put(name, u);

	return u;
    } 

    /**
     * The reason is not used; shutting down only calls clearCache.
     */
    public void shutdown(String reason)
    {
	clearCache();
    }
}
