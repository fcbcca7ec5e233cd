/*
 * Interprets space-separated lines from the server and user events, and forwards the results to
 * the ParaChat GUI. setPara must be called first, because every method except legalAdminCommand
 * uses pChat. processRoomFromServer and processModerate remove keyword tokens from the front of a
 * line and dispatch on the next one. The moderate paths parse further fields and hand questions,
 * speakers and moderators to pChat.modManager, after calling pChat.getModerator. A line with too
 * few space-separated tokens returns without any effect.
 */
import java.util.StringTokenizer;

/**
 * User level commands and actions, such as text
 * messages delivered by server, or special commands 
 * for joins and departs or super user/admin levels.
 */
public class ExtParser
{
  /**
   * Null until setPara is called.
   */
  private ParaChat pChat;

  /**
   * vital reflexive link to main GUI.
   */
  public void setPara(ParaChat tryChat)
  {
    pChat = tryChat;
  } // setPara

  /**
   * Matching is by prefix, so any token that starts with one of these words, such as "/roomx",
   * also returns true.
   */
  public boolean legalAdminCommand(String testToken)
  {
    // certain admin command are not allowed by regulars
    if (testToken.startsWith("/expel") ||
       testToken.startsWith("/topic") ||
       testToken.startsWith("/room") ||
       testToken.startsWith("/pch_display") ||
       testToken.startsWith("/pch_meta") ) {
      return(true);
    }
    return(false);
  }

