/*
 * Stores values under separator-delimited keys as a tree with one node per key segment, each node
 * holding an optional value. A leading separator is dropped, the first segment picks a child, and
 * the rest of the key is handed to that child, so put, get and remove recurse one segment at a
 * time. Segments beginning with "*" create wildcard nodes, which get falls back to only when the
 * exact path yields nothing. keys, elements and dump walk the same three kinds of children in the
 * same order.
 */
package tordator.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;

public class HTreeMap
{

  public static final String copyright =
  "Copyright (C) 2001 Example Corp..  All rights reserved.";

  public static final String rcsid = "$Id: HTreeMap.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";

  /**
   * sub holds plain children by segment text; wildSub holds nodes made for segments like "*text",
   * stored under text; wild is the one node for a bare "*" followed by more path; obj is this
   * node's own value and key its segment, null for the root.
   */
  Hashtable sub = null;
  Vector wildSub = null;
  Object obj = null;
  String key;
  String sep;
  HTreeMap wild;
  public LogContext lc = null;

  public String getKey ()
  {
    return key;
  }

  public void log (String s)
  {
    if (lc == null)
      System.out.println (s);
    else
      lc.log (s);
  }

  public HTreeMap(String key, String sep)
  {
    this.sep = sep;
    this.key = key;
    sub = new Hashtable ();
    wild = null;
    wildSub = new Vector ();
  }

  public HTreeMap(String key, String sep, LogContext lc)
  {
    this.sep = sep;
    this.key = key;
    this.lc = lc;
    sub = new Hashtable ();
    wild = null;
    wildSub = new Vector ();
  }

