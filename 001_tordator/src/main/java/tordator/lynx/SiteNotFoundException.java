package tordator.lynx;

/**
 * SiteNotFoundException is thrown when a site is requested that doenst exist.
 */
public class SiteNotFoundException extends Exception {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: SiteNotFoundException.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public SiteNotFoundException() {
    }

    public SiteNotFoundException(String msg) {
	super(msg);
    }
}
