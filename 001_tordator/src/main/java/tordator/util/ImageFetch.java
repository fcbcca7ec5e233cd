/*
 * Downloads a URL into a local file on its own thread: the constructor opens the connection, and
 * run calls save. save reads the body into memory, writes it to the local path with ".incoming"
 * appended, then renames that file onto the target. A positive maxSize caps how many bytes are
 * kept, and zero or less means no cap. Exceptions in run are printed, not rethrown.
 */
package tordator.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageFetch extends java.lang.Thread
{
  public static final String copyright =
   "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: ImageFetch.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";

  File tmp;
  File local;
  URL remote;
  URLConnection con;
  int max;

  public ImageFetch (URL remote, int maxSize, File local) throws IOException
  {
    this.remote = remote;
    this.local = local;
    max = maxSize;
    con = remote.openConnection ();
  }

  public void run()
  {
    try
    {
      save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  void save() throws IOException
  {
    InputStream cis = con.getInputStream ();
    byte [] b;
    try
    {
      // A known length is trimmed to max and read exactly; a length of -1 (unknown) means reading
      // to the end of the stream through readAll.
      int size = con.getContentLength ();
      if (max > 0 && size > max) size = max;
      b = size < 0 ? readAll (cis) : new byte [size];
      DataInputStream dis = new DataInputStream (cis);
      if (size >= 0) dis.readFully (b);
    }
    finally
    {
      cis.close ();
    }
    File tmp = new File (local.getAbsolutePath () + ".incoming");
    FileOutputStream fos = new FileOutputStream (tmp);
    try
    {
      fos.write (b);
    }
    finally
    {
      fos.close ();
    }
    tmp.renameTo (local);
  }

  private byte [] readAll (InputStream in) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
    byte [] buf = new byte [4096];
    int n;
    // Each read asks only for what remains under max, so once max bytes are held the requested
    // length is 0, read returns 0 and the loop stops; for max 5000 the reads ask for 4096, then
    // 904, then 0.
    while ((n = in.read (buf, 0, max > 0 ? Math.min (buf.length, max - bos.size ()) : buf.length)) > 0)
      bos.write (buf, 0, n);
    return bos.toByteArray ();
  }

  public static void main (String [] args)
  {
    if (args.length != 2)
    {
      System.out.println ("usage: java Imagefetch <url> <localfile>");
      return;
    }
    try
    {
      URL url = new URL (args[0]);
      ImageFetch f = new ImageFetch (url, 0, new File (args[1]));
      f.start ();
      System.out.println ("upload has been iniated");
    }
    catch (IOException e)
    {
      e.printStackTrace ();
    }
  }
}
