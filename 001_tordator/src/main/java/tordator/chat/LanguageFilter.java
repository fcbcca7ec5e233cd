package tordator.chat;

/**
 * This is an interface for the system's language filter!
 */
public interface LanguageFilter {

 /**
  * return true if is a forbidden word, false otherwise
  */
  boolean isForbiddenWord(String word);

 /**
  * return the filterd string
  */
  String filterWords(String s);
 /**  
  * return the filterd string and a change flag
  */
  void filterWords(String s, FilterReply reply);
 /**
  * return all the not 'forbidden' words. The delimiters are whitespace
  */
  String retrieveAllWords();
 /**
  * return true if successful, false otherwise
  * The delimeters are white spaces within the String
  */
  boolean storeAllWords(String words);

 /**
  * refresh, 
  * return true if successful, false otherwise
  */
  boolean refreshData();
}
