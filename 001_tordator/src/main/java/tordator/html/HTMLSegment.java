/*
 * Declares a node that hands itself to an HTMLWalker via visit; HTMLString, for instance, forwards
 * its text to contents.
 */
package tordator.html;

/** visited by (HT/XT/DH)MLWalker */
public interface HTMLSegment
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLSegment.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    int visit (HTMLWalker w);
} /* HTMLSegment */
