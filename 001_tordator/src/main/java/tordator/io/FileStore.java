/*
 * Stores files under string keys, which a FileDirector maps to paths, and offers stream access
 * through get and put plus delete. copy and proxyFetch fill the store from a local file or a URL,
 * and the shared inProgress table ensures that one thread at a time writes a given key. A caller
 * that finds the key being written polls until it is released, and then either finds the finished
 * file or claims the key itself. Existence of the target file is taken to mean the entry is
 * complete, which is why a failed write deletes its partial file.
 */
package tordator.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import tordator.util.Utils;

public class FileStore
{ 
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
    "$Id: FileStore.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * Keys currently being written; each value is the key string itself, and waiting threads use
   * that object as their monitor.
   */
  Hashtable inProgress = new Hashtable();

  private File 			rootDir = null;
  private FileDirector 	director = null;

  public File getRootDir()
  {
    return rootDir;
  }

  public FileStore(File rootDir, FileDirector director)
   {
     this.rootDir = rootDir;
     this.director = director;
   }

  /**
   * Fails if the root already exists, so it cannot be used on a store that is already there.
   */
  public void 
  create()
    throws IOException, FileNotFoundException
    {
      if (rootDir.exists())
  	throw new IOException("already exists: " + rootDir.getPath());

      if (rootDir.mkdirs() == false)
  	throw new FileNotFoundException(rootDir.getPath());
    }

  public void open()
    throws FileNotFoundException
  {
    // Only checks that the root exists; nothing is opened or held.
    if (! rootDir.exists())
 	throw new FileNotFoundException("cannot find: " + rootDir.getPath());
  }

  public void close()
   {
   }

  public void 
  delete(String key)
    throws IOException
    {
       File f = director.keyToFile(key);

      // Deleting a key with no file is a no-op.
      if (f.exists())
  	f.delete();
    }

  /**
   * Enables the progress messages printed by proxyFetch.
   */
  static boolean traceFlag = false;

  public File
  copy(File from)
    throws IOException
    {
       boolean                fetchIt = false;
       boolean                haveIt = false;
       String                 inProgressKey = null;
       File			cached = null;
       // The source path is the key, so the director decides where a copy of that path is stored.
       String                 key = from.getPath();

       // claim the key, or wait while another thread is storing it
       for (;;)
         {
           // Checking and claiming happen under one lock, so only one thread can see the key as
           // both absent and unclaimed.
           synchronized (inProgress) {
             cached          = getFile(key);
             inProgressKey   = (String) inProgress.get(key);

             // Another thread is writing this key; with neither flag set, the loop waits and
             // checks again.
             if (inProgressKey != null)
               {
                 fetchIt     = false;
                 haveIt      = false;
               }
             else if (cached.exists())
               {
                 fetchIt     = false;
                 haveIt      = true;
               }
             else
               {
                 fetchIt     = true;
                 haveIt      = false;
                 // The claim is recorded before the lock is released, so other callers now wait
                 // instead of writing the same file.
                 inProgress.put(key, key);
                 inProgressKey = key;
               }
           }

           // Rounds of wait(1) repeat until the writer releases the key; a notify from the writer
           // ends a round early.
           if (haveIt || fetchIt)
             break;

           synchronized (inProgressKey) {
             try { inProgressKey.wait(1); } catch (InterruptedException ie) {}
           }
         }         

       if (haveIt)
         return cached;
      
       BufferedOutputStream2 	bos = null;
       InputStream 		is = null;

      try
        {
          // The directories for the target are created before the output stream is opened.
          File parent = new File(cached.getParent());
          parent.mkdirs();

          bos 	      = new BufferedOutputStream2(new FileOutputStream(cached));
          is          = new FileInputStream(from);

          Utils.copyStream(is, bos);

          bos.close();
          is.close();

          return cached;
        }
      catch (IOException e)
        {
          try { bos.close(); } catch (Exception e2) {}
          try { is.close(); } catch (Exception e3) {}
          // The partial file is removed so that later callers do not treat its existence as a
          // finished copy.
          try { cached.delete(); } catch (Exception e3) {}

          throw e;
        }
      catch (Exception e)
        {
          try { bos.close(); } catch (Exception e2) {}
          try { is.close(); } catch (Exception e3) {}
          try { cached.delete(); } catch (Exception e3) {}

          e.printStackTrace();
          // A failure other than IOException is reported only as a null result, so callers must
          // handle null.
          return null;
        }
      finally
        {
          // The claim is released whether the write succeeded or failed, and waiters are woken;
          // after a failure, the next waiter claims the key and tries again.
          inProgress.remove(inProgressKey);
          synchronized (inProgressKey) {
            inProgressKey.notifyAll();
          }
        }
    }
  
