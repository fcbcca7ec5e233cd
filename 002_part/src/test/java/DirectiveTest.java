/*
 * Drives ParaChat applets through ClientHarness against the shared chat server, typing %directives
 * with executeLine and checking their effect on the pane, the applet's fields, the windows that
 * open, or the raw lines a ChatHarness Client receives. The server side is played by ChatHarness
 * clients, some of them superusers, that send and expect protocol lines. Each test uses its own
 * room and nicks, so one test's joins and messages do not reach another test's panes.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.TextField;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import browser.AppletHost;
import tordator.chat.ChatHarness;
import tordator.chat.ChatHarness.Client;

/** the directives typed as %name, the server's display lines, transports and redirects */
public class DirectiveTest {

  /** CLI-9, CLI-10, CLI-16: %chat changes the pane's look; %beep and %update the sounds */
  @Test
  public void chatBeepUpdate() throws Exception {
    ParaChat kim = ClientHarness.chat("kim", "#look", new String[0]);
    ChatRenderer pane = kim.getChatText(null);
    kim.executeLine("%chat fgcolor red");
    kim.executeLine("%chat bgcolor 102030");
    kim.executeLine("%chat fontsize 20");
    kim.executeLine("%chat fontstyle bold");
    // These are checked right after executeLine with no wait, so %chat must apply its settings
    // before executeLine returns; 102030 is read as hex RRGGBB, giving Color(0x102030).
    assertEquals(Color.red, pane.getForeground());
    assertEquals(new Color(0x102030), pane.getBackground());
    assertEquals(20, pane.getFont().getSize());
    assertEquals(Font.BOLD, pane.getFont().getStyle());
    // An unknown colour only adds a notice to the pane and leaves the foreground red; the notice
    // is awaited because it arrives as pane text.
    kim.executeLine("%chat fgcolor nosuchcolour");
    ClientHarness.waitFor(kim, "nosuchcolour is not a known color");
    assertEquals(Color.red, pane.getForeground());
    // The colour list includes the name violet.
    kim.executeLine("%chat colors");
    ClientHarness.waitFor(kim, "violet");
    // %beep enter on sets entryBeep to enter.au, %update EnterSound replaces it with the named
    // file, and %beep leave off sets partBeep to null.
    kim.executeLine("%beep enter on");
    assertEquals("enter.au", kim.entryBeep);
    kim.executeLine("%update EnterSound bell.au");
    assertEquals("bell.au", kim.entryBeep);
    kim.executeLine("%beep leave off");
    assertNull(kim.partBeep);
    // An unknown directive still puts its name in the pane.
    kim.executeLine("%nosuchdirective");
    ClientHarness.waitFor(kim, "nosuchdirective");
  }

  /** CLI-12, CLI-21: %page reaches the page target, whose rpl_page opens a private line to it */
  @Test
  public void pageTheRoomAdmin() throws Exception {
    // The superuser makes itself the room's page target and waits for the reply, so the target is
    // set before lea pages.
    Client op = ChatHarness.join(ChatHarness.superuser("oper1"), "pw", "#help1");
    op.send("room pagetarget oper1");
    op.expect("oper1");
    ParaChat lea = ClientHarness.chat("lea", "#help1", new String[0]);
    lea.executeLine("%page");
    // The page reaches oper1 as a PRIVMSG from lea, and the test then waits for an InfoWindow to
    // show.
    assertTrue(op.expect("PRIVMSG oper1").startsWith(":lea PRIVMSG oper1 :"));
    ClientHarness.window(InfoWindow.class);
  }

  /** CLI-13, CLI-18: a %priv window talks to one user; %ParaBer sends a raw line */
  @Test
  public void privAndRawLine() throws Exception {
    Client max = ChatHarness.join("max", null, "#raw");
    ParaChat ned = ClientHarness.chat("ned", "#raw", new String[0]);
    // %priv opens a PrivFrame; Enter is simulated as a KEY_PRESS whose key is 10 (newline) on its
    // input field.
    ned.executeLine("%priv max");
    PrivFrame f = (PrivFrame) ClientHarness.window(PrivFrame.class);
    TextField in = (TextField) ClientHarness.field(f, "pInput");
    in.setText("just us");
    Event enter = new Event(in, Event.KEY_PRESS, null);
    enter.key = 10;
    f.handleEvent(enter);
    assertEquals(":ned PRIVMSG max :just us", max.expect("just us"));
    max.send("PRIVMSG ned :ok ned");
    // max's reply lands in ned's pane for max, not in the room pane.
    ClientHarness.waitFor(ned.getChatText("max"), "ok ned");
    ned.executeLine("%ParaBer");
    // %ParaBer opens a ParaInput whose OK button sends the field text unchanged, so max receives
    // it with only ned's prefix added.
    ParaInput raw = (ParaInput) ClientHarness.window(ParaInput.class);
    ((TextField) ClientHarness.field(raw, "textField")).setText("PRIVMSG #raw :raw line");
    raw.handleEvent(new Event(ClientHarness.field(raw, "okButton"), Event.ACTION_EVENT, null));
    assertEquals(":ned PRIVMSG #raw :raw line", max.expect("raw line"));
    max.close();
  }

