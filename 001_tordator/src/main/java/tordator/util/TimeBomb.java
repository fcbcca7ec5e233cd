package tordator.util;

/**
 * A thread that starts itself when created, sleeps for the given number
 * of seconds, optionally prints a message and then exits the program.
 */

public class TimeBomb extends Thread {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: TimeBomb.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** Exit time in seconds
   */
  int secs;

  /** message to print before exiting, or null
   */
  String msg;

  /** Create a new time bomb.
   * @param: secs, seconds to wait before blowing up.
   * @param: msg, message to print, e.g. the reason we are quitting the program
   */
  public TimeBomb(int secs, String msg) {
    this.secs = secs;
    this.msg = msg;
    // The fields are set before start(), so run() sees them; the countdown begins as soon as the
    // object is constructed.
    start();
  }

  /** Create a new time bomb.
   * @param: secs, seconds to wait before blowing up.
   */
  public TimeBomb(int secs) {
    this.secs = secs;
    msg = null;
    start();
  }

  /** Run, sleep and explode, then end the program.
   */
  public void run() {
    // secs * 1000 is int arithmetic and overflows beyond about 2147483 seconds; an interrupt is
    // swallowed and the program exits early.
    try { Thread.sleep(secs * 1000); } catch (Exception ignore) {}
    if (msg != null) {
      System.out.println(msg);
    }
    // The exit status is always 0, even though this ends the whole program.
    System.exit(0);
  }
}
