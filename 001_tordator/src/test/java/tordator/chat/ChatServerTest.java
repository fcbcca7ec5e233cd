/*
 * Drives the chat protocol end to end against the one ChatHarness server, through plain sockets,
 * the UTF framing, the HTTP tunnel, the TCP poller, a peer link and the admin console. The server
 * and its rooms live on from test to test, so each test uses nicks and rooms of its own. Tests
 * that change server-wide settings (spam thresholds, the session limit, redirection, the creator
 * URL checker, the signature pattern) put them back in a finally block. Most checks send a command
 * and then wait with expect for the reply line. That line is compared in full or by a substring.
 */
package tordator.chat;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;

import org.junit.Test;

import tordator.TestServer;
import tordator.chat.ChatHarness.Client;

/** the chat protocol over the real listeners, behind the licence check */
public class ChatServerTest {

  static PChatServer server() throws Exception {
    return ChatHarness.server();
  }

  /** CHAT-1, CHAT-2, CHAT-3: log in, join, see each other, talk */
  @Test
  public void loginJoinTalk() throws Exception {
    Client amy = ChatHarness.join("amy", null, "#talk");
    Client bob = ChatHarness.join("bob", null, "#talk");
    // bob.lines holds every line join skipped on the way to 366, including the welcome, the end of
    // login and the topic line.
    String seen = bob.lines.toString();
    assertTrue(seen, seen.indexOf(" 001 bob :") != -1 && seen.indexOf(" 376 bob ") != -1);
    assertTrue(seen, seen.indexOf("ParaChat chat") != -1 && seen.indexOf(":local 332 #talk :") != -1);
    // The last recorded line is the 366 that join waited for, so the one before it must be the 353
    // names list.
    String names = (String) bob.lines.elementAt(bob.lines.size() - 2);
    assertTrue(names, names.indexOf(" 353 bob = #talk : ") != -1 && names.indexOf(" amy") != -1 && names.indexOf(" bob") != -1);
    // The join notice carries nick!user@host, while relayed PRIVMSG lines below carry only the
    // nick.
    amy.expect(":bob!bob@127.0.0.1 JOIN :#talk");
    bob.send("PRIVMSG #talk :hello room");
    assertEquals(":bob PRIVMSG #talk :hello room", amy.expect("PRIVMSG"));
    // Closing the socket alone is enough for the server to announce a PART to the room.
    bob.close();
    amy.expect(":bob PART #talk");
    amy.close();
  }

  /** CHAT-4, CHAT-9: private messages, whois, page, room queries */
  @Test
  public void privateWhoisPageQuery() throws Exception {
    Client admin = ChatHarness.join("admin", "changeme", "#lobby");
    Client cat = ChatHarness.join("cat", null, "#lobby");
    // Waits for the 381 line, which only a login with a password reaches here. The 2017 line for
    // the admin is then checked among the lines read so far.
    admin.expect(" 381 admin ");
    assertTrue(admin.lines.toString(), admin.lines.toString().indexOf(" 2017 admin ") != -1);
    cat.send("PRIVMSG admin :psst");
    assertEquals(":cat PRIVMSG admin :psst", admin.expect("PRIVMSG admin"));
    // A message to a nick that is not connected comes back as a touser notice instead of an error
    // numeric.
    cat.send("PRIVMSG nobody :hello");
    assertTrue(cat.expect("touser").indexOf("your talk message failed") != -1);
    cat.send("PCH_WHOIS admin");
    assertTrue(cat.expect("touser").indexOf("User admin connected from 127.0.0.1 on #lobby") != -1);
    cat.send("PCH_PAGE");
    assertEquals(":parachat 2009 system : rpl_page admin", cat.expect("rpl_page"));
    // Each page target change is confirmed with expect before the next PCH_PAGE is sent. Otherwise
    // the page could overtake the change.
    admin.send("room pagetarget nobody");
    admin.expect("page target");
    cat.send("PCH_PAGE");
    assertTrue(cat.expect("touser").indexOf("no one able to respond") != -1);
    admin.send("room pagetarget admin");
    admin.expect("page target");
    cat.send("PCH_PAGE");
    assertEquals(":parachat 2009 system : rpl_page admin", cat.expect("rpl_page"));
    cat.send("QUERY getusers #lobby");
    // matches needs the whole line to fit, so the reply must start with the room name and list cat
    // somewhere after it.
    assertTrue(cat.expect("room roomusers").matches("room roomusers #lobby .*cat.*"));
    cat.send("QUERY searchuser cat");
    assertEquals("room userfound cat #lobby", cat.expect("userfound"));
    cat.send("QUERY channels");
    // The room name is followed by its user count, here 2 for the admin and cat.
    assertTrue(cat.expect("room channels").indexOf("#lobby 2") != -1);
    cat.close();
    admin.close();
  }

