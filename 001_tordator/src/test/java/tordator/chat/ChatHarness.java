/*
 * Starts a single chat server for the whole test run on three free ports and offers a small line
 * client to talk to it. init is left to fail at its licence step, and the harness then builds the
 * rest by writing private fields through reflection. server() is lazy and synchronized, so every
 * caller shares the instance kept in the static field and the ports it picked. Tests read
 * chatPort, adminPort and pollerPort only after server() has set them. join takes a Client through
 * login and a room join, waiting on reply lines so that later sends reach a session the server has
 * already accepted.
 */
package tordator.chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;

import tordator.TestServer;
import tordator.chat.auth.Authenticator;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.main.REContext;
import tordator.util.TypedProperties;

/**
 * The chat server begun behind its licence check: init stops at getLicense (no licence here),
 * then this builds what init builds after it, the way init does, and starts the real listeners
 * in the shared test server's context.
 */
public class ChatHarness {

  /**
   * Set only after start() returns, so if setup throws part way, the next caller runs the whole
   * setup again with fresh ports.
   */
  static PChatServer server;
  public static int chatPort, adminPort, pollerPort;

  /**
   * getDeclaredField sees only fields declared in PChatServer itself, so a field it inherits would
   * throw NoSuchFieldException here.
   */
  static void set(PChatServer s, String field, Object value) throws Exception {
    Field f = PChatServer.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(s, value);
  }

  public static synchronized PChatServer server() throws Exception {
    if (server != null) return server;
    REContext ctx = TestServer.context();
    TypedProperties props = ctx.getProperties();
    // Each port is written into the shared properties before init runs, so init and the listeners
    // read the chosen ports.
    chatPort = TestServer.freePort();
    adminPort = TestServer.freePort();
    pollerPort = TestServer.freePort();
    props.put("pchatd.port", Integer.toString(chatPort));
    props.put("pchatd.adminport", Integer.toString(adminPort));
    props.put("tcppolld.port", Integer.toString(pollerPort));
    PChatServer s = new PChatServer();
    try {
      // init is expected to throw LicenseException. Reaching the next line means the check passed
      // with no licence, and setup stops there.
      s.init("pchatd", -1, ctx, props);
      throw new IllegalStateException("the licence check let a server without a licence through");
    } catch (LicenseException expected) {
    }
    ctx.getMembers().addElement(s);
    set(s, "serverProps", props);
    set(s, "serverPort", new Integer(chatPort));
    set(s, "clientPort", new Integer(chatPort));
    set(s, "logger", ctx.getLogger());
    s.loadProperties();
    // The authenticator class comes from the properties, falling back to PCHAT_DEFAULT_AUTH, and
    // is built with its no-argument constructor. It is initialised before it is stored on the
    // server.
    Authenticator a = (Authenticator) Class.forName(props.getString(PChatServer.PCHAT_USERCLASSES_AUTH, PChatServer.PCHAT_DEFAULT_AUTH)).newInstance();
    a.init(s, props);
    set(s, "authenticator", a);
    set(s, "sessions", new SessionManager(s));
    set(s, "auths", new AuthManager(s));
    set(s, "channels", new ChannelManager(s));
    set(s, "remotes", new RemoteServerManager(s));
    // createLanguageFilter is private, so it is found and invoked reflectively with an empty
    // argument list.
    Method m = PChatServer.class.getDeclaredMethod("createLanguageFilter", new Class[0]);
    m.setAccessible(true);
    m.invoke(s, new Object[0]);
    s.readRoomBanList();
    set(s, "messageTable", s.getMessageTable(props.getString(PChatServer.MESSAGE_DEFAULT, "en")));
    // The context must already hold a member named plynxd. Its Lynx gets the three chat handlers
    // under the names the web pages use.
    Lynx lynx = (Lynx) ctx.findMember("plynxd");
    lynx.addLynx("chatpanel", new ChatPanelLynx());
    lynx.addLynx("chat", new ChatLynx());
    lynx.addLynx("chatroom", new ChatRoomLynx());
    set(s, "pstats", ctx.findMember("pstats"));
    // start() comes last, after every field above is in place, so the listeners begin with a fully
    // built server.
    s.start();
    server = s;
    return s;
  }

  /** a line client of the chat or admin port */
  public static class Client {
    Socket socket;
    BufferedReader in;
    PrintStream out;
    /**
     * expect appends every line it reads here, including the ones it skips, so tests can inspect
     * earlier replies. closed() does not record anything.
     */
    public Vector lines = new Vector();

    public Client(int port) throws Exception {
      socket = new Socket("127.0.0.1", port);
      // The 10 second read timeout stops expect and closed from blocking forever. On timeout,
      // expect throws SocketTimeoutException instead of its AssertionError.
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
      out = new PrintStream(socket.getOutputStream(), true);
    }

    public Client send(String line) {
      // Each command ends in CR LF whatever the platform's line separator is.
      out.print(line + "\r\n");
      out.flush();
      return this;
    }

    /** the next line holding text, skipping others; fails after 10 s or at the end */
    public String expect(String text) throws Exception {
      String line;
      // Returns the first line containing text. End of stream raises an AssertionError that lists
      // every line seen so far.
      while ((line = in.readLine()) != null) {
        lines.addElement(line);
        if (line.indexOf(text) != -1) return line;
      }
      throw new AssertionError("no line with \"" + text + "\" in " + lines);
    }

    /** true when the server closes the connection */
    public boolean closed() throws Exception {
      try {
        // Drains until end of stream, which gives true. If 10 s pass without the server closing,
        // the timeout gives false.
        while (in.readLine() != null) { }
        return true;
      } catch (java.net.SocketTimeoutException e) {
        return false;
      }
    }

    public void close() throws Exception {
      socket.close();
    }
  }

  /** a superuser account of its own for a test, password "pw" */
  public static String superuser(String nick) throws Exception {
    // The profile holds the password "pw" and the superuser privilege level. The nick is returned
    // so it can be passed straight to join.
    TestServer.write("users/" + nick + ".profile", "pchatd.password=pw\npchatd.privlevel=superuser\n");
    return nick;
  }

  /** a client that has logged in as nick and joined room */
  public static Client join(String nick, String password, String room) throws Exception {
    // Makes sure the server is running and chatPort is set before connecting.
    server();
    Client c = new Client(chatPort);
    c.send("MODE paraver 206");
    if (password != null) c.send("PASS " + password);
    c.send("USER " + nick + " localhost 127.0.0.1 :" + nick + " the tester");
    c.send("NICK " + nick);
    // Waits for the 376 line, so the room commands are sent only after the login has been
    // answered.
    c.expect(" 376 ");
    c.send("PCH_CREATORURL http://127.0.0.1/chat.html");
    c.send("ENTER " + room);
    c.send("JOIN " + room);
    // The trailing space after the nick keeps the match to this client's own 366 line. Everything
    // up to and including that line is then in lines.
    c.expect(" 366 " + nick + " ");
    return c;
  }
}
