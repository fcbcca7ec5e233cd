/*
 * Checked exception raised when a rule line is malformed, such as a bad verb or access word.
 */
package tordator.lynx;

class ACLException extends Exception {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: ACLException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	ACLException() {
		super();
	}

	ACLException(String s) {
		super(s);
	}

}
