package tordator.io;

import java.io.File;
import java.io.IOException;

import tordator.util.Utils;

/** MultiLevel Hash File Director For splitting hashtables up on multiple levels of directory depths, based on key hash.

Each level adds a two-digit directory taken from the hash of the key,
so levels 2 would result in top dir + /nn/nn/ + filename.
 */
public class MLHashFileDirector implements FileDirector {
  public static final String copyright = "Copyright (C) 2001 Northwind Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: MLHashFileDirector.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  boolean keepType = false;

  File rootDir = null;

  /**
   * If this is set, then it is appended to the key and placed on the file.
   * If this is NOT set, then the raw key is used
   */
  String extension = "";

  /**
   * These limits apply only when remapSpecial is set: keys keep their last maxKeyLength characters
   * and encoded names are cut to maxFileNameLength.
   */
  public static final int maxFileNameLength = 42;

  public static final int maxKeyLength = 24;

  /**
   * find pads with a literal 100 to get two-digit names, so that padding only matches while this
   * stays 100.
   */
  public static final int filesPerLevel = 100;
  
  protected boolean remapSpecial = false;

  /**
   * Number of hashed directory levels below the root directory
   */
  public int nLevels = 2;

  /** For testing or using from command line as a script function to
      get where the file should be */

  public static void main(String [] args) {
    if (args.length != 2) {
      System.out.println("Usage:java tordator.io.MLHashFileDirector <levels> <filename>");
      return;
    }

    System.out.println("Arguments were: " + Utils.joinString(args));

    try {
      // keepType on and no remapping, so the printed path is the given key under its hashed
      // directories.
      int levels = new Integer(args[0]).intValue();
      String filename = args[1];
      
      FileDirector fd = 
        new MLHashFileDirector(new java.io.File("."), 
                               true, 
                               levels, 
                               false);
      System.out.println("File " + filename +" is: " + fd.keyToFile(filename).getPath());
    } catch (Exception e) {
      System.out.println("Couldnt find hash because: " + e.getMessage());
    }


  }

  public MLHashFileDirector() {
    this.rootDir = new File(".");
  }

  /**
   * Alternate constructor
   * @see fileToKey
   */
  public MLHashFileDirector(java.io.File rootDir,
                            boolean keepType,
                            int levels,
                            boolean remap) {
    this.rootDir = rootDir;
    this.nLevels = levels;
    this.keepType = keepType;
    this.remapSpecial = remap;
  }

  /**
   * @see fileToKey
   */
  public MLHashFileDirector(java.io.File rootDir,
                            boolean keepType,
                            int levels,
                            boolean remap, 
                            String extension) {
    this.rootDir = rootDir;
    this.nLevels = levels;
    this.keepType = keepType;
    this.remapSpecial = remap;

    if (extension != null && extension.length() > 0) {
      this.extension = "." + extension;
    }
  }
  
  /**
   * Create from parameters
   * @param rootDir file to start at
   * @param params 
   *             argument 0 = keep type (true / false)  
   *             argument 1 = number of levels
   *             argument 2 = remap (true or false)  
   *             argument 3 = extension (optional)
   */
  public void init(File rootDir, String[] params) throws IOException {

    if (params.length < 3) {
      throw new IOException("The params array " +
                            Utils.joinString(params) + " to init must have at least 3 entries");
    }
    this.rootDir = rootDir;
    this.keepType = params[0].equalsIgnoreCase("true");
    this.nLevels = new Integer(params[1]).intValue();
    this.remapSpecial = params[2].equalsIgnoreCase("true");

    if (params.length >= 4) {
      // don't do anything unless they actually specify something
      String extension = params[3];    
      if (extension != null && extension.length() > 0) {
        this.extension = "." + extension;
      }
    }
  }

  public File getRootDir() {
    return rootDir;
  }
  
  /** Hex digit tables used to escape special characters in file names
      and to turn the escapes back into characters. */

  private static char[] hexchar = new char[256];
  /**
   * hextonum maps only '0'-'9' and 'a'-'f'; every other character, uppercase hex included, decodes
   * as 0.
   */
  private static int[] hextonum = new int[256];
  static {
    String s = "0123456789abcdef";
    for(int i = 0; i < hexchar.length; i++) {
      hexchar[i] = 0;
      hextonum[i] = 0;
    }
    for(int i = 0; i < s.length(); i++) {
      hexchar[i]  = s.charAt(i);
      hextonum[s.charAt(i)] = i;
    }
  }

