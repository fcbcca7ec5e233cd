/*
 * Checks that a value holds non-whitespace text, returning null when it passes and a short reason
 * when it is null or blank.
 */
package tordator.lynx;

public class NonEmptyStringVerifier implements PropValueVerifier
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: NonEmptyStringVerifier.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public String verify(String s)
    {
	if (s == null) return "null string";
	s = s.trim();
	if (s.equals("")) return "empty string";
	return null;
    }
}
