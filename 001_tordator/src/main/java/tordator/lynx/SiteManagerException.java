/*
 * Checked exception that only carries a message, for errors in the site management layer; callers
 * must catch or declare it.
 */
package tordator.lynx;

/**
 * error thrown by the SiteManager system
 */
public class SiteManagerException extends Exception {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: SiteManagerException.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public SiteManagerException(String msg) {
	super(msg);
    }
}
