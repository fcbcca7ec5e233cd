/*
 * Holds an access-control entry for the "$member" pseudo-principal. It matches only a non-null
 * user that the site reports as a member. isVirtual always returns true.
 */
package tordator.lynx;

public class MemberACEntry extends ACEntry {
    public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
    public static final String	rcsid = "$Id: MemberACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;

    boolean isVirtual() { 
	return true ; 
    }

    boolean appliesTo(Site context, Principal who, int testAcc) {
	User uwho = (User)who ;
	if((uwho == null) || (!context.isMember(uwho)))
	    return false ;
	// Every requested bit must be granted. With access 3, testAcc 2 gives 2 & ~3 = 0 and matches,
	// while testAcc 4 leaves bit 4 and fails.
	if((testAcc & ~access) == 0)
	    return true ;
	return false ;
    }

    public MemberACEntry(int verb, Site site, int access) {
	this.verb = verb ;
	this.site = site ;
	this.access = access ;
	if(site.getTrace())
	    site.log("created new MemberACEntry: " + toString()) ;
    }

    /**
     * Bit names are appended without separators, so verb 0 with access 3 gives "grant $member
     * readwrite".
     */
    public String toString() {
	String s = "" ;
	// verb 0 grants, anything else denies
	if(verb == 0)
	    s += "grant " ;
	else
	    s+= "deny " ;
	s += "$member " ;
	// access bits: 1 read, 2 write, 4 admin
	if ((access & 1) != 0)
	    s+= "read" ;
	if ((access & 2) != 0)
	    s+= "write" ;
	if ((access & 4) != 0)
	    s+= "admin" ;
	return s ;
    }
}
