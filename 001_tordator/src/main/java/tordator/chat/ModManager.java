/*
 * Routes audience questions in a moderated channel. addQuestion stores each question in
 * ModQuestions under a generated id and sends it round robin to a moderator; forwardQuestion
 * passes it to a named nickname or the next speaker; answerQuestion broadcasts a "MODERATE answer"
 * line to the room that parseModAnswer splits apart again. The moderator and speaker lists,
 * rotation indexes, id counter and question store are shared state rebuilt by setInit, and the
 * public mutators synchronize on the manager. Adding the first moderator or speaker, or removing
 * one, re-sends unowned questions. Each action appends an entry to the transcript log when
 * restartLog has set one.
 */
package tordator.chat;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a class to manage the multiple moderators not a single one!
 * All calls are 'immediate' - all calls DO NOT return data except status value
 * It will just send data to other members in the channel
 * return true if successfully otherwise false
 * <p>
 * All of the 'forward questions' will get logged wether a mod receives
 * it or not
 */

public class ModManager {
    
    /**
     * Nicknames in join order; addSpeaker and addModerator refuse duplicates, so each name appears
     * at most once.
     */
    private Vector speakers;   //found in room
    private Vector moderators; //found in room
    
    /**
     * Holds the index of the most recent pick; chooseModerator and chooseSpeaker increment before
     * reading.
     */
    private int nextModIndex; //recycle slot
    private int nextSpeakerIndex; //recycle slot
    /**
     * Last issued question id; genID increments before returning, so the first id after setInit is
     * 1.
     */
    private int nextID; //ID of questions

    private static final int START_INT = 0; //start the next ID

    private ModQuestions questions;   //keep track of all questions &
                                      //answers log
    
    private int maxQuestions = 300000; //limit on number of questions
                                       //for ONE channel 

    private Channel channel; //switch board
    
    /**
     * While null, every log method returns without writing.
     */
    private PrintWriter transcriptLog = null; //logging of transcripts
  
    //log file flag
    public static final String LOG_HEAD     = "<entry>";
    /**
     * Each transcript entry is a LOG_HEAD line followed by key=value lines built from these keys,
     * for example "state=submit" then "id=5".
     */
    public static final String LOG_DATE     = "date";
    public static final String LOG_DELIMITER = "=";
    public static final String LOG_STATE    = "state";
    public static final String LOG_ANSWER   = "answer";
    public static final String LOG_DELETE   = "delete";
    public static final String LOG_FORWARD  = "forward";
    public static final String LOG_UPDATE   = "update";
    public static final String LOG_NEW      = "submit";
    public static final String LOG_POST     = "post";
    public static final String LOG_ID       = "id";
    public static final String LOG_MESSAGE  = "message";
    public static final String LOG_QUESTION = "question";
    public static final String LOG_RESPONDER = "responder";
    public static final String LOG_SENDER   = "sender";

    public ModManager(Channel ch){
	channel = ch;
	// Must run before any other call, since the lists and the question store start out null.
	setInit();
    }

    /**
     * starts logging to the given PrintWriter and writes the start date.
     * parameter field: a PrintWriter EXCLUDING header information
     */
    public void restartLog(PrintWriter logFile) {
	transcriptLog = logFile;
	// A date entry is written at once, marking where this transcript starts.
	logStartDate();
    }
    public static String[] parseAnswer(String modString){
	return parseModAnswer(modString);
    }
    public static boolean isModerationAnswer(String message) {
	// Both sides are lowercased, so "Moderate ANSWER bob" also matches.
	message = message.toLowerCase();
	String mod = "MODERATE answer".toLowerCase();
	return message.startsWith(mod);
    }

  
    public synchronized void closeLog() {
	if (transcriptLog != null) {
	    // The closing marker is another date entry, in the same format as the one written at
	    // start.
	    logEndDate();
	    // PrintWriter does not throw on write failure; checkError flushes and reports whether any
	    // earlier write failed.
	    if(transcriptLog.checkError()){
		printError("An error occurred in moderation log.");
	    }
	    transcriptLog.close();
	}
	transcriptLog = null;
    }

