package tordator.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The typed getters return the given default both when the key is missing and when its value
 * cannot be parsed.
 */
public class TypedProperties extends Properties {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: TypedProperties.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  public static void main(String[] args) {
    // At least one parent file is required after the "-exorcise" flag.
    if (args.length < 2 || !args[0].equalsIgnoreCase("-exorcise")) {
      System.out.println("Usage: -exorcise infile [infile...] < file file file");
      System.out.println("reads standard input for a list of files to exorcise (files) - create a property fron all the infiles and remove this set of properties from each file specified in standard input (white-space separated)");
    } else {
      System.out.println("Arguments were: "+Arrays.asList(args));
      if (args[0].equalsIgnoreCase("-exorcise")) { // loade these files and remove values for all files read from standard in
        TypedProperties parentsProps = new TypedProperties();
        try {
          for (int i = 1; i< args.length; i++) {
            System.out.println("loading parent: "+args[i]);
            File parentFile = new File(args[i]);
            // Parent files load into one table, so a key in a later file overrides the same key
            // from an earlier one.
            parentsProps.load(parentFile);
          }
        } catch (Exception e) {
          System.out.println("Could nto load parent property files "+" because: "+e.getMessage());
          System.exit(1);
        }
        // ok we've loaded the parents
        DataInputStream in = new DataInputStream(System.in);
        //-------------------------------------------------------------------------------------------------------------------------------------
        // now go thru the input files in the standard input.  for each of these, create a property file, and then remove all parent values from the
        // list of properties (ie only present if different).
        String line = null;
        try {
          int ct = 0;
          // Each line of standard input is taken as one file path.
          while ((line = in.readLine()) != null) {
            ct++;
            try {
            File propFile = new File(line);
            TypedProperties props = new TypedProperties();
            props.load(propFile);
            props.exorciseParents(parentsProps);
            // finally save to a temp file then re-write the original file with this.
            props.safeSave(propFile);
            System.out.println("exorcism on file ("+ct+"): "+propFile);
            } catch (Exception e) {
              System.out.println("Failed to remove properties for "+line+" because: "+e.getMessage());
            }
          }
        } catch (Exception e) {
          System.out.println("Failed to remove properties for "+line+" because: "+e.getMessage());
        }
        System.out.println("Finished exorcising properties");
      } else {
        System.out.println("oops - add functionality for options: "+args);
      }
      return;
    }
  }

  /** store this value.  if val is null then we call remove else put.
   */
  public synchronized boolean putValue(String name, String value) {
    // Hashtable rejects null values, so null means remove; the result is always true.
    if (value == null) {
      super.remove(name);
      return true;
    } else {
      super.put(name,value);
      return true;
    }
  }
  
  /** get a boolean value from the properties
   */
  public boolean getBoolean(String name, boolean def) {
    String v = getProperty(name);
    if (v != null) {
      // Only "true" in any case gives true; values like "yes" or "1" give false, not the default.
      return "true".equalsIgnoreCase(v);
    }
    return def;
  }

  /** get a String value from the properties
   */
  public String getString(String name, String def) {
    String v = getProperty(name);
    if (v != null) {
      return v;
    }
    return def;
  }

  /** get a String Array value from the properties
   */
  public String[] getStringArray(String name, String[] def) {
    String v = getProperty(name);
    if (v != null) {
      // A present value is split on commas; the default is used only when the key is absent.
      return Utils.splitStr(v, ",");
    }
    return def;
  }


  /** get a integer value
   */
  public int getInteger(String name, int def) {
    String v = getProperty(name);
    if (v != null) {
      try {
        // The checks must stay in this order: "0x1F" gives 31, "#ff" gives 255, "017" gives 15
        // (octal), and "42" gives 42. "0" needs its own case because the octal branch would parse
        // an empty string and fall back to def. Uppercase "0X10" reaches the octal branch and
        // gives def. Values beyond the int range also give def.
        if (v.startsWith("0x")) {
            // hex
            return Integer.valueOf(v.substring(2),16).intValue();
        }
        else if (v.startsWith("#")) {
            // hex
            return Integer.valueOf(v.substring(1),16).intValue();
        }
        else if (v.equals("0")) {
            return 0;
        }
        else if (v.startsWith("0")) {
            // octal
            return Integer.valueOf(v.substring(1),8).intValue();
        }
        // assume pure decimal
        return Integer.valueOf(v).intValue();
      } catch (NumberFormatException e) {}
    }
    return def;
  }

  /** get a long value
   */
  public long getLong(String name, long def) {
    String v = getProperty(name);
    if (v != null) {
      try {
        // Same parsing rules as getInteger, using the long range.
        if (v.startsWith("0x")) {
            // hex
            return Long.valueOf(v.substring(2),16).longValue();
        }
        else if (v.startsWith("#")) {
            // hex
            return Long.valueOf(v.substring(1),16).longValue();
        }
        else if (v.equals("0")) {
            return 0;
        }
        else if (v.startsWith("0")) {
            // octal
            return Long.valueOf(v.substring(1),8).longValue();
        }
        // assume pure decimal
        return Long.valueOf(v).longValue();
      } catch (NumberFormatException e) {}
    }
    return def;
  }

