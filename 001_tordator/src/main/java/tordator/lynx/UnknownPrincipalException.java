package tordator.lynx;

/**
 * when a principal is requested dynamically, but doesnt exist
 */
public class UnknownPrincipalException extends AuthException {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: UnknownPrincipalException.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public UnknownPrincipalException(String s) {
	super(s);
    }
}
