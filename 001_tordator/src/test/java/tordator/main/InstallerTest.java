/*
 * Exercises the installer in four ways: in process through a context built on a dummy member, as a
 * child process for autoinstall, as a child process for the web wizard driven over HTTP, and
 * through the console password tool with swapped standard streams. The tests share files under the
 * working directory (config, users, sites, tmp). A test that rewrites the admin profile or adds a
 * licence file restores or deletes it in a finally block, so the other tests still see the
 * defaults they expect. override gives each run fresh ports so the runs do not collide.
 */
package tordator.main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

import tordator.TestServer;
import tordator.main.config.ConfData;
import tordator.main.config.ConfModule;
import tordator.util.TypedProperties;

/** the installer: its data, the web wizard, autoinstall and the admin password tool */
public class InstallerTest {

  /** HTML-3, TOOL-1: the installer data read from services/install.zip */
  @Test
  public void installData() throws Exception {
    // The dummy member's properties list no modules, so createContext starts nothing and the
    // context serves only the install data read here.
    TypedProperties p = new TypedProperties();
    p.put("modules", "");
    GenericREMember dummy = new GenericREMember(null);
    dummy.init("dummy", -1, null, p);
    ParaServer ctx = (ParaServer) ParaServer.createContext("data", dummy);
    ConfData cd = ctx.getInstallConfData();
    Vector real = cd.getRealModules("root");
    String names = "";
    // Joins the real module names in order, separated by spaces, so the startsWith check below
    // pins both which modules come first and their order.
    for (int i = 0; i < real.size(); i++) names += ((ConfModule) real.elementAt(i)).getName() + " ";
    assertTrue(names, names.startsWith("task httpd pstats plynxd plynxs"));
    assertEquals(3, cd.getModule("httpd").getSections().size());
    assertNotNull(cd.getModule("plynxd").getSection("admin"));
    // createInstallMember builds a member for the named module, and its identifier must equal that
    // name.
    assertEquals("plynxd", ctx.createInstallMember("plynxd").getIdentifier());
  }

  /**
   * Writes the overlay with the given web port, an admin email and a separate free port for the
   * chat admin port, and returns its path for -o. Each call overwrites the same tmp file, so only
   * the latest call's ports are in effect.
   */
  static String override(int port) throws Exception {
    TestServer.write("tmp/override.conf", "httpd.port=" + port + "\npchatd.serveradmin.email=admin@localhost\npchatd.adminport="
      + TestServer.freePort() + "\n");
    return "tmp/override.conf";
  }

  /** CORE-7, LYNX-35: autoinstall writes the config, the admin user and the server site */
  @Test
  public void autoinstall() throws Exception {
    // Removing the old config makes autoinstall write it afresh, so the checks below read only
    // what this run produced.
    new java.io.File("config/pchatd.conf").delete();
    // Saves the admin profile's text before autoinstall rewrites it; the finally block writes it
    // back.
    String admin = TestServer.read("users/admin.profile");
    try {
      // The listen port and the web port in the overlay come from separate freePort calls.
      TestServer.Child c = TestServer.run(null, 60000, new String[] { "tordator.main.ParaServer", "-autoinstall",
        "-port", Integer.toString(TestServer.freePort()), "-o", override(TestServer.freePort()) });
      // The child's output is the failure message, so a failed run shows its whole log.
      assertEquals(c.output, 0, c.exit);
      assertTrue(c.output, c.output.indexOf("!! The installation is now complete.") != -1);
      String conf = TestServer.read("config/pchatd.conf");
      assertTrue(conf, conf.indexOf("modules=task,httpd,pstats,plynxd,plynxs,pchatd,parade") != -1);
      assertTrue(TestServer.read("config/install.conf").indexOf("plynxs.class=tordator.lynx.LynxHttpServlet") != -1);
      assertTrue(TestServer.read("users/admin.profile").indexOf("pchatd.privlevel=superuser") != -1);
      assertTrue(TestServer.read("sites/Server/site.properties").indexOf("site.title=Server") != -1);
      // File.separator keeps this path check valid on any platform.
      assertTrue(conf, conf.indexOf("pchatd.logfile=logs" + java.io.File.separator + "connect") != -1);
    } finally {
      TestServer.write("users/admin.profile", admin);
    }
  }

