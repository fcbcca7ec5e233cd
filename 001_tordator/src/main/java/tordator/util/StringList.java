package tordator.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Used to create a vector of strings
 * Optionally case-insensitive for contains/removeElement operations and prefix searches
 */

public class StringList {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: StringList.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** Local copy of the vector, for convenience 
   */
  Vector theVector;

  /** If this flag is true this class operates in a case-insensitive mode for contains functions etc.
   */
  private boolean noCase;

  /** Convenience function used internally
   */
  private final String checkCase(String s) {
    // Elements are stored already lowercased in noCase mode, so every lookup must pass its
    // argument through here too, or mixed-case input never matches.
    if (noCase) return s.toLowerCase();
    else return s;
  }

  /** Create a new empty StringList, with the option to be case insensitive
   */
  public StringList(boolean noCase) {
    // The default Vector capacity is used; the list starts empty and case folding is fixed for its
    // lifetime.
    theVector = new Vector();
    this.noCase = noCase;
  }

  public int size() {
    return theVector.size();
  }

  /** Create a new StringList, the string passed in is split by comma's.
   * Each substring is added to the StringList, with blanks ignored.
   * @param <init> The string to pull substrings from, split on comma, or your separator
   * @param <size> The initial size of the StringList, calculate like <init>.length()/6 etc. should be good
   * @param <noCase> if true will use toLowerCase for case-insensitive function
   */
  public StringList(String init, int size, boolean noCase) {
    theVector = new Vector(size);
    this.noCase = noCase;
    // StringTokenizer drops empty tokens, so ",,abc,,,def" yields just "abc" and "def"; spaces are
    // not stripped, so " (This is" keeps its leading blank.
    StringTokenizer t = new StringTokenizer(init, ",");
    while (t.hasMoreTokens())
        addElement(t.nextToken());
  }

  /** Create a new StringList, the string passed in is split by sep
   * @see StringTokenizer for details
   */
  public StringList(String init, int size, boolean noCase, String seps) {
    theVector = new Vector(size);
    this.noCase = noCase;
    // Every character of seps is a separator on its own, e.g. seps ";," splits on either
    // character.
    StringTokenizer t = new StringTokenizer(init, seps);
    while (t.hasMoreTokens())
        addElement(t.nextToken());
  }

  /** Shows us the first element or null */
  public String first() {
    if (theVector.size() == 0) return null;
    return (String)theVector.elementAt(0);
  }

  /** Adds the element, does nothing if null
   */
  public void addElement(String s) {
    // Null and empty strings are never stored, which keeps containsAsPrefix from matching
    // everything through an empty element.
    if (s == null) return;
    if (s.length() == 0) return;
    // Any change clears the joined string cached by toString(sep), so the next call rebuilds it.
    delimString = null;
    // Duplicates are allowed; the same string can be stored more than once.
    theVector.addElement(checkCase(s));
  }

  /** Removes an element from the list if there,
   * returns true of so, false if not there
   */
  public boolean removeElement(String s) {
    if (s == null) return false;
    if (s.length() == 0) return false;
    // Vector.removeElement removes only the first equal element, so one copy of a duplicate stays
    // in the list.
    boolean ret = theVector.removeElement(checkCase(s));
    if (ret) delimString = null;
    return ret;
  }

  public void removeAllElements() {
    delimString = null;
    theVector.removeAllElements();
  }

  /** Vector has both "contains" and "containsAll" but not "containsAsPrefix"
   * Check for string existence by each element, shortstringlist.indexOf(longstring) 
   */
  public boolean containsAsPrefix(String fullstring) {
    if (fullstring == null) return false;
    if (fullstring.length() == 0) return false;
    String checkstring = checkCase(fullstring);

    for (int i = 0; i < theVector.size(); i++) {
      //On each call the vector has to check if it is "out of bounds", the calculation
      //takes place twice for the syncronised method code and in the Array itself
      if (checkstring.startsWith((String) theVector.elementAt(i))) {
          return true;
      }
    }
    return false;
  }

  /** Checks whether the list holds the given string
   */
  public boolean contains(String checkstring) {
    if (checkstring == null) return false;
    if (checkstring.length() == 0) return false;
    for (int i = 0; i < theVector.size(); i++) {
      //On each call the vector has to check if it is "out of bounds", the calculation
      //takes place twice for the syncronised method code and in the Array itself
      String item = (String) theVector.elementAt(i);
      // Stored items are already folded, so only the argument needs checkCase; plain equals is
      // then enough.
      if (item.equals(checkCase(checkstring))) {
          return true;
      }
    }
    return false;
  }

