/*
 * Writes messages, each line stamped with date and thread name, to standard output or to a file in
 * a log directory. Every write adds to lineCount, and once the count passes maxLines (when
 * maxLines is positive) rotateLogs renames the current file to a time-stamped save name and opens
 * a fresh one. The directory constructors rotate at once, so a file left under the base name is
 * set aside and a new stream opened before the first message.
 */
package tordator.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class Logger
{
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
     "$Id: Logger.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * Lines written since the last rotation; a stack trace is counted as ten and a wrapped message
   * as one.
   */
  int lineCount = 0;
  /**
   * Zero or less turns rotation off.
   */
  int maxLines = 0;
  /**
   * null means messages go to standard output and rotateLogs does nothing.
   */
  File logDir = null;

  public void
  errlog(String msg)
    {
      // Unlike trace and log, this does not flush, so the line may stay buffered.
      logfile.println((new Date()) + "(" +
        	      Thread.currentThread().getName() + ")> " + msg);

      // The old value is compared before it is increased: with maxLines 100, rotation comes right
      // after the 102nd line.
      if (lineCount++ > maxLines && maxLines > 0)
        rotateLogs();
    }

  public void
  trace(String msg)
    {
      logfile.println((new Date()) + "(" +
		      Thread.currentThread().getName() + ")> " + msg);
      logfile.flush();
      
      if (lineCount++ > maxLines && maxLines > 0)
        rotateLogs();
    }

  public void
   log(Throwable t)
    {
      // The number of lines in a stack trace is not counted; the fixed 10 below stands in for it.
      t.printStackTrace(logfile);
      
      lineCount += 10;
      logfile.flush();
      
      if (lineCount > maxLines && maxLines > 0)
        rotateLogs();
    }

  /**
   * -1 turns wrapping off; contString is printed ahead of each continuation piece.
   */
  int maxLineLength = -1;
  String contString = "";
  private PrintStream logfile;

  public void
  setMaxLineLength(int maxLineLength, String contString)
   {
     this.maxLineLength = maxLineLength;
     this.contString = contString;
   }

  public void
   log(String msg)
    {
      // Example: with a width of 10, a 25-char message prints 10 chars, then contString with 10,
      // then contString with the last 5.
      while (maxLineLength != -1 && msg.length() > maxLineLength)
        {
          logfile.println(msg.substring(0, maxLineLength));
          logfile.print(contString);
          msg = msg.substring(maxLineLength);
        }

      logfile.println(msg);
      logfile.flush();
      
      if (lineCount++ > maxLines && maxLines > 0)
        rotateLogs();
    }

  public void
  shutdown()
    {
      logfile.flush();
    }

  public Logger()
    {
      logfile = System.out;
      logDir = null;
      maxLines = 0;
    }

  /**
   * Moves the current file to a save name and opens a new stream; with no directory it returns at
   * once.
   */
  void 
  rotateLogs()
    {
      if (logDir == null)
        return;

      File currentFile = getCurrentFile();
      boolean append = false;
      if (currentFile.exists())
        {
          File saveFile = getSaveFile();
          // If renameTo fails, the new stream appends to the current file.
          if (logfile != null)
            logfile.flush();
          // When the rename fails, the new stream appends to the current file instead of
          // truncating it.
          append = !currentFile.renameTo(saveFile);
        }
      currentFile = getCurrentFile();
      
      PrintStream oldPs = logfile;
      try
        {
          BufferedOutputStream bos = 
            new BufferedOutputStream(new FileOutputStream(currentFile, append));
          logfile = new PrintStream(bos);
        }
      catch (Exception e)
        {
          e.printStackTrace();
          // If the new file cannot be opened, logging falls back to standard output.
          logfile = System.out;
        }

      lineCount = 0;

      if (oldPs != null)
        {
          // The calling thread sleeps one second before the old stream is closed.
          try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
          oldPs.close();
        }
    }

  String baseName = null;

  File getCurrentFile()
    {
      return new File(logDir, baseName);
    }

  File
  getSaveFile()
    {
      Date now = new Date();
      // Date.getYear counts years from 1900; adding 100 to the hour and then dropping the first
      // digit zero-pads the time, so 9:05 gives 10905 and then "0905".
      String logName = 
        Integer.toString(now.getYear() * 10000 + 
                         (now.getMonth() + 1) * 100 + 
                         now.getDate()) + "-" +
        Integer.toString((now.getHours() + 100) * 100 + 
                         now.getMinutes()).substring(1);
      int i = 0;     
      File f = new File(logDir, logName + ".log");

      if (!f.exists())
        return f;

      // If that name is taken, suffixes -1, -2 and so on are tried until a free name is found.
      for (f = new File(logDir, logName + "-" + 
                        Integer.toString(++i) + ".log");
           f.exists();
           f = new File(logDir, logName + "-" +
                        Integer.toString(++i) + ".log"))
        ;

      return f;
    }

  /**
   * Uses current.log as the base name; rotating at once sets aside any existing file before
   * logging starts.
   */
  public
  Logger(File logDir, int maxLines)
    throws IOException, FileNotFoundException
    {
      this.maxLines = maxLines;
      this.logDir = logDir;
      baseName = "current.log";
      rotateLogs();
    }

  public
  Logger(File logDir, String baseName, int maxLines)
    throws IOException, FileNotFoundException
    {
      this.maxLines = maxLines;
      this.logDir = logDir;
      this.baseName = baseName;
      rotateLogs();
    }
}
