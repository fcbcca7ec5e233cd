/*
 * Checks the web pages of the shared chat server, its room data requests and its ad proxy through
 * TestServer's HTTP helpers. Chat clients from ChatHarness join and change rooms first, so the
 * pages are checked against live server state. member starts the server, writes a profile and
 * signs that user up to the site. Browsers are then used either as members or as guests. The panel
 * and ad tests use a local AdNetwork and check the files and log lines the server writes.
 */
package tordator.chat;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

import adnet.AdNetwork;
import tordator.TestServer;
import tordator.TestServer.Browser;
import tordator.TestServer.Response;
import tordator.chat.ChatHarness.Client;

/** the chat server's web pages, its room data URLs and the ad proxy, behind the licence check */
public class ChatWebTest {

  /**
   * Path prefix of the site every page request here goes to.
   */
  static final String SITE = "/plynx/parachat/";

  /** a signed-in member of the parachat site, password "pw" */
  static Browser member(String name) throws Exception {
    // The server must be running before the site's chat handlers can answer. Visiting signupself
    // after login makes the user a site member.
    ChatHarness.server();
    TestServer.write("users/" + name + ".profile", "pchatd.password=pw\n");
    Browser b = new Browser().login("parachat", name, "pw");
    b.get(SITE + "signupself.lhtml");
    return b;
  }

  /** CHAT-22: the applet page for a member and for a guest; a room without private talk or surfing */
  @Test
  public void appletPage() throws Exception {
    String s = member("carol").get(SITE + "chat.lhtml").body;
    assertTrue(s, s.indexOf("Welcome to #lobby on 127.0.0.1.") != -1);
    assertTrue(s, s.indexOf("<param name=ServerPort value=\"" + ChatHarness.chatPort + "\">") != -1);
    // The member's own nick and password appear as consecutive applet parameters.
    assertTrue(s, s.indexOf("<param name=NICKNAME value=\"carol\">\n<param name=PASSWORD value=\"pw\">") != -1);
    assertEquals(-1, s.indexOf("NOSURF"));
    s = TestServer.get(SITE + "chat.lhtml").body;
    assertTrue(s, s.indexOf("Guests chat in #lobby") != -1);
    // A guest with no login gets a nickname of guest followed by digits.
    assertTrue(s, s.matches("(?s).*<param name=NICKNAME value=\"guest\\d+\">.*"));
    // A page written here with siteChannel=help makes the applet page for a room that turns off
    // private talk and surfing.
    TestServer.write("sites/parachat/htdocs/helpdesk.lhtml", "<PLYNX service=chatroom command=applet siteChannel=help>");
    s = TestServer.get(SITE + "helpdesk.lhtml").body;
    assertTrue(s, s.indexOf("<param name=NOPRIVATE value=TRUE>") != -1 && s.indexOf("<param name=NOSURF value=TRUE>") != -1);
  }

  /** CHAT-23: members see each site room open, closed, moderated or empty; others the notauth page */
  @Test
  public void roomList() throws Exception {
    Client lobby = ChatHarness.join("lina", null, "#lobby");
    Client tea = ChatHarness.join(ChatHarness.superuser("boss5"), "pw", "#tea");
    Client help = ChatHarness.join(ChatHarness.superuser("boss6"), "pw", "#help");
    tea.send("room close gone fishing");
    tea.expect("has been closed");
    help.send("room moderate ask first");
    help.expect("MODERATE room moderated");
    // Each site room is listed with its state. Open and moderated rooms show their user count,
    // here 1, and a closed room shows its close reason.
    String s = member("dora").get(SITE + "rooms.lhtml").body;
    assertTrue(s, s.indexOf("<ul>\n<li>#lobby open: open (1/25)</li>\n<li>#tea closed: gone fishing</li>\n"
      + "<li>#help moderated: moderated (1/25)</li>\n</ul>") != -1);
    tea.close();
    help.close();
    lobby.close();
    // After the clients leave, a request without login gets the sign-up text instead of the list.
    s = TestServer.get(SITE + "rooms.lhtml").body;
    assertTrue(s, s.indexOf("The room list is for members; please sign up.") != -1);
  }

