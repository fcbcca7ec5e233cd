package tordator.lynx;

import java.util.Base64;

/**
 * Base64 of the session and authorization cookies (ISO-8859-1 text).
 */
class AuthUtil {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * Nothing is cached.
     */
    void clearCache() {
    }

    String encode_base64(String s) {
	try {
	    return Base64.getEncoder().encodeToString(s.getBytes("ISO-8859-1"));
	} catch (java.io.UnsupportedEncodingException e) {
	    return "";
	}
    }

    /**
     * Never null: bad input gives "". A space is read as the '+' that form decoding turned into
     * one.
     */
    String decode_base64(String s) {
	if (s == null) return "";
	try {
	    return new String(Base64.getDecoder().decode(s.replace(' ', '+').trim()), "ISO-8859-1");
	} catch (Exception e) {
	    return "";
	}
    }
}
