package tordator.ad;

/**
 * A checked exception carrying only a message; it adds no fields.
 */
public class URLRedirectException extends Exception {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: URLRedirectException.java,v 1.1.1.1 2002/05/26 09:34:28 dev Exp $";

    /**
     * Creates a new <code>URLRedirectException</code> instance.
     *
     * @param s a <code>String</code> value
     */
    public URLRedirectException(String s) {
        super(s);
    }

}
