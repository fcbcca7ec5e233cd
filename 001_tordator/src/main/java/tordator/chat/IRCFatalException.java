/*
 * Subtype of IRCException for errors marked fatal; it only passes its message to the parent
 * constructor and adds no state.
 */
package tordator.chat;

public class IRCFatalException extends IRCException {
  public static final String copyright =
	"Copyright (C) 2001 Example Labs Ltd..  All rights reserved.";
  public static final String rcsid =
	"$Id: IRCFatalException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  public IRCFatalException(String msg) {
	super(msg);
  }
}
