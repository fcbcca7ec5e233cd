package tordator.chat.auth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import tordator.chat.PChatServer;

/**
 * An example implementation using simple file storage for 
 * profiles.
 */
public class SampleAuthenticator implements Authenticator {
    String userprofdir;
    String roomprofdir;

    public void init(PChatServer srv, Properties p) {
        userprofdir = p.getProperty("pchatd.userprofiles", "users");
        roomprofdir = p.getProperty("pchatd.chanprofiles", "rooms");
    }

    private static boolean isInDir(String dirname, File file) throws IOException {
        String base = new File(dirname, ".").getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    protected Properties fromFile(String dirname, String filename) {
        Properties profile = null;
        try {
            File propfile = new File(dirname, filename);
            if (!isInDir(dirname, propfile))
                return null;
            FileInputStream fis = new FileInputStream(propfile);
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);
                profile = new Properties();
                profile.load(bis);
                bis.close();
            } finally {
                fis.close();
            }
            return profile;
        } catch (Exception ex) {
            return null;
        }
    }

    protected void toFile(Properties props, String dirname, String filename) throws IOException {
        File propfile = new File(dirname, filename);
        File tmpfile = new File(dirname, filename+".new");
        if (!isInDir(dirname, propfile) || !isInDir(dirname, tmpfile))
            throw new IOException("Profile file " + filename + " is not inside " + dirname);
        FileOutputStream fos = new FileOutputStream(tmpfile);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            props.save(bos, "Channel Settings in "+filename);
            bos.close();
        } finally {
            fos.close();
        }
        if (!tmpfile.renameTo(propfile)) {
            propfile.delete();
            if (!tmpfile.renameTo(propfile))
                throw new IOException("Could not rename " + tmpfile + " to " + propfile);
        }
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
        return fromFile(userprofdir, nick+".profile");
    }

    /**
     * Sets the user's profile properties.
     * Updates mean a permanent change to the user's profile.
     * @param nick the user's nickname.
     */
    public void putUserProperties(Properties props, String nick) throws IOException {
        toFile(props, userprofdir, nick+".profile");
    }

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
        return fromFile(roomprofdir, roomname + ".profile");
    }

    /**
     * Sets the Room object's properties.
     * Updates will alter profile file.
     * @param roomprops contains properties to put
     * @param roomname identifies the room.
     */
    public void putRoomProperties(Properties roomprops, String roomname) throws IOException {
        toFile(roomprops, roomprofdir, roomname + ".profile");
    }

    /**
     * Cleans/purifies/cloactes/purifies username.
     * @param username as in NICK command.
     * @return sanitized nick
     */
    public String sanitizeUserName(String username) {
        // for the sample authenticator, assume user knows what he/she is doing
        // and return username as is.
        return username;
    }

    /**
     * Is the requested username clean/pure.
     * @param username name to check
     * @return true if valid
     */
    public boolean isCleanUserName(String username) {
        return true;
    }

}
