/*
 * Replaces listed words in chat text with runs of '%'. refreshData loads the word list from the
 * file into a Hashtable of lower-cased keys, filterWords splits text at punctuation, digits and
 * spaces and masks each piece found in the list, and retrieveAllWords and storeAllWords read and
 * rewrite the list as sorted lines.
 */
package tordator.chat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import tordator.util.TextReader;

/**
 *
 *  this class is used as a simple dictionary to look up filthy words.
 *  <p>
 *  The words are read from a file, one per line, and matched
 *  case-insensitively.   Blank lines are allowed in the file.
 *
 */
public class FileWordFilter 	implements LanguageFilter {

    private FilterReply filterReply = new FilterReply();
    private String replaceString = "%";
    private Hashtable wordList = new Hashtable();
    private String filename = null;
    /**
     * Serves both as tokenizer delimiters and as the characters stripped before lookup; digits
     * count, so "ab1c" is checked as "ab" and "c".
     */
    private String nonWords = " _-=+|/?.,<>()*&^%$#@!`~[]{}1234567890";

    private static final String BAK_NAME = ".bak";

    public FileWordFilter(String fileName) {
	filename = fileName;
	refreshData();
    }

    /**
     * Works through the instance's single FilterReply and returns its text, so each call
     * overwrites the last result.
     */
    public String filterWords(String words) {
	filterWords(words, filterReply);
	return filterReply.filteredString;
    }

    public void filterWords(String words, FilterReply reply) {
	StringBuffer sb = new StringBuffer();
	// Delimiters come back as tokens, so spacing and punctuation survive; if "foo" is listed, "a
	// foo." becomes "a %%% ." because the mask adds a trailing space.
	StringTokenizer st = new StringTokenizer(words, nonWords, true);
	while (st.hasMoreTokens()) {
	    String word = st.nextToken();
	    if (isProfanity(word)) {
		sb.append(replacingWord(word));
	    } else {
		sb.append(word);
	    }
	}
	reply.filteredString = sb.toString();
	// isChanged comes from comparing output with input.
	if (reply.filteredString.equals(words)) {
	    reply.isChanged = false;
	} else {
	    reply.isChanged = true;
	}
	reply.comment = "no comment.";
    }

    public boolean isForbiddenWord(String word) {
	return wordList.containsKey(word.toLowerCase());
    }

    public boolean refreshData() {
	// Cleared first, so a missing or unreadable file leaves an empty list and refreshData returns
	// false.
	wordList.clear();
	if (filename == null) {
	    return false;
	}
	Object obj = new Object();
	try {
	    FileReader fr = new FileReader(filename);
	    BufferedReader in = new BufferedReader(fr);
	    String s;
	    while ((s = in.readLine()) != null) {
		// Lines are lower-cased but not trimmed; a blank line stores "", which isProfanity never
		// matches because it rejects empty words.
		String line = s.toLowerCase();
		wordList.put(line, obj);
	    }
	    in.close();
	    return true;
	} catch (FileNotFoundException ex) {
	    System.out.println("warning, filter file not read successfully.");
	    System.out.println(ex.getMessage());
	    return false;
	} catch (IOException ex) {
	    System.out.println("warning: filter file not read successfully.");
	    System.out.println(ex.getMessage());
	    return false;
	}
    }

    public String retrieveAllWords() {
	if (wordList == null) {
	    return "";
	}
	Vector vect = TextReader.hashToVector(wordList);
	TextReader.sortStringVector(vect);
	String words = TextReader.vectorToNewLineString(vect);
	return words;
    }

    /**
     * The current file is first renamed to the same name plus ".bak"; if that rename fails nothing
     * is written and false is returned.
     */
    public boolean storeAllWords(String allWords) {
	File file = new File(filename);
	boolean isRenamed;
	if (file.exists()) {
	    isRenamed = renameFile(filename, BAK_NAME);
	} else {
	    isRenamed = true;
	}
	if (!isRenamed) {
	    System.out.println(new StringBuffer().
			       append("error, cannot rename file:").append(filename).toString());
	    return false;
	}
	Hashtable hash = TextReader.linesToHashtable(allWords);
	Vector vect = TextReader.hashToVector(hash);
	TextReader.sortStringVector(vect);
	boolean isOK = TextReader.saveToFile(file, vect, true);
	return isOK;
    }

    /**
     * One replaceString per remaining character, then a space.
     */
    private String replacingWord(String word) {
	word = removeNonwords(word);
	int len = word.length();
	StringBuffer sb = new StringBuffer(len);
	for (int i = 0; i < len; i++) {
	    sb.append(replaceString);
	}
	sb.append(" ");
	return sb.toString();
    }

    private boolean isProfanity(String word) {
	if (word == null) {
	    return false;
	}
	word = word.toLowerCase();
	word = removeNonwords(word);
	if (word.length() == 0) {
	    return false;
	}
	return wordList.containsKey(word);
    }

    private String removeNonwords(String word) {
	char[] chars = word.toCharArray();
	char[] newchars = new char[word.length()];
	int pointer = 0;
	for (int i = 0; i < word.length(); i++) {
	    char ch = chars[i];
	    int index = nonWords.indexOf(ch);
	    if (index < 0) {
		newchars[pointer] = ch;
		pointer++;
	    }
	}
	return new String(newchars, 0, pointer);
    }

    private boolean renameFile(String name, String appending) {
	File file = new File(name);
	File newfile = new File(new StringBuffer().append(name).append(appending).toString());
	return file.renameTo(newfile);
    }
}
