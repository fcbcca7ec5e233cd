/*
 * Builds one ad oracle per JVM on the shared test server, because init itself stops at the licence
 * check, and then drives the oracle over HTTP. Requests go to the client servlet at
 * /pchat/parade/adnet, the remote provider servlet at /pchat/parade/rad, and Lynx pages under
 * /plynx/demo. Of the four providers, slave lists ads from this same server's rad servlet and
 * reports its counts there, mix merges local, and net talks to an AdNetwork on a free local port.
 * The tests share the oracle and its counters, so they compare counts before and after an action
 * rather than check absolute values. A script line is space-separated keyword-value pairs, read
 * with word().
 */
package tordator.ad;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.Vector;

import org.junit.Test;

import adnet.AdNetwork;
import tordator.TestServer;
import tordator.TestServer.Response;
import tordator.http.HTTPServer;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.main.REContext;
import tordator.util.TypedProperties;

/** the ad server behind its licence check, on the running httpd and Lynx */
public class AdServerTest {

  /**
   * Set once by oracle() and reused by every test, so counts and provider state carry over between
   * tests.
   */
  static PAdOracle oracle;
  static AdNetwork net;
  static String base;

  /**
   * init stops at getLicense (no licence here); this builds what init builds after it, the way
   * init does: the providers of the home config plus an HTTP slave of this server ("slave"), a
   * merge ("mix") and an AdForce provider of a stand-in network ("net").
   */
  public static synchronized PAdOracle oracle() throws Exception {
    if (oracle != null) return oracle;
    REContext ctx = TestServer.context();
    TypedProperties p = ctx.getProperties();
    base = "http://127.0.0.1:" + TestServer.port;
    net = new AdNetwork(0);
    p.put("parade.servlet.url", base + "/pchat/parade/adnet");
    p.put("parade.image.url", base + "/adimages/cache/");
    p.put("parade.providers", "local,slave,mix,net");
    p.put("parade.slaves", "test@127.0.0.1=http://127.0.0.1/");
    String rad = base + "/pchat/parade/rad?p=local&h=%h&command=";
    // Each provider's properties file is written under services/parade/config before
    // loadProperties reads them.
    TestServer.write("services/parade/config/slave.properties", "parade.provider.class=tordator.ad.HTTPAdProvider\n"
      + "parade.provider.list.url=" + rad + "adlist\nparade.provider.report.url=" + rad + "report\n");
    TestServer.write("services/parade/config/mix.properties", "parade.provider.class=tordator.ad.MergedAdProvider\n"
      + "parade.provider.providers=local\n");
    TestServer.write("services/parade/config/net.properties", "parade.provider.class=tordator.ad.AdForceAdProvider\n"
      + "parade.provider.req.network=n1\nparade.provider.req.clickthru.url.prefix=" + net.url("/?addlink")
      + "\nparade.provider.req.image.url.prefix=" + net.url("/?addserv") + "\n");
    PAdOracle o = new PAdOracle();
    // init must throw LicenseException; if it returns, the test fails.
    try {
      o.init("parade", -1, ctx, null);
      fail("the licence check let an ad server without a licence through");
    } catch (LicenseException expected) {
    }
    // The order of the wiring below matters: props and rootDir are set before loadProperties, and
    // both servlets exist before httpd mounts them.
    ctx.getMembers().addElement(o);
    o.props = p;
    o.rootDir = new File(new File(ctx.getRootDir(), "services"), "parade");
    o.imageDir = new File(o.rootDir, "images");
    o.loadProperties();
    o.remoteServlet = new HTTPAdProviderServlet(o);
    o.clientServlet = new AdClientServlet(o);
    HTTPServer httpd = (HTTPServer) ctx.findMember("httpd");
    httpd.addServlet("/pchat/parade/adnet", o.clientServlet);
    httpd.addServlet("/pchat/parade/rad", o.remoteServlet);
    ((Lynx) ctx.findMember("plynxd")).addLynx("parade", new AdLynx());
    // Started only after everything else is wired and mounted.
    o.start();
    oracle = o;
    return o;
  }

  static GenericAdProvider provider(String name) throws Exception {
    return (GenericAdProvider) oracle().findProvider(name);
  }

  /** an ad script line, from the path on */
  static String script(String query) throws Exception {
    // Makes sure the oracle and its servlets exist before the request goes out.
    oracle();
    return TestServer.get("/pchat/parade/adnet?cmd=script&" + query).body;
  }

