package tordator.html;

/** Implements excaption throw by html package */
public class HTMLException extends Exception
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** Constructs an exception with a message */
    public HTMLException (String msg)
    {
        // Only a message is kept; there is no constructor that takes a cause.
        super(msg);
    } /* HTMLException() */
} /* HTMLException */
