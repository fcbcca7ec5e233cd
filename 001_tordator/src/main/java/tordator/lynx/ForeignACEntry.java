package tordator.lynx;

/**
 * Access entry for "$foreign", meaning users who are not members of the entry's site.
 */
public class ForeignACEntry extends ACEntry {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: ForeignACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    boolean isVirtual() {
	return true;
    }

    /**
     * Example: access 3 (read and write) matches testAcc 1 or 3, but not 5, because bit 4 is not
     * granted.
     */
    boolean appliesTo(Site context, Principal who, int testAcc) {
	User uwho = (User)who;

	// null user=>no permission
	if (uwho == null)
	    return false;

	// if user became part of site, theres no permission
	if (context.isMember(uwho))
	    return false;

	// since user is foreign, the entry applies only if every
	// requested right is among this entry's access rights
	if ((testAcc & ~access) == 0)
	    return true;
	else
	    return false;
    }

    public ForeignACEntry(int verb, Site site, int access) {
	this.verb = verb;
	this.site = site;
	this.access = access;

	if (site.getTrace())
	    site.log("created new ForeignACEntry: "+this.toString());
    }

    /**
     * Right names are joined without separators, so verb 0 with access 3 gives "grant $foreign
     * readwrite".
     */
    public String toString() {
	String s = "";
	// Only verb 0 prints as grant; every other value prints as deny.
	if (verb == 0)
	    s += "grant ";
	else
	    s += "deny ";


	s += "$foreign "; // foreign means: a group of users that are
	// not members of this site

	if ((access & 1) != 0)
	    s += "read";
	if ((access & 2) != 0)
	    s += "write";
	if ((access & 4) != 0)
	    s += "admin";

	return s;
    }
}
