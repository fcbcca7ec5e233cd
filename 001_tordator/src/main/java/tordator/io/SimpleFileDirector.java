package tordator.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import tordator.util.Utils;

/** This FileDirector pays no heed to the type of file - it stores the file
  * for an accessKey without any hash directory levels.
  *
  * <p>This FileDirector can be parameterized by the following parts:
  * <ul>
  * <li>keepType: boolean - whether we keep the type or not</li>
  * <li>remapSpecial: boolean - whether we re-map any "special" characters into
  * hex format so they meet filename restrictions</li>
  * <li>extension: String - set a default extension if the filename you are
  * converting to a key has no extension</li>
  * </ul>
  */
public class SimpleFileDirector extends MLHashFileDirector {
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: SimpleFileDirector.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  public static void main(String[] argv) {
    if(argv.length < 3) {
      System.out.println("Usage: <from.FileDescriptor.class>(param1,param2,...)");
      System.out.println("<to.FileDescriptor.class>(param1,param2,...)");
      System.out.println("levels - number of levels in the hierarchy to step through - use 0 for the current FDs directory");
      System.out.println("[optional extension to use - we only copy over these files] e.g.) profile or use \"\" for all files");
      System.out.println("[optional log dir and file basename] e.g.) logs userTransfer");
      System.out.println("Copies all files in the first 'levels' directories below the root dir of the 'from' FileDirector to the files as specified by the 'to' FileDirector");
      return;
    }
    System.out.println("Arguments were: " + Utils.joinString(argv));
    try {
      FileDirector from = construct(argv[0]);
      FileDirector to = construct(argv[1]);
      int levels = (new Integer(argv[2])).intValue();
      String ext = null;
      if(argv.length >= 4) {
        ext = argv[3];
      }
      Logger log = new Logger();
      if(argv.length >= 6) {
        log = new Logger(new File(argv[4]),argv[5],32767);
        //create a logger with args from the command line
      }
      System.out.println("Starting copy...");
      copy(from,to,ext,levels,log);
    } catch(Exception e) {
      System.out.println("Couldnt copy because: " + e.getMessage());
    }
  }
  public final static FileDirector construct(String constructor) throws IOException {
    if (constructor.indexOf('(') == -1 ||
      constructor.indexOf('(') == 0 ||
      constructor.indexOf(')') == -1) {
      throw new IOException("Format of constructor string \"" + constructor + "\" is invalid. Use class.name(<root dir param>,param,param,...)");
    }
    int startRoot = constructor.indexOf('(') + 1;
    int endRoot = constructor.indexOf(',');
    int firstParam = -1;
    if (endRoot == -1) {
      endRoot = constructor.indexOf(')');
      firstParam = endRoot;
    } else {
      firstParam = endRoot + 1; //skip past the comma
    }
    String dirName = constructor.substring(startRoot,endRoot);
    File dir = new File(dirName);
    constructor = constructor.substring(0,startRoot) + constructor.substring(firstParam); //remove root name params
    return construct(dir,constructor);
  }
  public final static FileDirector construct(File rootDir, String constructor) throws IOException {
    if (constructor.indexOf('(') == -1 ||
      constructor.indexOf('(') == 0 ||
      constructor.indexOf(')') == -1) {
      throw new IOException("Format of constructor string \"" + constructor + "\" is invalid. Use class.name(param,param,...)");
    }
    String className = constructor.substring(0,constructor.indexOf('('));
    String param = constructor.substring(constructor.indexOf('(') + 1,constructor.indexOf(')'));
    String[] params = Utils.splitString(param,",");
    FileDirector fd = null;
    Class cl = null;
    try {
      cl = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IOException("Could not create FileDescriptor of class " + className + " because: " + e.getMessage());
    }
    try {
      fd = (FileDirector)cl.newInstance();
    } catch (InstantiationException e) {
      throw new IOException("Could not create FileDescriptor of class " + className + " because: " + e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException("Could not create FileDescriptor of class " + className + " because: " + e.getMessage());
    }
    fd.init(rootDir,params);
    return fd;
  }
  /** Copy all files for all users from this FileDirector to another
    * @param from from this FileDirector
    * @param to to this FileDirector
    * @param ext Only copy those files with this extension - set to null or "" to copy all files
    * @param levels there are levels in the "from" FileDirector to walk down before you start copying files - 0 means start in the top level dir of the "from" FileDirector directory
    * @param log The Logger to print log data info to
    * @exception IOException if there is a problem
    **/
  public final static synchronized void copy(FileDirector from, FileDirector to, String ext, int levels, Logger log) throws IOException {
    copy(from.getRootDir(),from,to,ext,levels,0,log);
  }
  final static void copy(File dir, FileDirector from, FileDirector to, String ext, int maxLevels, int level, Logger log) throws IOException {
    if(!dir.isDirectory()) {
      throw new IOException("Root " + dir + " is not a directory");
    }
    if(log == null) {
      throw new IOException("Must specify a logger");
    }
    if(level > maxLevels) {
      log.trace("Stopped following the file system at directory " + dir + " because we are at level " + level + " which is past the max. requested level of " + maxLevels);
      return;
    }
    log.trace("Copying files from " + dir);
    String result = "";
    String[] list = dir.list();
    log.trace("extension is \"" + ext + "\"");
    for(int i=0;(list != null) && (i<list.length);i++) {
      File tmp = new File(dir,list[i]);
      if(tmp.isDirectory()) {
        copy(tmp,from,to,ext,maxLevels,level + 1,log);
      } else {
        if(ext != null && ext.length() != 0 && !ext.equals(Utils.getExtension(tmp))) {
          log.trace("Ignoring file " + tmp);
          continue;
        }
        String key = null;
        File copiedFile = null;
        try {
          key = from.fileToKey(tmp);
          copiedFile = to.keyToFile(key);
          result = "Copying file " + tmp + " to " + copiedFile + " Result: ";
        } catch(Exception e) {
          result = "Failed to copy because couldnt access the FileDirectors: " + e.getMessage();
          log.trace(result);
          continue;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
          in = new FileInputStream(tmp);
          copiedFile.getAbsoluteFile().getParentFile().mkdirs();
          out = new FileOutputStream(copiedFile);
          Utils.copyStream(in,out);
          result += "success";
        } catch(IOException e) {
          result += "failed because: " + e.getMessage();
        } finally {
          try {
            if(in != null) {
              in.close();
            }
            if(out != null) {
              out.close();
            }
          } catch(Exception e) {
            result += " Error closing streams: " + e.getMessage();
          }
          log.trace(result);
        }
      }	
    }	
  }
  public SimpleFileDirector() {
  }
  public SimpleFileDirector(File rootDir, boolean keepType, boolean remap) {
    super(rootDir,keepType,0,remap);
  }
  public SimpleFileDirector(File rootDir, boolean keepType, boolean remap, String ext) {
    super(rootDir,keepType,0,remap,ext);
  }
  public SimpleFileDirector(File rootDir) {
    super(rootDir,true,0,false);
  }
  public void init(File rootDir, String[] params) throws IOException {
    if(params.length < 2) {
      throw new IOException("The params array " + Utils.joinString(params) + " to init must have at least 2 entries");
    }
    this.rootDir = rootDir;
    this.keepType = params[0].equalsIgnoreCase("true");
    this.nLevels = 0;
    this.remapSpecial = params[1].equalsIgnoreCase("true");
    if(params.length >= 3) {
      String ext = params[2];
      if(ext != null && ext.length() > 0) {
        this.extension = "." + ext;
      }
    }
  }
}
