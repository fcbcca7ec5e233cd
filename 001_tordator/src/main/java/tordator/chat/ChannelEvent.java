package tordator.chat;

import java.util.EventObject;

/**
* A <code>ChannelEvent</code> is an event that indicates a user leaves or joins a channel.
* An entire channel can also be created or destroyed.
*/
public class ChannelEvent extends EventObject {

  public static final String copyright = "(C) Sample Corp 1998.  All rights reserved.";
  public static final String rcsid = "$Id: ChannelEvent.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** The channel in which the operation occurs. */
  protected Channel channel;

  /** The session of the user on whose behalf the operation occurs. */
  protected Session session;
  
  /** The nick of the user on whose behalf the operation occurs. */
  protected String nick;

  /** The channel operation. One of CREATED, DESTROYED, JOINED, PARTED */
  protected int op;

  /** TRUE if the nick is joining/has joined the room anonymously. */
  protected boolean anonymous=false;

  /** The channel event values */
  public static final int CREATED = 0;
  public static final int DESTROYED = 1;
  public static final int JOINED = 2;
  public static final int PARTED = 3;

  /** Construct a channel event */
  public ChannelEvent(Object source, Channel channel, Session s, String nick, int op, boolean anon) {
    super(source);
    this.channel = channel;
    this.session = s;
    this.nick = nick;
    this.op = op;
    anonymous=anon;
  }
    
  /** Get the channel in which the operation occurs. */
  public Channel getChannel()
  	{ return channel; }

  /** Get the session of the user on whose behalf the operation occurs. */
  public Session getSession()
  	{ return session; }

  /** Get the nick of the user on whose behalf the operation occurs. */
  public String getNick()
  	{ return nick; }

  /** Get the operation. One of CREATED, DESTROYED, JOINED, PARTED */
  public int getOp()
  	{ return op; }

  /** Return TRUE if the nick joined anonymously. */
  public boolean isAnonymous() 
    { return anonymous; }

  public String toString() {
  	String text = "Unknown ";
  	if( getOp() == CREATED )
  		text = "Created ";
  	if( getOp() == DESTROYED )
  		text = "Destroyed ";
  	if( getOp() == JOINED )
  		text = "Joined ";
  	if( getOp() == PARTED )
  		text = "Parted ";
  	
  	return text + getNick() + "@" + getChannel().getName() + " in session " + getSession() +
           (isAnonymous() ? "(is anonymous)" : "");
  }
}