  /** CHAT-6: room administration; a non-admin is refused with a readable line */
  @Test
  public void roomAdministration() throws Exception {
    Client admin = ChatHarness.join(ChatHarness.superuser("boss1"), "pw", "#adm");
    Client dan = ChatHarness.join("dan", null, "#adm");
    // The refusal is a readable touser line, and the connection stays open for the later steps.
    dan.send("room close nobody in");
    assertTrue(dan.expect("touser").indexOf("do not have the privileges to administer") != -1);
    admin.send("topic Fresh topic");
    assertEquals(":local 332 #adm :Fresh topic", dan.expect(" 332 "));
    // Transcription starts under the name daylog. The message from dan must be echoed back before
    // the log is listed and turned off.
    admin.send("room log daylog");
    admin.expect("Transcription successfully turned ON");
    dan.send("PRIVMSG #adm :for the record");
    admin.expect("for the record");
    admin.send("room log list");
    assertTrue(admin.expect("transcripts are").indexOf("daylog") != -1);
    admin.send("room log off");
    admin.expect("turned off");
    // The file is read only after the server has confirmed that logging is off.
    assertTrue(TestServer.read("logs/#adm/daylog").indexOf(":dan PRIVMSG #adm :for the record") != -1);
    admin.send("room close closed for today");
    admin.expect("has been closed");
    // This client sends no MODE line and never waits for login. Its JOIN to the closed room gets a
    // 444 carrying the close reason, and then the connection is closed.
    Client eve = new Client(ChatHarness.chatPort);
    eve.send("USER eve h s :Eve").send("NICK eve").send("JOIN #adm");
    assertEquals(":system 444 parachat :closed for today", eve.expect(" 444 "));
    assertTrue(eve.closed());
    admin.send("room open");
    admin.expect("re-opened");
    // Expelling sends the member a 444 naming the admin who did it, then closes the connection.
    admin.send("expel dan");
    assertEquals(":system 444 parachat :Sorry, Expelled by boss1", dan.expect(" 444 "));
    assertTrue(dan.closed());
    admin.close();
  }

  /** CHAT-5: a moderated room: questions to the moderators, answers to the room */
  @Test
  public void moderatedQuestions() throws Exception {
    Client admin = ChatHarness.join(ChatHarness.superuser("boss2"), "pw", "#qa");
    Client fay = ChatHarness.join("fay", null, "#qa");
    admin.send("room moderate Please ask with the Ask button");
    // Members are told of moderation by a MODERATE line before any talk is tried.
    fay.expect("MODERATE room moderated");
    fay.send("PRIVMSG #qa :can I talk?");
    assertTrue(fay.expect("touser").indexOf("Please ask with the Ask button") != -1);
    // Only after the admin is a moderator do submitted questions reach the admin.
    admin.send("room addmoderators boss2");
    admin.expect("moderators are");
    fay.send("MODERATE SUBMIT What is new?");
    String q = admin.expect("MODERATE question boss2");
    // The id is the fourth space-separated token, so the line must begin with MODERATE question
    // boss2 and have no prefix. For example, "MODERATE question boss2 17 fay What is new?" gives
    // 17.
    String id = q.split(" ")[3];
    assertTrue(q, q.endsWith(" fay What is new?"));
    admin.send("MODERATE question answer " + id + " Everything");
    // The answer goes to the room as the question text followed by the answer.
    assertTrue(fay.expect("MODERATE answer").endsWith("What is new? Everything"));
    admin.send("room nomoderate");
    fay.expect("notModerated");
    fay.close();
    admin.close();
  }

