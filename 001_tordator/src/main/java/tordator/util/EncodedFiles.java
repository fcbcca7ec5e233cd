/*
 * Reads entries from the zip archive services/install.zip, resolved against the working directory.
 * Both methods open it lazily and then share it through the static zf. getFileNames lists entry
 * names and getBytes returns one entry's contents. Each catches every exception, prints a message
 * and returns its result so far, which is null when the archive or entry could not be reached.
 */
package tordator.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EncodedFiles
{
  private static ZipFile zf = null;

  public static Vector getFileNames ()
  {
    Vector names = null;
    try
    {
      if (zf == null) zf = new ZipFile (new File ("services", "install.zip"));
      names = new Vector ();
      Enumeration e = zf.entries ();
      while (e.hasMoreElements ())
      {
        ZipEntry ze = (ZipEntry) e.nextElement ();
        names.addElement (ze.getName ());
      }
      return names;
    }
    catch (Exception ze)
    {
      System.out.println ("could not get zip TOC for " + (zf == null ? "services/install.zip" : zf.toString ()));
    }
    return names;
  }



  public static byte [] getBytes (String s)
  {
    byte [] buf = null;
    try
    {
      if (zf == null) zf = new ZipFile (new File ("services", "install.zip"));
      ZipEntry ze = zf.getEntry (s);
      // A name not in the archive gives a null entry, and the exception that follows is caught
      // below, so the method returns null.
      int sz = (int) ze.getSize ();
      buf = new byte [sz];
      InputStream bis = new BufferedInputStream (zf.getInputStream (ze));
      bis.read (buf);
      bis.close ();
    }
    catch (Exception ze)
    {
      System.out.println ("could not find entry " + s + " in ZipArchive " + (zf == null ? "services/install.zip" : zf.toString ()));
    }
    return buf;
  }
}
