package tordator.chat.auth;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import tordator.chat.PChatServer;
import tordator.io.FileDirector;
import tordator.io.SimpleFileDirector;
import tordator.lynx.AuthException;
import tordator.lynx.AuthManager;
import tordator.lynx.Lynx;
import tordator.lynx.UnknownPrincipalException;
import tordator.lynx.User;
import tordator.util.TypedProperties;

/**
 * An authenticator implementation that uses the tordator Lynx authentication package
 * for authentication information.  In addition, it also uses a file directory structure
 * for storing the chat room profiles...  Chat Room profiles could be stored elsewhere, such as
 * in the Lynx priincipal, but we dont right now have a <room> principal.
 */
public class LynxAuthenticator extends DefaultAuthenticator {
    public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";
    public static final String rcsid = "$Id: LynxAuthenticator.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    Lynx lynx = null;
    PChatServer server = null;
    FileDirector director = null;
    AuthManager auth = null;

    public void init(PChatServer srv, Properties p) throws IOException {
        super.init(srv, p);
        server = srv;
        lynx = (Lynx) server.getContext().findMember("plynxd");
        String defaultAuthMgr = null;
        try {
            defaultAuthMgr = lynx.getProperty("paralynx.auth.default", "profile");
            auth = lynx.findAuthManager(defaultAuthMgr);
        } catch (Exception e) {
            throw new IOException("Could not find auth manager named " + defaultAuthMgr + 
                            " to use with Lynx Authenticator" + e.getMessage());
        }
        String fileDirectorName = p.getProperty("pchatd.userclasses.auth.lynx.fileDirector", "simple");
        String fileDirectorConstructor = p.getProperty("pchatd.userclasses.auth.lynx." + fileDirectorName, "tordator.io.SimpleFileDirector(true,false,profile)");
        if (server.getTrace())
            server.log("Chat LynxAuthenticator: creating file director named " + fileDirectorName + " using constructor string " + fileDirectorConstructor);
        try {
            director = SimpleFileDirector.construct(new File(roomprofdir), fileDirectorConstructor);
        } catch (Exception e) {
            throw new IOException("Couldnt create LynxAuthenticator because couldnt create file director using " + fileDirectorConstructor + " because of exception: " + e.getMessage());
        }
        if (server.getTrace())
            server.log("running LynxAuthenticator under directory " + roomprofdir);
    }

    /**
     * Retrieves an object containing user profile properties.
     * The ones in there are:
     * <ul>
     * <li>email : email address
     * <li>realtime : either true or false
     * <li>nickcolor : a RGB value for nickname display if needed
     * <li>isadmin : true/false for administrator
     * <li>isoperator : true/false for coordinator
     * </ul>
     * @param nick the user's nickname
     * @return user profile/null if not found
     */
    public Properties getUserProperties(String nick) {
        return getSetUserProperties(true, null, nick);
    } //getUserProperties

    /**
     * Not supported; always throws.
     * @param nick the user's nickname.
     */
    public void putUserProperties(Properties props, String nick) throws IOException {
        server.error("putUserProperties is not supported for LynxAuthenticator");
        throw new IOException("putUserProperties is not supported for LynxAuthenticator");
    } //putUserProperties

    /**
     * Retrieves an object containing a room's properties.
     * These are:
     * <ul>
     * <li>title : String  name to be displayed in room lists
     * <li>topic : String  the topic of the discussion
     * <li>lobby : boolean will be a Lobby for others to hang out in
     * <li>coord : boolean will be coordinated/moderated
     * <li>public : boolean will show up in public room lists
     * <li>realtime : boolean will use faster screen refresh
     * <li>exdir : String directory in which to store exchange.
     * <li>mailhost : String SMTP server to mail exchange attms to.
     * <li>password : String password protecting room from join
     * <li>nmembers : int current number of members (can be filled in for you if you ask)
     * <li>maxsize : int maximum number of members
     * <li>locked : boolean is room locked
     * </ul>
     * @param roomname the room name as given in /join
     * @return the properties corresp to roomname, null if not found.
     */
    public Properties getRoomProperties(String roomname) {
        File file = director.keyToFile(roomname);
        return fromFile(file);
    } //getRoomProperties

    /**
     * Sets the Room object's properties.
     * Updates will alter profile file.
     * @param roomprops contains properties to put
     * @param roomname identifies the room.
     */
    public void putRoomProperties(Properties roomprops, String roomname) throws IOException {
        File file = director.keyToFile(roomname);
        toFile(roomprops, file);
    } //putRoomProperties

    protected Properties getSetUserProperties(boolean get, Properties props, String nick) {
        User user = null;
        
        try {
            user = (User)auth.findPrincipal(nick);
            if (server.getTrace()) 
                server.log("found user " + user + " with nickname " + nick);
        }
        catch (UnknownPrincipalException upe) {
            if (server.getTrace() && server.getTrace()) 
                server.log("principal not found: " + nick);
            return null;
        }
        catch (Exception e) {
            if (server.getTrace()) 
                server.error("Cannot locate a user while retrieving the properties for " + nick);
            return null;
        }

        if (get)
            return user.getProperties();

        TypedProperties profile = new TypedProperties();
        profile.copy(props);
        Enumeration pe = profile.keys();
        while (pe.hasMoreElements()) {
            String key = (String)pe.nextElement();
            String val = (String)profile.get(key);
            try {
                user.setProperty(key, val);
            } catch (AuthException e) {
                continue;
            }
        }

        return props;

    } //getSetUserProperties

    /**
     * Get a Properties object from a file specifier.
     * @param file the file to read from
     * @return the properties object; null if unsuccessful
     */
    protected Properties fromFile(File file) {
        if (server.getTrace())
            server.log("getting room properties from " + file);
        return fromFile(file.getParent(), file.getName());
    }

    /**
     * Store a Properties object into a file specifier.
     * @param props the properties to store
     * @param file the file to write to
     */
    protected void toFile(Properties props, File file) throws IOException {
        if (server.getTrace())
            server.log("setting room properties to " + file);
        toFile(props, file.getParent(), file.getName());
    }

    /**
     * Is the requested username clean/pure.
     * @param username name to check
     * @return true if valid
     */
    public boolean isCleanUserName(String username) {
        if (server.getTrace())
            server.log("in lynxAuthenticator, isCleanUserName(): " + username);
        return auth.isCleanUserName(username);
    }

    /**
     * Cleans/purifies/cloactes/purifies username.
     * @param username as in NICK command.
     * @return sanitized nick
     */
    public String sanitizeUserName(String username) {
        try {
            return auth.sanitizeUserName(username);
        } catch (AuthException ex) {
            server.error("LynxAuthenticator cannot sanitize username " + username, ex);
            return username;
        }
    }

}
