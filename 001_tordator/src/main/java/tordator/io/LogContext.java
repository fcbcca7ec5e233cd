package tordator.io;

/**
 *
 * receiver for error, warning, log and count messages
 *
 */

public interface LogContext
{
  /**
   * Implementations decide where messages go; DebugLogContext prints them and ignores counts.
   * getTrace tells callers whether to include stack traces and causes.
   */
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
     "$Id: LogContext.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * issue an error message
   */
  public void error(String what, Throwable err);

  /**
   * issue an error message
   */
  public void error(String what);

  /**
   * issue an warning message
   */
  public void warning(String what);

  /**
   * issue a log message
   */
  public void log(String what);

  /**
   * count the number of times an object has been referenced
   */
  public void count(String which);

  /**
   * count the number of times an object has been referenced
   */
  public void count(String which, int numBytes);

  /**
   * return true if we should log detailed system errors (stack traces, causes, etc.)
   */
  public boolean getTrace();
}