  /** CHAT-7, CHAT-8: display directives; superuser broadcast and room kill */
  @Test
  public void displayBroadcastKill() throws Exception {
    Client admin = ChatHarness.join(ChatHarness.superuser("boss3"), "pw", "#show");
    Client gus = ChatHarness.join("gus", null, "#show");
    Client hal = ChatHarness.join("hal", null, "#show");
    admin.send("pch_display boss3 : cruise http://127.0.0.1/x.html");
    // A pch_display aimed at the sender's own nick reaches the room with the room name as target.
    assertEquals(":boss3 2009 #show : cruise http://127.0.0.1/x.html", gus.expect(" 2009 "));
    // pch_meta hal wraps the display so that only hal receives it, with hal as the target.
    admin.send("pch_meta hal : pch_display boss3 : touser only for hal");
    assertEquals(":boss3 2009 hal : touser only for hal", hal.expect(" 2009 hal"));
    gus.send("bcast nope");
    assertTrue(gus.expect("touser").indexOf("do not have the privileges") != -1);
    admin.send("bcast hello all");
    assertEquals(":parachat 2009 system : touser hello all", hal.expect("hello all"));
    // killroom ends every session in the room with a 444 carrying the given reason, then closes
    // those connections.
    admin.send("killroom #show closing time");
    assertEquals(":system 444 parachat :closing time", gus.expect(" 444 "));
    assertTrue(gus.closed());
    admin.close();
    hal.close();
  }

  /** CHAT-10: unicode mode frames both ways as UTF records */
  @Test
  public void unicodeMode() throws Exception {
    server();
    java.net.Socket s = new java.net.Socket("127.0.0.1", ChatHarness.chatPort);
    s.setSoTimeout(10000);
    // The switch to unicode mode is sent as a plain CR LF line, and its echo also comes back as a
    // plain line.
    s.getOutputStream().write("MODE para u+\r\n".getBytes());
    DataInputStream in = new DataInputStream(s.getInputStream());
    assertEquals("MODE para u+", in.readLine());
    DataOutputStream out = new DataOutputStream(s.getOutputStream());
    String[] lines = { "MODE paraver 206", "USER ida h s :Ida", "NICK ida" };
    for (int i = 0; i < lines.length; i++) {
      // From here on, each command and its line end are written as two separate writeUTF records.
      out.writeUTF(lines[i]);
      out.writeUTF("\n");
    }
    out.flush();
    // readUTF takes one length-prefixed record, so the first reply after the login must itself be
    // the 001 welcome.
    assertTrue(in.readUTF().indexOf(" 001 ida :") != -1);
    s.close();
  }

  /** CHAT-11: the HTTP tunnel */
  @Test
  public void httpTunnel() throws Exception {
    server();
    Client jo = ChatHarness.join("jo", null, "#tunnel");
    String reply = TestServer.get("/PCHAT/TUNNEL/PCH_HTTPTUNNEL/1").body.trim();
    assertTrue(reply, reply.startsWith("OKAY_PCH_HTTP_TUNNEL/S"));
    // The session id is everything after the first '/'. For example, "OKAY_PCH_HTTP_TUNNEL/S1234"
    // gives "S1234".
    String id = reply.substring(reply.indexOf('/') + 1);
    String[] lines = { "MODE paraver 206", "USER kim h s :Kim", "NICK kim", "JOIN #tunnel", "PRIVMSG #tunnel :via http" };
    for (int i = 0; i < lines.length; i++) {
      // Each line goes in its own request with sequence number i, and the server answers with that
      // number. URLEncoder writes spaces as '+', which is replaced by %20 so the path decodes back
      // to spaces.
      String r = TestServer.get("/PCHAT/TUNNEL/PCH_MESSAGE/" + id + "/" + i + "/" + URLEncoder.encode(lines[i], "ISO-8859-1").replace("+", "%20")).body;
      assertEquals(Integer.toString(i), r.trim());
    }
    assertEquals(":kim PRIVMSG #tunnel :via http", jo.expect("PRIVMSG"));
    jo.send("PRIVMSG #tunnel :back to you");
    String picked = "";
    // Replies may be spread over several pickups. Up to five are made, with rising sequence
    // numbers, and their bodies are concatenated until the answer shows up.
    for (int i = 0; i < 5 && picked.indexOf("back to you") == -1; i++) picked += TestServer.get("/PCHAT/TUNNEL/PCH_PICKUP/" + id + "/" + i).body;
    assertTrue(picked, picked.indexOf(" 001 kim :") != -1 && picked.indexOf(":jo PRIVMSG #tunnel :back to you") != -1);
    assertTrue(TestServer.get("/PCHAT/TUNNEL/PCH_PICKUP/nosuch/1").body.indexOf("444 parachat : Tunnel Session disconnected") != -1);
    SessionManager sm = server().getSessionManager();
    int deleted = sm.deleteCount;
    // Ending the tunnel session from the server side must remove exactly one session, which shows
    // as deleteCount going up by one.
    server().getAuthManager().sessionByNick("kim").terminateConnectionWithReason("bye");
    assertEquals(deleted + 1, sm.deleteCount);
    jo.close();
  }

