/*
 * Exercises the remaining Lynx services, mostly by fetching demo site pages from the running test
 * server and searching the body for expected text. Some tests first write their own pages, scripts
 * or files, and admin() signs in a Browser so a page can be compared for a guest and an admin.
 * Others drive ACList and LicenseInfo directly or start a separate server process and read its
 * output.
 */
package tordator.lynx;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Date;

import org.junit.Test;

import tordator.TestServer;
import tordator.TestServer.Browser;
import tordator.TestServer.Response;
import tordator.license.LicenseInfo;

/** the other Lynx services, reached from the demo site's pages */
public class LynxServicesTest {

  /**
   * Base path of the demo site's pages; each test appends a page name.
   */
  static final String DEMO = "/plynx/demo/";

  /**
   * Each call signs in afresh as the demo site's admin and returns the Browser that carries the
   * login on its later requests.
   */
  static Browser admin() throws Exception {
    return new Browser().login("demo", "admin", "changeme");
  }

  /** LYNX-18, LYNX-19: an included file; a menu filtered by its site and global ACLs */
  @Test
  public void fileAndMenu() throws Exception {
    assertTrue(TestServer.get(DEMO + "file.lhtml").body.indexOf("Welcome to Demo Site, guest.") != -1);
    String guest = TestServer.get(DEMO + "menu.lhtml").body;
    // The same menu is fetched as guest and as admin: only the admin sees Site admin, and Help is
    // disabled for both.
    String admin = admin().get(DEMO + "menu.lhtml").body;
    assertTrue(guest, guest.indexOf("<li><a href=\"index.lhtml\">Home</a></li>") != -1);
    assertTrue(guest, guest.indexOf("Site admin") == -1 && guest.indexOf("<li>Help (disabled)</li>") != -1);
    assertTrue(admin, admin.indexOf("<li><a href=\"site.lhtml\">Site admin</a></li>") != -1);
    assertTrue(admin, admin.indexOf("<li>Help (disabled)</li>") != -1);
  }

  /** an ACL copied for another site keeps its entries of combined access */
  @Test
  public void aclCopyKeepsCombinedAccess() throws Exception {
    Lynx lynx = (Lynx) TestServer.context().findMember("plynxd");
    Site site = lynx.findSite("demo");
    // Two grant lines; the copy must keep both entries and still give ADMIN to the site's
    // anonymous user.
    TestServer.write("tmp/test.acl", "grant $admin *\ngrant * *\n");
    ACList acl = new ACList(lynx, site, new File("tmp/test.acl"));
    ACList copy = new ACList(lynx, site, acl);
    assertEquals(acl.toString(), 2, copy.aces.size());
    assertTrue(copy.permits(site, site.getAnonymousUser(), ACList.ADMIN));
  }

  /** LYNX-20: a counted event reaches pstats */
  @Test
  public void counter() throws Exception {
    assertTrue(TestServer.get(DEMO + "counter.lhtml").body.indexOf("counted") != -1);
    // Collecting returns counts since the last read, so exactly 1 means the counter page's event
    // is the only one counted for demo.visits since then.
    assertTrue(TestServer.get("/stats/collect/x/y").body.indexOf("\ndemo.visits=1\n") != -1);
  }

  /** LYNX-21: only root resets */
  @Test
  public void reset() throws Exception {
    // Without a login the reset page answers with the sign-in prompt.
    assertTrue(TestServer.get(DEMO + "resetclear.lhtml").body.indexOf("Please sign in") != -1);
    Browser b = admin();
    assertTrue(b.get(DEMO + "resetclear.lhtml").body.indexOf("Internal caches have been cleared") != -1);
    assertTrue(b.get(DEMO + "resetprops.lhtml").body.indexOf("Properties have been reloaded") != -1);
    assertTrue(b.get(DEMO + "resetall.lhtml").body.indexOf("cleared and properties have been reloaded") != -1);
    // After a full reset the admin's session still sees the admin menu entry.
    assertTrue(b.get(DEMO + "menu.lhtml").body.indexOf("Site admin") != -1);
  }

  /** LYNX-22 */
  @Test
  public void author() throws Exception {
    // uname picks the author; an unknown name gives "no such author".
    assertTrue(TestServer.get(DEMO + "author.lhtml?uname=admin").body.indexOf("admin: ") != -1);
    assertTrue(TestServer.get(DEMO + "author.lhtml?uname=nobody").body.indexOf("no such author") != -1);
  }

