package tordator.chat;

/**
* Implement this interface in order to be notified when a channel is created or destroyed or a user leaves or joins a channel.
*/
public interface ChannelListener {

  public static final String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
  public static final String rcsid = "$Id: ChannelListener.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
  * Get the name of this channel listener. 
  * @param channelName The name of the channel that has been provided by the <code>ChannelEvent</code>.
  * @return The channel name that should be used by client applications.
  */
  public String getChannelName(String channelName);

  /**
  * A room was created.
  * @param e A descriptor of the room.
  */
  public void roomCreated(ChannelEvent e);

  /**
  * A room was destroyed.
  * @param e A descriptor of the room.
  */
  public void roomDestroyed(ChannelEvent e);

  /**
  * A room was joined.
  * @param e A descriptor of the room.
  */
  public void roomJoined(ChannelEvent e);

  /**
  * A room was parted.
  * @param e A descriptor of the room.
  */
  public void roomParted(ChannelEvent e);
}