  /** CHAT-12: the same protocol through the TCP poller */
  @Test
  public void tcpPoller() throws Exception {
    Client lu = ChatHarness.join("lu", null, "#poll");
    // The poller port speaks the same line protocol as the chat port.
    Client mo = new Client(ChatHarness.pollerPort);
    mo.send("MODE paraver 206").send("USER mo h s :Mo").send("NICK mo");
    mo.expect(" 376 ");
    mo.send("JOIN #poll");
    mo.expect(" 366 mo ");
    mo.send("PRIVMSG #poll :polled hello");
    assertEquals(":mo PRIVMSG #poll :polled hello", lu.expect("PRIVMSG"));
    // This client sends only MODE and then stays silent. The next message proves the poller keeps
    // serving mo meanwhile.
    Client quiet = new Client(ChatHarness.pollerPort);
    quiet.send("MODE paraver 206");
    mo.send("PRIVMSG #poll :still served");
    lu.expect("still served");
    String xs = new String(new char[600]).replace('\0', 'x');
    mo.send("PRIVMSG #poll :" + xs);
    // A line is cut to 512 characters. "PRIVMSG #poll :" is 15 of them, so 497 of the 600 x's
    // survive.
    assertEquals("a line keeps its first 512 characters", ":mo PRIVMSG #poll :" + xs.substring(0, 512 - 15), lu.expect("xxx"));
    quiet.close();
    mo.close();
    assertEquals("a closed client leaves", ":mo PART #poll", lu.expect("PART"));
    lu.close();
  }

  /** CHAT-13: a peer server links and its virtual users chat */
  @Test
  public void serverLink() throws Exception {
    server();
    TestServer.write("users/peer.profile", "pchatd.password=linkpw\n");
    Client nia = ChatHarness.join("nia", null, "#link");
    Client peer = new Client(ChatHarness.chatPort);
    // After PASS with the password from the peer profile, SERVER turns this connection into a
    // server link.
    peer.send("MODE paraver 206").send("PASS linkpw").send("SERVER peer hostB :the other server");
    // Lines prefixed "7" address one virtual user on the peer. Its first line gives the address
    // that whois later reports.
    peer.send("7 10.0.0.7").send("7 MODE paraver 206").send("7 USER vic h s :Vic").send("7 NICK vic");
    // Replies to the virtual user come back over the link with the same "7 " prefix.
    assertTrue(peer.expect(" 001 vic ").startsWith("7 :"));
    peer.send("7 JOIN #link").send("7 PRIVMSG #link :from afar");
    assertEquals(":vic PRIVMSG #link :from afar", nia.expect("PRIVMSG"));
    nia.send("PRIVMSG vic :hello there");
    assertEquals("7 :nia PRIVMSG vic :hello there", peer.expect("hello there"));
    nia.send("PCH_WHOIS vic");
    assertTrue(nia.expect("touser").indexOf("User vic connected from 10.0.0.7") != -1);
    peer.close();
    nia.close();
  }

