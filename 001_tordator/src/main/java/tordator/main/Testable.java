/*
 * Marks a runnable module that receives string arguments and a run engine context through init.
 */
package tordator.main;

/**
 * For testable modules to use.
 */

public interface Testable extends Runnable {
  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: Testable.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  public void init (String args[], REContext context);
}
