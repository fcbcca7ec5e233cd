/*
 * An access-control entry that matches any user who is an admin of the context site, as long as
 * the requested access bits all lie within this entry's access mask.
 */
package tordator.lynx;

public class SiteACEntry extends ACEntry {
    
  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: SiteACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  boolean isVirtual() {
    return true;
  }
    
  boolean appliesTo(Site context, Principal who, int testAcc) {
    User uwho = (User)who;
    if (uwho != null) {
      if (context.isAdmin(uwho)) {
        // this is a virtual grant, calculated on the fly
        if ((testAcc & ~access) == 0) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  public SiteACEntry(int verb, Site site, int access) {
    this.verb = verb;
    this.site = site;
    this.access = access;
    if (site.getTrace()) {
      site.log("created new SiteACEntry: " + toString());
    }
  }

  /**
   * Verb 0 prints as grant and any other verb as deny; the names of the set bits are appended with
   * no separators, so access 3 gives "grant $admin readwrite".
   */
  public String toString() {
    String s = "";
    if (verb == 0) {
      s += "grant ";
    } else {
      s += "deny ";
    }
    s += "$admin ";
    if ((access & 1) != 0) {
      s += "read";
    }
    if ((access & 2) != 0) {
      s += "write";
    }
    if ((access & 4) != 0) {
      s += "admin";
    }
    return s;  
  }
}
