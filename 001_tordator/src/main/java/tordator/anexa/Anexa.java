package tordator.anexa;

import tordator.lynx.Site;

/**
 * Names shared by the web sites and the chat server.
 */
public class Anexa {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  /**
   * The chat channel of a site's room when site.chat.&lt;room&gt;.channel is not set:
   * "#&lt;site&gt;_&lt;room&gt;".
   */
  public static String defaultChannelName(Site site, String siteRoomName) {
    return "#" + site.getName() + "_" + siteRoomName;
  }
}
