/*
 * Supplies the English text for the chat server's user-facing messages as a
 * java.util.ListResourceBundle. Each row of contents pairs a lookup key with a message pattern,
 * and getContents hands that table to the ResourceBundle machinery. ResourceBundle.getBundle picks
 * this class for English locales by its _en suffix. Lookups go by key string, so the keys are the
 * contract shared with the Italian bundle and with the code that requests them, while the values
 * can be reworded. Placeholders such as {0} through {4} are java.text.MessageFormat-style
 * positional argument slots.
 */
package tordator.chat;

/**
 * The class must stay public with its implicit no-argument constructor, because getBundle creates
 * it by reflection from the base name plus the locale suffix. Renaming the class or its suffix
 * changes which locale resolves to it. A key not found here is looked up in the parent bundle that
 * getBundle attaches, if there is one.
 */
public class PChatMessages_en extends java.util.ListResourceBundle
{
  public static final String copyright = "Copyright (C) 2001 Acme Widgets Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: PChatMessages_en.java,v 1.4 2002/06/19 07:37:57 builder Exp $";

  /**
   * ListResourceBundle calls this to build its key lookup table, reading each row as {key, value}.
   * A null key or value makes that load fail with NullPointerException. getString on a value that
   * is not a String throws ClassCastException. If two rows share a key, only one of them stays in
   * the table.
   */
  public Object[][] getContents() { return contents; }