  /** LYNX-23: a script's output with the tag's params in its environment; no paths */
  @Test
  public void ssi() throws Exception {
    assertTrue(TestServer.get(DEMO + "ssi.lhtml").body.indexOf("ssi says hi from ") != -1);
    // Both commands contain a slash, one climbing out with ../, and the page must show neither
    // script's output.
    TestServer.write("sites/demo/htdocs/ssibad.lhtml", "[<PLYNX service=ssi command=../ssibin/hello>]"
      + "[<PLYNX service=ssi command=ssibin/hello>]");
    assertTrue(TestServer.get(DEMO + "ssibad.lhtml").body.indexOf("ssi says") == -1);
  }

  /** LYNX-24: a multipart upload is listed and saved */
  @Test
  public void upload() throws Exception {
    // Boundary XX with one plain field and two files; "first" is 5 bytes and "second file" 11, the
    // CRLF before each boundary not counted.
    String body = "--XX\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
      + "--XX\r\nContent-Disposition: form-data; name=\"a\"; filename=\"up1.txt\"\r\nContent-Type: text/plain\r\n\r\nfirst\r\n"
      + "--XX\r\nContent-Disposition: form-data; name=\"b\"; filename=\"up2.txt\"\r\nContent-Type: text/plain\r\n\r\nsecond file\r\n--XX--\r\n";
    Response r = TestServer.request("POST", DEMO + "mpu.lhtml", "Content-Type: multipart/form-data; boundary=XX\r\n", body.getBytes());
    assertTrue(r.body, r.body.indexOf("<li>note = hello</li>") != -1);
    assertTrue(r.body, r.body.indexOf("file up1.txt, 5 bytes") != -1 && r.body.indexOf("file up2.txt, 11 bytes") != -1);
    // The second upload is stored in incoming/ under its own filename.
    assertEquals("second file", TestServer.read("incoming/up2.txt"));
  }

