package tordator.io;

import java.io.File;

import tordator.util.Utils;

/** MultiLevel Alphabetic File Director. Splits files up over multiple levels of directories,
based on the leading characters of the key.
 */
public class MLAlphaFileDirector implements FileDirector {
  public static final String copyright = "Copyright (C) 2001 Northwind Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: MLAlphaFileDirector.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * If this is set, then it is appended to the key and placed on the file.
   * If this is NOT set, then the raw key is used
   */
  String extension = "";

  /**
   * Number of directory levels below the root directory
   */
  int nLevels = 1;

  /**
   * number of alpha chars to use for each directory
   */
  int nChars = 2;

  /**
   * used to prepend to the abspath we're using
   */
  File rootDir = null;

  boolean caseSensitive = false;

  public MLAlphaFileDirector() {
    rootDir = new File(".");
  }

  /**
   * alternate constructor
   */
  public MLAlphaFileDirector(File rootDir, int levels, int chars, String extension) {
    this.rootDir = rootDir;
    this.nLevels = levels;
    this.nChars = chars;

    // The extension is given without its dot; a null or empty one leaves the raw key as the file
    // name.
    if (extension != null && extension.length() > 0) {
      this.extension = "." + extension;
    }
  }

  /**
   * @param caseFlag true if case-sensitive
   */
  public MLAlphaFileDirector(File rootDir, int levels, int chars, String extension, boolean caseFlag) {
    this.rootDir = rootDir;
    this.nLevels = levels;
    this.nChars = chars;

    if ((extension != null) && (extension.length() > 0)) {
      this.extension = "." + extension;
    }

    this.caseSensitive = caseFlag;
  }

  /**
   * Create from parameters
   * @param rootDir file to start at
   * @param params
   *             argument 0 = number of levels
   *             argument 1 = number of chars per level
   *             argument 2 = extension (optional)
   *             argument 3 = case-sensitive (true / false, optional)
   */
  public void init(File rootDir, String[] params) throws java.io.IOException {
    if (params.length < 2) {
      throw new java.io.IOException("The params array " + Utils.joinString(params) + " to init must have at least 2 entries (levels and chars)");
    }

    this.rootDir = rootDir;
    // Non-numeric level or char counts throw NumberFormatException, not IOException.
    this.nLevels = new Integer(params[0]).intValue();
    this.nChars = new Integer(params[1]).intValue();

    if (params.length >= 3) {
      // don't do anything unless they actually specify something
      String extension = params[2];
      if (extension != null && extension.length() > 0) {
        this.extension = "." + extension;
      }
    }

    if (params.length >= 4) {
      // don't do anything unless they actually specify something
      String caseFlag = params[3];
      // Only "true" changes the flag; "false" leaves the current setting.
      if (caseFlag != null && caseFlag.equalsIgnoreCase("true")) {
        this.caseSensitive = true;
      }
    }
  }

  public File getRootDir() {
    return rootDir;
  }

  /**
   * Builds only the directory part, ending in a separator, from the first nLevels*nChars
   * characters of the key. With 2 levels of 2 chars, key "a.b" is padded to "a.b=" and becomes
   * "a-/b=/".
   */
  protected String keyToFilename(String objname) {
    if (!caseSensitive) {
      objname = objname.toLowerCase();
    }

    // Pads short keys with '=' so the substring below never runs past the end; '=' maps to itself.
    for (int i = objname.length(); i < this.nLevels * this.nChars; ++i) {
      objname = objname + "=";
    }

    String dirName = "";
    int j = 0;
    for (int i = 0; i < this.nLevels; ++i) {
      String tmp = objname.substring(j, j + this.nChars);
      String hashed = "";

      for (int k = 0; k < this.nChars; k++) {
        // map characters outside the alphanumerics onto a few placeholder characters
        char ch = tmp.charAt(k);
        // Ranges: up to ',' (space and control chars) give '#', '-' '.' '/' give '-', ':' to '@'
        // give '=', '[' to '`' give '_', above 'z' give '~'. Letters and digits pass unchanged.
        if (ch <= ',') {
          ch = '#';
        }
        else if (ch < '0') {
          ch = '-';
        }
        else if (ch > '9' && ch < 'A') {
          ch = '=';
        }
        else if (ch > 'Z' && ch < 'a') {
          ch = '_';
        }
        else if (ch > 'z') {
          ch = '~';
        }

        hashed += ch;
      }

      dirName += hashed + java.io.File.separatorChar;
      j += this.nChars;
    }

    return dirName;
  }

  /**
   * Creates the directories as a side effect, so even a plain lookup leaves them behind. The
   * extension is stripped first so it never feeds the directory names.
   */
  public File keyToFile(String objname) {
    // snip the extension; it is added back on the filename
    if (this.extension.length() > 0 && objname.endsWith(this.extension)) {
      objname = objname.substring(0, objname.lastIndexOf(this.extension));
    }

    String dirName = this.keyToFilename(objname);

    java.io.File dir = new java.io.File(rootDir, dirName);
    dir.mkdirs();
    String filename = objname + this.extension;
    // Without case sensitivity the file name is lowercased, so fileToKey returns the lowercased
    // key.
    if (!caseSensitive)
      filename = filename.toLowerCase();
    return new java.io.File(dir, filename);
  }

  public String fileToKey(java.io.File file) {
    String name = file.getName();

    if (this.extension.length() > 0 && name.endsWith(extension)) {
      return name.substring(0, name.lastIndexOf(extension));
    } else {
      return name;
    }
  }

}
