/*
 * Declares a content scanner plugin. appliesTo tests a content type, and init configures the
 * scanner from a name and parameters. process reads an input stream and writes to an output stream
 * for a URL, user and site, taking and returning an untyped hit-data object. endHit receives a
 * hit-data object.
 */
package tordator.lynx;

import java.io.BufferedOutputStream;
import java.io.InputStream;

public abstract interface LynxScanner
{
  public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
  public static final String	rcsid = "$Id: LynxScanner.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;

  public abstract boolean appliesTo(String contentType);

  public abstract void init(Lynx lynx, String name, LynxParams params)
    throws LynxScannerException;

  public abstract String getDescription();

  public abstract Object process(String contentType, InputStream in, BufferedOutputStream out, String url, User user, Site site, Object hitData)
    throws LynxScannerException;

  public abstract void endHit(Object hitData);
}
