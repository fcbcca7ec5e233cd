/*
 * Validates a date string, returning null when accepted or a message otherwise; trimmed non-empty
 * text passes only if the deprecated Date(String) constructor parses it.
 */
package tordator.lynx;

import java.util.Date;

public class DateVerifier implements PropValueVerifier{

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: DateVerifier.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public DateVerifier() {
    }


    public String verify(String date) {
	if (date==null) return "null date";
	date = date.trim();
	if (date.equals("")) return "empty date";
	Date dt = null;
	try {
	    dt = new Date(date);
	}catch (Exception de) { return de.getMessage(); }
	return null;
    }
}