  /**
   * Posts URL-encoded form data to the wizard page and returns the response body. Callers encode
   * their own values, for example + for a space and %0D%0A for a line break.
   */
  static String form(int port, String data) throws Exception {
    return TestServer.request(port, "POST", "/install/configure.lhtml", "Content-Type: application/x-www-form-urlencoded\r\n",
      data.getBytes()).body;
  }

  /** CORE-2 to CORE-6, CHAT-32, AD-18: the web wizard, its refusals, and the start of the server it configured */
  @Test
  public void webWizard() throws Exception {
    // port serves the wizard itself; prod is the web port the wizard configures, passed in through
    // the overlay.
    int port = TestServer.freePort();
    int prod = TestServer.freePort();
    // start returns once the child prints the servlet line, so the requests below reach a running
    // wizard.
    TestServer.Child c = TestServer.start("use servlet \"tordator.lynx.LynxHttpServlet\"", 20000, new String[] { "tordator.main.ParaServer", "-install",
      "-port", Integer.toString(port), "-o", override(prod) });
    try {
      String s = TestServer.request(port, "GET", "/install/configure.lhtml?button=First", "", null).body;
      assertTrue(s, s.indexOf("<h2>Web server: General</h2>") != -1 && s.indexOf("value=\"" + prod + "\"") != -1);
      // Choosing the wizard's own port must be refused as already in use.
      s = form(port, "button=Next&form=httpd.general&httpd.host=&httpd.port=" + port);
      assertTrue(s, s.indexOf("Problem: port " + port + " is already in use") != -1);
      s = form(port, "button=Next&form=httpd.general&httpd.host=&httpd.port=" + prod);
      assertTrue(s, s.indexOf("<h2>Web server: Performance</h2>") != -1);
      assertTrue(form(port, "button=Previous&form=httpd.performance").indexOf("<h2>Web server: General</h2>") != -1);
      // Next Module leaves httpd without showing its Performance page again and opens the next
      // module's first page.
      s = form(port, "button=Next Module&form=httpd.general&httpd.host=&httpd.port=" + prod);
      assertTrue(s, s.indexOf("<h2>Web sites: Server administrator</h2>") != -1);
      String admin = "button=Next&form=plynxd.admin&pchatd.serveradmin=boss&pchatd.serveradmin.email=admin@localhost";
      assertTrue(form(port, admin + "&tmp.admin.passwd1=a&tmp.admin.passwd2=b").indexOf("admin user passwords are not identical") != -1);
      assertTrue(form(port, admin + "&tmp.admin.passwd1=changeme&tmp.admin.passwd2=changeme").indexOf("Server site") != -1);
      s = form(port, "button=Next&form=plynxd.serversite&tmp.site.title=Org+Portal&tmp.site.auth.anonymous=guest&pchatd.userprofiles=users"
        + "&paralynx.http.rootpath=/plynx/&paralynx.http.extrootpath.short=/plynx/");
      assertTrue(s, s.indexOf("<h2>Chat server: General</h2>") != -1);
      // The motd has a CR LF in it; the config check near the end expects its second line to be
      // stored as pchatd.motd2.
      String chat = "button=Next Module&form=pchatd.general&pchatd.host=127.0.0.1&tmp.pchatd.motd=Hello%0D%0AWelcome";
      // Both checks fail on one submit, the port in use and 5000 sessions against the limit of
      // 1000, and both messages must appear on the same page.
      s = form(port, chat + "&pchatd.port=" + port + "&pchatd.maxsessions=5000");
      assertTrue(s, s.indexOf("Problem: port " + port + " is already in use") != -1
        && s.indexOf("Problem: server wide session limit of 5000 exceeds the licensed limit of 1000") != -1);
      int chatPort = TestServer.freePort();
      s = form(port, chat + "&pchatd.port=" + chatPort + "&pchatd.maxsessions=100");
      assertTrue(s, s.indexOf("<h2>Ad server: Host</h2>") != -1);
      s = form(port, "button=Next&form=parade.host&parade.slave.id=s1&parade.host=127.0.0.1");
      assertTrue(s, s.indexOf("Problem: invalid host name -- must use real IP address or name") != -1);
      assertTrue(form(port, "button=Next&form=parade.host&parade.slave.id=s1&parade.host=127.0.0.2").indexOf("<h2>Ad server: Performance</h2>") != -1);
      String ads = "button=Finish&form=parade.performance&parade.rotate=360&parade.session.length=10&parade.session.initial=5000";
      // A throttle of 0 is refused; the same form with 2 finishes the wizard.
      assertTrue(form(port, ads + "&parade.session.throttle=0").indexOf("Problem: no valid session throttle time specified") != -1);
      s = form(port, ads + "&parade.session.throttle=2");
      assertTrue(s, s.indexOf("All settings are made.") != -1);
      s = TestServer.request(port, "GET", "/install/verify.lhtml", "", null).body;
      assertTrue(s, s.indexOf("<h3>httpd</h3><p>Web server on port " + prod) != -1);
      assertTrue(s, s.indexOf("<h3>pchatd</h3><p>Chat server on 127.0.0.1:" + chatPort) != -1);
      // The ad server URL is built from its host and the prod web port.
      assertTrue(s, s.indexOf("<h3>parade</h3><p>Ad server at http://127.0.0.2:" + prod + "/pchat/parade/adnet") != -1);
      s = TestServer.request(port, "GET", "/install/start.lhtml", "", null).body;
      // With no licence file the start fails and names paraserver.lic.
      assertTrue("the chat server needs a licence", s.indexOf("server startup error:") != -1 && s.indexOf("paraserver.lic") != -1);
      String conf = TestServer.read("config/pchatd.conf");
      assertTrue(conf, conf.indexOf("httpd.port=" + prod) != -1 && conf.indexOf("pchatd.motd2=Welcome") != -1);
      assertTrue(TestServer.read("httpd/testroom.html").indexOf("<param name=ServerPort value=\"" + chatPort + "\">") != -1);
      assertTrue(TestServer.read("rooms/#TestRoom.profile").indexOf("channel.title=Test Room") != -1);
      String site = TestServer.read("sites/Server/site.properties");
      assertTrue(site, site.indexOf("site.title=Org Portal") != -1 && site.indexOf("site.admins=boss") != -1);
      // A licence file that exists but is not signed still fails the start, but the error no
      // longer names the file. This tells a missing licence apart from an invalid one.
      TestServer.write("config/paraserver.lic", "not signed\n");
      s = TestServer.request(port, "GET", "/install/start.lhtml", "", null).body;
      assertTrue(s, s.indexOf("server startup error:") != -1 && s.indexOf("paraserver.lic") == -1);
      s = TestServer.request(port, "GET", "/install/done.lhtml", "", null).body;
      assertTrue(s, s.indexOf("<h3>plynxd</h3><p>Sign in as boss at /plynx/Server/.</p>") != -1);
    } finally {
      // Deletes the licence file and kills the child even when an assertion fails, so no server is
      // left holding the ports.
      new java.io.File("config/paraserver.lic").delete();
      c.process.destroyForcibly();
    }
  }

