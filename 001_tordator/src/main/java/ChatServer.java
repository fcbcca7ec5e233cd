//
// wrapper around tordator.main.ParaServer
//
class ChatServer {
  public static final String copyright = "Copyright (C) 2001 Sample Works Inc..  All rights reserved.";
  public static final String rcsid = "$Id: ChatServer.java,v 1.1.1.1 2002/05/26 09:34:27 devuser Exp $";

  /**
   * Passes every argument unchanged to tordator.main.ParaServer's entry point.
   */
  public static void main(String[] args) {
    tordator.main.ParaServer.main(args);
  }
}
