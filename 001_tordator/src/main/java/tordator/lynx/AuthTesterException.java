/*
 * Error raised for an invalid auth tester option; being an AuthException, AuthException handlers
 * catch it, and without arguments it carries a fixed message.
 */
package tordator.lynx;

class AuthTesterException extends AuthException {
    static public final String copyright =
	"Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid =
	"$Id: AuthTester.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    AuthTesterException (String msg) {
	super(msg);
    }

    AuthTesterException () {
	super("Unknown auth tester exception");
    }

}
