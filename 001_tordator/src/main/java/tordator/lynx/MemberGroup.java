/*
 * Models the "$member" group of one site. It stores no members itself: contains asks the site
 * whether a User is a member, and listUsers passes straight to the site's own listing, ignoring
 * the group argument. Two MemberGroups compare equal when their sites are equal.
 */
package tordator.lynx;

public class MemberGroup extends Group
{
  public static final String copyright = "Copyright (C) 2001 Example Corp.  All rights reserved.";

  public static final String rcsid = "$Id: MemberGroup.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  Site site = null;

  public Site getSite() {
	return site;
  }

  MemberGroup(Site site) throws AuthException {
	super(site.getAuthManager(), null, "$member", null);
	this.site = site;
  }

  public boolean listUsers(UserIterator sui, Object udata, Group g)
	throws AuthException, MShipStoreException {
	return site.listUsers(sui, udata);
  }

  public boolean equals(MemberGroup other) {
	return site.equals(other.getSite());
  }

  /**
   * A Principal that is not a MemberGroup is never equal, even when it is another group.
   */
  public boolean equals(Principal other) {
	if (other instanceof MemberGroup) {
		return equals((MemberGroup)other);
	}
	return false;
  }

  public boolean contains(Principal u) {
	if (u instanceof User) {
		return site.isMember((User)u);
	}
	return false;
  }

  public String toString() {
	return "MemberGroup";
  }


}