  /**
   * Feeds typed to the console tool as standard input and returns what it printed to standard
   * error. The swap affects the whole process, so both streams are put back in finally even if
   * enterPass throws.
   */
  static String updateAdmin(String typed) throws Exception {
    InputStream in = System.in;
    PrintStream err = System.err;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(typed.getBytes()));
    // Autoflush makes every print reach bos before toString reads it.
    System.setErr(new PrintStream(bos, true));
    try {
      new admin.pass.UpdateAdmin().enterPass();
    } finally {
      System.setIn(in);
      System.setErr(err);
    }
    return bos.toString();
  }

  /** CORE-18: the console tool sets the admin password; a mismatch is refused */
  @Test
  public void updateAdminPassword() throws Exception {
    assertTrue(updateAdmin("new1\nnew2\n").indexOf("Sorry, passwords do not match. Ignored.") != -1);
    // After the mismatch the profile still holds the default password.
    assertTrue(TestServer.read("users/admin.profile").indexOf("pchatd.password=changeme") != -1);
    try {
      assertTrue(updateAdmin("newpw\nnewpw\n").indexOf("User admin password updated.") != -1);
      String profile = TestServer.read("users/admin.profile");
      assertTrue(profile, profile.indexOf("pchatd.password=newpw") != -1 && profile.indexOf("pchatd.privlevel=superuser") != -1);
    } finally {
      // Setting the password back to changeme keeps the first assertion true on the next run.
      updateAdmin("changeme\nchangeme\n");
    }
  }
}
