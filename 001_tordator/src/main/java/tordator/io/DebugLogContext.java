package tordator.io;

/**
 *
 * log context that just prints stuff to the standard output
 *
 */

public class DebugLogContext implements LogContext
{
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
     "$Id: DebugLogContext.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * return true if we should log detailed system errors (stack traces, causes, etc.)
   */
  public boolean getTrace()
    {
      // Always true: this context exists for debugging and always wants full detail.
      return true;
    }

  /**
   * issue an error message
   */
  public void error(String what, Throwable err)
    {
      System.out.println("error: " + what);
      // err must not be null. The stack trace goes to standard error and the message to standard
      // output, so the two can appear interleaved.
      err.printStackTrace();
    }

  /**
   * issue an error message
   */
  public void error(String what)
    {
      System.out.println("error: " + what);
    }

  /**
   * issue an warning message
   */
  public void warning(String what)
    {
      System.out.println("warning: " + what);
    }

  /**
   * issue a log message
   */
  public void log(String what)
    {
      System.out.println("log: " + what);
    }

  /**
   * reference counts are ignored here
   */
  public void count(String which)
    {
    }

  /**
   * reference counts are ignored here
   */
  public void count(String which, int numBytes)
    {
    }
}