  public File getFile(String name, File def) {
    String v = getProperty(name);
    if (v != null) {
      return new File(v);
    }
    return def;
  }

  public TypedProperties (Properties props) {
    super (props);
  }

  public TypedProperties () {
  }

  /** copies the entries of hashtable from whose keys start with prefix into the local properties object */
  public void copyByPrefix(String prefix, Hashtable from) {
    Enumeration keys = from.keys();
    while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        // Keys are cast to String, so a non-String key in from throws ClassCastException.
        if (!key.startsWith(prefix)) {
            continue;
        }
        Object val = from.get(key);
        put(key,val);
    }
  }

  /** copies the entries of hashtable from whose keys start with prefix into the local properties object, stripping prefix from the key */
  public void copySelectedByPrefix(String prefix, Hashtable from) {
    Enumeration keys = from.keys();
    while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        if (!key.startsWith(prefix)) {
            continue;
        }
        Object val = from.get(key);
        // The prefix is stripped: with prefix "db.", key "db.url" is stored as "url".
        put(key.substring(prefix.length()),val);
    }
  }
  /** removes from this properties object any keys that
   * have the same value (compared ignoring case) in familyMembers.
   */
  public void exorciseParents(Hashtable familyMembers) {
    reduceToChildren(familyMembers);
  }

  /** removes from this properties object any keys that
   * have the same value (compared ignoring case) in familyMembers.
   */
  public void reduceToChildren(Hashtable familyMembers) {
    Enumeration keys = familyMembers.keys();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      // get ignores the defaults table, so only keys held directly here can be removed.
      String ourVal = (String)get(key);
      if (ourVal!=null) {
        String val = (String)familyMembers.get(key);
        // The comparison ignores case, and the parent value must be a String or the cast fails.
        if (ourVal.equalsIgnoreCase(val)) {
          // remove this value
          remove(key);
        }
      }
    }
  }

  /** copies from hashtable src to the local properties object prepending prefix to the key */
  public void copy(String prefix, Hashtable from) {
    Enumeration keys = from.keys();
    while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        Object val = from.get(key);
        put(prefix+key,val);
    }
  }

  /** copies from hashtable src to the local properties object */
  public void copy(Hashtable from) {
    Enumeration keys = from.keys();
    while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        Object val = from.get(key);
        put(key,val);
    }
  }

  /** return all the keys in the form "key=value" that this Properties file holds.
   */
  public String[] toEnv() {
    // The array is sized by size(), which counts only direct entries; keys from the defaults table
    // are not included.
    String env[] = new String[size()];
    int i = 0;
    for (Enumeration e = keys(); e.hasMoreElements();) {
        String key = (String)e.nextElement();
        Object val = get(key);
        env[i++] = key+"="+val;
    }
    return env;
  }

  /** saves this file into the target via a temp file, then rename.
   */
  public void safeSave(File file) throws IOException {
    // Writing to path plus ".tmp" first means that if save throws, the original file is never
    // touched.
    File tmpfile = new File(file.getPath()+".tmp");
    save(tmpfile);
    if (!tmpfile.renameTo(file)) {
      if (!file.delete() || !tmpfile.renameTo(file)) {
        throw new IOException("Could not rename "+tmpfile+" to "+file);
      }
    }
  }

  /**
   * save a copy of the internal information to the specified filename.
   * creates an ISO8859_1 encoded file.
   */
  public void save(File f) throws IOException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(f);
      // Properties.save writes ISO 8859-1 with escapes and an empty header comment.
      save(fos, "");
      fos.close();
    } catch (IOException e) {
      throw e;
    } finally {
      // This closes the stream a second time after success, and it throws on null if the open
      // failed; both exceptions are ignored.
      try { fos.close(); } catch (Exception ignore) {}
    }
  }

  /**
   * load the internal information from the specified filename.
   * expects an ISO8859_1 encoded file.
   */
  public void load(File f) throws IOException, FileNotFoundException{
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      load(fis);
      fis.close();
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } finally {
      try { fis.close(); } catch (Exception ignore) {}
    }
  }

  /**
   * loads from a stream, buffering it first if needed
   */
  public synchronized void load(InputStream in) throws IOException {
    // Already-buffered streams are passed straight through so they are not wrapped twice.
    if (in instanceof BufferedInputStream) {
      super.load(in);
    } else {
      BufferedInputStream bis = new BufferedInputStream(in);
      super.load(bis);
      // Closing the wrapper also closes the caller's stream; a stream that was already buffered is
      // left open.
      bis.close();
    }
  }

}
