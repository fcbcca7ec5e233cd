/*
 * Entry for the "*" keyword. It matches any principal and checks only that the requested rights
 * fall within its access mask. It prints "*" as its who token, so its line parses back to the same
 * kind of entry.
 */
package tordator.lynx;

public class AlwaysACEntry extends ACEntry {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: AlwaysACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * Being virtual, it leaves its ACList's virtual flag unchanged.
     */
    boolean isVirtual() {
		return true;
	}

    boolean appliesTo(Site context,Principal who,int testAcc) {
		if ((testAcc & ~access) != 0)
		  return false;
		return true;
	}

    public AlwaysACEntry(int verb,Site site,int access) {
		this.verb   = verb;
		this.site   = site;
		this.access = access;
		// Unlike ACEntry's constructor, this one accepts a null site.
		if (site != null && site.getTrace()) {
		  site.log("created new AlwaysACEntry: "+toString());
		}
	}

    public String toString() {
		String s="";
		if (verb==GRANT)
		  s+="grant ";
		else
		  s+="deny ";
		s+="* ";
		if ((access&ACList.READ)!=0)
		  s+="read";
		if ((access&ACList.WRITE)!=0)
		  s+="write";
		if ((access&ACList.ADMIN)!=0)
		  s+="admin";
		return s;
    }

}
