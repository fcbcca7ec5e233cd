package tordator.util;

/**
 * Implemented by tokenizing classes
 */
public interface TokenMachine {

  /**
   * Interface constants are inherited by every implementing class.
   */
  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: TokenMachine.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** 
   * return the tokens that this matcher produces.
   * @param maxLen maximum size of the token
   */
  public String getNextToken(int maxLen);
}
