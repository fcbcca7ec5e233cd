/*
 * Declares the callbacks a segment visit drives (beginTag, contents, endTag), each answering
 * CONTINUE, SKIP or ABORT. HTMLDumper and PHBody implement it; PHBody answers SKIP once a dynamic
 * tag has handled its own contents.
 */
package tordator.html;

public interface HTMLWalker
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLWalker.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** continue walking normally */
    public static final int CONTINUE = 0;

    /** skip current object */
    public static final int SKIP = 1;

    /** abort current visit */
    public static final int ABORT = 2;

    public int beginTag (HTMLConstruct hc);
    public int contents (String s);
    public int endTag (HTMLConstruct hc);
} /* HTMLWalker */
