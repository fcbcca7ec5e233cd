/*
 * Implements PropValueVerifier with a verify method that returns null for every name passed in,
 * without examining it.
 */
package tordator.lynx;

/**
 * <B>UserNameVerifier</B> currently does nothing.
 */
public class UserNameVerifier implements PropValueVerifier {
    public static final String copyright =
        "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: UserNameVerifier.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /**
     * The argument is never read, so null, empty and any other name all give the same null result.
     */
    public String verify(String uname) {
        return null;
    }
}