    /**
     * flush everything
     */
    public synchronized void clearAll(){
	// Drops all moderators, speakers and questions and restarts ids at 1; the transcript log stays
	// open.
	setInit();
    }
    public void setMax(int max_num){
	// Zero or negative limits are ignored, keeping the previous limit.
	if (max_num > 0){
	    maxQuestions = max_num;
	}
    }

    private void setInit(){
	nextID = START_INT;
	nextModIndex = 0;
	nextSpeakerIndex = 0;
	moderators = new Vector();
	speakers = new Vector();
	questions = new ModQuestions();
    }

    /**
     * addModerator
     */
    public synchronized void addModerator(String name){
	if (hasModerator(name)) return;
	moderators.addElement(name);
	// Only on the change from none to one: while no moderator existed, dispatchQuestion sent
	// nothing, so waiting unowned questions go to this first moderator.
	if (moderators.size() == 1){
	    redistributeModeratorQuestions();
	}
    }

    /**
     * addSpeaker
     */
    public synchronized void addSpeaker(String name){
	if (hasSpeaker(name)) return;
	speakers.addElement(name);
	// Only on the change from none to one speaker, so questions forwarded while no speaker was
	// present get sent now.
	if (speakers.size() == 1){
	    redistributeSpeakerQuestions();
	}
    }

    /**
     * deleteSpeaker
     */
    public synchronized void deleteSpeaker(String name){
	boolean deleted = false;
	for (int i = 0; i < speakers.size(); i++){
	    String speaker = (String)speakers.elementAt(i);
	    // Only the first match is removed, which suffices because addSpeaker keeps names unique.
	    if (name.equals(speaker)){
		speakers.removeElementAt(i);
		deleted = true;
		break;
	    }
	}
	if (!deleted)return;
	// Dumps the store to standard output before and after the change, for tracing.
	questions.printQuestions();
	// Questions this speaker owned become unowned, so the redistribution below picks them up
	// again.
	questions.removeAllOwner(name);
	redistributeSpeakerQuestions();
	questions.printQuestions();
    }

    /**
     * deleteModerator
     */
    public synchronized void deleteModerator(String name){
	boolean deleted = false;
	for (int i = 0; i < moderators.size(); i++){
	    String moderator = (String)moderators.elementAt(i);
	    if (name.equals(moderator)){
		moderators.removeElementAt(i);
		deleted = true;
		break;
	    }
	}
	if (!deleted)return;
	// Releases this moderator's questions so unowned ones in states 2, 3 or 4 are re-sent to the
	// remaining moderators.
	questions.removeAllOwner(name);
	//redistribute questions unowned!
	redistributeModeratorQuestions();
    }

    public synchronized void postMessage(String poster, String message){
	// Only recorded in the transcript; nothing is sent to the channel.
	logPost(poster, message);
    }

    /**
     * addQuestion
     */
    public synchronized void addQuestion(String sender, String question){
	//check size limit
	if (questions.getSize() > maxQuestions) {
	    // The check runs before adding and rejects only when the count already exceeds the limit,
	    // so the store can reach maxQuestions+1; a rejected question is neither stored nor logged.
	    handleQuestionsFull(maxQuestions);  
	    return;
	}
	//generate uniq id
	int id = genID();
	// Stored with state 2 and no owner.
	questions.addQuestion(sender, id, question);
	//dispatch
	dispatchQuestion(id);
	// Logged even when dispatch found no moderator and sent nothing.
	logNewQuestion(id, sender, question);
    }

    /** 
     * getQuestion
     */
    public synchronized void getQuestion(int id){
    }

    /**
     * getAllQuestions 
     */
    public synchronized void getAllQuestions(){
    }

