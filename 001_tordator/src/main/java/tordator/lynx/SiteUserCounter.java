/*
 * User iterator that counts each user name it visits and ignores the user data. It always returns
 * true, so the iteration runs over all users.
 */
package tordator.lynx;

/**
 * Counts the users visited on a site.
 */
public class SiteUserCounter implements UserIterator {
    public static final String copyright = "(C) Sample Co. 1999.  All rights reserved.";
    public static final String rcsid = "$Id: SiteUserCounter.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    Site site;
    public int count = 0;

    public SiteUserCounter(Site site) {
	this.site = site;
	count = 0;
    }
    
    public int getCount() {
	return count;
    }

    public boolean visit(String uname, Object udata) {
	count++;
	return true;
    }
}
