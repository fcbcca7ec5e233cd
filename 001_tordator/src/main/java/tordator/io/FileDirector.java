package tordator.io;

import java.io.File;
import java.io.IOException;

/**
 *
 *  translates string keys into Files and vice versa
 *
 */

public interface FileDirector
{
  /**
   * FileStore resolves every key through keyToFile, so this mapping decides where every copy,
   * fetch, get and put lands on disk.
   */
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
    "$Id: FileDirector.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * open ourselves
   */
  abstract public void init(File rootDir, String [] args)
    throws IOException;

  /**
   * convert a string key into a File 
   */
  abstract public File
  keyToFile(String key);

  /**
   * convert a File into a string key
   */
  abstract public String
  fileToKey(File file);

  /**
   * get our root directory
   */
  abstract public File
  getRootDir();

}