    /**
     * answerQuestion
     */
    public synchronized boolean answerQuestion(String nick, 
    int id, String answer){
	// The sender lookup also serves as the existence check; an unknown id returns false before
	// anything changes.
	String user = questions.getChatter(id);
	if (user == null)return false;
	questions.setAnswer(id, answer);
	//get the question
	String question = questions.getQuestion(id);
	if (question == null)return false;
	//beware the answer state      
	boolean ok = questions.setState(id, 6);
	// State 6 marks the answer as in progress before it is broadcast.
	if (!ok)return false;
	//send out the command
	int len = question.length();
	// The question length lets receivers separate question from answer though both may contain
	// spaces; parseModAnswer reads this format.
	final String command = 
		    "MODERATE answer " + user + " " + nick + " " + len + 
		    " " + question  + " " + answer;
	// Goes to the whole room rather than to one nickname.
	channel.sendToRoom(command);
	// State 7 marks it answered; the return value reflects only this last update.
	ok = questions.setState(id, 7);
	logAnsweredQuestion(id, nick);
	return ok;
    }

    /**
     * forwardQuestion
     */
    public synchronized void forwardQuestion(String sender, int id){
	// A null receiver sends the question to the next speaker in rotation.
	forwardQuestion(sender, id, null);
    }
    public synchronized void forwardQuestion(String sender, 
    int id, String receiver){
	// Logged before the state changes; an unknown id writes no entry and reports an error instead.
	logForwardedQuestion(id);
	//flag it
	questions.setState(id, 4);
	// With a receiver the question goes to that nickname, gets them as owner and moves to state 5;
	// otherwise it stays in state 4 for a speaker.
	if (receiver != null){
	    String chatter = questions.getChatter(id);
	    String question = questions.getQuestion(id);
	    if (chatter == null || question == null) return;
	    final String command = 
		"MODERATE question " + receiver + " " + 
		id + " " + chatter + " " + question;
	    channel.sendToNickname(receiver,command);
	    // Owner is recorded only on this path, so deleteSpeaker can later release it;
	    // speaker-dispatched questions stay unowned.
	    questions.setOwner(id,receiver);
	    questions.setState(id, 5);
	}else{ //speaker manager
	    dispatchToSpeaker(id);
	}
    }

    /**
     * updateQuestion
     */
    public synchronized boolean updateQuestion(int id, String newQuestion){
	// The update is logged even when the id was unknown and ok is false.
	final boolean ok =  questions.updateQuestion(id, newQuestion);
	logUpdatedQuestion(id, newQuestion);
	return ok;
    }
  
    /**
     * deleteQuestion
     */
    public synchronized boolean deleteQuestion(int id){
	// The deletion is logged even when no question had this id.
	boolean ok = questions.deleteQuestion(id);
	logDeletedQuestion(id);
	return ok;
    }
    public synchronized boolean deleteTheseQuestions(String ids){
	if(ids == null)return false;
	// Non-numeric tokens are dropped, so "3 x 7" yields ids 3 and 7.
	int[] items = splitIDs(ids);
	if (items == null){
	    return false;
	}
	// Each id is deleted and logged separately; true is returned even if none of them existed.
	for (int i = 0; i < items.length; i++){
	    deleteQuestion(items[i]);
	}
	return true;
    }

    /**
     * dispatchQuestion - given an ID & sender (will lookup) dispatch it
     * to another mod  --- take care of at least 1 moderator !
     */
    private void dispatchQuestion(int id){
	// With no moderator nothing is sent; the question stays unowned in state 2 until addModerator
	// redistributes.
	if (moderators.size() == 0) return;
	//get next in line
	String modName = chooseModerator();
	if (modName == null) return;
	String question = questions.getQuestion(id);
	String chatter = questions.getChatter(id);
	if(question == null || chatter == null)return;
	final String command = "MODERATE question " + modName + " " + 
	    id + " " + chatter + " " + question;
	// Neither owner nor state is changed here, so the question stays eligible for redistribution.
	channel.sendToNickname(modName,command);
    }

