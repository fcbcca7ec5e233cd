package tordator.io;

import java.io.File;

import tordator.util.Utils;

/** Extended file director for storing files across multiple partitions.

<p>A key may end with the partition character followed by a partition name.
The file is then placed below a directory of that name inside rootDir, and
the partition name is appended back onto the key when going file-&gt;key.</p>
 */
public class PartitionedFileDirector extends MLAlphaFileDirector {
  public static final String copyright = "Copyright (C) 2000 Northwind Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: PartitionedFileDirector.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  char partitionChar = '&';

  public PartitionedFileDirector() {
    this.caseSensitive = true;
  }

    /**
     * alternate constructor
     */
  public PartitionedFileDirector(java.io.File rootDir, int levels, int chars, String extension, boolean caseFlag, char part) {
    super(rootDir, levels, chars, extension, caseFlag);
    partitionChar = part;
    this.caseSensitive = true;
  }
  
  /**
     * Create from parameters
     * @param rootDir  file to start at
     * @param params  
     *             arguments 0 to 3 as for MLAlphaFileDirector
     *             argument 4 = partition character
     */
  public void init(File rootDir, String[] params) throws java.io.IOException {
    if (params.length > 5) {
      throw new java.io.IOException("The params array " + 
                                    Utils.printString(params) + " to init can have at most 5 elements"); 
    }
    // With fewer than five entries the partition character keeps its current value.
    if (params.length < 5) {
      super.init(rootDir, params);
      return;
    }
    String[] supersParams = new String[4];
    for (int i=0; i<4; i++) {
      supersParams[i] = params[i];
    }


    if (params[4].length() != 1) {
      throw new java.io.IOException("The params array " + Utils.printString(params) + " to init must have exactly 1 character for the final element in the array"); 
    }
    super.init(rootDir, supersParams);
    partitionChar = params[4].charAt(0);
    this.caseSensitive = true;
  }

  public File keyToFile(String objname) {
    // Forced on every call, which also turns off lowercasing for keys without a partition that are
    // passed to the superclass.
    this.caseSensitive = true;
    int index = objname.lastIndexOf(partitionChar);
    
    // No partition character, or one at position 0, leaves the whole key to the superclass.
    // "r.txt&p2" with extension "txt" becomes rootDir/p2/<dirs>/r.txt.
    if (index <= 0) {
      return super.keyToFile(objname);
    }

    String partition = objname.substring(index +1);
    objname = objname.substring(0, index); //kill the partition character and name.
    
    // snip the extension; it is added back on the filename
    if (this.extension.length() > 0 && objname.endsWith(this.extension)) {
      objname = objname.substring(0, objname.lastIndexOf(this.extension));
    }

    String dirName = this.keyToFilename(objname);    

    java.io.File dir = new java.io.File(new java.io.File(rootDir, partition), dirName);
    dir.mkdirs();
    return new java.io.File(dir, objname + this.extension);
  }
  
  public String fileToKey(java.io.File file) {
    // add on the partition name
    String part = file.getAbsolutePath();
    int index;
    // Strips the file name and the nLevels directories, leaving the partition directory last. With
    // one level of 2 chars, "/root/p2/r=/r.txt" gives "p2" and the key "r&p2".
    for (int i=0; i<=nLevels; i++) {
      index = part.lastIndexOf(java.io.File.separatorChar);
      part = part.substring(0, index);
    }
    if (part.equals(rootDir.getAbsolutePath())) {
      return super.fileToKey(file);
    }
    index = part.lastIndexOf(java.io.File.separatorChar);
    part = part.substring(index+1);
    return super.fileToKey(file) + partitionChar + part;
  }

}
