import java.awt.Component;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;

import static org.junit.Assert.assertEquals;

import browser.AppletHost;
import tordator.TestServer;
import tordator.chat.ChatHarness;

/**
 * The applet in the browser stand-in (stubs/), its codebase the server's /pchat/classes/,
 * against the chat server begun behind its licence check as the server's own tests do.
 */
public class ClientHarness {

  static AppletHost open(String appletClass, String[] params) throws Exception {
    ChatHarness.server();
    return AppletHost.open(appletClass, new URL("http://127.0.0.1:" + TestServer.port + "/pchat/classes/"), 760, 480, params);
  }

  /** the page's params for nick in room, logging in at start, and more */
  static String[] params(String nick, String room, String[] more) throws Exception {
    ChatHarness.server();
    String[] p = { "ServerPort=" + ChatHarness.chatPort, "HTTPPort=" + TestServer.port, "Channel=" + room,
      "NICKNAME=" + nick, "ctrl.LoginOnLoad=true" };
    String[] all = new String[p.length + more.length];
    System.arraycopy(p, 0, all, 0, p.length);
    System.arraycopy(more, 0, all, p.length, more.length);
    return all;
  }

  /** ParaChat logged in as nick in room, once its own join shows */
  static ParaChat chat(String nick, String room, String[] more) throws Exception {
    ParaChat c = (ParaChat) open("ParaChat", params(nick, room, more)).applet;
    waitFor(c, ">> " + nick + " has joined room " + room);
    return c;
  }

  /** waits until the user list holds n users */
  static void users(ParaChat c, int n) throws Exception {
    for (int i = 0; i < 100 && c.pUsersBox.countItems() != n; i++) Thread.sleep(100);
    Thread.sleep(200);
    assertEquals(n, c.pUsersBox.countItems());
  }

  static Object field(Object o, String name) throws Exception {
    for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** the words shown in a chat pane (a DrawText or a TextPanel), one space between them */
  static String text(Object pane) throws Exception {
    Object pager = field(pane instanceof TextPanel ? pane : field(pane, "panel"), "pager");
    StringBuffer sb = new StringBuffer();
    if (pager == null) return "";
    synchronized (pager) {
      Vector lines = (Vector) field(pager, "lines");
      for (int i = 0; i < lines.size(); i++) {
        Vector words = (Vector) field(lines.elementAt(i), "words");
        for (int k = 0; k < words.size(); k++) sb.append(words.elementAt(k)).append(' ');
      }
    }
    return sb.toString();
  }

  /** the chat pane's text once it holds text; fails after 10 s */
  static String waitFor(Object pane, String text) throws Exception {
    if (pane instanceof ParaChat) pane = ((ParaChat) pane).getChatText(null);
    String all = "";
    for (int i = 0; i < 100; i++) {
      all = text(pane);
      if (all.indexOf(text) != -1) return all;
      Thread.sleep(100);
    }
    throw new AssertionError("no \"" + text + "\" in: " + all);
  }

  /** a line typed into the input field and sent */
  static void type(ParaChat c, String line) throws Exception {
    c.getUserInputText().setText(line);
    press(c, "pSendBtn");
  }

  /** a button of the applet pressed, its action run on the event thread as a click's is */
  static void press(final ParaChat c, String button) throws Exception {
    final Object b = field(c, button);
    java.awt.EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        c.action(new java.awt.Event(b, java.awt.Event.ACTION_EVENT, null), null);
      }
    });
  }

  /** the first showing window of that class, waiting up to 10 s */
  static java.awt.Window window(Class c) throws Exception {
    for (int i = 0; i < 100; i++) {
      java.awt.Window[] w = java.awt.Window.getWindows();
      for (int k = 0; k < w.length; k++) if (c.isInstance(w[k]) && w[k].isShowing()) return w[k];
      Thread.sleep(100);
    }
    throw new AssertionError("no " + c.getName() + " window");
  }

  /** the first component of that class inside a container */
  static java.awt.Component find(java.awt.Container in, Class c) {
    java.awt.Component[] all = in.getComponents();
    for (int i = 0; i < all.length; i++) {
      if (c.isInstance(all[i])) return all[i];
      if (all[i] instanceof java.awt.Container) {
        java.awt.Component f = find((java.awt.Container) all[i], c);
        if (f != null) return f;
      }
    }
    return null;
  }
}
