/*
 * A site's "$admin" group. Membership uses the inherited group check, except that a root user
 * always belongs. Two admin groups are equal when they belong to the same site object.
 */
package tordator.lynx;

import java.util.Vector;

import tordator.util.TypedProperties;

public class AdminGroup extends Group {

	public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid     = "$Id: AdminGroup.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	Site site;

	AdminGroup(Site site, TypedProperties props, Vector members) throws AuthException {
		super(site.getAuthManager(),props,"$admin",members);
		this.site = site;
	}

	public Site getSite() {
		return site;
	}

	/**
	 * Compares sites by reference, not with equals.
	 */
	public boolean equals(AdminGroup other) {
		if (other.getSite()!=site)
		  return false;
		return true;
	}

	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Chosen when the argument's static type is Principal; another admin group compares by site.
	 */
	public boolean equals(Principal other) {
		if (other instanceof AdminGroup)
		  return equals((AdminGroup) other);
		return false;
	}

	/**
	 * Null is never a member, and root users skip the member list.
	 */
	public boolean contains(Principal u) {
		if (u==null)
		  return false;
		if (u instanceof User) {
			if (((User)u).isRoot())
			  return true;
		}
		return super.contains(u);
	}

	public String toString() {
		return "AdminGroup";
	}

	public Vector getMembers() {
		return members;
	}


}