  /** refusals: before login, wrong password, banned nick and room, full room, spam */
  @Test
  public void refusals() throws Exception {
    PChatServer s = server();
    Client c = new Client(ChatHarness.chatPort);
    c.send("JOIN #x");
    // Any room command before login is refused with 451.
    assertTrue(c.expect(" 451 ").indexOf("You must first connect") != -1);
    c.close();
    c = new Client(ChatHarness.chatPort);
    // The admin nick needs its password, so a wrong one gets a 444 and the connection is closed.
    c.send("PASS wrong").send("USER admin h s :x").send("NICK admin");
    assertTrue(c.expect(" 444 ").indexOf("requires a password") != -1);
    assertTrue(c.closed());
    s.getAuthManager().addBannedUser("mallory");
    c = new Client(ChatHarness.chatPort);
    c.send("USER mallory h s :x").send("NICK mallory");
    assertTrue(c.expect(" 444 ").indexOf("denied by this server") != -1);
    s.addBannedRoom("#forbidden");
    // A banned room is not refused outright. The joiner is shown a banned notice and sent to
    // #Temporary, and join still returns because it matches only on " 366 ned ".
    Client ned = ChatHarness.join("ned", null, "#forbidden");
    assertTrue(ned.lines.toString(), ned.lines.toString().indexOf("*SYSTEM BANNED*") != -1);
    assertTrue(ned.lines.toString(), ned.lines.toString().indexOf("JOIN :#Temporary") != -1);
    // The room profile allows one session, so a second joiner of #tiny gets a 444.
    TestServer.write("rooms/#tiny.profile", "channel.max_sessions=1\nchannel.enforce_url=allow\n");
    Client one = ChatHarness.join("one", null, "#tiny");
    c = new Client(ChatHarness.chatPort);
    c.send("USER two h s :x").send("NICK two").send("JOIN #tiny");
    assertTrue(c.expect(" 444 ").indexOf("will not permit more users") != -1);
    // A warn threshold this high makes the second message draw the warning. The disconnect
    // threshold then makes the third one end the session. Both are removed in finally so later
    // tests run with the defaults.
    s.getProperties().put(PChatServer.PCHAT_SPAMLOAD_WARN, "1000000");
    try {
      ned.send("PRIVMSG #Temporary :a").send("PRIVMSG #Temporary :b");
      assertTrue(ned.expect("touser").indexOf("unusual pattern of messages") != -1);
      s.getProperties().put(PChatServer.PCHAT_SPAMLOAD_DISCONNECT, "999999");
      ned.send("PRIVMSG #Temporary :c");
      assertTrue(ned.expect(" 444 ").indexOf("Unusually high network load") != -1);
    } finally {
      s.getProperties().remove(PChatServer.PCHAT_SPAMLOAD_WARN);
      s.getProperties().remove(PChatServer.PCHAT_SPAMLOAD_DISCONNECT);
    }
    one.close();
  }

  /** CHAT-14: idle users time out; over the session limit a newcomer is refused; redirects */
  @Test
  public void housekeeping() throws Exception {
    PChatServer s = server();
    Client ola = ChatHarness.join("ola", null, "#idle");
    // The idle limit is set to 1 and the test sleeps briefly, so the direct killIdleSessions call
    // treats the session as timed out.
    s.getAuthManager().sessionByNick("ola").setIdleTime(1);
    Thread.sleep(20);
    s.getSessionManager().killIdleSessions();
    assertEquals(":system 444 parachat :Connection timed out", ola.expect(" 444 "));
    SessionManager sm = s.getSessionManager();
    int max = sm.max;
    // With max set to 0, a new connection is refused with 404 before it sends anything. The old
    // limit is restored in finally.
    sm.max = 0;
    try {
      Client c = new Client(ChatHarness.chatPort);
      assertTrue(c.expect(" 404 newuser : ").indexOf("license will not permit more users") != -1);
    } finally {
      sm.max = max;
    }
    Client pia = ChatHarness.join("pia", null, "#redir");
    // While redirection is on, connected clients get a 551 with the target host and port. New
    // connections get the same line and are then closed.
    s.redirOn("127.0.0.1 9999");
    try {
      assertEquals(":127.0.0.1 551 system : 127.0.0.1 9999", pia.expect(" 551 "));
      Client c = new Client(ChatHarness.chatPort);
      assertEquals(":127.0.0.1 551 system : 127.0.0.1 9999", c.expect(" 551 "));
      assertTrue(c.closed());
    } finally {
      s.redirOff();
    }
    pia.close();
  }

