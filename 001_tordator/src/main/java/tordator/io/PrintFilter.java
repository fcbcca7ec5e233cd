package tordator.io;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** Simple little utility thing to make it easy to
    pipe output to a stream, either as plain lines or
    as UTF records.
*/


public class PrintFilter implements Printable {
  public static final String copyright = "Copyright (C) 2001 Northwind Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: PrintFilter.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  PrintStream print;
  DataOutputStream dos;
  OutputStream stream;
  private boolean utfError = false;
  private boolean unicode = false; 

  
  public void println(String s) {    
    if (unicode) {
      try {
        // Each line becomes a length-prefixed modified UTF-8 record; a line over 65535 encoded
        // bytes fails, is reported on System.out and is then reported by checkError.
        dos.writeUTF(s+"\r\n");
        dos.flush();
      } catch (Exception e) {
          utfError = true;
          System.out.println("***WARNING*** Failed to writeUTF: " + s);
      }
    } else {
      print.println(s);
      print.flush();
    }
  }

  /**
   * Reflects the plain PrintStream and any failure in UTF mode.
   */
  public boolean checkError() {
    return utfError || print.checkError();    
  }
  
  public PrintFilter(OutputStream s) {
    stream = s;
    print = new PrintStream(s);
    dos = null;
  }
  
  /** Modes:
u+ Set output mode to UTF records
u- Set output mode back to plain lines
*/
  public boolean setMode(String mode) {
    if (mode.equals("u+")) {
      // Flushing first keeps earlier plain lines ahead of the first UTF record. Unknown modes are
      // ignored and still return true.
      print.flush();
      unicode = true;
      if (dos == null)
        dos = new DataOutputStream(stream);
    } else if (mode.equals("u-")) {
      unicode = false;
      dos = null;
    } 
    return true;
  }  
}
