/*
 * Checked exception carrying a message about an IRC chat failure; IRCFatalException and
 * IRCLoginException extend it.
 */
package tordator.chat;

public class IRCException extends Exception {
  public static final String copyright =
	"Copyright (C) 2001 Example Labs Ltd..  All rights reserved.";
  public static final String rcsid =
	"$Id: IRCException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  public IRCException(String msg) {
	super(msg);
  }
}
