/*
 * Keeps a name-keyed table of chat channels for one server. It creates channels on first lookup,
 * deletes them, and builds text lines that list rooms and their users in batches of up to 30
 * names. It also links channels as masters and slaves: requestMasters records which masters a
 * slave wants and links any that already exist, and createChannel later links slaves that were
 * waiting for a newly created name. Creation and deletion are announced as channel events to
 * listeners registered under a room name or under the empty name, which receives events for every
 * room. Creation through findChannel and all deletion run while holding the channels table's lock.
 */
package tordator.chat;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ChannelManager  {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: ChannelManager.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";
 
    /**
     * Maps a channel name to its Channel. The key is the name passed to createChannel, and delete
     * removes by c.getName(), so the two must agree.
     */
    Hashtable channels;
    PChatServer server;

    /**
     * Maps a master name to a Vector of slave names that asked for it. This class only adds to
     * these lists, so createChannel rechecks each slave against requestedMastersBySlave before
     * linking.
     */
    Hashtable interestedSlavesByMaster = null;
    /**
     * Maps a slave name to the array of master names it last requested. Each requestMasters call
     * replaces the array, which makes this the current request that createChannel uses to filter
     * out stale entries.
     */
    Hashtable requestedMastersBySlave = null;

    /**
     * Maps a room name to a Vector of ChannelListener. The empty-string key holds listeners for
     * every room, and the table is guarded by this object's monitor.
     */
    Hashtable listeners = new Hashtable();
    /**
     * Counts each createChannel call that reaches its end, including channels later deleted, so it
     * can exceed the current table size.
     */
    int channelsCreated = 0;

    /**
     * Create a new ChannelManager
     */
    public ChannelManager( PChatServer server )
    {
	this.server = server;
	interestedSlavesByMaster = new Hashtable();
	requestedMastersBySlave = new Hashtable();

	channels = new Hashtable();
    }


    /**
     * Fills two template keys with the current and cumulative channel counts as decimal strings,
     * or with empty strings when no manager is given.
     */
    static void setTemplateParams( ChannelManager th, Hashtable tp )
    {
 	if ( th == null ) {
	    tp.put( "channels.current", "" );
	    tp.put( "channels.created", "" );
 	} else {
 	    tp.put( "channels.current", Integer.toString( th.channels.size() ) );
 	    tp.put( "channels.created", Integer.toString(th.channelsCreated) );
 	}
    }


    /**
     * Builds the status text: the channel count, then each name with its member count, such as
     * "lobby (3) ", in the Hashtable's key order.
     */
    public String getStatus() {
	int numChannels = channels.size();

	StringBuffer ret = new StringBuffer(512);
	ret.append("Number of Channels is ").append(numChannels).append("\n");
	Enumeration keys = channels();
	while(keys.hasMoreElements()) {
	    String chName = (String) keys.nextElement();
	    ret.append(chName).append(" (").append(getNumOnChannel(chName)).append(") ");
	}
	return ret.append("\n").toString();
    }

    /**
     * Splits a room's member names into lines of at most 30 names, each prefixed with "room
     * roomusers" and the room name. For example, 65 names give three lines of 30, 30 and 5. It
     * returns null for an unknown room and an empty array for a room with no names.
     */
    public String [] getUserNames (String roomName) {

        Channel ch = (Channel) channels.get (roomName);

        if (ch == null) {
           return null;
	} 

      	Enumeration userNames = ch.names();
        Vector vect = new Vector (8);

 	while (userNames.hasMoreElements()) {
    	    StringBuffer ret = new StringBuffer(128);
	    ret.append("room roomusers "+roomName);

	    for ( int i = 0; i<30 && userNames.hasMoreElements (); i++ ){
		String user = (String) userNames.nextElement();
		ret.append(" "+user);
	    }

    	    String toClient = ret.toString();	 
	    vect.addElement (toClient);
	}

	int size = vect.size ();
        String [] chMessages = new String [ size ];
        for (int i = 0; i<size; i++){
	    chMessages[i] = (String) vect.elementAt (i);
        }

        return chMessages;
    }


    /**
     * Lists only channels whose isPrivate() is false.
     */
    public String [] getPublicChannelData() 
    {
      return getChannelData( false );
    }


    /**
     * Includes private channels as well.
     */
    public String [] getChannelData() 
    {
      return getChannelData( true );
    }


    /**
     * Produces "room channels" lines, taking up to 30 names per line from the key enumeration and
     * appending "name count" for each listed room. A name still uses one of the 30 slots when it
     * is skipped for being private or empty, so a line may hold fewer entries, or none, and is
     * still returned.
     */
    private String [] getChannelData( boolean includesPrivate ) 
    {

	// set initial size of 16 lines of 512 characters
	Vector vect = new Vector(16); 
	Enumeration keys = channels();

 	while (keys.hasMoreElements()) {
	    StringBuffer ret = new StringBuffer(512);
	    ret.append("room channels");

 	    for ( int i = 0; i<30 && keys.hasMoreElements (); i++ ){
		String chName = (String) keys.nextElement();

		if (chName != null) {
		    Channel ch = (Channel) channels.get(chName);

		    if (ch != null && (!ch.isPrivate() || includesPrivate) ) {
			int num = getNumOnChannel(chName);
			// only list rooms that have users
			if (num > 0)
			    ret.append(" "+chName+" "+num);

		    }
		}
	    }
	    
	    String toClient = ret.toString();
	    
	    vect.addElement(toClient);
	}

	int size = vect.size ();
        String [] chMessages = new String [ size ];
        for (int i = 0; i<size; i++){
	    chMessages[i] = (String) vect.elementAt (i);
        }

        return chMessages;
    }


    public Enumeration channels() {
	return channels.keys();
    }

    /**
     * Yields 0 for an unknown name instead of failing, so any name can be asked about.
     */
    public int getNumOnChannel(String ch) {
	Channel c = channelByName(ch);
	return c == null ? 0 : c.size();
    }

    /**
     * Redirects a channel to another host and port, creating it with no creator nick when it is
     * missing. It calls createChannel directly, so no creation event is sent. Failures go to
     * server.error and are not rethrown.
     */
    protected void redirRoom(String ch, String newServer, int newPort) {
	Channel c = channelByName(ch);
	if (c == null) {
	    c = createChannel(ch, null);
	}
	try {
	    c.redirRoom(newServer, newPort);
	} catch (Exception e) {
	    server.error("could not redirect channel " + ch + " to " + newServer + ":" + newPort, e);
	}
    }

    protected String getRedirString(String ch) {
	Channel c = channelByName(ch);
	if (c != null)
	    return c.redirString;
	return null;
    }


     /**
      * Asks the authenticator for room properties instead of checking the in-memory table, so a
      * configured room that has not been created yet still counts as existing.
      */
     protected boolean channelExists( String name )
     {
 	Properties channelprops = server.getAuthenticator().getRoomProperties( name );
 	if ( channelprops == null) return false;
 	return true;
     }


    /**
     * Lets the channel shut itself down with the reason, then removes it. Each step has its own
     * catch, so an exception in the first, including a null channel for an unknown name, still
     * lets delete run.
     */
    protected void killRoom(String ch, String reason) {
	Channel c =  channelByName(ch);
	try {
	    c.killRoom(reason);
	} catch (Exception e) {
	}
	try {
	    delete(ch);
	} catch (Exception ex) {
	}
    }

    /**
     * Stores the new Channel under ch_name, then links it as master to every slave that is listed
     * in interestedSlavesByMaster for that name and still names it in requestedMastersBySlave.
     * Slaves that vanished or changed their request are skipped with a trace. An exception during
     * linking is logged and swallowed, so the channel stays created. Only findChannel wraps this
     * in the channels lock.
     */
    protected Channel createChannel(String ch_name, String nick) {
	    if( server.getTrace() )
		server.trace("CM: creating channel " + ch_name);

	    Channel c = new Channel(server, ch_name, nick);
	    channels.put(ch_name, c);

	    /* now see if it masters any channels waiting for it */
	    try {
		Vector ps = (Vector) interestedSlavesByMaster.get(ch_name);


		if(ps != null) {
		    Enumeration e = ps.elements();
		    while(e.hasMoreElements()) {
			String slaveName = (String) e.nextElement();
			Channel slave = (Channel) channels.get(slaveName);
			if(slave == null) {
			    if( server.getTrace() )
				server.trace("slave " + slaveName 
					     + " is interested but no longer exists");
			    continue;
			}
			
			String[] masterNames = (String[]) requestedMastersBySlave.get(slaveName);
			if(masterNames == null) {
			    if( server.getTrace() )
				server.trace("no master names found for slave " + slaveName);
			    continue;
			}
			
			// Does a linear search of the slave's current request; a stale entry left over from an
			// earlier request fails here and is not linked.
			boolean found = false;
			for(int i = 0; i < masterNames.length; i++) {
			    if(masterNames[i].equals(ch_name)) {
				found = true;
				break;
			    }
			}
			
			if(found) {
			    c.addSlave(slave);
			    slave.addMaster(c);
			} else {
			    if( server.getTrace() )
				server.trace("slave " + slaveName
					     + " no longer interested in master " + ch_name);
			}
		    }
		} else {
		    if( server.getTrace() )
			server.trace("no slave channels for " + ch_name);
		}
	    } catch (Exception e) {
		/* errors in the master-slave setup are logged and ignored */
		server.error("error during master-slave setup -- ignored", e);
	    }

	    channelsCreated ++;
	    return c;
    }

    /**
     * Replaces a channel's master set: it records the new list, unlinks every current master in
     * both directions, then registers the slave as waiting on each requested name. Masters that
     * already exist are linked at once, and the others are linked by createChannel when they
     * appear. A null list is treated as empty, which just detaches all masters.
     */
    public void requestMasters(Channel c, String[] masters) {
	if(c == null) {
	    server.warning("ignored null channel for requestMasters()");
	    return;
	}

	Channel[] currentMasters = c.getMasters();
	String slaveName = c.getName();

	if(masters == null) masters = new String[0]; 

	requestedMastersBySlave.put(slaveName, masters);

	// detach all current masters from this slave
	if(currentMasters != null) {
	    for(int i = 0; i < currentMasters.length; i++) {
		if(currentMasters[i] == null) {
		    server.warning("ignored null master for " + slaveName);
		    continue;
		}
		c.deleteMaster(currentMasters[i]);
		currentMasters[i].deleteSlave(c);
	    }
	}

	// install this slave into the slave list of every requested master
	if(masters != null) {
	    for(int k = 0; k < masters.length; k++) {
		Vector interestedSlaves = (Vector) interestedSlavesByMaster.get(masters[k]);
		if(interestedSlaves == null) {
		    interestedSlaves = new Vector();
		    interestedSlavesByMaster.put(masters[k], interestedSlaves);
		}

		// Keeps a repeated request from listing the same slave twice, so createChannel does not
		// link it twice.
		if(! interestedSlaves.contains(slaveName)) {
		    interestedSlaves.addElement(slaveName);
		    if( server.getTrace() )
			server.trace("added " + slaveName
				     + " to the list of slaves waiting for master " + masters[k]);
		} else {
		    if( server.getTrace() )
			server.trace("channel " + slaveName
			     + " already in the list of channels interested in " 
				     + masters[k]);
		}

		// attach the channel if it is already there
		Channel m = (Channel) channels.get(masters[k]);
		if(m != null) {
		    m.addSlave(c);
		    c.addMaster(m);
		} else {
		    if( server.getTrace() )
			server.trace("master " + masters[k] + " does not exist yet");
		}
	    }
	}
    }

    /**
     * Uses a double-checked lookup: an unlocked read first, then a second read under the channels
     * lock, so concurrent joins of a new name create it once. Creation sends an op 0 event while
     * the lock is still held. Any failure is logged and rethrown as an IRCException carrying the
     * original exception's text.
     */
    public Channel findChannel(String ch_name, String nick)
	throws IRCException {
	
	/* Get the channel */
 	Channel c =  (Channel) channels.get(ch_name);

	if ( c != null ) return c;
    
	/* Create a new channel, if necessary. */
	synchronized(channels) {
	    c =  (Channel) channels.get(ch_name);

	    if (c == null) 
		try {
		    c = createChannel(ch_name, nick);

		    // op 0: channel created
		    notifyEvent( new ChannelEvent( this, c, null, nick, 
		      0, server.isAnonymousNick( nick ) ) );

		} catch (Exception e) {
		    server.error("could not create channel " + ch_name, e);
		    throw new IRCException( e.toString() );
		}
	    }
	return c;
    }	

    /**
     * Collects wildcard matches from all non-private channels as " name channel" pairs in one
     * string. For example, two matches give " ann lobby bob games", and no match gives an empty
     * string.
     */
    public String findUser (String userName) 
    {
	Enumeration enumeration = channels.elements();
	StringBuffer search = new StringBuffer();

	while (enumeration.hasMoreElements()) {
	    Channel ch = (Channel) enumeration.nextElement();

	    // skip private channels
	    if(ch.isPrivate()) 
		continue;

	    Vector vect = ch.getWildCardNames(userName);
	    for(int i = 0; i < vect.size(); i++) {
		String name = (String) vect.elementAt(i);
		search.append(" ").append(name).append(" ").append(ch.getName());		    
	    }
	}
	return search.toString();
    }


    /**
     * Finds or creates the channel. When it is near full, the nick is a normal user, and dynamic
     * creation is on, the user is sent instead to a sub room of the primary channel, which is the
     * channel itself or its parent. If Channel.join throws, the user is parted from the chosen
     * channel and a new IRCException with the same message is thrown.
     */
    public Channel join(String ch_name /* Channel to join, must be valid */,
		     String nick /* Nick of user joining channel */,
		     Session s /* Session for which this channel is being joined */,
		     String passwd /* Passwd, if any. */)
	throws IRCException
    {
 	Channel c = findChannel( ch_name, nick );
	Channel subch = null;
	
	if (c.isChannelNearFull() && c.isNormalUser( nick ) 
	    && c.isDynamicCreation()) {

	    Channel prim;
	    if (c.isPrimary()) 
		prim = c;
	    else 
		prim = c.getParent();

	    /* put the user into a sub room of the primary channel */
	    subch = createSubRoom(ch_name, prim, nick);
	    c = subch;
	}
	try {
	    c.join(nick, s, passwd);
	    return c;
	} catch (IRCException e) {
	    c.part(nick, s);
	    throw new IRCException(e.getMessage());
	}
    }

    public Channel channelByName(String channel) {
	return (Channel) channels.get(channel);
    }

    /**
     * Takes the next sub room name from the parent and reuses a channel of that name unchanged if
     * one exists. Otherwise it creates the channel through findChannel, so an op 0 event fires,
     * and sets its parent.
     */
    private Channel createSubRoom(String chName, Channel parentCh, String nick)
	throws IRCException {
	
	String newName = parentCh.findSubRoom();
	Channel ch = (Channel) channels.get(newName);
	if (ch != null) return ch;
	Channel newCh = findChannel(newName, nick);
	newCh.setParent(parentCh);

	return newCh;
    }

    public void delete(String name) {
	delete(channelByName(name));
    }

    /**
     * Removes the channel under the table lock and calls Channel.delete only if an entry was
     * actually removed; that same flag gates the op 1 event. Slave and master links are torn down
     * in both directions either way, so a channel already missing from the table still loses its
     * links.
     */
    public void delete(Channel c) {
	synchronized(channels) {
	    boolean deleted = false;
	    if( null != channels.remove(c.getName()) ) {
		// purge all users from the channel and inform other servers
		c.delete();
		deleted = true;
	    } else {
		if( server.getTrace() )
		    server.trace("CM: ignored attempt to delete " + c.getName());
	    }

	    /* remove all slaves */
	    Channel[] slaves = c.getSlaves();
	    if(slaves != null) {
		for(int i = 0; i < slaves.length; i++) {
		    c.deleteSlave(slaves[i]);
		    slaves[i].deleteMaster(c);
		}
	    }
	    
	    /* remove all masters */
	    Channel[] masters = c.getMasters();
	    if(masters != null) {
		for(int i = 0; i < masters.length; i++) {
		    masters[i].deleteSlave(c);
		    c.deleteMaster(masters[i]);
		}
	    }

	    if ( deleted ) {
		// op 1: channel destroyed
		notifyEvent( new ChannelEvent( this, c, null, null, 
		 1, server.isAnonymousNick( null ) ) );
	    }
	}
    }

    /**
     * Registers the listener under each given name, creating the per-name Vector on first use; the
     * empty name subscribes to all rooms. A different listener reporting the same getChannelName
     * is logged as an error but still added, while one equal to an existing entry is refused with
     * a warning.
     */
    public synchronized void addChannelListener( ChannelListener sal, String [] names ) {
	if ( names == null ) return;
	for (int i=0;i<names.length;i++) {
	    Vector chListeners = (Vector) listeners.get ( names[i] );
	    if ( chListeners == null ) { 
		chListeners = new Vector();
		listeners.put( names[i], chListeners );
	    }

	    boolean duplicate = false;
	    Enumeration e = chListeners.elements();		
	    while (e.hasMoreElements()) {
		ChannelListener tl = ( ChannelListener ) e.nextElement();
		if ( tl.getChannelName( names[i] ).equals( sal.getChannelName( names[i] ) ) ) {
		    server.error("added dup channel listener "+sal.getChannelName( names[i] )+" for channel "+names[i] );
		    duplicate = true;
		}
	    }

	    if (!chListeners.contains (sal)) {
                if ( duplicate )
		  server.error("Listener " + sal + " already is in list by name "+sal.getChannelName( names[i] ) );
                if ( server.getTrace() )
                  server.log("Added channel listener " + sal + " as "+sal.getChannelName(names[i])+" for channel " + names[i]);
                chListeners.addElement (sal);
	    } else { 
		    server.warning("Did not add channel listener " + sal + " as "+sal.getChannelName(names[i])+" alreadys exists in the list" );
	    }
	}
    }

    /**
     * Removes the listener from each named list and logs an error for each name where it was not
     * registered. A null names array does nothing.
     */
    public synchronized void removeChannelListener( ChannelListener sal, String [] names ) {
	if ( names == null ) return;
	for (int i=0;i<names.length;i++) {
	    Vector chListeners = (Vector) listeners.get ( names[i] );
	    if (chListeners != null && chListeners.contains ( sal )) {
		 chListeners.removeElement(sal);
		 if ( server.getTrace() )
		   server.log("Removed channel listener " + sal + " as "+sal.getChannelName(names[i])+" for channel " + names[i]);
	    } else {
	         server.error("Attempt to remove non-existant channel listener "+sal+" as "+sal.getChannelName(names[i])+" for channel "+names[i]);
	    }
	}
    }


    /**
     * Takes a shallow clone of the listener table under the monitor, then calls listeners without
     * holding it; the per-room Vectors themselves are still shared. It dispatches by op: 0
     * created, 1 destroyed, 2 joined, 3 parted, and logs any other value.
     */
    protected void notifyEvent( ChannelEvent event  )
    {
	Hashtable tempListeners = null;
	// Minimize 'synchronized' block.
	synchronized ( this ) {
	  tempListeners = (Hashtable) listeners.clone();
	}
	if ( server.getTrace() )
	  server.log("Notifying for channel event " + event);

	String roomName = event.getChannel().getName();

	// first the listeners for all rooms (""), then those for this room
	for (int i = 0; i<2; i++) {
	    Vector chListener = null;	
	    if ( i == 0 ) 
	        chListener = (Vector) tempListeners.get( "" );
            else if ( i == 1 ) {
		// For a room whose name is empty, the second pass is skipped so its all-rooms listeners
		// are not called twice.
		if ( roomName.equals( "" ) ) return;
		chListener = (Vector) tempListeners.get( roomName );
	    }

	    if ( chListener != null ) {
		Enumeration e = chListener.elements();		
		while (e.hasMoreElements()) {
		    ChannelListener cl = ( ChannelListener ) e.nextElement();
		    int op = event.getOp();
		    if ( op == 0 )          // created
			cl.roomCreated( event );
		    else if ( op == 1 )     // destroyed
			cl.roomDestroyed( event );
		    else if ( op == 2 )     // joined
			cl.roomJoined( event );
		    else if ( op == 3 )     // parted
			cl.roomParted( event );
		    else
			server.error("Invalid operation " + op + " specified for channel event " + event);
		}
	    }
	}
    }


}
