package tordator.chat;

import java.io.File;
import java.io.IOException;

import tordator.html.HTMLException;
import tordator.lynx.GenericLynx;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;

/**
 * part of the Lynx sub application server for chat room
 */

public abstract class GenericChatServerLynx extends GenericLynx {
  public static final String copyright =
    "Copyright (C) 2001 Example Labs Ltd..  All rights reserved.";
  public static final String rcsid =
    "$Id: GenericChatServerLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  File chatServerRoot;

  /** <!-- if we can guarantee only one chat server. then the following work, otherwise, use the custom data will have same effect --> */

  PChatServer chatServer = null;

  /**
   * init
   * <p>
   * get a hook to the chat server
   */
  public synchronized void init(Lynx lx, String path, LynxParams xparams) {
	super.init(lx, path, xparams);
	// Fetches the member registered as "pchatd" in the Lynx context. The cast throws
	// ClassCastException if that member is not a PChatServer, and chatServer stays null if the
	// lookup yields null.
	this.chatServer = (PChatServer) lx.getContext().findMember("pchatd");
  }

  /** service */
  public abstract void service(LynxRequest request, LynxResponse response)
   throws IOException, HTMLException;

  /** shutdown */
  public synchronized void shutdown() {
  }
}
