/*
 * Checks a proposed site name and returns a message for the first rule it breaks, or null when the
 * name is valid.
 */
package tordator.lynx;

/**
 * SiteNameVerifier ensures that site names are valid
 */
public class SiteNameVerifier implements PropValueVerifier {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: SiteNameVerifier.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public String verify(String name) {
	if (name == null)
	    return "null site name";
	if (name.trim().equals(""))
	    return "empty site name";
	// Characters are checked before length, so "ab-c" reports invalid characters and "Ab" reports
	// uppercase.
	for (int i = 0; i < name.length(); i++) {
	    if (Character.isLetterOrDigit(name.charAt(i)) == false) {
		return "site name contains invalid characters";
	    } else if (Character.isUpperCase(name.charAt(i))) {
		return "site name contains uppercase characters";
	    }
	}

	if (name.length() > 32)
	    return "site name too long";

	return null;
    }
}
