/*
 * Represents one access rule: a grant or deny verb, an optional principal, a bitmask of rights and
 * the site it belongs to. It can be parsed from one text line and rendered back to one. fromString
 * strips a "#" comment, reads the verb, who and access tokens, and resolves who against a site,
 * switching to another site for "name@site". It then returns a keyword subclass for "*" or a
 * "$..." word, or a plain entry bound to a group or principal. ACList calls appliesTo while
 * scanning, and toString yields the line that fromString reads back.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.StringTokenizer;

public class ACEntry {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: ACEntry.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	public static final int GRANT = 0;
	public static final int DENY  = 1;

    /**
     * Null means any principal passes the user check in appliesTo.
     */
    Principal user;
    /**
     * Bitmask of ACList.READ, WRITE and ADMIN covered by this entry.
     */
    int access;
    int verb;
    Site site;

    boolean isVirtual() {
		return false;
	}

    boolean isGrant() {
		return (verb == GRANT);
	}

    /**
     * Matches when the user check passes and every requested bit lies inside access; context is
     * not consulted. Example: access READ|WRITE (3) with testAcc ADMIN (4) gives 4 & ~3 = 4, no
     * match, while testAcc READ (1) gives 0 and matches.
     */
    boolean appliesTo(Site context,Principal who,int testAcc) {
		if (user!=null) {
			if (!user.contains(who))
			  return false;
		}
		
		if ((testAcc & ~access) != 0)
		  return false;
		return true;
	}

    public ACEntry() {
	}

    public ACEntry(int verb,Principal user,Site site,int access) {
		this.verb   = verb;
		this.user   = user;
		this.site   = site;
		this.access = access;
		// This constructor dereferences site, so it needs a non-null site.
		if (site.getTrace()) {
		  site.log("created new ACEntry: "+toString());
		}
	}

    public ACEntry(int verb,Group user,Site site,int access) {
		this.verb   = verb;
		this.user   = user;
		this.site   = site;
		this.access = access;
		if (site.getTrace()) {
		  site.log("created new ACEntry: "+toString());
		}
	}

	/**
	 * Returns null for blank or comment-only lines and for lines with fewer than three
	 * space-separated tokens; tokens after the third are ignored. Throws ACLException for an
	 * unknown verb, a named user with no site, or a malformed access word.
	 */
	static ACEntry fromString(Lynx context,Site site, String s) throws IOException, LynxServiceException, SiteNotFoundException, ACLException, AuthException {
		Principal user = null;
		int access     = 0;

		int pos;
		
		pos = s.indexOf("#");
		if (pos!=-1) {
		  s = s.substring(0,pos);
		}
		
		s = s.trim();
		if (s.equals("")) {
			return null;
		}
		
		StringTokenizer tok = new StringTokenizer(s," ");

		if (!tok.hasMoreTokens())
		  return null;

		String vrb = tok.nextToken();
		if (!tok.hasMoreTokens())
		  return null;

		String who = tok.nextToken();
		if (!tok.hasMoreTokens())
		  return null;

		String  acc  = tok.nextToken();
		int     verb = 0;

		if (vrb.equals("grant"))
		  verb = GRANT;
		else
		  if (vrb.equals("deny"))
			verb = DENY;
		else
		  throw new ACLException("bad verb "+vrb);

		// For "editors@other", site becomes the site found under "other" and "editors" is kept as
		// the principal name.
		int atPos = who.indexOf("@");
		if (atPos != -1) {
			String siteName = who.substring(atPos+1);
			site = context.findSite(siteName);
			who = who.substring(0,atPos);
		}
	
		// Keywords carry no principal; the subclasses chosen at the end handle them.
		if (who.equals("*") || who.equals("$server") || who.equals("$admin") || who.equals("$member") || who.equals("$foreign") || who.equals("$anonymous"))
		  user=null;
		else {
			if (site==null)
			  throw new ACLException("site-less user reference in global acl, use: user@site");
			// A failed group lookup is only logged, then the same name is tried as a principal.
			try {
			  user=site.findGroup(who);
			} catch (AuthException ex) {
			  site.error("group lookup failed for "+who);
			}
			if (user==null)
			  user = site.findPrincipal(who);
		}

		// Example: "readadmin" sets READ, skips WRITE and sets ADMIN, giving 5. "writeread" throws
		// because "read" is left over.
		if (acc.equals("*"))
		  access = (ACList.READ | ACList.WRITE | ACList.ADMIN);
		else {
		  // toString runs combined access together in this order, e.g. "readwrite".
		  String rest = acc;
		  if (rest.startsWith("read")) { access |= ACList.READ; rest = rest.substring(4); }
		  if (rest.startsWith("write")) { access |= ACList.WRITE; rest = rest.substring(5); }
		  if (rest.startsWith("admin")) { access |= ACList.ADMIN; rest = rest.substring(5); }
		  if (access == 0 || rest.length() > 0)
		    throw new ACLException("bad access type: "+acc);
		}

		if (who.equals("*"))
		  return new AlwaysACEntry(verb,site,access);
		else
		  if (who.equals("$server"))
			return new ServerACEntry(verb,site,access);
		else
		  if (who.equals("$admin"))
			return new SiteACEntry(verb,site,access);
		else
		  if (who.equals("$member"))
			return new MemberACEntry(verb,site,access);
		else
		  if (who.equals("$foreign"))
			return new ForeignACEntry(verb,site,access);
		else
		  if (who.equals("$anonymous"))
			return new GuestACEntry(verb,site,access);
		else
		  return new ACEntry(verb,user,site,access);

    }

    /**
     * Yields "verb who rights" with the rights run together, e.g. "grant * readwrite" for a null
     * user, the format fromString parses.
     */
    public String toString() {
		String s="";
		if (verb==GRANT)
		  s+="grant ";
		else
		  s+="deny ";
		if (user!=null)
		  s+=user.getName()+" ";
		else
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