  /** the value after a keyword of a script line */
  static String word(String line, String key) {
    // Returns the token right after the key; "img u ct v" with key ct gives v, and a key that is
    // absent or last gives null.
    String[] w = line.split(" ");
    for (int i = 0; i < w.length - 1; i++) if (w[i].equals(key)) return w[i + 1];
    return null;
  }

  static String path(String url) {
    // Expects the URL to start with base; base + "/x?y" gives "/x?y".
    return url.substring(base.length());
  }

  /** AD-1, AD-2, AD-9: ad scripts from the local list in turn, their images, and a click-through */
  @Test
  public void scriptsAndClickThrough() throws Exception {
    GenericAdProvider local = provider("local");
    int imps = local.getImpressionCount();
    String s = script("prv=local&del=t120&ani=true&max=2");
    // If the first line has no ct keyword, a second script is asked for, and that one is checked.
    String first = word(s, "ct") != null ? s : script("prv=local&del=t120&ani=true&max=2");
    // The pattern fixes the layout: an image from the cache, a redirect with seq=1 for ad a1 of
    // local, ani and del echoed from the query (t120 gives del 120), and a next-script URL with
    // seq=2.
    assertTrue(first, first.matches("img " + base + "/adimages/cache/\\S+\\.gif ct " + base
      + "/pchat/parade/adnet\\?cmd=redir&url=\\S+&ses=&seq=1&aid=a1&prv=local ani true del 120 nxt " + base
      + "/pchat/parade/adnet\\?cmd=script&ses=&seq=2&\\S+"));
    // The cached image must equal the source file byte for byte, since both are read as
    // ISO-8859-1.
    assertTrue(TestServer.get(path(word(first, "img"))).body.equals(TestServer.read("services/parade/images/a1.gif")));
    String next = TestServer.get(path(word(first, "nxt"))).body;
    assertTrue(next, next.indexOf(" nxt ") != -1 && next.indexOf("seq=3") != -1);
    String last = TestServer.get(path(word(next, "nxt"))).body;
    // The script reached from the seq=3 link carries no nxt keyword, which ends the chain.
    assertEquals("past max no next ad", -1, last.indexOf(" nxt "));
    // Three scripts were served; the check is "at least" because other tests use the same
    // provider.
    assertTrue(local.getImpressionCount() >= imps + 3);
    int clicks = local.getClickThruCount();
    Response r = TestServer.get(path(word(first, "ct")));
    assertEquals(302, r.status);
    // The redirect goes to a1's click-through URL, and the click is counted once on the provider
    // and once on a1's stats.
    assertEquals("http://127.0.0.1:8080/plynx/demo/index.lhtml", r.header("Location"));
    assertEquals(clicks + 1, local.getClickThruCount());
    assertEquals(1, local.getStats("a1").getClickThruCount());
    assertEquals("no redirect to a URL no script handed out", 403,
      TestServer.get("/pchat/parade/adnet?cmd=redir&url=http%3A%2F%2Felsewhere.example%2F&seq=1&aid=a1&prv=local").status);
  }

  /** AD-4 to AD-6: a slave fetches the master's list and reports its counts; an unlisted slave is refused */
  @Test
  public void slaveOfThisServer() throws Exception {
    HTTPAdProvider slave = (HTTPAdProvider) provider("slave");
    GenericAdProvider local = provider("local");
    // bgTask is called directly, so the slave fetches the master's list before the assertions.
    slave.bgTask();
    Vector ads = slave.getAdList(null);
    assertEquals(2, ads.size());
    assertTrue(((AdInfo) ads.elementAt(0)).getImageURL().startsWith(base + "/adimages/cache/"));
    String s = script("prv=slave");
    // Takes the ad id from the aid parameter of the script line.
    String aid = s.replaceAll(".*&aid=(\\w+)&prv=slave.*", "$1");
    int before = local.getStats(aid).getImpressionCount();
    AdSlave test = oracle.findSlave("test@127.0.0.1");
    // The master's record of this slave; impTotal is read before the report so that the increase
    // can be measured.
    int reported = test.impTotal;
    // This second bgTask reports the impression: local's count for the ad grows by one, the
    // slave's own count is back at 0, and the master's total for the slave grows by one.
    slave.bgTask();
    assertEquals("the slave's counts went to the master", before + 1, local.getStats(aid).getImpressionCount());
    assertEquals(0, slave.getStats(aid).getImpressionCount());
    assertEquals(reported + 1, test.impTotal);
    // h=other names a host that is not in parade.slaves, so the list request gets an error line.
    s = TestServer.get("/pchat/parade/rad?command=adlist&p=local&h=other").body;
    assertTrue(s, s.indexOf("--*ERROR* other@127.0.0.1 is not in the list of authorized slave ad servers") != -1);
    // r0=a2=i4 is echoed as "a2 i4", and r1 with code x1 is reported as unknown; both come after
    // the transfer header.
    s = TestServer.get("/pchat/parade/rad?command=report&p=local&h=test&r0=a2%3Di4&r1=a2%3Dx1").body;
    assertTrue(s, s.startsWith("--Parade 3.00.01\r\n--begin transfer--\r\na2 i4\r\n--*ERROR* unknown report code: a2=x1\r\n"));
  }