  /** LYNX-25 */
  @Test
  public void dateTime() throws Exception {
    // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
    String year = Integer.toString(new Date().getYear() + 1900);
    assertTrue(TestServer.get(DEMO + "date.lhtml").body.indexOf(year) != -1);
    assertTrue(TestServer.get(DEMO + "time.lhtml").body.matches("(?s).*\\d+:\\d\\d.*"));
    // The page's German full date must match what DateFormat itself produces for Locale.GERMANY
    // now.
    TestServer.write("sites/demo/htdocs/de.lhtml", "<PLYNX service=datetime command=date locale=de_DE dstyle=full>");
    String de = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, java.util.Locale.GERMANY).format(new Date());
    assertTrue(TestServer.get(DEMO + "de.lhtml").body.indexOf(de) != -1);
  }

  /** LYNX-26: the site's logs are listed with their date and time, shown and deleted */
  @Test
  public void siteLogs() throws Exception {
    // A page view first, so the site has a log to list under today's yyMMdd heading.
    TestServer.get(DEMO + "index.lhtml");
    String today = new java.text.SimpleDateFormat("yyMMdd").format(new Date());
    String list = TestServer.get(DEMO + "sloglist.lhtml").body;
    assertTrue(list, list.indexOf("<li>day " + today + "<ul>") != -1);
    assertTrue(list, list.matches("(?s).*<li>\\d\\d:\\d\\d:\\d\\d <a href=.*"));
    // The first log file on disk is shown, then deleted, and must be gone afterwards.
    String name = new File("sites/demo/slogs").list()[0];
    assertTrue(TestServer.get(DEMO + "slogshow.lhtml?logfile=" + name).body.indexOf("new log started") != -1);
    assertTrue(TestServer.get(DEMO + "slogdelete.lhtml?filename=" + name).body.indexOf("deleted " + name) != -1);
    assertFalse(new File("sites/demo/slogs", name).exists());
    // Names are yyMMdd_HHmmss.ll: two logs on one day and one on the next; the list must show them
    // in rising time order.
    String[] old = { "990102_120000.ll", "990101_180000.ll", "990101_090000.ll" };
    for (int i = 0; i < old.length; i++) TestServer.write("sites/demo/slogs/" + old[i], "old\n");
    list = TestServer.get(DEMO + "sloglist.lhtml").body;
    assertTrue(list, list.indexOf(old[2]) < list.indexOf(old[1]) && list.indexOf(old[1]) < list.indexOf(old[0]));
    // Splitting with limit -1 keeps trailing empty fields, so equal counts mean as many <ul> as
    // </ul>.
    assertEquals(list, list.split("<ul>", -1).length, list.split("</ul>", -1).length);
    // Deleting this log and all older ones removes the two from the earlier day and keeps only the
    // later one.
    TestServer.get(DEMO + "slogdelete.lhtml?go=Delete+This+and+All+Older+Logs&filename=" + old[1]);
    assertEquals("[" + old[0] + "]", java.util.Arrays.asList(new File("sites/demo/slogs").list(new java.io.FilenameFilter() {
      public boolean accept(File dir, String n) { return n.startsWith("99"); } })).toString());
  }

  /** CORE-11: the status page lists each running member */
  @Test
  public void serverStatus() throws Exception {
    String s = TestServer.get(DEMO + "sstat.lhtml").body;
    assertTrue(s, s.indexOf("<li>task (task)") != -1 && s.indexOf("<li>httpd (httpd)") != -1
      && s.indexOf("<li>pstats (pstats)") != -1 && s.indexOf("<li>plynxd (lynxd)") != -1);
  }

  /** CORE-12, CORE-13, CORE-14 without a licence: no features, and where the file goes */
  @Test
  public void licencePages() throws Exception {
    String s = TestServer.get(DEMO + "license.lhtml").body;
    // Without a licence the feature list is an empty ul, and the page names where the licence file
    // is looked for.
    assertTrue(s, s.indexOf("Licensed features:<ul>\n</ul>") != -1);
    assertTrue(s, s.indexOf(new File("config/paraserver.lic").getAbsolutePath()) != -1);
    assertTrue(TestServer.get(DEMO + "licdoc.lhtml").body.indexOf("<ul>\n</ul>") != -1);
  }

  /** the unsigned licence fields the pages show, with and without license.created */
  @Test
  public void licenceInfo() throws Exception {
    // A file that does not exist gives no valid features.
    assertEquals(0, new LicenseInfo(new File("tmp/none.lic")).getValidFeatures().size());
    TestServer.write("tmp/shown.lic", "license.features=ParaChat,ParAde\nlicense.ParAde.expires=Jan 1, 2001\n"
      + "license.licensee.name=Someone\n");
    LicenseInfo li = new LicenseInfo(new File("tmp/shown.lic"));
    // ParAde's expiry lies in the past, so only ParaChat is valid and expired reports true for
    // ParAde.
    assertEquals("[ParaChat]", li.getValidFeatures().toString());
    assertTrue(li.expired("ParAde"));
    assertEquals("Someone", li.getTemplateParams().get("license.licensee.name"));
  }

  /** LYNX-34: a site missing from sites/ is served from vsites/ on its template site */
  @Test
  public void virtualSite() throws Exception {
    Response r = TestServer.get("/plynx/shop/index.lhtml");
    assertEquals(200, r.status);
    assertTrue(r.body.indexOf("<h1>Virtual Shop</h1>") != -1);
  }

  /** TOOL-20: AuthTester as a Testable of the running context */
  @Test
  public void authTester() throws Exception {
    // @create makes zed and @edit sets a first name; the test block has one match, one mismatch
    // and a line for nobody, and only the mismatch may be reported as failed.
    TestServer.write("tmp/auth.script", "@create\nzed\n@edit\nzed-pchatd.firstname=Zed\n@test\nzed-pchatd.firstname=Zed\n"
      + "zed-pchatd.firstname=Bob\nnobody-not\n@test-end\n");
    // A separate server process runs AuthTester with one thread on the demo site; run waits up to
    // 30000 ms for the end marker in its output.
    TestServer.Child c = TestServer.run("Test on thread:0 end", 30000, new String[] {
      "tordator.main.ParaServer", "-c", "config/paraserver.conf", "-port", Integer.toString(TestServer.freePort()),
      "-test", "tordator.lynx.AuthTester", "-site", "demo", "-user", "tester", "-file", "tmp/auth.script", "-threads", "1" });
    assertTrue(c.output, c.output.indexOf("Starting thread: AuthTester_0") != -1);
    assertTrue(c.output, c.output.indexOf("Failed Test of user (zed) value zed-pchatd.firstname=Bob") != -1);
    assertTrue(c.output, c.output.indexOf("Failed Test of user nobody") == -1);
    // The created user leaves a profile file in users/.
    assertTrue(new File("users/zed.profile").exists());
  }
}
