/*
 * Represents a site's $foreign pseudo-group, the users outside that site's member group.
 * Membership is computed on demand by negating getMemberGroup().contains, listUsers enumerates no
 * one, and two instances are equal when their sites are equal.
 */
package tordator.lynx;

public class ForeignGroup extends Group {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: ForeignGroup.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    Site site = null;

    ForeignGroup(Site site) throws AuthException {
	super(site.getAuthManager(), null, "$foreign", null);
	this.site = site;
    }

    public Site getSite() {
	return site;
    }

    public boolean equals(ForeignGroup other) {
	if (other.getSite().equals(site))
	    return true;
	else
	    return false;
    }

    public boolean equals(Principal other) {
	if (other instanceof ForeignGroup)
	    return equals((ForeignGroup) other);
	return false;
    }

    public boolean listUsers(UserIterator sui, Object udata, Group g) {
	return true;
    }

    public boolean contains(Principal u) {
	return !site.getMemberGroup().contains(u);
    }

    public String toString() {
	return "ForeignGroup";
    }
}