  public void processRoomFromServer (String gut)
  {
    // pos0 > 0 needs a space that is not the first character. A line with no space or with a
    // leading space is dropped.
    int pos0 = gut.indexOf(' ');
    if (pos0 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token0 = gut.substring(0, pos0);
    if (!token0.equalsIgnoreCase("room")) {
      return;
    }
    try {
      // Example: "room channels a b" gives token0 "room", then token1 "channels", and the
      // remaining "a b" is passed to getChannelsFromServer.
      gut = gut.substring(pos0+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // The subcommand must be followed by a space, so "room channels" with no data is ignored.
    int pos1 = gut.indexOf(' ');
    if (pos1 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token1 = gut.substring(0, pos1);
    try {
      gut = gut.substring(pos1+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // check out 'room' commands
    if (token1.equalsIgnoreCase("channels")) {
      pChat.getChannelsFromServer(gut);
    }
    else if (token1.equalsIgnoreCase("siterooms")) {
      pChat.getSiteRoomsFromServer(gut);
    }
    else if (token1.equalsIgnoreCase("roomusers")) {
      pChat.getUsersFromServer(gut);
    }
    else if (token1.equalsIgnoreCase("userfound")) {
      pChat.getSearchUserFromServer(gut);
    }
    return;
  }

  public void adminCommands()
  {
    pChat.toUser("Sorry, IRC-style '/' commands are not supported.");
    pChat.toUser("type '%admin' for room admin console (admin privs needed)");
    pChat.toUser("type '%beep' for audio when users enter and depart the room");
    pChat.toUser("type '%chat' to set your chat window properties");
    pChat.toUser("type '%ignore' to ignore messages from any other nickname");
    pChat.toUser("type '%page' to request a private chat with an operator");
    pChat.toUser("type '/help' to get this message");
    return;
  }

  /**
   * routine to add user(s) to the active user list and
   * print such information in main chat window
   */
  public void msgUserJoin(String nick, String msg)
  {
    // use operating mode toggle to print extended conn/dconn info
    if (pChat.showJoinLeave) {
      pChat.toUser(">> " + nick + " " + Config.get("msg.Joined") + " " + msg);
      pChat.userJoinLeave(nick, true);
    }
    pChat.addUser(nick);
    if (pChat.entryBeep != null) {
      pChat.play(pChat.getCodeBase(), "sounds/" + pChat.entryBeep);
    }
  }

  /**
   * disconnect messages
   */
  public void msgUserPart(String nick, String msg)
  {
    // use operating mode toggle to print extended conn/dconn info
    if (pChat.showJoinLeave) {
      pChat.toUser(">> " + nick + " " + Config.get("msg.Left") + " " + msg);
      pChat.userJoinLeave(nick, false);
    }
    // Removal and the optional part beep do not depend on showJoinLeave, in the same way as in
    // msgUserJoin.
    pChat.partUser(nick);
    if (pChat.partBeep != null) {
      pChat.play(pChat.getCodeBase(), "sounds/" + pChat.partBeep);
    }
  }

  /**
   * default private message handler routine
   */
  public void msgPrivMsg(String sender, String target, String msg)
  {
    // check if we should ignore this message...
    if (pChat.isUserIgnored(sender)) {
      return;
    }
    // do the rest of the handler...
    pChat.doReceivedPrivate(sender, target, msg);
  }

  public void msgUserWelcome(String param)
  {
    pChat.msgConnect();
  }

  public void msgUserTopic(String gut)
  {
    // NOTE: merely insert a leading space
    pChat.toUser(" " + gut);
  }

  /**
   * pass the user list on to the display
   */
  public void msgUserNames(String msg)
  {
    // call display with new user list
    pChat.setUserNames(msg);
  }

  /**
   * Reads an id and a parameter from the tokens and sets the
   * encryption level; a third token is consumed but not used.
   */
  public void handleInk(StringTokenizer paraST)
  {
    // A token that is missing leaves its variable null, and the null is passed to setEncLevel as
    // it is.
    String ownID = null;
    String param = null;
    String digest = null;
    if (paraST.hasMoreTokens()) {
      ownID = paraST.nextToken();
    }
    if (paraST.hasMoreTokens()) {
      param = paraST.nextToken();
    }
    if (paraST.hasMoreTokens()) {
      digest = paraST.nextToken();
    }
    pChat.setEncLevel(ownID, param);
  }

  // Handles "moderate <room|question|answer> <data>"
  public void processModerate(String gut)
  {
    // Example: "moderate question x 7 bob why?" gives token0 "moderate", then token1 "question",
    // and handleQuestion receives "x 7 bob why?".
    int pos0 = gut.indexOf(' ');
    if (pos0 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token0 = gut.substring(0, pos0);
    if (!token0.equalsIgnoreCase("moderate")) {
      return;
    }
    try {
      gut = gut.substring(pos0+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    int pos1 = gut.indexOf(' ');
    if (pos1 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token1 = gut.substring(0, pos1);
    try {
      gut = gut.substring(pos1+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // check out 'moderate' commands
    if (token1.equalsIgnoreCase("room")) {
      handleModeratedRoom(gut);
    }
    else if (token1.equalsIgnoreCase("question")) {
      handleQuestion(gut);
    }
    else if (token1.equalsIgnoreCase("answer")) {
      handleAnswer(gut);
    }
    return;

  } // processModerate

  public void handleModeratedRoom(String gut)
  {
    // The three single-word states are checked first against the whole remaining text, ignoring
    // case. Anything else must be "<Moderator|Speaker|Count> <data>".
    if (gut.equalsIgnoreCase("moderated")) {
      pChat.setModerate(true);
      return;
    }
    else if (gut.equalsIgnoreCase("notModerated")) {
      pChat.setModerate(false);
      return;
    }
    else if (gut.equalsIgnoreCase("normalUser")) {
      pChat.setNormalUser();
      return;
    }
    int pos0 = gut.indexOf(' ');
    if (pos0 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token0 = gut.substring(0, pos0);
    try {
      gut = gut.substring(pos0+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // Keywords are compared ignoring case. An unknown keyword is ignored.
    if (token0.equalsIgnoreCase("Moderator")) {
      addModerators(gut);
    }
    else if (token0.equalsIgnoreCase("Speaker")) {
      addSpeakers(gut);
    }
    else if (token0.equalsIgnoreCase("Count")) {
      pChat.setHeadCount(gut);
    }
  }

  public void handleQuestion(String gut)
  {
    ParaBugger.debug("handleQuestion:" + gut);
    // The expected format is "<token> <qnum> <user> <question>", and the first token is not used
    // afterwards. Example: "x 7 bob why?" gives qnum 7, user "bob" and question "why?".
    int pos0 = gut.indexOf(' ');
    if (pos0 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token0 = gut.substring(0, pos0);
    try {
      gut = gut.substring(pos0+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    int pos1 = gut.indexOf(' ');
    if (pos1 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token1 = gut.substring(0, pos1);
    try {
      gut = gut.substring(pos1+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    int qnum;
    try {
      // A question number that is not an integer drops the whole line.
      qnum = Integer.parseInt(token1);
    }
    catch (NumberFormatException nfe) {
      return;
    }
    int pos2 = gut.indexOf(' ');
    if (pos2 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String user = gut.substring(0, pos2);
    try {
      gut = gut.substring(pos2+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // at this point, all we have left is the question
    ParaBugger.debug("mod: handle, " + qnum + " " + gut);
    // getModerator is called before modManager is read. If modManager is still null afterwards,
    // the question is dropped.
    pChat.getModerator();
    if (pChat.modManager != null) {
      pChat.modManager.handleQuestion(user, qnum, gut);
    }
  }

  public void handleAnswer(String gut)
  {
    ParaBugger.debug("handleAnswer:" + gut);
    // The expected format is "<chatter> <speaker> <len> <question><answer>". In this format len is
    // the question length minus one, not a separator position.
    int pos0 = gut.indexOf(' ');
    if (pos0 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String chatter = gut.substring(0, pos0);
    try {
      gut = gut.substring(pos0+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    int pos1 = gut.indexOf(' ');
    if (pos1 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String speaker = gut.substring(0, pos1);
    try {
      gut = gut.substring(pos1+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    int pos2 = gut.indexOf(' ');
    if (pos2 > 0) {
      gut = gut;
    }
    else {
      return;
    }
    String token1 = gut.substring(0, pos2);
    int qnum;
    try {
      qnum = Integer.parseInt(token1);
    }
    catch (NumberFormatException nfe) {
      return;
    }
    try {
      gut = gut.substring(pos2+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // The check for length greater than qnum ensures that substring(0, qnum+1) fits. The answer
    // may be empty when the length is exactly qnum+1.
    if (gut.length() > qnum) {
      gut = gut;
    }
    else {
      return;
    }
    // Example: the text "why? yes" with qnum 4 has length 8. The question is "why? ", which is 5
    // characters including the space, and the answer is "yes".
    String question = gut.substring(0, qnum+1);
    try {
      gut = gut.substring(qnum+1);
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      return;
    }
    // at this point, all we have left is the answer
    displayAnswer(chatter, speaker, question, gut);
  }

  public void displayAnswer(String chatter, String speaker, String question, String response)
  {
    ParaBugger.debug("Mod, handle answer:");
    ParaBugger.debug("chatter " + chatter);
    ParaBugger.debug("speaker " + speaker);
    ParaBugger.debug("question " + question);
    ParaBugger.debug("answer " + response);
    String qmsg = chatter + ": " + question;
    String amsg = speaker + "> " + response;
    // Output order: the question line, a 300-unit doze, the answer through appendTypingText, and
    // then a line holding a single space as a spacer.
    pChat.pChatText.appendTextWithWrap(qmsg, true);
    // go ahead and nap a few ticks for effect here...
    pChat.doze(300);
    if (false) {
      pChat.pChatText.appendTextWithWrap(amsg, true);
    }
    else {
      pChat.pChatText.appendTypingText(amsg);
    }
    pChat.pChatText.appendTextWithWrap(" ", true);
  }

  public void addSpeakers(String gut)
  {
    // Same pattern as handleQuestion: getModerator first, and the data is dropped if no modManager
    // exists.
    pChat.getModerator();
    if (pChat.modManager != null) {
      pChat.modManager.addSpeakers(gut);
    }
  }

  public void addModerators(String gut)
  {
    pChat.getModerator();
    if (pChat.modManager != null) {
      pChat.modManager.addModerators(gut);
    }
  }

} // ExtParser