  /** Replaces the special characters with escape sequences. Letters and
      digits are kept; lowercase 'x' starts an escape for characters up
      to 0xff and uppercase 'X' one for the others, so those two letters
      are escaped as well. Only the last maxKeyLength characters of the
      key are used and the result is cut to maxFileNameLength. */
  private String keyToFileName(String s) {
    if (!remapSpecial)
      return s;     
    String type = "";
    StringBuffer k = new StringBuffer();

    // With keepType the text from the last dot on is appended unescaped after the encoded name;
    // the final cut can still shorten it.
    if (keepType) {
      int ldot = s.lastIndexOf(".");
      if (ldot != -1) {
        type = s.substring(ldot);
        s = s.substring(0, ldot);
      }      
    }
    
    int i0 = 0;
    // Keeps the tail of long keys, so keys sharing their last 24 characters get the same file
    // name; the directory, hashed from the full key, may still differ.
    if (s.length() >  maxKeyLength) {
      i0 = s.length() - maxKeyLength;
    }
    for(int i = i0; i < s.length(); i++) {
      char c = s.charAt(i);      
      // 'x' and 'X' are tested before the letter ranges because they start escapes. 'x' becomes
      // "x78", '.' becomes "x2e", U+20AC becomes "X20ac".
      if (c == 'x') {
        k.append("x78");
      } else if (c == 'X') {
        k.append("X0058");
      } else if (c >= 'a' && c <= 'z') {
        k.append(c);
      } else if (c >= 'A' && c <= 'Z') {
        k.append(c);
      } else if (c >= '0' && c<= '9') {
        k.append(c);
      } else if (c <= 255) {
        k.append('x');
        k.append(hexchar[(c & 0xf0) >> 4]);
        k.append(hexchar[(c & 0x0f)]);
      } else {
        k.append('X');
        k.append(hexchar[(c & 0xf000) >> 12]);
        k.append(hexchar[(c & 0x0f00) >> 8]);
        k.append(hexchar[(c & 0x00f0) >> 4]);
        k.append(hexchar[(c & 0x000f)]);
      }
    }

    k.append(type);

    String fn = k.toString();
    // Cutting can split an escape or drop the type, so fileToKey only restores keys whose encoding
    // fits.
    if (fn.length() > MLHashFileDirector.maxFileNameLength)
      return fn.substring(0, MLHashFileDirector.maxFileNameLength);
    return fn;
  }

  /**
   * Each step keeps l below 68371319, so the product fits a long and the result is a non-negative
   * int under that bound.
   */
  private static int hashString(String s) {
    long l = 0;
    for(int i = 0; i < s.length(); i++) {
      l = (s.charAt(i) + l) * 683713L % 68371319L;
    }
    return (int)(l & Long.MAX_VALUE);
  }

  /**
   * Expects each 'x' to be followed by two and each 'X' by four lowercase hex digits; a name
   * ending earlier makes charAt throw.
   */
  private String fileNameToString(String k) {
    if (!remapSpecial)
      return k;     
    StringBuffer s = new StringBuffer();
    String type = "";
    int ldot = keepType ? k.indexOf('.') : -1;
    if (ldot != -1) {
      type = k.substring(ldot);
      k = k.substring(0, ldot);
    }
    
    int i = 0;
    while(i < k.length()) {
      char c = k.charAt(i);
      if (c == 'x') {
        s.append((char) (16 * hextonum[k.charAt(i + 1)] + hextonum[k.charAt(i + 2)]));
        i += 3;
      } else if (c == 'X') {
        s.append((char) (4096 * hextonum[k.charAt(i + 1)] + 
                 256 * hextonum[k.charAt(i + 2)] +
                 16 * hextonum[k.charAt(i + 3)] + 
                 hextonum[k.charAt(i + 4)]));
        i += 5;
      } else {
        i++;
        s.append(c);
      }           

    }
    return s.toString() + type;
  }

  private File find(String fn, String key) {
    File dir = this.rootDir;
    int hc = hashString(key);    
    int leish = nLevels;
    // Each level takes the low two decimal digits of the hash: hash 1234507 gives directories
    // "07/45". The hash has at most eight digits, so levels beyond four are all "00"; zero or
    // fewer levels put the file in rootDir.
    while(leish-- > 0) {
      int dirx = hc % filesPerLevel;
      hc /= filesPerLevel;
      dir = new File(dir, Integer.toString(100 + dirx).substring(1));
    }
    File f = new File(dir, fn);
    return f;
  }

  /**
   * Unlike MLAlphaFileDirector this creates no directories. The hash covers the key with the
   * extension added, so "a" and "a.ext" give the same file.
   */
  public File keyToFile(String key) {
    if (this.extension.length() > 0 && !key.endsWith(this.extension)) {
      key += this.extension;
    }

    String fn = keyToFileName(key);
    return find(fn, key);
  }

  public String fileToKey(File file) {
    String fn = fileNameToString(file.getName());

    // Drop off the extension. It is inserted by keyToFile()
    if (this.extension.length() > 0 && fn.endsWith(this.extension)) {
      return fn.substring(0, fn.lastIndexOf(extension));
    } else {
      return fn; 
    }
  }

}
