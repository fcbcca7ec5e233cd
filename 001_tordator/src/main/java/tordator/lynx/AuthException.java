/*
 * Checked exception for authentication failures; fromString lets it through, and ACList logs it
 * per line.
 */
package tordator.lynx;

public class AuthException extends Exception {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: AuthException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	public AuthException(String s) {
		super(s);
	}

}
