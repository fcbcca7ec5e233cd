/*
 * Logs this node as one line, then recurses into each node in sub, then each in wildSub, then
 * wild, adding two spaces of indent per level. The root therefore prints at its given indent and
 * its grandchildren print four columns further in.
 */
package tordator.util;

import java.util.Enumeration;

import tordator.io.LogContext;

/** HTreeMap node with its own dump output.
 */
public class WildHTreeMap extends HTreeMap {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: WildHTreeMap.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** Construct the interface to the underlying map
   */
  public WildHTreeMap(String prefix, String sep, LogContext lc) {
    super(prefix, sep, lc);
  }

  /** Logs a dump of this node and its subtrees.
   */
  public void dump(int indent) {
    String symbol = "*";
    if (sub.size() > 0 || wildSub.size() > 0 || wild != null) {
      symbol = "..."; 
    }
    // The indent is cut from a fixed blank literal, so an indent longer than that literal makes
    // substring throw.
    String s = "";
    // The line takes one of four forms depending on which of key and obj are set: "*key -> obj",
    // "* -> obj", "*key" or "*".
    if (obj != null) {
      if (key != null) {
        //         0         1         2         3         4
        //         01234567890123456789012345678901234567890123450
        s = "                                     ".substring(0,indent)+"*"+key+" -> "+obj;
      } else {
        s = "                                     ".substring(0,indent)+"*"+" -> "+obj;
      }
    } else {
      if (key != null) {
        s = "                                     ".substring(0,indent)+"*"+key;
      } else {
        s = "                                     ".substring(0,indent)+"*";
      }
    }
    log(s);
    Enumeration e = sub.elements();
    while (e.hasMoreElements()) {
      HTreeMap t = (HTreeMap)e.nextElement();
      t.dump(indent+2);
    }
    Enumeration e1 = wildSub.elements();
    while (e1.hasMoreElements()) {
      HTreeMap t = (HTreeMap)e1.nextElement();
      t.dump(indent+2);
    }
    if (wild != null){
      wild.dump(indent+2);
    }
  }
}
