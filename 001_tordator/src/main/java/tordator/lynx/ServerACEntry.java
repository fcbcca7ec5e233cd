/*
 * An access-control entry that matches only root users, is marked virtual and prints as "$server".
 */
package tordator.lynx;

public class ServerACEntry extends ACEntry {

    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: ServerACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    @Override
	boolean isVirtual() { return true; }

    @Override
	boolean appliesTo(Site context, Principal who, int testAcc) {
	User uwho = (User)who;
	if (uwho == null || !uwho.isRoot()) return false;
	// The entry applies only if every requested bit is also in access: with access 3 and testAcc
	// 2, 2 & ~3 is 0, so it applies; testAcc 4 leaves bit 4 set and fails.
	if ((testAcc & ~access) == 0) return true;
	return false;
    }


    public ServerACEntry(int verb, Site site, int access) {
	this.verb = verb;
	this.site = site;
	this.access = access;

	if (site.getTrace()) {
	    site.log("created new ServerACEntry: " + toString());
	}
    }

    @Override
	public String toString() {
	String s = "";
	if (verb == 0) s += "grant ";
	else s += "deny ";
	s += "$server ";
	if ((access & 1) != 0) s += "read";
	if ((access & 2) != 0) s += "write";
	if ((access & 4) != 0) s += "admin";
	return s;
    }
}