  /**
   * Uses the same claim-and-wait scheme as copy, keyed by the URL's string form and reading from
   * url.openStream.
   */
  public File
  proxyFetch(URL url)
    throws IOException
    {
      boolean                fetchIt = false;
      boolean                haveIt = false;
      String                 inProgressKey = null;
      File			cached = null;
      String                 key = url.toString();

      // claim the key, or wait while another thread is fetching it
      for (;;)
        {
          synchronized (inProgress) {
            cached          = getFile(key);
            inProgressKey   = (String) inProgress.get(key);

            if (inProgressKey != null)
              {
                fetchIt     = false;
                haveIt      = false;
              }
            else if (cached.exists())
              {
                fetchIt     = false;
                haveIt      = true;
              }
            else
              {
                fetchIt     = true;
                haveIt      = false;
                inProgress.put(key, key);
                inProgressKey = key;
              }
          }

          if (haveIt || fetchIt)
            break;

          if(traceFlag)
            System.out.println("wait on " + url);

          synchronized (inProgressKey) {
            try { inProgressKey.wait(1); } catch (InterruptedException ie) {}
          }
        }         

      if (haveIt)
        {
          if (traceFlag)
            System.out.println("already have " + url);
          return cached;
        }
      
      if (traceFlag)
        System.out.println("begin proxy-fetching " + url);

      BufferedOutputStream2 	bos = null;
      InputStream 		is = null;

      try
        {
          File parent = new File(cached.getParent());
          parent.mkdirs();

          bos 	      = new BufferedOutputStream2(new FileOutputStream(cached));
          is          = url.openStream();

          Utils.copyStream(is, bos);

          bos.close();
          is.close();
        }
      catch (IOException e)
        {
          try { bos.close(); } catch (Exception e2) {}
          try { is.close(); } catch (Exception e3) {}
          try { cached.delete(); } catch (Exception e3) {}

          throw e;
        }
      catch (Exception e)
        {
          try { bos.close(); } catch (Exception e2) {}
          try { is.close(); } catch (Exception e3) {}
          try { cached.delete(); } catch (Exception e3) {}

          e.printStackTrace();
          return null;
        }
      finally
        {
          inProgress.remove(inProgressKey);
          synchronized (inProgressKey) {
            inProgressKey.notifyAll();
          }
        }

      if (traceFlag)
        System.out.println("done proxy-fetching " + url);

      // The file is returned only after the finally block has released the claim.
      return cached;
    }  
  
  public File
  getFile(String key)
   {
	  return director.keyToFile(key);
   }
  
  public BufferedInputStream 
  get(String key)
    throws IOException, FileNotFoundException
    {
       // A missing file raises FileNotFoundException naming the key, and the caller must close the
       // returned stream.
       File f = director.keyToFile(key);
       if (!f.exists())
  	 throw new FileNotFoundException("not found: " + key);

       return new BufferedInputStream(new FileInputStream(f));
    }

  public BufferedOutputStream2 
  put(String key)
    throws IOException
    {
       File f = director.keyToFile(key);
  
       // Parent directories are created only for a new file; an existing file is truncated by the
       // FileOutputStream.
       if(!f.exists()) new File(f.getParent()).mkdirs();  
       return new BufferedOutputStream2(new FileOutputStream(f));
    }
}
