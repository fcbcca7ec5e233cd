/*
 * A site's "$anonymous" group, built with no properties or member list. It contains exactly the
 * users whose isAnonymous is true, and two such groups compare by site.
 */
package tordator.lynx;

public class AnonymousGroup extends Group {

	public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid     = "$Id: AnonymousGroup.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	Site site;

	AnonymousGroup(Site site) throws AuthException {
		super(site.getAuthManager(),null,"$anonymous",null);
		this.site = site;
	}

	/**
	 * Reports success without visiting any user.
	 */
	public boolean listUsers(UserIterator sui, Object udata) {
		return true;
	}

	public Site getSite() {
		return site;
	}

	public boolean equals(AnonymousGroup other) {
		// Uses the site's equals, unlike AdminGroup's reference check; other must be non-null.
		if (!other.getSite().equals(site))
		  return false;
		return true;
	}

	public boolean equals(Principal other) {
		if (other instanceof AnonymousGroup)
		  return equals((AnonymousGroup) other);
		return false;
	}

	public boolean contains(Principal u) {
		if (u instanceof User) {
			return ((User)u).isAnonymous();
		}
		return false;
	}

	public String toString() {
		return "AnonymousGroup";
	}


}
