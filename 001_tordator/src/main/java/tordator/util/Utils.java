package tordator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static string, path and stream helpers shared by every part of the server.
 */
public class Utils {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  /**
   * Splits on any of the delimiter characters; empty tokens are dropped and null gives null.
   */
  public static String[] splitStr(String s, String delims) {
    if (s == null) return null;
    StringTokenizer st = new StringTokenizer(s, delims);
    String[] res = new String[st.countTokens()];
    for (int i = 0; i < res.length; i++) res[i] = st.nextToken();
    return res;
  }

  /**
   * Splits a property list on commas and white space.
   */
  public static String[] splitString(String s) {
    return splitStr(s, ", \t\r\n");
  }

  /**
   * Splits on the whole separator, keeping empty fields: "a::b" on ":" gives a, "", b.
   * Null gives null and "" an empty array.
   */
  public static String[] splitString(String s, String sep) {
    return splitString(s, sep, true);
  }

  /**
   * Splits on the whole separator; keepEmpty false drops the empty fields.
   */
  public static String[] splitString(String s, String sep, boolean keepEmpty) {
    if (s == null) return null;
    Vector v = new Vector();
    if (s.length() > 0) {
      int start = 0;
      int pos;
      while ((pos = s.indexOf(sep, start)) != -1) {
        v.addElement(s.substring(start, pos));
        start = pos + sep.length();
      }
      v.addElement(s.substring(start));
    }
    if (!keepEmpty) {
      for (int i = v.size() - 1; i >= 0; i--)
        if (((String) v.elementAt(i)).length() == 0) v.removeElementAt(i);
    }
    String[] res = new String[v.size()];
    v.copyInto(res);
    return res;
  }

  public static String joinString(String[] a) {
    return joinString(a, " ");
  }

  /**
   * Joins with sep; a null array gives null and a null element prints as "null".
   */
  public static String joinString(String[] a, String sep) {
    if (a == null) return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < a.length; i++) {
      if (i > 0) sb.append(sep);
      sb.append(a[i]);
    }
    return sb.toString();
  }

  /**
   * Joins the elements' strings with sep; null or empty gives null.
   */
  public static String joinString(Vector v, String sep) {
    if (v == null || v.size() == 0) return null;
    String[] a = new String[v.size()];
    for (int i = 0; i < a.length; i++) a[i] = String.valueOf(v.elementAt(i));
    return joinString(a, sep);
  }

  public static String printString(Object[] a) {
    if (a == null) return "null";
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < a.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(a[i]);
    }
    return sb.append("]").toString();
  }

  /**
   * Replaces every occurrence of from; a null to counts as "".
   */
  public static String replace(String s, String from, String to) {
    if (s == null || from == null || from.length() == 0) return s;
    if (to == null) to = "";
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int pos;
    while ((pos = s.indexOf(from, start)) != -1) {
      sb.append(s.substring(start, pos)).append(to);
      start = pos + from.length();
    }
    return sb.append(s.substring(start)).toString();
  }

  public static void copyFromTo(java.util.Hashtable from, java.util.Hashtable to) {
    if (from == null) return;
    to.putAll(from);
  }

  public static String htmlize(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '&': sb.append("&amp;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Null when the password is acceptable ("" means unchanged), else the reason.
   */
  public static String checkPassword(String pw) {
    if (pw == null) return null;
    for (int i = 0; i < pw.length(); i++) {
      char c = pw.charAt(i);
      if (Character.isWhitespace(c)) return "a password may not contain spaces";
      if (c == ':') return "a password may not contain ':'";
    }
    return null;
  }

  public static String removeChar(String s, char c) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) != c) sb.append(s.charAt(i));
    return sb.toString();
  }

  /**
   * Writes the low 8 bits of each character.
   */
  public static void writeString(OutputStream os, String s) throws IOException {
    byte[] b = new byte[s.length()];
    for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
    os.write(b);
  }

  public static String HTTPPathToFilePath(String path) {
    return path == null ? null : path.replace('/', File.separatorChar);
  }

  public static String filePathToHTTPPath(String path) {
    return path == null ? null : path.replace(File.separatorChar, '/');
  }

  /**
   * The text after the last dot of the file name, without the dot; "" if none.
   */
  public static String getExtension(File f) {
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    return dot == -1 ? "" : name.substring(dot + 1);
  }

  /**
   * Now in Common Log Format, e.g. 10/Oct/2000:13:55:36 -0700.
   */
  public static String clfTime() {
    return new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.US).format(new Date());
  }

  /**
   * Copies to the end of in; neither stream is closed.
   */
  public static int copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[4096];
    int total = 0;
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
      total += n;
    }
    return total;
  }
}