    /**
     * redistributeSpeakerQuestions
     */
    private void redistributeSpeakerQuestions(){
	if (speakers.size() == 0) return;
	Enumeration allq = questions.getAllQuestions(); 
	while (allq.hasMoreElements()){
	    QuestionItem item = (QuestionItem) allq.nextElement();
      
            //already assigned
	    if (item.owner != null) continue;
	    // Only unowned questions waiting for or assigned to a speaker (states 4 and 5) are
	    // re-sent.
	    if (item.state != 4 &&
		item.state != 5)
		    continue;
            //flag it speaker waiting
	    item.state = 4;
            //assign it above
	    int id = item.id;
	    // Each such question goes to the next speaker in rotation, after its state is reset to 4.
	    dispatchToSpeaker(id);
	}
    }

    /**
     * redistributeModeratorQuestions
     */
    private void redistributeModeratorQuestions(){
	questions.printQuestions();
	// No moderators means the unowned questions keep waiting.
	if (moderators.size() == 0) return;
	Enumeration allq = questions.getAllQuestions();
	while (allq.hasMoreElements()){
	    QuestionItem item = (QuestionItem) allq.nextElement();
	    //already assigned
	    if (item.owner != null) continue;
	    //not in the listed states
	    if (item.state != 4 &&
		item.state != 3 &&
		item.state != 2)
		    continue;
            //dispatch to another moderator
	    int id = item.id;
	    // Unowned questions in states 2, 3 or 4 are re-sent; since dispatchQuestion sets no owner,
	    // every redistribution re-sends all of them in rotation.
	    dispatchQuestion(id);
	}
	questions.printQuestions();
    }

    /**
     * splitIDs
     * breaks the id string into integer array
     */
    private int[] splitIDs(String ids) {
	// Default delimiters split on spaces, tabs and newlines.
	StringTokenizer st = new StringTokenizer(ids);
	//initial capacity only, the vector grows as needed
	final Vector vect = new Vector(20);
	while (st.hasMoreTokens()){
	    String nextOne = st.nextToken();
	    int id;
	    try {
		id = Integer.parseInt(nextOne);
	    }catch(NumberFormatException ex){
		// A token that is not an integer is skipped rather than ending the parse.
		continue;
	    }
	    Integer integer = new Integer(id);
	    vect.addElement(integer);
	}
	int len = vect.size();
	int[] items = new int[len];
	for (int i = 0; i < len; i++){
	    Integer num = (Integer)vect.elementAt(i);
	    items[i] = num.intValue();
	}
	return items;
    }

    /**
     * dispatchToSpeaker
     */
    private void dispatchToSpeaker(int id){
	// With no speakers the forwarded question stays in state 4 until addSpeaker sends it.
	if (speakers.size() == 0) return;
	String speakerName = chooseSpeaker();
	if (speakerName == null){
	    return;
	}
	String question = questions.getQuestion(id);
	String chatter = questions.getChatter(id);
	if(question == null || chatter == null) return;
	final String command = "MODERATE question " + 
	    speakerName + " " + id + " " + chatter + " " + question;
	// Like dispatchQuestion, this sends without setting an owner.
	channel.sendToNickname(speakerName, command);
    }

    /**
     * choosing the moderator round robin' way
     */
    private synchronized String chooseModerator(){
	// Example with moderators a, b, c and index 0: calls return b, c, a, b; with one moderator the
	// index wraps to 0 every time.
	if (moderators.size() == 0){
	    return null;
	}
	nextModIndex++;
	if (nextModIndex >= moderators.size()){
	    nextModIndex = 0;
	}
	String name = (String)moderators.elementAt(nextModIndex);      
	return name;
    }

    /**
     * choosing the speaker round robin' way
     */
    private synchronized String chooseSpeaker(){
	// Same rotation as chooseModerator over the speaker list.
	if (speakers.size() == 0){
	    return null;
	}
	nextSpeakerIndex++;
	if (nextSpeakerIndex >= speakers.size()){
	    nextSpeakerIndex = 0;
	}
	String name = (String)speakers.elementAt(nextSpeakerIndex);      
	return name;
    }