  /** CLI-15, CLI-17: %heartbeat starts the keepalive; %liveconnect evaluates in the page's window */
  @Test
  public void heartbeatAndLiveconnect() throws Exception {
    ParaChat ora = ClientHarness.chat("ora", "#beat", new String[0]);
    ora.executeLine("%heartbeat");
    ClientHarness.waitFor(ora, "A 5-minute client pulse has been started");
    // beating is set on another thread, so it is polled for up to 5 s.
    for (int i = 0; i < 50 && !ora.beating; i++) Thread.sleep(100);
    assertTrue(ora.beating);
    // 6 * 7 is evaluated in the page's window and 42 is shown; a failing expression shows
    // "Problem:".
    ora.executeLine("%liveconnect 6 * 7");
    ClientHarness.waitFor(ora, "42");
    ora.executeLine("%liveconnect nosuchfunction()");
    ClientHarness.waitFor(ora, "Problem:");
  }

  /** CLI-21: a room admin's touser, cruise, exec and upres display lines take effect */
  @Test
  public void serverDisplayLines() throws Exception {
    Client op = ChatHarness.join(ChatHarness.superuser("oper2"), "pw", "#show");
    // The AppletHost is kept here, unlike with chat(), so host.shown, which records each URL shown
    // as "url target", can be read.
    AppletHost host = ClientHarness.open("ParaChat", ClientHarness.params("pia", "#show", new String[0]));
    ParaChat pia = (ParaChat) host.applet;
    ClientHarness.waitFor(pia, ">> pia has joined");
    op.send("pch_display oper2 : touser Hello from the admin");
    ClientHarness.waitFor(pia, "Hello from the admin");
    op.send("pch_display oper2 : cruise http://127.0.0.1/tour.html");
    for (int i = 0; i < 100 && host.shown.size() == 0; i++) Thread.sleep(100);
    assertEquals("http://127.0.0.1/tour.html _blank", host.shown.lastElement());
    // exec runs the rest of the line as a directive typed by pia.
    op.send("pch_display oper2 : exec %chat fgcolor blue");
    for (int i = 0; i < 100 && !Color.blue.equals(pia.getChatText(null).getForeground()); i++) Thread.sleep(100);
    assertEquals(Color.blue, pia.getChatText(null).getForeground());
    op.send("pch_display oper2 : upres u img scripts/default.gif");
    // The image is loaded asynchronously: wait for currentImage, then check imageURL.
    for (int i = 0; i < 100 && ClientHarness.field(pia.upperAd, "currentImage") == null; i++) Thread.sleep(100);
    assertEquals("scripts/default.gif", ClientHarness.field(pia.upperAd, "imageURL"));
    op.close();
  }

  /** CLI-3: the HTTP tunnel carries the chat as TCP does; UNICODE switches to UTF framing */
  @Test
  public void tunnelAndUnicode() throws Exception {
    Client ray = ChatHarness.join("ray", null, "#via");
    // net.Protocol=h sends sue's chat through the HTTP tunnel, yet ray sees the same PRIVMSG lines
    // as over TCP.
    ParaChat sue = ClientHarness.chat("sue", "#via", new String[] { "net.Protocol=h" });
    ClientHarness.type(sue, "through the tunnel");
    assertEquals(":sue PRIVMSG #via :through the tunnel", ray.expect("through the tunnel"));
    ray.send("PRIVMSG #via :and back");
    ClientHarness.waitFor(sue, "[ray] and back");
    // The non-ASCII text typed by tom must reach sue's pane intact.
    ParaChat tom = ClientHarness.chat("tom", "#via", new String[] { "UNICODE=true" });
    ClientHarness.type(tom, "gr\u00fc\u00dfe");
    ClientHarness.waitFor(sue, "[tom] gr\u00fc\u00dfe");
    ray.close();
  }

  /** CLI-22: a 551 redirect after the login reconnects to the other server and joins the room again */
  @Test
  public void redirectRejoins() throws Exception {
    ChatHarness.server();
    Client uma = ChatHarness.join("uma", null, "#moved");
    final ServerSocket old = new ServerSocket(0);
    new Thread() {
      public void run() {
        try {
          Socket s = old.accept();
          java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
          String line;
          while ((line = in.readLine()) != null && !line.startsWith("JOIN")) { }
          s.getOutputStream().write((":old 551 vic : 127.0.0.1 " + ChatHarness.chatPort + "\r\n").getBytes());
          Thread.sleep(5000);
          s.close();
        } catch (Exception e) {
        }
      }
    }.start();
    String[] p = ClientHarness.params("vic", "#moved", new String[0]);
    p[0] = "ServerPort=" + old.getLocalPort();
    ParaChat vic = (ParaChat) ClientHarness.open("ParaChat", p).applet;
    ClientHarness.waitFor(vic, "reconnect your session to 127.0.0.1:" + ChatHarness.chatPort);
    // uma, on the real server, sees vic's JOIN.
    assertTrue(uma.expect("JOIN").indexOf("vic") != -1);
    ClientHarness.type(vic, "here again");
    uma.expect("here again");
    old.close();
    uma.close();
  }
}
