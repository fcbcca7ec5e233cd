package tordator.ad;

/** exception thrown when an ad provider fails to fulfill a request
 * for an ad.
 *
 * @see AdProvider
 * @see AdInfo
 */
public class AdProviderException extends Exception
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the rcs id.
     */
    public final static String rcsid = "$Id: AdProviderException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /**
     * Instantiates an ad provider exception object.
     */
    public AdProviderException(String s)
    {
        // Keeps only the message; the causing exception is not attached.
        super(s);
    }
}
