package tordator.chat;

import java.security.SecureRandom;
import java.util.Vector;

/**
 * The key phrases of the room encryption levels "tordator" and "pchat": a text is XORed with a
 * key and written as hex; the server and the applet compare the results.
 */
public class ChatEncryption {

  public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";

  private static final byte[] DEFAULT_KEY = ChatControl.ENC_CONSTANT.getBytes();

  private PChatServer server = null;

  public ChatEncryption() {
  }

  public void setServer(PChatServer server) {
    this.server = server;
  }

  public static byte[] getDefaultKey() {
    return DEFAULT_KEY.clone();
  }

  public static byte[] createRandomKey() {
    byte[] key = new byte[8];
    new SecureRandom().nextBytes(key);
    return key;
  }

  /**
   * Element 0: the text XORed with the key, in hex; element 1: the text's length.
   */
  public static Vector encrypt(String text, byte[] key) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      int b = (text.charAt(i) ^ key[i % key.length]) & 0xff;
      sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    Vector v = new Vector();
    v.addElement(sb.toString());
    v.addElement(Integer.toString(text.length()));
    return v;
  }
}