  /** AD-7: a merged provider serves its sources' ads, and the impressions reach the source */
  @Test
  public void mergedProvider() throws Exception {
    MergedAdProvider mix = (MergedAdProvider) provider("mix");
    mix.bgTask();
    String s = script("prv=mix");
    // A merged id is the source name, a colon and the source id, e.g. local:a2; substring(6) drops
    // "local:".
    String aid = URLDecoder.decode(s.replaceAll(".*&aid=(\\S+)&prv=mix.*", "$1"), "UTF-8");
    assertTrue(s, aid.startsWith("local:"));
    GenericAdProvider local = provider("local");
    int before = local.getStats(aid.substring(6)).getImpressionCount();
    // Local's count is read after the first script; after two more mix scripts it is expected to
    // be one higher, while mix's own count stays 0.
    script("prv=mix");
    script("prv=mix");
    assertEquals(before + 1, local.getStats(aid.substring(6)).getImpressionCount());
    assertEquals(0, mix.getImpressionCount());
  }

  /** AD-3, AD-8: a live ad follows the network's redirects with its cookie; its image from the cache; a stopped provider */
  @Test
  public void adForceNetwork() throws Exception {
    String s = script("prv=net&ses=s77");
    // The ct link must carry the landing URL plus digits and the session s77, and the ad id is the
    // banner URL with digits and .gif.
    assertTrue(s, s.matches("img " + base + "/adimages/cache/\\S+\\.gif ct \\S+url=" + java.net.URLEncoder.encode(net.url("/landing/"))
      + "\\d+&ses=s77&seq=1&aid=" + java.net.URLEncoder.encode(net.url("/banner")) + "\\d+\\.gif&prv=net"));
    // The network's last received cookie must be exactly JEB2= followed by digits, with no
    // attributes.
    assertTrue("the cookie value only goes back", net.lastCookie.matches("JEB2=\\d+"));
    String banner = URLDecoder.decode(s.replaceAll(".*&aid=(\\S+)&prv=net", "$1"), "UTF-8");
    // cmd=cget serves the cached banner, which must equal the network's GIF.
    assertEquals(new String(AdNetwork.GIF, "ISO-8859-1"), TestServer.get("/pchat/parade/adnet?cmd=cget&url=" + banner).body);
    GenericAdProvider adf = provider("net");
    // Once stopped, the provider must make suggestAd throw with the message "net is stopped".
    adf.stop();
    try {
      adf.suggestAd(new AdInfo("s", 1, "127.0.0.1", -1, -1));
      fail("a stopped provider gave an ad");
    } catch (AdProviderException e) {
      assertEquals("net is stopped", e.getMessage());
    }
    // With net stopped a script still returns an image, but not one from net.
    s = script("prv=net");
    assertTrue(s, s.startsWith("img ") && s.indexOf("prv=net") == -1);
  }

  /** AD-9: list lines of the master's format; a bad line is left out, a master's error keeps the old list */
  @Test
  public void listLines() throws Exception {
    GenericAdProvider p = provider("local");
    String list = "--Parade 3.00.01\n--begin ad list--\nx1,http://h/x1.gif,60,http://h/go,,2\nx2,not-an-image,-1,,,*\nx3,http://h/x3.png,,,,*\n--end of list--\n";
    Vector v = p.loadAdsListFromStream(new DataInputStream(new ByteArrayInputStream(list.getBytes())));
    assertEquals(2, v.size());
    AdInfo x1 = (AdInfo) v.elementAt(0);
    assertEquals("x1,60,http://h/go,2.0", x1.getID() + "," + x1.getSize() + "," + x1.getClickThruURL() + "," + x1.getWeight());
    assertNull(((AdInfo) v.elementAt(1)).getClickThruURL());
    try {
      // A reply that is only the master's error line must throw IOException rather than be read as
      // a list.
      p.loadAdsListFromStream(new DataInputStream(new ByteArrayInputStream("--*ERROR* no\n".getBytes())));
      fail("a master's error line was taken for a list");
    } catch (java.io.IOException expected) {
    }
  }