  /**
   * Counts this node's value plus, recursively, the values under plain children in sub; nodes in
   * wildSub and wild are not visited.
   */
  public int size ()
  {
    int k = 0;
    if (obj != null) k++;
    Enumeration e = sub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      k += t.size ();
    }
    return k;
  }

  /**
   * keys traverse the tree in preorder
   */
  public Enumeration keys ()
  {
    Vector keyVec = new Vector ();
    appendKeys (sep, keyVec);
    return keyVec.elements ();
  }

  /**
   * Each key is built from the prefix passed down. Children of the root, whose key is null, get
   * the prefix unchanged, and children of other nodes get prefix + key + sep. Wildcard children
   * get a trailing "*", so their own key completes "*text", and the wild node gets "*" plus sep.
   * For example, after put("/a/b", x) on a root with sep "/", the walk yields "/a/b". Siblings in
   * sub come out in Hashtable order.
   */
  private void appendKeys (String prefix, Vector keyVec)
  {
    if (obj != null)
      keyVec.addElement (prefix + key);
    Enumeration e = sub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      if (key == null)
        t.appendKeys (prefix, keyVec);
      else
        t.appendKeys (prefix + key + sep, keyVec);
    }
    e = wildSub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      if (key == null)
        t.appendKeys (prefix + "*", keyVec);
      else
        t.appendKeys (prefix + key + sep + "*", keyVec);
    }
    if (wild != null)
    {
      if (key == null)
        wild.appendKeys (prefix + "*" + sep, keyVec);
      else
        wild.appendKeys (prefix + key + sep + "*" + sep, keyVec);
    }
  }

  /**
   * elements traverse the tree in preorder
   */
  public Enumeration elements ()
  {
    Vector elVec = new Vector ();
    appendElements (elVec);
    return elVec.elements ();
  }

  /**
   * Visits nodes in the same order as appendKeys, so while the tree is unchanged the nth element
   * belongs to the nth key.
   */
  private void appendElements (Vector elVec)
  {
    if (obj != null)
      elVec.addElement (obj);
    Enumeration e = sub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      t.appendElements (elVec);
    }
    e = wildSub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      t.appendElements (elVec);
    }
    if (wild != null)
      wild.appendElements (elVec);
  }



  public boolean isEmpty()
  {
    return size() == 0;
  }

  public synchronized Object get (String key)
  {
    // A null key means the path has been used up, so the value stored at this node is the answer.
    if (key == null)
    {
      return obj;
    }
    if (key.startsWith (sep))
    {
      key = key.substring (sep.length ());
    }
    // Splits at the first separator after position 0: with sep "/" and "a/b/c", prefix is "a" and
    // suffix "b/c"; with no separator the whole key is the prefix and suffix stays null.
    int slashPos = key.indexOf (sep, 1);
    String prefix = key;
    String suffix = null;
    if (slashPos != -1)
    {
      prefix = key.substring (0, slashPos);
      suffix = key.substring (slashPos+1);
    }
    HTreeMap t = (HTreeMap) sub.get (prefix);
    Object o = null;
    if (t != null)
    {
      o = t.get (suffix);
      if (o != null) return o;
    }
    // "*text" nodes are consulted only for the last segment, and match when that segment ends with
    // the node's key.
    if (suffix == null)
    {
      Enumeration e = wildSub.elements ();
      while (e.hasMoreElements ())
      {
        HTreeMap wt = (HTreeMap) e.nextElement ();
        if (prefix.endsWith (wt.getKey ()))
        {
          o = wt.get (suffix);
          if (o != null) return o;
        }
      }
    }
    // The wild node is tried with the whole remaining key, then with each tail left after dropping
    // one more leading segment, then for its own value; for "x/y/z" that is "x/y/z", "y/z", "z",
    // then null.
    if (wild != null)
    {
      o = wild.get (key);
      if (o != null) return o;
      while (slashPos != -1)
      {
        key = key.substring (slashPos+1);
        o = wild.get (key);
        if (o != null) return o;
        slashPos = key.indexOf (sep);
      }
      o = wild.get (null);
      if (o != null) return o;
      return null;
    }
    else
    {
      return null;
    }
  }

  /**
   * A node counts as equal to an object whose equals accepts the node's key, so put can find a
   * wildSub node by passing the key string.
   */
  public boolean equals(Object s)
  {
    if (s == null) return false;
    return s.equals (key);
  }

  public int hashCode()
  {
    return key.hashCode ();
  }

  public static final String spaces = "                                     ";

  /**
   * Logs this node as indent spaces, its key (or "/" for the root) and " -> value" when one is
   * stored, then its children two spaces deeper; indent must stay within the length of spaces.
   */
  public void dump (int indent)
  {
    String myKey = key;
    if (myKey == null) myKey = "/";
    String s = "";
    if (obj != null)
      s = spaces.substring (0, indent) + myKey +
      " -> " + obj;
    else
      s = spaces.substring (0, indent) + myKey;
    log (s);
    Enumeration e = sub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      t.dump (indent + 2);
    }
    e = wildSub.elements ();
    while (e.hasMoreElements ())
    {
      HTreeMap t = (HTreeMap) e.nextElement ();
      t.dump (indent + 2);
    }
    if (wild != null)
      wild.dump (indent + 2);
  }

  public synchronized Object put (String key, Object obj)
  {
    // Reaching a null key stores the value at this node and returns the value it replaces, or
    // null.
    if (key == null)
    {
      Object oldObj = this.obj;
      this.obj = obj;
      return oldObj;
    }
    if (key.startsWith (sep))
    {
      key = key.substring (sep.length ());
    }
    int slashPos = key.indexOf (sep, 1);
    String prefix = key;
    String suffix = null;
    if (slashPos != -1)
    {
      prefix = key.substring (0, slashPos);
      suffix = key.substring (slashPos+1);
    }
    HTreeMap t = null;
    // A bare "*" with more path after it goes to the single wild node; a bare "*" as the last
    // segment falls to the next branch and becomes a wildSub node with an empty key.
    if (prefix.equals ("*") && suffix != null)
    {
      if (wild == null)
      {
        wild = new WildHTreeMap (null, sep, lc);
      }
      t = wild;
    }
    else if (prefix.startsWith ("*"))
    {
      // look up an existing wildcard node by its key
      int ix = -1;
      for (int i = 0; i < wildSub.size (); i++)
      {
        if (((HTreeMap) wildSub.elementAt (i)).equals (prefix.substring (1)))
        {
          ix = i;
          break;
        }
      }
      if (ix != -1)
      {
        t = (HTreeMap) wildSub.elementAt (ix);
      }
      else
      {
        t = new WildHTreeMap (prefix.substring (1), sep, lc);
        wildSub.addElement (t);
      }
    }
    else
    {
      // Plain segments reuse or create the child in sub, so two keys sharing a first segment share
      // one node.
      t = (HTreeMap) sub.get (prefix);
      if (t == null)
      {
        t = new HTreeMap (prefix, sep, lc);
        sub.put (prefix, t);
      }
    }
    return t.put (suffix, obj);
  }

  public synchronized Object remove (String key)
  {
    // Only children in sub are followed, so a path through a wildcard segment finds no child and
    // returns null; nodes stay in the tree after their value is removed.
    if (key == null)
    {
      Object oldObj = obj;
      obj = null;
      return oldObj;
    }
    if (key.startsWith (sep))
    {
      key = key.substring (sep.length ());
    }
    int slashPos = key.indexOf (sep, 1);
    String prefix = key;
    String suffix = null;
    if (slashPos != -1)
    {
      prefix = key.substring (0, slashPos);
      suffix = key.substring (slashPos+1);
    }
    HTreeMap t = (HTreeMap) sub.get (prefix);
    if (t == null)
    {
      return null;
    }
    return t.remove (suffix);
  }

  // testing
  public void assertVal (String cmd, Object oval, String ref)
  {
    // The result is cast to String, and a null result compares as the text "null"; a mismatch
    // prints the command, dumps the tree and ends the process with status 1.
    String val = (String) oval;
    if (val == null) val = "null";
    if (val.equals (ref))
    {
      return;
    }
    System.out.println ("** command: " + cmd);
    System.out.println ("** expected: " + ref + " got: " + val);
    dump (1);
    System.exit (1);
  }

  /**
   * Reads commands from standard input, one per line, split on spaces: p/P put, d/D remove, g/G
   * get, ? dump, e elements, k keys, n size, q quit. The capitalized forms take the expected
   * result as their last word and check it with assertVal. Lines starting with a double quote are
   * echoed after "# ".
   */
  public static void main (String [] args) throws IOException
  {
    DataInputStream dis = new DataInputStream (System.in);
    HTreeMap t = new HTreeMap (null, "/");
    String s = dis.readLine ();
    while (s != null)
    {
      if (s.startsWith ("\""))
      {
        System.out.println ("# " + s.substring (1));
        s = dis.readLine ();
        continue;
      }
      String [] words = Utils.splitStr (s, " ");
      if (words[0].equals ("p"))
      {
        System.out.println (t.put (words[1], words[2]));
      }
      else if (words[0].equals ("P"))
      {
        t.assertVal (s, t.put (words[1], words[2]), words[3]);
      }
      else if (words[0].equals ("d"))
      {
        System.out.println (t.remove (words[1]));
      }
      else if (words[0].equals ("D"))
      {
        t.assertVal (s, t.remove (words[1]), words[2]);
      }
      else if (words[0].equals ("g"))
      {
        System.out.println (t.get (words[1]));
      }
      else if (words[0].equals ("G"))
      {
        t.assertVal (s, t.get (words[1]), words[2]);
      }
      else if (words[0].equals ("?"))
      {
        t.dump (1);
      }
      else if (words[0].equals ("e"))
      {
        Enumeration e = t.elements ();
        while (e.hasMoreElements ())
        {
          String k = (String) e.nextElement ();
          System.out.println (k);
        }
      }
      else if (words[0].equals ("k"))
      {
        Enumeration e = t.keys ();
        while (e.hasMoreElements ())
        {
          String l = (String) e.nextElement ();
          System.out.println (l);
        }
      }
      else if (words[0].equals ("n"))
      {
        System.out.println (Integer.toString (t.size ()));
      }
      else if (words[0].equals ("q"))
        System.exit (0);
      s = dis.readLine ();
    }
  }
}
