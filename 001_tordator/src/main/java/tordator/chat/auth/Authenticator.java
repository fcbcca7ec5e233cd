package tordator.chat.auth;

import java.io.IOException;
import java.util.Properties;

import tordator.chat.PChatServer;

/**
 * The interface for a pluggable authentication module.
 */
public interface Authenticator {

    void init(PChatServer srv, Properties p) throws IOException;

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
    public Properties getUserProperties(String nick);

    /**
     * Sets the user's profile properties.
     * Updates mean a permanent change to the user's profile.
     * @param nick the user's nickname.
     */
    public void putUserProperties(Properties props, String nick) throws IOException;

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
     * @return the properties corresp to roomname.
     */
    public Properties getRoomProperties(String roomname);

    /**
     * Sets the Room object's properties.
     * Updates will alter profile file.
     * @param ri contains properties to put
     * @param roomname identifies the room.
     */
    public void putRoomProperties(Properties ri, String roomname) throws IOException;

    /**
     * Is the requested username clean/pure.
     * @param username name to check
     * @return true if valid
     */
    public boolean isCleanUserName(String username);

    /**
     * Cleans/purifies/cloactes/purifies username.
     * @param username as in NICK command.
     * @return sanitized nick
     */
    public String sanitizeUserName(String username);
}
