/*
 * Keeps whole-file contents in memory in a static table keyed by absolute path, so repeated
 * lookups of the same file share one loaded byte array. A miss in find or findFresh builds a new
 * CachedFile, whose constructor reads the file through loadDoc before the entry is stored. find
 * returns a hit as it is, while findFresh first calls refresh, which reloads when the file's
 * modification time is later than the time of the last load. Static counters record lookups, hits
 * and reloads until clearCache or the first lookup resets them.
 */
package tordator.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * keeps file contents in memory, keyed by absolute path
 */
public class CachedFile
{
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
     "$Id: CachedFile.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * Holds the complete file contents from the latest load; each reload assigns a new array rather
   * than filling this one.
   */
  byte [] data;
  /**
   * Created on the first find or findFresh, or by clearCache; it maps absolute path strings to
   * CachedFile entries.
   */
  static Hashtable knownDocs;
  File docFile;
  /**
   * Wall-clock time taken just after a load completes; refresh compares it with the file's
   * modification time.
   */
  long timeCached;
  /**
   * Counts every non-null lookup, so misses equal accessCount minus hitCount; refreshCount counts
   * only reloads of entries already cached.
   */
  static int accessCount = 0;
  static int hitCount = 0;
  static int refreshCount = 0;

  /**
   * Replacing the table drops every entry, so each later lookup reads its file from disk again.
   */
  static public void clearCache()
    {
      knownDocs = new Hashtable();
      accessCount = 0;
      hitCount = 0;
      refreshCount = 0;
    }

  public File file()
    {
      return docFile;
    }

  static public int getAccessCount()
    {
      return accessCount;
    }

  static public int getHitCount()
    {
      return hitCount;
    }

  static public int getFilesCached()
    {
      // The table is created lazily, so this reports zero before the first lookup.
      if (knownDocs == null)
        return 0;

      return knownDocs.size();
    }

  static public int getRefreshCount()
    {
      return refreshCount;
    }

  synchronized public void refresh()
    throws IOException, FileNotFoundException
    {
      // Example: loaded at time 1000 and modified at 1500, the file is reloaded; File.lastModified
      // gives 0 for a missing file, so a deleted file keeps its old bytes.
      if (docFile.lastModified() > timeCached)
        {
          refreshCount++;
          loadDoc();
        }
    }
  
  static public byte[]
  findBytes(File file)
    throws IOException, FileNotFoundException
    {
      if (file == null)
        return null;

      // The returned array is the cached one, and it may be older than the file on disk because
      // find never checks timestamps.
      CachedFile cf = CachedFile.find(file);
      if (cf == null)
        return null;

      return cf.data;
    }
  
  static public byte[]
  findFreshBytes(File file)
    throws IOException, FileNotFoundException
    {
      if (file == null)
        return null;

      CachedFile cf = CachedFile.findFresh(file);
      if (cf == null)
        return null;

      return cf.data;
    }
  
  static synchronized public CachedFile
  find(File file)
    throws IOException, FileNotFoundException
    {
      if (file == null)
        return null;

      if (knownDocs == null)
        {
          knownDocs = new Hashtable();
          accessCount = 0;
          hitCount = 0;
          refreshCount = 0;
        }
      
      String absPath = file.getAbsolutePath();
      // Lookups use the absolute path, so a relative and an absolute File naming the same place
      // share one entry.
      CachedFile doc = (CachedFile)knownDocs.get(absPath);
      accessCount++;
      
      if (doc != null)
        {
          hitCount++;
          return doc;
        }
      
      // The constructor reads the file before the put, so a read that throws leaves no entry in
      // the table.
      doc = new CachedFile(file);
      knownDocs.put(absPath, doc);
      return doc;
    }
  
  static synchronized public CachedFile
  findFresh(File file)
    throws IOException, FileNotFoundException
    {
      if (file == null)
        return null;

      if (knownDocs == null)
        {
          knownDocs = new Hashtable();
          accessCount = 0;
          hitCount = 0;
          refreshCount = 0;
        }
      
      String absPath = file.getAbsolutePath();
      CachedFile doc = (CachedFile)knownDocs.get(absPath);
      accessCount++;
      
      if (doc != null)
        {
          hitCount++;
          // Only hits are checked for staleness; a miss has just been loaded.
          doc.refresh();
          return doc;
        }
      
      doc = new CachedFile(file);
      knownDocs.put(absPath, doc);
      return doc;
    }
  
  private void
  loadDoc()
    throws FileNotFoundException, IOException
    {
      // The array size is fixed from the length reported before reading; bytes added after that
      // point are not read.
      int len = (int)docFile.length();
      FileInputStream fis = new FileInputStream(docFile);
      data = new byte[len];

      int off = 0;
      // A single read may return fewer bytes than asked, so the loop repeats until len bytes are
      // in; if the file ends early, it throws instead.
      while (off < len)
        {
          int n = fis.read(data, off, len - off);
          if (n < 0)
            throw new IOException("unexpected end of file: " + docFile);
          off += n;
        }

      timeCached = System.currentTimeMillis();
      fis.close();
    }
  
  CachedFile(File file)
    throws FileNotFoundException, IOException
    {
      docFile = file;
      loadDoc();
    }
  
  public byte[] bytes()
    {
      return data;
    }

  public int length()
    {
      return data.length;
    }

  public InputStream getInputStream()
    {
      // Every call gives a separate stream with its own position over the same shared array.
      return new ByteArrayInputStream(data);
    }
}
