/*
 * Opens ParaChat with ad and signup params and opens the client's other applets, checking results
 * through reflection on fields, the host's list of shown URLs, and a local socket. waitField polls
 * fields that are set on other threads.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Event;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import browser.AppletHost;
import tordator.TestServer;
import tordator.ad.AdServerTest;

/** the applet's ads and signup, and the other applets of the client */
public class OtherAppletsTest {

  /**
   * Polls the field every 100 ms for up to 20 s until it is non-null and its text starts with
   * prefix; it throws with the last value seen.
   */
  static Object waitField(Object o, String name, String prefix) throws Exception {
    Object v = null;
    for (int i = 0; i < 200; i++) {
      v = ClientHarness.field(o, name);
      if (v != null && v.toString().startsWith(prefix)) return v;
      Thread.sleep(100);
    }
    throw new AssertionError(name + " is " + v);
  }

  /** CLI-23: the ad canvases run their scripts from the codebase and the ad server's chain; a click and the pop-up */
  @Test
  public void adsAndPopup() throws Exception {
    AdServerTest.oracle();
    String adnet = "http://127.0.0.1:" + TestServer.port + "/pchat/parade/adnet";
    // The script written under the codebase holds a nxt entry pointing at the adnet URL; the
    // nextFile check at the end shows the lower ad following it.
    TestServer.write("httpd/pchat/classes/scripts/chain/start_lp.ups", "del 1 nxt " + adnet + "?cmd=script&prv=local&del=t120&max=16\n");
    AppletHost host = ClientHarness.open("ParaChat", ClientHarness.params("dee", "#chain",
      new String[] { "ui.PopupURL=http://127.0.0.1/pop.html", "ui.PopupDelay=1" }));
    ParaChat dee = (ParaChat) host.applet;
    assertEquals("scripts/default.gif", waitField(dee.upperAd, "imageURL", "scripts/"));
    for (int i = 0; i < 100 && !host.shown.contains("http://127.0.0.1/pop.html _blank"); i++) Thread.sleep(100);
    assertTrue(host.shown.toString(), host.shown.contains("http://127.0.0.1/pop.html _blank"));
    // A synthetic click on the upper ad shows its link in a new window.
    dee.upperAd.mouseClicked(new MouseEvent(dee.upperAd, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    assertEquals("http://127.0.0.1:8080/plynx/demo/index.lhtml _blank", host.shown.lastElement());
    // The lower ad's image comes from the server's ad image cache.
    waitField(dee.lowerAd, "imageURL", "http://127.0.0.1:" + TestServer.port + "/adimages/cache/");
    assertTrue(((String) ClientHarness.field(dee.lowerAd, "nextFile")).startsWith(adnet + "?cmd=script&ses=&seq=2"));
  }

  /** CLI-24: after login the signup collection request reaches its server */
  @Test
  public void signupRequest() throws Exception {
    ServerSocket collect = new ServerSocket(0);
    // The 20 s timeout makes accept fail instead of hanging if the request never comes.
    collect.setSoTimeout(20000);
    ClientHarness.chat("eli", "#signup", new String[] { "ctrl.Signup=true", "net.SignupPort=" + collect.getLocalPort(),
      "ctrl.EmailAddr=eli@localhost" });
    Socket s = collect.accept();
    String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
    // The request line carries the email URL-encoded (@ as %40) and the nick.
    assertTrue(line, line.startsWith("GET /collect.cgi?") && line.indexOf("eli%40localhost") != -1 && line.indexOf("nick=eli") != -1);
    s.close();
    collect.close();
  }

  /** CLI-1, CLI-25 to CLI-27: ParaChatNP starts as ParaChat does (with the server's old param names); YouGotJava, Dummy and TestGUI */
  @Test
  public void otherApplets() throws Exception {
    String[] page = ClientHarness.params("flo", "#np", new String[0]);
    // page[4] is ctrl.LoginOnLoad=true in params(); it is replaced by the old name, which
    // ParaChatNP must accept for the join to show.
    page[4] = "LOGINONLOAD=TRUE";
    ParaChat np = (ParaChat) ClientHarness.open("ParaChatNP", page).applet;
    ClientHarness.waitFor(np, ">> flo has joined room #np");
    AppletHost java = ClientHarness.open("YouGotJava", new String[0]);
    TextArea info = (TextArea) ClientHarness.find(java.applet, TextArea.class);
    // YouGotJava's text area shows the running Java version.
    assertTrue(info.getText(), info.getText().indexOf(System.getProperty("java.version")) != -1);
    assertEquals(0, ClientHarness.open("Dummy", new String[0]).applet.getComponentCount());
    TestGUI gui = (TestGUI) ClientHarness.open("TestGUI", new String[0]).applet;
    Button go = (Button) ClientHarness.field(gui, "goButton");
    // The go button fills cArea with sample lines, which text() reads back.
    gui.action(new Event(go, Event.ACTION_EVENT, null), null);
    String s = ClientHarness.text(ClientHarness.field(gui, "cArea"));
    assertTrue(s, s.indexOf("[James] try this url www.chatterly.example") != -1 && s.indexOf("message number 60") != -1);
  }
}
