/*
 * A public checked exception for Lynx service failures that carries either no message or a single
 * message string.
 */
package tordator.lynx;

public class LynxServiceException extends Exception {

    public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
    public static final String	rcsid = "$Id: LynxServiceException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;
    public LynxServiceException() { super() ; }
    public LynxServiceException(String s) { super(s) ; }
}
