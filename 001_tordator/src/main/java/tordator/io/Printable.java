package tordator.io;

/**
  Line printing with a switchable output mode,
  with unicode capability.
*/


public interface Printable {
  public static final String copyright = "Copyright (C) 2001 Northwind Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: Printable.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  
  
  /**
   * Writes one line in the mode last chosen through setMode; checkError reports output errors.
   */
  public void println(String s);
  public boolean checkError();  
  
  /** Modes:
u+ Set output mode to UTF records
u- Set output mode back to plain lines
*/
  public boolean setMode(String mode);
}