  /** AD-10, AD-12 to AD-16: the ad pages, and a new log for each provider on rotation */
  @Test
  public void pagesAndLogs() throws Exception {
    oracle();
    // One script first, so that local has impressions for the status and histogram pages to show.
    script("prv=local");
    String s = TestServer.get("/plynx/demo/adshow.lhtml?provider=local").body;
    assertTrue(s, s.matches("(?s).*<img src=\"" + base + "/adimages/cache/\\S+\" alt=\"a\\d\">.*\\(local: a\\d\\).*"));
    s = TestServer.get("/plynx/demo/adshow.lhtml?provider=net").body;
    assertTrue(s, s.matches("(?s).*<img src=\"" + base + "/adimages/cache/\\S+\" alt=.*"));
    s = TestServer.get("/plynx/demo/adstatus.lhtml").body;
    assertTrue(s, s.indexOf("<p>Ad server parade 3.00.01: ") != -1);
    assertTrue(s, s.matches("(?s).*<tr><td>local</td><td>list \\S+local.list: 2 ads</td><td>[1-9]\\d* impressions.*"));
    assertTrue(s, s.indexOf("<tr><td>mix</td><td>merged from local") != -1);
    assertTrue(s, s.indexOf("<tr><td>net</td><td>live from " + net.url("/?addserv|n1|IMGIS")) != -1);
    s = TestServer.get("/plynx/demo/adlist.lhtml?provider=local").body;
    assertTrue(s, s.indexOf("<tr><td>a2</td><td>parade:/a2.gif</td><td></td></tr>") != -1);
    s = TestServer.get("/plynx/demo/adslavelist.lhtml").body;
    assertTrue(s, s.indexOf("<tr><td><a href=\"http://127.0.0.1/\">test@127.0.0.1</a></td><td>") != -1);
    s = TestServer.get("/plynx/demo/adimphisto.lhtml").body;
    // The histogram row heading is a day, month, day of month and time; the first cell is "1: "
    // with a positive count.
    assertTrue(s, s.matches("(?s).*<tr><th>\\w{3} \\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d</th>\n<td>1: [1-9]\\d*</td>.*"));
    File logs = new File("services/parade/logs");
    int n = logs.list().length;
    Thread.sleep(1100);
    oracle.rotateLogs();
    // Rotation must add four files to the logs directory, one per provider.
    assertEquals("one new log per provider", n + 4, logs.list().length);
  }

  /** AD-19: acadq serves the snippets it fetched */
  @Test
  public void acadQueue() throws Exception {
    String s = "";
    // Polls up to 100 times at 200 ms intervals, about 20 s, until the page shows a link built
    // from the fetched snippet.
    for (int i = 0; i < 100 && s.indexOf("<p><a href=") == -1; i++) {
      s = TestServer.get("/plynx/demo/acad.lhtml").body;
      Thread.sleep(200);
    }
    assertTrue(s, s.indexOf(TestServer.read("httpd/acad/snippet.html")) != -1);
  }

  /** TOOL-21: CookieRedirect prints where a URL redirects and the cookie it sets */
  @Test
  public void cookieRedirectTool() throws Exception {
    oracle();
    // CookieRedirect reports by printing, so System.out is swapped here and restored in finally.
    PrintStream out = System.out;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true));
    try {
      // Asks for the addlink URL with cookie JEB2=abc; the output must show that cookie being
      // sent, then the landing URL and the new cookie value.
      CookieRedirect.main(new String[] { net.url("/?addlink|n1|IMGIS"), "JEB2", "abc" });
    } finally {
      System.setOut(out);
    }
    String s = bos.toString();
    assertTrue(s, s.indexOf("Cookie: JEB2=abc\r\n") != -1);
    assertTrue(s, s.matches("(?s).*redirect to:  " + net.url("/landing/") + "\\d+\ncookie is:  \\d+\n.*"));
  }
}