  /** cached result of toString(sep)
   */
  private String delimString = null;

  /** separator the cached string was built with
   */
  private String delimSep = null;

  /** Returns just the internal vector
   */
  public Vector toVector() {
    // This is the live backing Vector; elements added through it skip the null/empty check, case
    // folding and clearing of the cached joined string.
    return theVector;
  }

  /** Return the elements joined by sep, without
   * leading or trailing separator.
   */
  public final String toString(String sep) {
    // The cache is reused only when sep equals the separator it was built with (null compared
    // null-safely); toString(",") followed by toString(";") rebuilds it.
    if (delimString == null || (sep == null ? delimSep != null : !sep.equals(delimSep))) {
      StringBuffer b = new StringBuffer(512);
      for (int i = 0; i < theVector.size(); i++) {
        // No separator goes before the first element, so [a, b] with "," gives "a,b"; an empty
        // list gives "".
        if (i == 0)
            b.append(theVector.elementAt(i));
        else b.append(sep).append(theVector.elementAt(i));
      }
      delimString = b.toString();
      delimSep = sep;
    }
    return delimString;
  }

  public final String toString() {
    return toString(",");
  }


  /** Print the list of strings to standard error. */
  public void printList() {
    System.err.println("==== start of list ====");
    for (int i = 0; i < theVector.size(); i++)
        System.err.println(theVector.elementAt(i));
  }

  /** Test harness */
  public static void main(String[] args) {
    // With noCase true the tokens are stored lowercased, so the mixed-case probes below still find
    // their prefixes.
    StringList theList = new StringList("abc,bcd,cde,def,123,234,345", 16, true) ;

    System.out.println("The List is now : "+theList) ;
    theList.addElement("ghi4567") ;
    System.out.println("After adding ghi4567 The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"abCDef\") : "+theList.containsAsPrefix("abCDef")) ;
    System.out.println("The List containsAsPrefix(\"123def\") : "+theList.containsAsPrefix("123def")) ;
    System.out.println("The List containsAsPrefix(\"ghi456789\") : "+theList.containsAsPrefix("ghi456789")) ;
    System.out.println("The List containsAsPrefix(\"ghi\") : "+theList.containsAsPrefix("ghi")) ;
    System.out.println("The List containsAsPrefix(\"ab\") : "+theList.containsAsPrefix("ab")) ;
    theList.removeElement("def") ;
    System.out.println("After removing \"def\" The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"defa\") : "+theList.containsAsPrefix("defa")) ;
    theList.removeAllElements();
    System.out.println("After removing all elements The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"ghi\") : "+theList.containsAsPrefix("ghi")) ;

    System.out.println("\nCreating new list: (\",,abc,,,def,123,,345, (This is,\", 16, true)") ;
    theList = new StringList(",,abc,,,def,123,,345, (This is,", 16, true) ;

    System.out.println("The List is now : "+theList) ;
    theList.addElement("ghi4567") ;
    System.out.println("After adding ghi4567 The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"abCDef\") : "+theList.containsAsPrefix("abCDef")) ;
    System.out.println("The List containsAsPrefix(\"123def\") : "+theList.containsAsPrefix("123def")) ;
    System.out.println("The List containsAsPrefix(\"ghi456789\") : "+theList.containsAsPrefix("ghi456789")) ;
    System.out.println("The List containsAsPrefix(\"(This is a test\") : "+theList.containsAsPrefix("(This is a test")) ;
    System.out.println("The List containsAsPrefix(\" (This is\") : "+theList.containsAsPrefix(" (This is")) ;
    System.out.println("The List containsAsPrefix(\"ghi\") : "+theList.containsAsPrefix("ghi")) ;
    System.out.println("The List containsAsPrefix(\"ab\") : "+theList.containsAsPrefix("ab")) ;
    theList.removeElement("def") ;
    System.out.println("After removing \"def\" The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"defa\") : "+theList.containsAsPrefix("defa")) ;
    theList.removeAllElements();
    System.out.println("After removing all elements The List is now : "+theList) ;
    System.out.println("The List containsAsPrefix(\"ghi\") : "+theList.containsAsPrefix("ghi")) ;
  }
}
