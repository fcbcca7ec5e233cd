//
// wrapper around tordator.main.ParaServer
//
public class ParaServer {

  public static final String copyright = "Copyright (C) 2001 Sample Works Inc..  All rights reserved.";
  public static final String rcsid = "$Id: ParaServer.java,v 1.2 2002/06/28 22:20:48 devuser Exp $";

  /**
   * Same entry point under another class name; arguments pass through unchanged.
   */
  public static void main(String[] args) {
    tordator.main.ParaServer.main(args);
  }
}
