/*
 * Builds random tokens of letters and digits from a SecureRandom.
 */
package tordator.util;

import java.security.SecureRandom;

/**
 * Makes fresh random alphanumeric tokens.
 */
public class PCTokenMachine implements TokenMachine {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private SecureRandom random = new SecureRandom();

  /**
   * A maxLen outside 1..32 gives a token of 16 characters.
   */
  public String getNextToken(int maxLen) {
    // A maxLen of 8 gives 8 characters, while 0 or 40 gives 16.
    int len = (maxLen >= 1 && maxLen <= 32) ? maxLen : 16;
    StringBuffer sb = new StringBuffer();
    // Each character is drawn on its own from the 62-character set.
    for (int i = 0; i < len; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
    return sb.toString();
  }
}