  /** CHAT-15 to CHAT-21: the admin console */
  @Test
  public void adminConsole() throws Exception {
    server();
    Client quinn = ChatHarness.join("quinn", null, "#console");
    Client a = new Client(ChatHarness.adminPort);
    a.send("status");
    // Before passwd, status only answers whether the console holds a password.
    assertEquals("password: false", a.expect("password"));
    // The empty line after passwd is part of the exchange. Status output follows only once the
    // password is in place.
    a.send("passwd changeme").send("");
    assertEquals("password: true", a.expect("password"));
    a.send("status");
    a.expect("Number of Channels is");
    assertTrue(a.expect("Number of Logins is") != null);
    a.send("whereis pchatd");
    a.expect("Thread: pchatd ");
    a.send("freemem");
    a.expect("Free memory: ");
    a.send("clearcache");
    a.expect("cleared cache");
    a.send("bcast from the console");
    assertTrue(quinn.expect("console").endsWith(" from the console"));
    // An exec of a class that cannot be loaded, and an unknown word, are each answered with a line
    // quoting the input.
    a.send("exec no.such.Command x");
    a.expect("Could not dynamically load code for command: exec no.such.Command x");
    a.send("frobnicate");
    a.expect("huh? : frobnicate");
    a.send("redirect 127.0.0.1 9998");
    // The redirect from the console reaches chat clients as a 551. noredir turns it off again
    // before the shutdown.
    quinn.expect(" 551 ");
    a.send("noredir");
    a.send("graceful_shutdown maintenance");
    // A graceful shutdown tells chat clients its reason at the end of the notice, then closes
    // them. exit ends the console connection.
    assertTrue(quinn.expect("THE SERVER IS BEING SHUTDOWN").endsWith("maintenance"));
    assertTrue(quinn.closed());
    a.send("exit");
    assertTrue(a.closed());
  }

  /** CHAT-33: room events reach a channel listener; a creator URL checker decides a warn room */
  @Test
  public void pluginPoints() throws Exception {
    PChatServer s = server();
    final StringBuffer events = new StringBuffer();
    // The listener is registered only for #events, so its log holds just that room's events.
    s.getChannelManager().addChannelListener(new ChannelListener() {
      public String getChannelName(String n) { return n; }
      public void roomCreated(ChannelEvent e) { events.append("created "); }
      public void roomDestroyed(ChannelEvent e) { events.append("destroyed "); }
      public void roomJoined(ChannelEvent e) { events.append("joined:" + e.getNick() + " "); }
      public void roomParted(ChannelEvent e) { events.append("parted:" + e.getNick() + " "); }
    }, new String[] { "#events" });
    // The checker accepts only URLs containing "good". The creator URL that join sends does not
    // contain it, so the warn room shows the warning instead of refusing.
    s.setCreatorUrlChecker(new CreatorUrlChecker() {
      public boolean isValidCreatorURL(Channel c, String url) { return url.indexOf("good") != -1; }
    });
    TestServer.write("rooms/#events.profile", "channel.enforce_url=warn\n");
    try {
      Client c = ChatHarness.join("rae", null, "#events");
      assertTrue(c.lines.toString(), c.lines.toString().indexOf("URGENT SECURITY WARNING") != -1);
      c.close();
      // The pause gives the part event time to reach the listener after the socket closes.
      Thread.sleep(300);
      assertTrue(events.toString(), events.toString().startsWith("created joined:rae parted:rae"));
    } finally {
      s.setCreatorUrlChecker(null);
    }
  }

  /** with pchatd.sigpattern the password is the MD5 signature of nick and room */
  @Test
  public void signatureLogin() throws Exception {
    PChatServer s = server();
    // %n and %c are filled with nick and room, giving "sid in #sigroom". Its MD5 is the password
    // that passes.
    s.signaturePattern = "%n in %c";
    try {
      Client c = new Client(ChatHarness.chatPort);
      c.send("PASS " + new tordator.util.MD5("sid in #sigroom")).send("USER sid h s :x").send("NICK sid");
      c.send("ENTER #sigroom").send("JOIN #sigroom");
      c.expect(" 001 sid ");
      c.expect(" 366 sid #sigroom ");
      c.close();
      c = new Client(ChatHarness.chatPort);
      // A PASS that is not the signature of tom in #sigroom is refused with the 444 below.
      c.send("PASS 0123456789abcdef").send("USER tom h s :x").send("NICK tom").send("ENTER #sigroom").send("JOIN #sigroom");
      assertEquals(":system 444 parachat :The signature given for this user name and room is not valid. Please enter the chat room again from its web page.", c.expect(" 444 "));
    } finally {
      s.signaturePattern = null;
    }
  }
}
