/*
 * Declares the scanner contract: scan reads an InputStream, given an HTMLTag, and returns an
 * HTMLSegment or throws IOException or HTMLException; reset is declared alongside.
 */
package tordator.html;

import java.io.IOException;
import java.io.InputStream;

public interface HTMLScanner
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLScanner.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public abstract void reset();
    public abstract HTMLSegment scan (InputStream is, HTMLTag eTag)
        throws IOException, HTMLException;
} /* HTMLScanner */
