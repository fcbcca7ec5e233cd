/*
 * A package-private checked exception, with or without a message, that LynxScanner init and
 * process may throw.
 */
package tordator.lynx;

class LynxScannerException extends Exception {

    public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
    public static final String	rcsid = "$Id: LynxScannerException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;
    LynxScannerException() { }
    LynxScannerException(String s) { super(s) ; }
}
