package tordator.html;

/** represents a string inside an html document */
public class HTMLString implements HTMLSegment
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLString.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String s;

    /** create from string */
    public HTMLString (String s)
    {
        // s must not be null, because toString trims it.
        this.s = s;
    } /* HTMLString() */

    /** impl of HTMLSegment.visit() */
    public int visit (HTMLWalker w)
    {
        return w.contents (s);
    } /* visit() */

    /** return string as string for debugging & dumping */
    public String toString()
    {
        // Trimmed for display only. visit passes the untrimmed text, so whitespace is kept in
        // output.
        return s.trim();
    } /* toString() */

} /* HTMLString */
