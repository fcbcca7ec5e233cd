/*
 * Computes the MD5 digest of a string's UTF-8 bytes once, in the constructor, and keeps it as
 * lower-case hex for toString.
 */
package tordator.util;

import java.security.MessageDigest;

/**
 * MD5 digest of a string; toString gives the lower-case 32-character hex form.
 */
public class MD5 {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  private String hex;

  public MD5(String clearText) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(clearText.getBytes("UTF-8"));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < d.length; i++) {
        // The & 0xf drops sign extension, so a byte of -1 gives "ff". Each byte gives two digits,
        // high nibble first.
        sb.append(Character.forDigit((d[i] >> 4) & 0xf, 16));
        sb.append(Character.forDigit(d[i] & 0xf, 16));
      }
      hex = sb.toString();
    } catch (Exception e) {
      // A digest failure becomes an unchecked exception, so no MD5 object ever lacks its hex.
      throw new RuntimeException("MD5 not available: " + e);
    }
  }

  public String toString() {
    return hex;
  }
}
