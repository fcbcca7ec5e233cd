package tordator.lynx;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import tordator.TestServer;
import tordator.TestServer.Browser;
import tordator.TestServer.Response;
import tordator.TestServer.SmtpSink;

/** the web sites and users jobs, through LynxHttpServlet in the running server */
public class LynxTest {

  /** a site of its own for a test, taking its pages and servlets from demo */
  static String site(String name, String props) throws Exception {
    TestServer.write("sites/" + name + "/site.properties", "site.default=demo\nsite.title=" + name + "\nsite.admins=admin\n" + props);
    return "/plynx/" + name + "/";
  }

  static Browser admin(String site) throws Exception {
    return new Browser().login(site, "admin", "changeme");
  }

  /** LYNX-1, HTML-1: pages render with the visitor's values; unknown and members-only sites */
  @Test
  public void pages() throws Exception {
    Response r = TestServer.get("/plynx/demo/index.lhtml");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.indexOf("Hello guest, you are guest.") != -1);
    assertEquals(404, TestServer.get("/plynx/nosuchsite/index.lhtml").status);
    r = TestServer.get("/plynx/club/index.lhtml");
    assertEquals(401, r.status);
    assertEquals("Basic realm=\"ParaLynx Site Members Club\"", r.header("WWW-Authenticate"));
    Browser b = new Browser();
    b.auth = "Authorization: Basic YWRtaW46Y2hhbmdlbWU=\r\n";
    assertTrue(b.get("/plynx/club/index.lhtml").body.indexOf("hello admin") != -1);
    assertEquals(200, TestServer.get("/plynx/demo/nothere.lhtml").status);
  }

  /** HTML-1: a macro whose body is a single element keeps its tags */
  @Test
  public void macroKeepsSingleElementBody() throws Exception {
    String root = site("macro", "");
    TestServer.write("sites/macro/htdocs/m.lhtml", "<define name=\"m\"><body><b>x</b></body></define>[<subst name=\"m\"></subst>]");
    assertTrue(TestServer.get(root + "m.lhtml").body.indexOf("[<b>x</b>]") != -1);
  }

  /** HTML-2: a service writes the named template its page hands it */
  @Test
  public void serviceTemplateParam() throws Exception {
    String root = site("tpl", "");
    TestServer.write("sites/tpl/htdocs/u.lhtml", "<lynx service=uadmin command=show>"
      + "<param name=userFormat eval=\"onref\">[$val(user.uname) $val(pchatd.email)]</param></lynx>");
    Response r = admin("tpl").get(root + "u.lhtml?key=admin&userFormat=1");
    assertTrue(r.body, r.body.indexOf("[admin admin@localhost]") != -1);
  }

  /** LYNX-2: static site files and the site's redirects */
  @Test
  public void staticFiles() throws Exception {
    assertEquals("A static file of the demo site.\n", TestServer.get("/plynx/demo/about.txt").body);
    assertEquals("/plynx/demo/", TestServer.get("/plynx/demo").header("Location"));
    assertEquals("/plynx/demo/index.lhtml", TestServer.get("/plynx/demo/").header("Location"));
    assertEquals("/plynx/demo/refceiver.lhtml?ref=abc", TestServer.get("/plynx/demo?ref=abc").header("Location"));
    assertEquals(404, TestServer.get("/plynx/demo/nothere.txt").status);
    assertEquals(404, TestServer.get("/plynx/nosuchsite/a.txt").status);
  }

  /** LYNX-3, LYNX-4, LYNX-5 */
  @Test
  public void loginInfoLogout() throws Exception {
    Browser b = new Browser();
    assertTrue(b.get("/plynx/demo/login.lhtml?lname=admin&lvrfy=wrong").body.indexOf("Wrong password for admin") != -1);
    assertTrue(b.get("/plynx/demo/login.lhtml?lname=&lvrfy=x").body.indexOf("Bad user name") != -1);
    Response r = b.get("/plynx/demo/login.lhtml?lname=admin&lvrfy=changeme");
    assertTrue(r.body.indexOf("Welcome admin") != -1);
    assertTrue(b.get("/plynx/demo/index.lhtml").body.indexOf("You are admin admin@localhost") != -1);
    b.get("/plynx/demo/logout.lhtml");
    assertTrue(b.get("/plynx/demo/index.lhtml").body.indexOf("Hello guest") != -1);
  }

  /** LYNX-27, LYNX-28, LYNX-31: the sign-in, sign-out and referral site servlets */
  @Test
  public void siteServlets() throws Exception {
    Browser b = new Browser();
    Response r = b.get("/plynx/demo/signin.lhtml?lname=admin&lvrfy=changeme");
    assertEquals(302, r.status);
    assertEquals("/plynx/demo/signInGood.lhtml", r.header("Location"));
    assertTrue(b.get("/plynx/demo/signInGood.lhtml").body.indexOf("Signed in as admin") != -1);
    assertTrue(b.get("/plynx/demo/signout.lhtml").body.indexOf("Signed out.") != -1);
    assertTrue(b.get("/plynx/demo/index.lhtml").body.indexOf("Hello guest") != -1);
    assertTrue(TestServer.get("/plynx/demo/signin.lhtml?lname=admin&lvrfy=bad").body.indexOf("Sign in failed.") != -1);
    r = TestServer.get("/plynx/demo/refceiver.lhtml?ref=xyz");
    assertEquals(302, r.status);
    assertEquals("/plynx/demo/", r.header("Location"));
    r = TestServer.get("/plynx/demo/joinsignin.lhtml?lname=admin&lvrfy=changeme");
    assertEquals("/plynx/demo/join/index.lhtml", r.header("Location"));
  }

  /** LYNX-6: sign-up in each mode, with its errors; LYNX-7 the logged-in user joins */
  @Test
  public void signupModes() throws Exception {
    String root = site("open", "site.signup.mode=open\n");
    String form = "signup.lhtml?signup.pchatd.password=pw&signup.pchatd.password2=pw&signup.pchatd.email=a@localhost&signup.user=";
    assertTrue(TestServer.get(root + form + "amy").body.indexOf("Welcome, amy, you are a member now.") != -1);
    assertTrue(new File("users/amy.profile").exists());
    assertTrue(TestServer.read("mships/open").indexOf("+amy=member:") != -1);
    assertTrue(TestServer.get(root + form + "amy").body.indexOf("amy is already a member.") != -1);
    assertTrue(TestServer.get(root + form.replace("password=pw", "password=px") + "amy").body.indexOf("The name amy is taken") != -1);
    assertTrue(TestServer.get(root + form.replace("password2=pw", "password2=px") + "ann").body.indexOf("different passwords") != -1);
    assertTrue(TestServer.get(root + form.replace("a@localhost", "nomail") + "ann").body.indexOf("Bad e-mail address nomail.") != -1);

    root = site("closed", "site.signup.mode=disabled\n");
    assertTrue(TestServer.get(root + form + "ann").body.indexOf("Sign-up is closed") != -1);

    root = site("joinself", "site.signup.mode=open\n");
    assertTrue(new Browser().login("joinself", "amy", "pw").get(root + "signupself.lhtml").body.indexOf("you are a member now") != -1);
    assertTrue(TestServer.read("mships/joinself").indexOf("+amy=member:") != -1);
  }

  /** LYNX-6 with site.signup.mode=submit, HTML-4: the request mails the admin, who accepts it */
  @Test
  public void signupSubmitAndAccept() throws Exception {
    SmtpSink sink = SmtpSink.sink();
    String root = site("submit", "site.signup.mode=submit\n");
    Response r = TestServer.get(root + "signup.lhtml?signup.user=sam&signup.pchatd.password=pw&signup.pchatd.password2=pw&signup.pchatd.email=sam@localhost");
    assertTrue(r.body, r.body.indexOf("Your request to join was sent") != -1);
    String mail = sink.next();
    assertNotNull(mail);
    assertTrue(mail, mail.indexOf("Subject: submit -- signup request") != -1 && mail.indexOf("sam (sam@localhost) asks to join submit.") != -1);
    assertTrue(TestServer.read("mships/submit").indexOf("+sam=requested:") != -1);
    assertEquals(401, new Browser().login("submit", "sam", "pw").get(root + "requests.lhtml").status);
    Browser admin = admin("submit");
    assertTrue(admin.get(root + "requests.lhtml").body.indexOf("<li>sam ") != -1);
    r = admin.get(root + "requests.lhtml?accept=sam");
    assertTrue(r.body, r.body.indexOf("accepted sam") != -1 && r.body.indexOf("<li>sam") == -1);
    String m = TestServer.read("mships/submit");
    assertEquals("member", m.substring(m.lastIndexOf("+sam=") + 5, m.lastIndexOf("+sam=") + 11));
  }

  /** LYNX-12, HTML-4: the e-mail verification mail */
  @Test
  public void sendNec() throws Exception {
    SmtpSink sink = SmtpSink.sink();
    Response r = TestServer.get("/plynx/demo/sendnec.lhtml?necuser=admin&necpass=changeme&necemail=new@localhost");
    assertTrue(r.body.indexOf("A verification mail for admin") != -1);
    String mail = sink.next();
    assertTrue(mail, mail.indexOf("To: new@localhost") != -1 && mail.indexOf("Your verification code for admin is ") != -1);
    assertTrue(TestServer.get("/plynx/demo/sendnec.lhtml?necuser=admin&necpass=x&necemail=new@localhost").body.indexOf("Wrong password") != -1);
  }

  /** LYNX-8, LYNX-9, LYNX-10, LYNX-11 */
  @Test
  public void membershipsIncludeAndList() throws Exception {
    String root = site("mship", "site.signup.mode=open\n");
    TestServer.get(root + "signup.lhtml?signup.user=meg&signup.pchatd.password=pw&signup.pchatd.password2=pw&signup.pchatd.email=m@localhost");
    Browser meg = new Browser().login("mship", "meg", "pw");
    assertTrue(meg.get(root + "mships.lhtml").body.indexOf("<li>mship (mship) member</li>") != -1);
    assertTrue(meg.get(root + "include.lhtml").body.indexOf("level: user") != -1);
    assertTrue(TestServer.get(root + "include.lhtml").body.indexOf("level: guest") != -1);
    assertTrue(admin("mship").get(root + "include.lhtml").body.indexOf("level: server") != -1);
    assertTrue(meg.get(root + "list.lhtml").body.indexOf("Please sign in") != -1);
    assertTrue("anyuser is the page's, not the request's", meg.get(root + "list.lhtml?anyuser=true").body.indexOf("Please sign in") != -1);
    assertTrue(admin("mship").get(root + "list.lhtml").body.indexOf("<tr><td>meg</td><td>member</td></tr>") != -1);
    meg.get(root + "deletemships.lhtml?deletecheckboxmship=true");
    assertTrue(TestServer.read("mships/mship").indexOf("-meg") != -1);
    assertTrue(meg.get(root + "mships.lhtml").body.indexOf("member of no site") != -1);
  }

  /** LYNX-13: user administration by an admin; others are refused */
  @Test
  public void userAdmin() throws Exception {
    String root = site("users", "");
    Browser admin = admin("users");
    assertTrue(admin.get(root + "usercreate.lhtml?key=una&pchatd.email=una@localhost&pchatd.password=pw&pchatd.password2=pw").body.indexOf("user una:") != -1);
    assertTrue(TestServer.read("users/una.profile").indexOf("pchatd.email=una@localhost") != -1);
    assertTrue(admin.get(root + "useredit.lhtml?key=una&pchatd.firstname=Una").body.indexOf("user una: Una") != -1);
    assertTrue(admin.get(root + "usershow.lhtml?key=una").body.indexOf("Una  una@localhost") != -1);
    assertTrue(admin.get(root + "useredit.lhtml?key=una&pchatd.password=a&pchatd.password2=b").body.indexOf("two passwords are different") != -1);
    Browser una = new Browser().login("users", "una", "pw");
    assertTrue(una.get(root + "usershow.lhtml?key=admin").body.indexOf("Please sign in") != -1);
    assertTrue(una.get(root + "usershow.lhtml?key=una").body.indexOf("user una: Una") != -1);
    admin.get(root + "userdelete.lhtml?key=una");
    assertFalse(new File("users/una.profile").exists());
  }

  /** LYNX-14, LYNX-15, LYNX-16, LYNX-17: the site service */
  @Test
  public void siteService() throws Exception {
    String root = site("svc", "");
    Browser admin = admin("svc");
    assertTrue(admin.get(root + "site.lhtml").body.indexOf("site svc: svc") != -1);
    assertTrue(admin.get(root + "siteedit.lhtml?site.title=Renamed").body.indexOf("site svc: Renamed") != -1);
    assertTrue(TestServer.read("sites/svc/site.properties").indexOf("site.title=Renamed") != -1);
    assertTrue(admin.get(root + "sitestatus.lhtml").body.indexOf("site svc is open") != -1);
    TestServer.get(root + "index.lhtml");
    String s = admin.get(root + "sessions.lhtml").body;
    assertTrue(s, s.indexOf("<li>S") != -1 && s.indexOf(" admin ") != -1);
    assertTrue(TestServer.get(root + "sitestatus.lhtml").body.indexOf("Please sign in") != -1);
    assertTrue(admin.get(root + "sitedelete.lhtml?reason=gone").body.indexOf("queued for deletion") != -1);
    assertTrue(new File("squeue/delete/svc").exists());
    assertTrue(TestServer.read("sites/svc/site.properties").indexOf("site.deleteme=true") != -1);
  }

  /** LYNX-29, LYNX-30, LYNX-32: site info, member export and a direct member request */
  @Test
  public void infoExportAndDirectRequest() throws Exception {
    TestServer.write("mships/export", "+admin=member:946684800000:\n");
    String root = site("export", "site.signup.mode=open\n");
    TestServer.get(root + "signup.lhtml?signup.user=eve&signup.pchatd.password=pw&signup.pchatd.password2=pw&signup.pchatd.email=eve@localhost");
    assertTrue(TestServer.get(root + "siteinfo").body.startsWith("hello, world: export (export) created "));
    String dat = TestServer.get(root + "members.dat").body;
    assertTrue(dat, dat.indexOf("eve\t\t\teve@localhost") != -1);
    assertTrue(dat, dat.indexOf("admin@localhost\t" + java.text.MessageFormat.format("{0}", new Object[] { new java.util.Date(946684800000L) })) != -1);
    Response r = admin("export").get(root + "plynxd.ls?command=getSiteMembers&format=tabbed");
    assertEquals("text/tab-separated-values", r.header("Content-Type"));
    assertTrue(r.body, r.body.indexOf("eve\tmember\teve@localhost") != -1);
    assertEquals(401, TestServer.get(root + "plynxd.ls?command=getSiteMembers").status);
  }

  /** LYNX-33: the reaper drops expired sessions; LYNX-36: the framework's API */
  @Test
  public void reaperAndApi() throws Exception {
    String root = site("reap", "site.http.session.timeout=0\n");
    TestServer.get(root + "index.lhtml");
    Lynx lynx = (Lynx) TestServer.context().findMember("plynxd");
    Site site = lynx.findSite("reap");
    lynx.reap();
    assertNull("the idle site was unloaded with its expired session", site.siteSessions);
    site = lynx.findSite("reap");
    assertNotNull(lynx.findService("uadmin"));
    assertTrue(site.isAdmin(site.findUser("admin", "changeme")));
    assertEquals("admin", site.getAdminNames()[0]);
  }
}
