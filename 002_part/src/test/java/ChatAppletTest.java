import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Event;
import java.awt.TextField;

import org.junit.Test;

import browser.AppletHost;
import tordator.chat.ChatHarness;
import tordator.chat.ChatHarness.Client;

/** the chat applet against the chat server: start, login, room chat, users, private chat, buttons */
public class ChatAppletTest {

  /** CLI-1, CLI-2, CLI-4: with its default settings the applet logs in with the page's nick, joins and chats */
  @Test
  public void startLoginAndRoomChat() throws Exception {
    Client bob = ChatHarness.join("bob", null, "#cafe");
    ParaChat amy = ClientHarness.chat("amy", "#cafe", new String[] { "ctrl.OnConnect=chat nl on" });
    ClientHarness.waitFor(amy, "Welcome!");
    ClientHarness.users(amy, 2);
    assertEquals("amy bob", amy.pUsersBox.getItem(0) + " " + amy.pUsersBox.getItem(1));
    assertTrue("the page's directive ran", amy.getChatText(null).getnl());
    bob.expect("JOIN");
    ClientHarness.type(amy, "hello bob");
    assertEquals(":amy PRIVMSG #cafe :hello bob", bob.expect("hello bob"));
    bob.send("PRIVMSG #cafe :hi amy");
    ClientHarness.waitFor(amy, "[bob] hi amy");
    bob.close();
    ClientHarness.waitFor(amy, ">> bob has left room #cafe");
    ClientHarness.users(amy, 1);
    amy.stop();
    assertFalse(amy.isConnected());
  }

  /** room encryption: applets answer the challenge of a room with a level and talk there; a line client that skips the answer is refused */
  @Test
  public void encryptedRoom() throws Exception {
    ChatHarness.server();
    tordator.TestServer.write("rooms/#vault.profile", "channel.encryption=pchat\nchannel.enforce_url=allow\n");
    String[] ink = { "ctrl.InkLevel=pchat" };
    ParaChat kim = ClientHarness.chat("kim", "#vault", ink);
    ParaChat lee = ClientHarness.chat("lee", "#vault", ink);
    ClientHarness.type(kim, "only for us");
    ClientHarness.waitFor(lee, "[kim] only for us");
    Client mo = new Client(ChatHarness.chatPort);
    mo.send("USER mo h s :x").send("NICK mo").send("ENTER #vault").send("JOIN #vault");
    assertTrue(mo.expect(" 444 ").indexOf("You have attempted to access an imposter chat room.") != -1);
    kim.stop();
    lee.stop();
  }

  /** CLI-2: the login panel; an empty nick is refused there, a wrong password by the server's message */
  @Test
  public void loginPanelRefusals() throws Exception {
    AppletHost host = ClientHarness.open("ParaChat", ClientHarness.params("", "#door", new String[0]));
    ParaChat p = (ParaChat) host.applet;
    ConnectPanel login = (ConnectPanel) ClientHarness.find(p, ConnectPanel.class);
    assertTrue(login.isShowing());
    Button ok = (Button) ClientHarness.field(login, "pDoConnectBtn");
    TextField nick = (TextField) ClientHarness.field(login, "pNickEdit");
    login.action(new Event(ok, Event.ACTION_EVENT, null), null);
    assertEquals("Enter a single alphanumeric word", nick.getText());
    nick.setText("admin");
    ((TextField) ClientHarness.field(login, "pPasswdEdit")).setText("nope");
    login.action(new Event(ok, Event.ACTION_EVENT, null), null);
    String s = ClientHarness.waitFor(p, "Disconnected");
    assertTrue(s, s.indexOf("Disconnected: This user name requires a password.") != -1);
    assertFalse(p.isConnected());
  }

  /** CLI-5, CLI-11: user info; ignoring a user strikes their row and hides their lines, until removed */
  @Test
  public void userInfoAndIgnore() throws Exception {
    Client dan = ChatHarness.join("dan", null, "#info");
    Client eve = ChatHarness.join("eve", null, "#info");
    ParaChat fay = ClientHarness.chat("fay", "#info", new String[0]);
    ExListCanvas rows = (ExListCanvas) ClientHarness.field(fay.pUsersBox, "list");
    ClientHarness.users(fay, 3);
    rows.select(0);
    ClientHarness.press(fay, "pWhoisBtn");
    ClientHarness.waitFor(fay, "User dan connected from 127.0.0.1 on #info");
    fay.executeLine("%ignore add eve");
    assertEquals("the ignored user's row is struck, not the selected one", 2, rows.getStatus(1));
    assertEquals(1, rows.getStatus(0));
    eve.send("PRIVMSG #info :you cannot see me");
    dan.send("PRIVMSG #info :dan speaks");
    String s = ClientHarness.waitFor(fay, "dan speaks");
    assertEquals(s, -1, s.indexOf("cannot see me"));
    fay.executeLine("%ignore list");
    ClientHarness.waitFor(fay, "being ignored by you: eve");
    fay.executeLine("%ignore remove eve");
    assertEquals(1, rows.getStatus(1));
    eve.send("PRIVMSG #info :visible again");
    ClientHarness.waitFor(fay, "[eve] visible again");
    dan.close();
    eve.close();
  }

  /** CLI-6: an incoming private line opens a window for its sender; the window's lines go back */
  @Test
  public void privateChat() throws Exception {
    Client gus = ChatHarness.join("gus", null, "#priv");
    ParaChat hal = ClientHarness.chat("hal", "#priv", new String[0]);
    gus.send("PRIVMSG hal :psst hal");
    PrivateWindow w = (PrivateWindow) ClientHarness.window(PrivateWindow.class);
    ClientHarness.waitFor(ClientHarness.field(w, "chatArea"), "gus> psst hal");
    ((TextField) ClientHarness.field(w, "inputField")).setText("hi gus");
    w.handleEvent(new Event(ClientHarness.field(w, "sendButton"), Event.ACTION_EVENT, null));
    assertEquals(":hal PRIVMSG gus :hi gus", gus.expect("hi gus"));
    gus.close();
  }

  /** CLI-8: Float moves the chat to a window of its own and back; Help and Surf open their pages */
  @Test
  public void floatHelpSurf() throws Exception {
    Client ida = ChatHarness.join("ida", null, "#float");
    AppletHost host = ClientHarness.open("ParaChat", ClientHarness.params("jon", "#float", new String[0]));
    ParaChat jon = (ParaChat) host.applet;
    ClientHarness.waitFor(jon, ">> jon has joined");
    ClientHarness.press(jon, "pBigWinBtn");
    assertTrue(jon.isFloating());
    ClientHarness.press(jon, "pBigWinBtn");
    assertFalse(jon.isFloating());
    ClientHarness.press(jon, "pFaqBtn");
    assertEquals("http://www.chat.example/faq _blank", host.shown.lastElement());
    ida.send("PRIVMSG #float :see http://127.0.0.1/page.html");
    ClientHarness.waitFor(jon, "see http://127.0.0.1/page.html");
    ClientHarness.press(jon, "pSurfBtn");
    assertEquals("http://127.0.0.1/page.html _blank", host.shown.lastElement());
    ida.close();
  }
}