  /**
   * The grouping comments are only for readers; row order has no effect on lookup. In each value,
   * {n} takes the n-th format argument. USER_INFO expects five arguments: with nick1, h1, room1,
   * 42 and x it becomes "User nick1 connected from h1 on room1, idle for 42 sec. Info: x."
   * SERVER_MESSAGE is just {0}, so it passes its argument through unchanged. Under MessageFormat a
   * lone apostrophe opens a quoted span that hides any placeholder after it, so an apostrophe
   * added to a value must be written twice.
   */
  static final Object[][] contents = new Object[][]
  {
    // LOCALIZATION NOTE
    // NOTE:  Do not change the key names, i.e., the first string
    //      on each line of this file.
    // NOTE:  Do not translate any words in {curly braces}.

    {"SERVER_STARTUP",             "(en)"},

    // **** SPAM Detection Messages ****
    {"SPAM_WARNING",               "***SYSTEM WARNING*** We have detected an unusual pattern of messages from your computer. This could be caused by an attempt to overload the chat software or room. If we determine that you are trying to overload the room, you will be denied further access. Please wait while the system resets. INFO {0}"},
    {"SPAM_DISCONNECT",            "***SYSTEM WARNING*** Unusually high network load from your computer {0}.  Please try again after some time."},
    {"SPAM_WARNING_LENGTH",        "***SYSTEM WARNING*** The message is too large."},

    // **** CHANNEL Messages   ****

    {"DISPLAY_NOT_AUTHORIZED",     "Sorry, you do not have the privileges to send that message."},
    {"DISPLAY_FAILED",             "Sorry, message display failed: {0}"},
    {"PROFANITY_NAME",             "You have selected an inappropriate user name - goodbye."},
    {"NO_ADMIN_PRIVS_FOR_ROOM",    "Sorry, you do not have the privileges to administer the room."},
    {"BANNED_ROOM_NAME",           "Access to this room has been denied by the server: *SYSTEM BANNED*  You will automatically be redirected to an alternate chat room."},
    {"ROOM_HAS_BEEB_CLOSED",       "The room has been closed."},
    {"ROOM_HAS_BEEN_REOPENED",     "The room has been re-opened."},
    {"ROOM_HAS_BEEN_EMPTIED",      "The room has been emptied."},
    {"ROOM_SETTINGS_REREAD_FROM_FILE", "The room settings have been re-read from file."},
    {"ROOM_PASSWD_HAS_BEEN_RESET", "The room password has been reset."},
    {"ROOM_PASSWD_DISABLED",       "Password checking has been turned OFF for this room."},
    {"ROOM_SPEAKERS_ARE",          "Room speakers are: {0}"},
    {"ROOM_MODERATORS_ARE",        "Room moderators are: {0}"},
    {"ROOM_MODERATION_TURNED_OFF", "Room moderation has been turned OFF."},
    {"ROOM_MODERATION_TURNED_ON",  "Room moderation has been turned ON."},
    {"ROOM_MODERATION_TURNED_ON_MSG",  "Room moderation is now ON, the \"no-speak\" message is: {0}"},
    {"ROOM_PAGE_TARGET_IS",        "The room page target who is currently in the room is: {0}"},
    {"ROOM_COMMAND_HELP",          "Command Failed, Usage: /room [close <message> | open | log off | log <filename> | kill <reason> | password <password> | nopassword | moderate [nospeakmessage] | nomoderate | nospeakers | addspeakers [name1 name2 ..] | delspeakers [name1 name2 ...]] | pagetarget [-save] [<nick>|auto] "},

    {"TRANSCRIPTS_TURNED_OFF",     "Transcription has been turned off."},
    {"TRANSCRIPTS_TURNED_ON",      "Transcription successfully turned ON."},
    {"TRANSCRIPTS_LIST",           "The available transcripts are: {0}"},
    {"TRANSCRIPT_NONE",            "Transcription is OFF -- no current transcript."},
    {"TRANSCRIPT_CURRENT",         "The current transcript is: {0}"},
    {"TRANSCRIPT_DELETED",         "Transcript {0} has been deleted."},
    {"TRANSCRIPT_NOT_DELETED",     "Transcript {0} could NOT be deleted."},
    {"TRANSCRIPTS_TURNED_FAILED",  "Transcription could NOT be turned on."},
    {"TRANSCRIPTS_USAGE",          "Usage: /room log [<filename>|off|status|list]  or  /room log delete <filename>]"},

    {"SET_TOPIC_NOT_AUTHORIZED",   "Sorry, you do not have the privileges to set the Topic."},
    {"SET_TOPIC_USAGE",            "Usage: /topic <Topic Description>"},

    {"EXPEL_NOT_AUTHORIZED",       "Sorry, you do not have the privileges to Expel users."},
    {"BANLIST_ADD_FAILED",         "Sorry, could not add to ban IP list: {0}"},
    {"NOT_ADMIN_FOR_USER",         "Sorry, that user is not in a room where you have admin privileges."},
    {"COULD_NOT_GET_USER_INFO",    "Could not retrieve room information for user {0}"},
    {"EXPEL_USAGE",                "Usage: /expel <username> [banip|banc]  OR  /expel _ip <ipaddress>"},

    {"META_COMMAND_NOT_AUTHORIZED","Sorry, you do not have the privileges to execute Meta Commands."},
    {"META_COMMAND_FAILED",        "Warning: METAmessage FAILED"},

    {"ROOM_KILL_NOT_AUTHORIZED",   "Sorry, you do not have the privileges to kill room {0}."},
    {"ROOM_KILL_USAGE",            "usage: killroom <channelname> reason ..."},

    {"NO_PAGE_TARGET_SET",         "There is no one able to respond to your request for a private conversation at this time."},
    {"PAGE_FAILED",                "The request to contact a room administrator failed."},

    {"USER_INFO",                  "User {0} connected from {1} on {2}, idle for {3} sec. Info: {4}."},
    {"HAS_ADMIN_PRIVS",            "HAS ADMIN PRIVS"},
    {"IS_STANDARD_USER",           "STANDARD USER"},
    {"NO_USER_INFO_AVAILABLE",     "No User information available at this time."},

    {"LIST_NOT_ATHORIZED",         "Sorry, you are disallowed from listing rooms."},
    {"LIST_NOT_AVAILABLE",         "Sorry, no Room Listing information available at this time."},
    {"ROOM_INFO_NOT_AVAILABLE",    "Sorry, no Room information available at this time."},

    {"UNICODE_NOT_AVAILABLE",      "Sorry, your session cannot be UNICODE Enabled. Perhaps this software has been incorrectly set up?"},
    {"ROOM_PASSWORD_SET",          "Room password has been set."},
    {"ROOM_PASSWORD_CLEARED",      "Room password has been cleared, no password is needed any more."},
    {"MODE_SET_NOT_AUTHORIZED",    "Sorry, you do not have permissions to set channel modes."},
    
    
    {"SERVER_MESSAGE",             "{0}"},
    {"MESSAGE_FAILED",             "Warning: your talk message failed, either the addressee is not logged in or you are not yet completely connected to the chat room."},
    {"MESSAGE_NO_PRIVATE",         "Warning: private chat disabled."},
    {"MESSAGE_NO_CROSS_PRIVATE",   "Warning: cross room private chat disabled."},

    {"SWITCH_NOT_AUTHORIZED",      "You cannot switch User or Nick names, sorry!"},

    {"EXPELLED_BY",                "Sorry, Expelled by {0}"},

    {"URGENT_SECURITY_WARNING",         "**URGENT SECURITY WARNING**"},

    {"WARN_IMPOSTER_ROOM", "The web page for this chat room does not match the registered URL.  Please contact the web site owner to verify that this room has been properly registered."},
    {"DENY_IMPOSTER_ROOM", "You have attempted to access an imposter chat room. Connection denied. ({0}) "},
    {"NOT_ALLOWED_FROM_IP", "You are connecting from an IP address that has not been allowed usage of this room. Please contact the administrator of this room if you have any questions."},
    {"IP_IS_BANNED", "You are connecting from an IP address that has been banned from usage of this room.  Please contact the administrator of this room if you have any questions."},
    {"THIS_ROOM_IS_MODERATED", "This room is moderated, and you do not have permission to Speak"},
    {"WRONG_PASSWORD_FOR_CHANNEL", "Your password for the chat room did not match."},
    {"SORRY_ROOM_CLOSED", "***ATTENTION***: This room is currently CLOSED, Reason: {0}"},
    {"TOO_MANY_USERS", "Sorry, the room license will not permit more users ({0}). Please try again later."},
    {"ROOM_REDIRECTED", "room redirected using : {0}"},
    {"ROOM_PASSWORD_REQUIRED", "This room requires a valid member name and password - access denied"},

 // **** CONNECTION Messages   ****

    {"NOT_CONNECTED_YET",          "You must first connect and log in to the server."},
    {"BANNED_FROM_SERVER",         "Your access has been denied by this server: *System banned*"},
    {"RECENT_LOGIN_WARNING",       "Another login attempt detected from the same machine within the last 30 seconds. Please wait atleast another 30 seconds and then try and log back in."},
    {"NICK_IN_USE",                "Sorry, that nick ({0}) is logged in from another machine."},
    {"MUST_USE_PARACHAT_APPLET",   "This chat server can only be accessed using the ParaChat chat applet."},
    {"USER_NAME_NOT_VALID",        "The user name that you have chosen was not accepted by the server. Please try a different name that uses a single alphanumeric word or a shorter user name."},
    {"OLD_PARACHAT_APPLET",        "You do not appear to have the correct version of the ParaChat chat applet."},
    {"INVALID_USERNAME_OR_PASSWORD",   "This user name requires a password.  Please enter the correct password or pick a different user name."},
    {"INVALID_SIGNATURE",          "The signature given for this user name and room is not valid. Please enter the chat room again from its web page."},
    {"SUCCESSFULLY_CONNECTED",     "SUCCESSFULLY CONNECTED TO SERVER!  Please wait while the server processes other connection requests."},

    {"DEFAULT_CHANNEL_TITLE", "channel {0}"},
    
    {"USER_NOT_IN_ROOM", "The user is not in the chat room."},

  }; // end of contents
}