  /** CHAT-24, CHAT-25: a room admin saves and reads a panel script; a member who is none is refused */
  @Test
  public void panelScript() throws Exception {
    AdNetwork net = new AdNetwork(0);
    TestServer.write("rooms/#quiet.profile", "channel.admins=quinn\n");
    Browser quinn = member("quinn");
    // Saving the up panel stores the image under the room's scripts folder and keeps the
    // click-through URL as given.
    String s = quinn.get(SITE + "paneledit.lhtml?room=%23quiet&panel=up&imgurl=" + net.url("/ad.gif") + "&cturl=http://shop.test/").body;
    assertTrue(s, s.indexOf("Saved: img scripts/quiet/ad.gif ct http://shop.test/") != -1);
    s = quinn.get(SITE + "panel.lhtml?room=quiet").body;
    assertTrue(s, s.indexOf("Panel script: img scripts/quiet/ad.gif ct http://shop.test/") != -1);
    File img = new File("httpd/pchat/classes/scripts/quiet/ad.gif");
    // The image is fetched in the background, so the test polls for up to 100 times 100 ms until
    // the file reaches the GIF's length.
    for (int i = 0; i < 100 && img.length() < AdNetwork.GIF.length; i++) Thread.sleep(100);
    assertTrue(Arrays.equals(AdNetwork.GIF, java.nio.file.Files.readAllBytes(img.toPath())));
    // A member who is not a room admin is sent the sign-in text. The saved script must still begin
    // with the first image.
    Response r = member("erin").get(SITE + "paneledit.lhtml?room=%23quiet&panel=up&imgurl=" + net.url("/other.gif"));
    assertTrue(r.body, r.body.indexOf("Please sign in to ParaChat.") != -1);
    // The rights check must not create the room as a side effect.
    assertNull("the rights check left a room behind", ChatHarness.server().getChannelManager().channelByName("#quiet"));
    assertTrue(TestServer.read("httpd/pchat/classes/scripts/quiet/start_up.ups").startsWith("img scripts/quiet/ad.gif"));
  }

  /** CHAT-26: a live room's settings and transcripts, and the server's lists, over the web */
  @Test
  public void chatAdministration() throws Exception {
    Client boss = ChatHarness.join(ChatHarness.superuser("boss8"), "pw", "#webadm");
    boss.send("room log weblog");
    boss.expect("Transcription successfully turned ON");
    boss.send("PRIVMSG #webadm :noted");
    Browser root = new Browser().login("parachat", "boss8", "pw");
    // Pages take the room name without '#', and the topic change is saved on the live room.
    String s = root.get(SITE + "chatedit.lhtml?room=webadm&topic=Web+topic").body;
    assertTrue(s, s.indexOf("Saved.") != -1);
    s = root.get(SITE + "chatroom.lhtml?room=webadm").body;
    assertTrue(s, s.indexOf("Room #webadm: ") != -1 && s.indexOf("topic Web topic") != -1);
    assertTrue(root.get(SITE + "chattranscripts.lhtml?room=webadm").body.indexOf("Transcript: weblog") != -1);
    s = root.get(SITE + "chattranscript.lhtml?room=webadm&name=weblog").body;
    assertTrue(s, s.indexOf(":boss8 PRIVMSG #webadm :noted") != -1);
    // Deleting the active transcript is refused.
    assertTrue(root.get(SITE + "chatdeletetranscript.lhtml?room=webadm&name=weblog").body.indexOf("Transcript weblog could NOT be deleted.") != -1);
    s = root.get(SITE + "chatsavelists.lhtml?words=drat").body;
    assertTrue(s, s.indexOf("Words: drat") != -1);
    assertTrue(root.get(SITE + "chatroom.lhtml?room=nosuch").body.indexOf("The room #nosuch is not open.") != -1);
    Browser fred = member("fred");
    // A plain member gets the same refusal for a room page and for the server lists.
    assertTrue(fred.get(SITE + "chatroom.lhtml?room=webadm").body.indexOf("You may not administer this.") != -1);
    assertTrue(fred.get(SITE + "chatlists.lhtml").body.indexOf("You may not administer this.") != -1);
    boss.close();
  }

