/*
 * Performs a light shape check on an email address, returning null when accepted and otherwise a
 * message describing the first failed test.
 */
package tordator.lynx;

import tordator.util.Utils;

public class EmailVerifier implements PropValueVerifier{

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: EmailVerifier.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public EmailVerifier() {
    }


    public String verify(String email) {
	if (email==null) return "null email address";
	email = email.trim();
	if (email.equals("")) return "empty email address";
	// The trimmed address must split at @ into exactly two non-blank parts; the space test runs
	// last, so it is reached only once those pass.
	String[] atParts = Utils.splitString(email, "@");
	if (atParts.length!=2 ) return "email address too short";
	if (atParts[0].trim().length()==0) return "malformed email address";
	if (atParts[1].trim().length()==0) return "malformed email address";
	if (email.indexOf(" ")!=-1) return "email address contains space";
	return null;
    }
}
