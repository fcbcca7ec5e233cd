package tordator.chat;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The ModQuestions is used as 'database' for moderation.
 * <p>
 * The questions are kept in a Hashtable for reference. 
 * <p>
 * Important elements: 
 *  key         : identifier - in integer.
 *  params      : sender - the nickname who send it.
 *  params      : question - question String;
 *  params      : answer - textual answer 
 *  state       : 2 fresh new/moderator waiting
 *  state       : 4 forwarded/speaker waiting
 *  state       : 5 assigned to a speaker
 *  state       : 6 being answered
 *  state       : 7 answered
 *  questions   : Enumeration type (hashtable values)
 */

public class ModQuestions {
  /**
   * Keyed by Integer id. Adding an id that already exists replaces the earlier item.
   */
  private Hashtable questions;

  public ModQuestions(){
    //this is just for 1 channel
    questions = new Hashtable(256);
  }

  public synchronized void addQuestion(String sender, 
    int id, String question) {
    addQuestion(sender, id, question, null);
  }

  public synchronized void addQuestion(String sender, 
    int id, String question, String owner) {

    //whithout answer (null)
    QuestionItem item = new QuestionItem(id, question);
    item.sender = sender;
    item.answer = null;
    // A new question starts in state 2 with no answer, and with no owner unless one is given.
    item.state = 2;
    item.owner = owner;
    //reference it
    final Integer integer = new Integer(id);
    questions.put(integer, item);
  }

  public String getQuestion(int id){
    QuestionItem item = findQuestion(id);
    if (item == null){
      return null;
    }
    return item.question;
  }

  public String getChatter(int id){
    QuestionItem item = findQuestion(id);
    if (item == null){
      return null;
    }
    return item.sender;
  }

  /**
   * Returns false when no question has this id.
   */
  public synchronized boolean deleteQuestion(int id){
    Integer integer = new Integer(id);
    Object obj = questions.remove(integer);
    if (obj == null){
      return false;
    }
    return true;
  }

  public synchronized boolean updateQuestion(int id, String newQuestion){
    
    QuestionItem item = findQuestion(id);
    if (item == null){
      return false;
    }
    item.question = newQuestion;
    return true;
  }

  public synchronized boolean setOwner(int id, String owner){
    QuestionItem item = findQuestion(id);
    if (item == null){
      return false;
    }
    item.owner = owner;
    return true;
  }

  public synchronized boolean setAnswer(int id, String answer){
    QuestionItem item = findQuestion(id);
    if (item == null){
      return false;
    }
    item.answer = answer;
    return true;
  }

  public synchronized boolean setState(int id, int state){
    QuestionItem item = findQuestion(id);
    if (item == null){
      return false;
    }
    item.state = state;
    return true;
  }

  public synchronized boolean removeOwner(int id){
    QuestionItem item = findQuestion(id);
    if (item == null) return false;
    item.owner = null;
    return true;
  }

  /**
   * This is a live view of the table, and its order follows the hash table, not the ids. Callers
   * iterate it outside this object's lock.
   */
  public synchronized Enumeration getAllQuestions(){
	return questions.elements();
  }
  
  /**
   * Returns true if any item had this owner. A null owner throws NullPointerException, and items
   * without an owner never match.
   */
  public synchronized boolean removeAllOwner(String owner){
    boolean found = false;
    Enumeration allq = questions.elements();
    while (allq.hasMoreElements()){
      QuestionItem item = (QuestionItem)allq.nextElement();
      if (owner.equals(item.owner)){
        found = true;
        item.owner = null;
      }
    }
    return found;
  }
  public synchronized int getSize(){
    return questions.size();
  }
  public synchronized void printQuestions(){
    Enumeration allq = questions.elements();
    System.out.println("=========== Start of Questions ============");
    while (allq.hasMoreElements()){
      QuestionItem item = (QuestionItem)allq.nextElement();
      System.out.println(item.id + " " + item.question);
      System.out.println(item.state + " " + item.owner);
      System.out.println(item.answer);
    }
	System.out.println("=========== End of Questions ============");
  }

  //caution it is not synchronized !
  //caution it is not clone !
  private QuestionItem findQuestion(int id){
    // Returns the stored item itself, so callers that change its fields change the store.
    Integer integer = new Integer(id);
    QuestionItem item  = (QuestionItem)questions.get(integer);
    return item;
  }  
}