  static String radata(String user, String query, String body) throws Exception {
    // The tag is the Base64 of user and "pw" joined by a colon. For example, rada gives the
    // encoding of "rada:pw".
    String tag = Base64.getEncoder().encodeToString((user + ":pw").getBytes());
    // With no body this is a GET. Otherwise it is a POST of the body as octet-stream.
    Response r = TestServer.request(body == null ? "GET" : "POST", SITE + "pchatd.ls?radtag=" + tag + "&" + query,
      body == null ? "" : "Content-Type: application/octet-stream\r\n", body == null ? null : body.getBytes());
    return r.status + " " + r.body;
  }

  /** CHAT-27 to CHAT-29: room data as the client's admin tabs read and write it; active rooms for root */
  @Test
  public void roomData() throws Exception {
    TestServer.write("rooms/#data.profile", "channel.admins=rada\n");
    member("rada");
    member("rob");
    // setRAData answers with the stored length. "url1\nurl2\n" is 10 characters, hence "10\n".
    assertEquals("200 10\n", radata("rada", "command=setRAData&room=%23data&name=cruise.txt", "url1\nurl2\n"));
    assertEquals("200 url1\nurl2\n", radata("rada", "command=getRAData&room=%23data&name=cruise.txt", null));
    // Reading the name "." lists the room's data files, and any member may do it.
    assertEquals("200 cruise.txt\n", radata("rob", "command=getRAData&room=%23data&name=.", null));
    // Writing needs room admin rights. The 401 leaves the file as rada wrote it, as the next check
    // shows.
    assertTrue(radata("rob", "command=setRAData&room=%23data&name=cruise.txt", "spam\n").startsWith("401 "));
    assertEquals("url1\nurl2\n", TestServer.read("radata/#data/cruise.txt"));
    Client c = ChatHarness.join("ria", null, "#data");
    String s = radata(ChatHarness.superuser("boss7"), "command=arooms", null);
    // The active room list is for a superuser. #data appears with its one user, and other rooms
    // may come before it.
    assertTrue(s, s.matches("(?s)200 (.*\n)?#data,1\n.*"));
    assertFalse(radata("rob", "command=arooms", null).startsWith("200 "));
    c.close();
  }

  /** CHAT-30, CHAT-31: an ad image (through a redirect) and a click-through pass through the proxy */
  @Test
  public void adNetwork() throws Exception {
    AdNetwork net = new AdNetwork(0);
    ChatHarness.server();
    // An image URL whose host is not in pchatd.adnet.hosts is refused with 403.
    assertEquals("an unlisted host is refused", 403, TestServer.get("/pchat/adnet/a/b?cmd=adimage&url=" + net.url("/moved")).status);
    // The hosts property gets the network's host and port, which is its URL with the scheme
    // stripped.
    ChatHarness.server().getProperties().put("pchatd.adnet.hosts", net.url("").substring("http://".length()));
    Response r = TestServer.get("/pchat/adnet/a/b?cmd=adimage&url=" + net.url("/moved"));
    assertEquals("image/gif", r.header("Content-Type"));
    // The proxy follows the redirect and returns the GIF bytes unchanged, compared as an
    // ISO-8859-1 string.
    assertEquals(new String(AdNetwork.GIF, "ISO-8859-1"), r.body);
    // A click-through is answered with a 302 to the network's landing URL. The network must have
    // received the cookie it set last.
    r = TestServer.get("/pchat/adnet/a/b?adlink/" + net.url("/click"));
    assertEquals(302, r.status);
    assertTrue(r.header("Location"), r.header("Location").startsWith(net.url("/landing/")));
    assertEquals("the cookie the network set last goes with the click", "JEB2=2", net.lastCookie);
    String[] logs = new File("slogs").list();
    String log = "";
    // Log files in slogs whose names start with adnet.log are joined, and both the image and the
    // click must be logged.
    for (int i = 0; i < logs.length; i++) if (logs[i].startsWith("adnet.log")) log += TestServer.read("slogs/" + logs[i]);
    assertTrue(log, log.indexOf("\"GET /adimage/" + net.url("/banner")) != -1);
    assertTrue(log, log.indexOf("\"GET /adlink/" + r.header("Location") + " HTTP/1.0\"") != -1);
  }
}