    /**
     * if exists a moderator - return true
     */
    private boolean hasModerator(String name){
	// Exact, case-sensitive comparison of nicknames.
	for (int i = 0; i < moderators.size(); i++){
	    String moderator = (String)moderators.elementAt(i);
	    if (name.equals(moderator)) return true;
	}
	return false;
    }
    /**
     * if exists a speaker - return true
     */
    private boolean hasSpeaker(String name){
	for (int i = 0; i < speakers.size(); i++){
	    String moderator = (String)speakers.elementAt(i);
	    if (name.equals(moderator)) return true;
	}
	return false;
    }
    /**
     * handleQuestionsFull
     */
    private void handleQuestionsFull(int max_num){
	// The limit is appended after a comma, for example "max,300000".
	String msg = 
	    "ERROR: Question queue is full in moderation. max," + max_num;
	System.out.println(msg);
	// Reported both to standard output and to the channel's log context.
	printError(msg);
    }

    /**
     * Writes an entry whose only field is "date=" followed by the current Date text.
     */
    private void logStartDate() {
	if (transcriptLog == null) {
	    return;
	}
	transcriptLog.println(LOG_HEAD);
	transcriptLog.print(LOG_DATE);
	transcriptLog.print(LOG_DELIMITER);
	Date now = new Date();
	transcriptLog.println(now.toString());
    }
    private void logEndDate() {
	// Closing uses the same date entry as opening, so a transcript starts and ends with a date.
	logStartDate();
    }
    private void logNewQuestion(int id, String sender, String question) {
	if (transcriptLog == null) {
	    return;
	}
	transcriptLog.println(LOG_HEAD);
	transcriptLog.print(LOG_STATE);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(LOG_NEW);
	transcriptLog.print(LOG_ID);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println("" + id);
	transcriptLog.print(LOG_SENDER);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(sender);
	transcriptLog.print(LOG_QUESTION);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(question);
    }
    private void logAnsweredQuestion(int id,String responder) {
	if (transcriptLog == null) {
	    return;
	}
	// Sender and question are re-read from the store; the answer text itself is not written to
	// this entry.
	String sender = questions.getChatter(id);
	String question = questions.getQuestion(id);
	// Any missing field skips the entry and reports the values to the error log.
	if (sender == null || question == null || responder == null){
	    printError("failed to log mod," + 
	       sender + " " + responder + " " + question);
	    return;
	}
	transcriptLog.println(LOG_HEAD);
	transcriptLog.print(LOG_STATE);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(LOG_ANSWER);
	transcriptLog.print(LOG_ID);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println("" + id);
	transcriptLog.print(LOG_SENDER);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(sender);
	transcriptLog.print(LOG_RESPONDER);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(responder);
	transcriptLog.print(LOG_QUESTION);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(question);
    }
    private void logForwardedQuestion(int id) {
	if (transcriptLog == null) {
	    return;
	}
	// The question text is read only to check that the id exists; the entry itself records just
	// the id.
	String question = questions.getQuestion(id);
	if(question == null){
	    printError("failed to log Forward in moderation" + "," + id); 
	    return;
      }
	transcriptLog.println(LOG_HEAD);
	transcriptLog.print(LOG_STATE);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println(LOG_FORWARD);
	transcriptLog.print(LOG_ID);
	transcriptLog.print(LOG_DELIMITER);
	transcriptLog.println("" + id);
    }
  /**
   * Entry holds state=update, the id and the new question text.
   */
  private void logUpdatedQuestion(int id, String newQuestion) {
    if (transcriptLog == null) {
      return;
    }
    transcriptLog.println(LOG_HEAD);
    transcriptLog.print(LOG_STATE);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(LOG_UPDATE);
    transcriptLog.print(LOG_ID);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println("" + id);
    transcriptLog.print(LOG_QUESTION);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(newQuestion);
  }
  /**
   * Entry holds only state=delete and the id.
   */
  private void logDeletedQuestion(int id) {
    if (transcriptLog == null) {
      return;
    }
    transcriptLog.println(LOG_HEAD);
    transcriptLog.print(LOG_STATE);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(LOG_DELETE);
    transcriptLog.print(LOG_ID);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println("" + id);
  }
  /**
   * The poster is written under the responder key.
   */
  private void logPost(String nick, String message) {
    if (transcriptLog == null) {
      return;
    }
    transcriptLog.println(LOG_HEAD);
    transcriptLog.print(LOG_STATE);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(LOG_POST);
    transcriptLog.print(LOG_RESPONDER);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(nick);
    transcriptLog.print(LOG_MESSAGE);
    transcriptLog.print(LOG_DELIMITER);
    transcriptLog.println(message);
  }
  /**
   * Splits "MODERATE answer chatter speaker len question answer" into an array of chatter,
   * speaker, question and answer, or returns null when any part is missing or malformed.
   */
  public static String[] parseModAnswer(String modString){
      String incoming = modString;
      if (incoming == null){
	  return null;
      }
      final String answerConst = "MODERATE answer ";
      // Input must be longer than the prefix, so a bare "MODERATE answer " is rejected.
      if (incoming.length() <= answerConst.length()){
	  return null;
      }
      String header = incoming.substring(0,answerConst.length());
      // Prefix is compared ignoring case, matching isModerationAnswer.
      if (!answerConst.equalsIgnoreCase(header)){
	  System.out.println(
	             "wrong header in moderation parsing," + header);
	  return null;
      }
      incoming = incoming.substring(answerConst.length());
      int index = incoming.indexOf(' ');
      // An index of 0 means a leading space, so an empty chatter name is rejected.
      if (index <= 0){
	  return null;
      }
      String chatterName = incoming.substring(0,index);
      String speakerName = null;
      try{
	  incoming = incoming.substring(index + 1 );
	  index = incoming.indexOf(' ');
	  if (index <= 0){
	      return null;
	  }
	  speakerName = incoming.substring(0,index);
	  incoming = incoming.substring(index + 1);
      }catch(StringIndexOutOfBoundsException ex){
	  return null;
      }
      //must have a space here!
      index = incoming.indexOf(' ');
      if (index <= 0){
	  return null;
      }
      // Token after the speaker name must be the decimal question length.
      String lenstring = incoming.substring(0,index);
      int len;
      try{
	  len = Integer.parseInt(lenstring);
      }catch(NumberFormatException ex){
	  return null;
      }
      try{
	  incoming = incoming.substring(index + 1);
      }catch(StringIndexOutOfBoundsException ex){
	  return null;
      }
      //must have enough content here!
      if (len < -1 || incoming.length() <= len){
	  // Reached when len is below -1 or the rest holds no more than len characters; len of -1
	  // passes and yields an empty question.
	  return null;
      }
      // Takes len+1 characters: for "MODERATE answer bob amy 3 why yes" the rest is "why yes",
      // question becomes "why " with its trailing space, and answer "yes".
      String question = incoming.substring(0,len+1);
      try{
	  incoming = incoming.substring(len + 1);
      }catch(StringIndexOutOfBoundsException ex){
	  return null;
      }
      // Everything after the question is the answer, spaces included; it may be empty.
      String answer = incoming;
      String[] s_array = new String[4];
      s_array[0] = chatterName;
      s_array[1] = speakerName;
      s_array[2] = question;
      s_array[3] = answer;
      return s_array;
  }

  /**
   * Errors go to the channel's log context rather than to standard output.
   */
  protected void printError(String msg) {
	channel.lc.error(msg);
  }
  protected void printWarning(String msg) {
	channel.lc.warning(msg);
  }
  protected void printTrace(String msg) {
	channel.lc.log(msg);
  }

    /**
     * Not reset between questions, so ids stay unique until setInit.
     */
    private int genID(){
	nextID++;
	return nextID;
    }
}
