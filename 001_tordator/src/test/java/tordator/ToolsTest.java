/*
 * Runs the server's command-line tools on input files written under tmp/ and test/, and checks
 * fragments of what they print or write. Most tools run in-process: run() calls main by reflection
 * with System.out and System.in swapped, and restores both in finally, so a tool that throws does
 * not leave later tests redirected. The service wrapper, the page renderer and the standalone
 * servlet host run instead as java child processes through TestServer.start or TestServer.run, and
 * the last of these is sent a real HTTP request on its own port.
 */
package tordator;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import adnet.AdNetwork;

/** the command-line tools, each run on input made here (in the test home directory) */
public class ToolsTest {

  /** what main(args) of the class printed, given stdin */
  static String run(String cls, String[] args, String stdin) throws Exception {
    // The real streams are saved so they can be put back even when main throws.
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true));
    // stdin is encoded with the default charset; all the input given in these tests is ASCII.
    System.setIn(new ByteArrayInputStream(stdin.getBytes()));
    try {
      // main is looked up by name, so only the class name is needed; an exception thrown by main
      // reaches the test wrapped in an InvocationTargetException.
      Class.forName(cls).getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    return bos.toString();
  }

  /** TOOL-13, TOOL-14: the template rig reads -map, lets a macro's param win, caches includes and dumps */
  @Test
  public void templateRig() throws Exception {
    // Macro m gives x a default of 0, and the subst passes 2, which must win over x=1 from the map
    // file; each include of part.html sees x=1, and the second include gives the single cache hit
    // checked below.
    TestServer.write("tmp/rig/page.html", "<define name=\"m\"><param name=\"x\">0</param><body>[x=$val(x)]</body></define>"
      + "Hello $val(who) <subst name=\"m\"><param name=\"x\">2</param></subst> <include src=\"tmp/rig/part.html\"><include src=\"tmp/rig/part.html\"> $5 (about)");
    TestServer.write("tmp/rig/part.html", "part:$val(x)");
    TestServer.write("tmp/rig/vars.properties", "who=mapfile\nx=1\n");
    TestServer.write("tmp/rig/t.script", "# a script\necho start\nload p tmp/rig/page.html\nprint p\ndump p\n");
    // -map supplies the variables, and -s runs the script, which echoes, loads, prints and dumps
    // the page.
    String s = run("tordator.html.macro.PHTestRig", new String[] { "-t", "-map", "tmp/rig/vars.properties", "-s", "tmp/rig/t.script" }, "");
    assertTrue(s, s.indexOf("Hello mapfile [x=2] part:1part:1 $5 (about)") != -1);
    assertTrue(s, s.indexOf("(2) ValRef(who)") != -1);
    assertTrue(s, s.indexOf("1 cache hits") != -1);
    // Run without a map, part.html has no value for x, so the whole output is just the text with
    // the unknown marker.
    s = run("tordator.html.macro.PHTestRig", new String[] { "tmp/rig/part.html" }, "");
    assertEquals("part:[unknown: x]", s);
  }

  /** TOOL-1, TOOL-12: the CML dump and the HTML tree dump */
  @Test
  public void dumps() throws Exception {
    // The expected output gives the module line with its class, and each requirement on the next
    // line, indented two spaces.
    String s = run("tordator.main.config.ConfParser", new String[] { "services/install/plynxs.cml" }, "");
    assertTrue(s, s.indexOf("module plynxs (class tordator.lynx.LynxHttpServlet)\n  requires plynxd\n") != -1);
    // With -s the HTML is read from stdin and printed as a tree; strings show their length ("Hi "
    // is string[3], "there" is string[5]), and <br> prints as <br/>.
    s = run("tordator.html.HTMLDefaultScanner", new String[] { "-s" }, "<p>Hi <b>there</b><br></p>");
    assertTrue(s, s.startsWith("<p>\n|   string[3]\n|   <b>\n|   |   string[5]\n|   </b>\n|   <br/>\n</p>"));
  }

  /** TOOL-2, TOOL-5, TOOL-6, TOOL-7: embedded bytes, string lists, the path tree, inherited properties */
  @Test
  public void utilities() throws Exception {
    TestServer.write("tmp/bin.dat", "AB\u00c8");
    assertTrue(run("tordator.util.EncodeBinaryFile", new String[] { "tmp/bin.dat" }, "").indexOf("        65, 66, -56\n") != -1);
    assertTrue(run("tordator.util.StringList", new String[0], "").indexOf("The List containsAsPrefix(\"abCDef\") : true") != -1);
    // One output line per command line, in order: the two p lines print null, the first g prints
    // 1, d prints 1, the second g prints null, and n prints 1.
    String s = run("tordator.util.HTreeMap", new String[0], "p a/b 1\np a/c 2\ng a/b\nd a/b\ng a/b\nn\n");
    assertEquals("null\nnull\n1\n1\nnull\n1\n", s);
    TestServer.write("tmp/parent.conf", "a=1\nb=2\n");
    TestServer.write("tmp/child.conf", "a=1\nb=9\nd=4\n");
    // The parent file is an argument and the child file's name comes from stdin; the check expects
    // a=1, which equals the parent's value, to be removed, while b=9, which differs, and d=4,
    // which only the child has, remain.
    run("tordator.util.TypedProperties", new String[] { "-exorcise", "tmp/parent.conf" }, "tmp/child.conf\n");
    s = TestServer.read("tmp/child.conf");
    assertTrue(s, s.indexOf("a=") == -1 && s.indexOf("b=9") != -1 && s.indexOf("d=4") != -1);
  }

  /** TOOL-4, TOOL-8, TOOL-9, TOOL-10, TOOL-11: fetching, file directors, list stores, byte templates */
  @Test
  public void filesAndStores() throws Exception {
    // Port 0 makes the network listen on a free port; it serves the GIF that ImageFetch should
    // copy.
    AdNetwork net = new AdNetwork(0);
    run("tordator.util.ImageFetch", new String[] { net.url("/ad.gif"), "tmp/fetched.gif" }, "");
    File f = new File("tmp/fetched.gif");
    // Waits up to 5 s (50 × 100 ms) for the file to reach the full GIF length before comparing.
    for (int i = 0; i < 50 && f.length() < AdNetwork.GIF.length; i++) Thread.sleep(100);
    assertEquals(AdNetwork.GIF.length, f.length());
    // Prints where the path lands in a two-level hashed tree: users/admin.profile maps to
    // ./92/86/.
    assertEquals("Arguments were: 2 users/admin.profile\nFile users/admin.profile is: ./92/86/users/admin.profile\n",
      run("tordator.io.MLHashFileDirector", new String[] { "2", "users/admin.profile" }, ""));
    // Copies profile files from a plain director over users into a two-level hashed director under
    // tmp/hashed, where admin.profile is expected at 00/50.
    run("tordator.io.SimpleFileDirector", new String[] { "tordator.io.SimpleFileDirector(users,true,false)",
      "tordator.io.MLHashFileDirector(tmp/hashed,true,2,false)", "0", "profile" }, "");
    assertTrue(TestServer.read("tmp/hashed/00/50/admin.profile").indexOf("pchatd.privlevel=superuser") != -1);
    new File("test").mkdirs();
    // Adds apple with the value red, adds pear and then removes it; the listing must show apple at
    // index 0 and nothing at index 1.
    String s = run("tordator.io.SListStore", new String[0], "=fruits\n+apple red\n+pear\n-pear\n?fruits\n*\n");
    assertTrue(s, s.indexOf("0 :apple=\"red\"") != -1 && s.indexOf("1 :") == -1);
    // Template read by BufferedOutputStream2's main; the check expects its $val references filled
    // as a0 and f1.
    TestServer.write("test/BufferedOutputStream2.test", "a=$val(a) f=$val(f)\n");
    assertTrue(run("tordator.io.BufferedOutputStream2", new String[0], "").indexOf("a=a0 f=f1") != -1);
  }

  /** TOOL-15, TOOL-16: the site category tree (to the end of the file) and the membership store script */
  @Test(timeout = 20000)
  public void categoriesAndMemberships() throws Exception {
    // A node with no title, such as sport, prints its name as the title; each nesting level is
    // indented two spaces.
    TestServer.write("tmp/cats.txt", "top \"Top Sites\" { news \"News\"; sport { soccer; } }");
    String s = run("tordator.lynx.SiteCategory", new String[] { "tmp/cats.txt" }, "");
    assertTrue(s, s.indexOf("top \"Top Sites\" {\n  news \"News\";\n  sport \"sport\" {\n") != -1);
    TestServer.write("tmp/cats2.txt", "top {\n  sport {\n    soccer;\n  }\n  music;\n}\n");
    TestServer.write("tmp/cats3.txt", "top {a;b;}");
    // Two files in one run; the check finds both trees in the output.
    s = run("tordator.lynx.SiteCategory", new String[] { "tmp/cats2.txt", "tmp/cats3.txt" }, "");
    assertTrue(s, s.indexOf("\n  music \"music\";\n}\n") != -1 && s.indexOf("\n  a \"a\";\n  b \"b\";\n}") != -1);
    // alice is set as member and bob as admin; getrole must print admin, and members must list
    // alice and bob, one per line.
    TestServer.write("tmp/ms.script", "setrole demo alice member\nsetrole demo bob admin\ngetrole demo bob\nmembers demo\n");
    s = run("tordator.lynx.SListMShipStore", new String[] { "tmp/ms.script" }, "");
    assertTrue(s, s.indexOf("\nadmin\n") != -1 && s.indexOf("\nalice\nbob\n") != -1);
  }

  /** CORE-9: the service wrapper starts the server and its heartbeat; a stop from the control manager ends it */
  @Test
  public void windowsService() throws Exception {
    // A config with a single module, the task scheduler.
    TestServer.write("tmp/svc.conf", "modules=task\ntask.class=tordator.task.Scheduler\n");
    // The child is left running once its running message appears, so it can still take a control
    // code on stdin.
    TestServer.Child c = TestServer.start("ParaChat Service running", 30000, new String[] { "winservice.nt.WinService", "test", "-c", "tmp/svc.conf" });
    assertTrue(c.output, c.output.indexOf("service: Arg 1: test") != -1);
    // Writing "1" and a newline to stdin is the stop sent here; the child must then exit within 30
    // s with code 0.
    c.process.getOutputStream().write("1\n".getBytes());
    c.process.getOutputStream().flush();
    assertTrue(c.process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
    assertEquals(0, c.process.exitValue());
  }

  /** TOOL-17: one site page rendered by Lynx's main, with no servlet request */
  @Test
  public void renderOnePage() throws Exception {
    // Lynx's main gets a pchatd.conf copied from lynx.conf; the copy is deleted after the check.
    TestServer.write("config/pchatd.conf", TestServer.read("config/lynx.conf"));
    // The child is killed as soon as the closing body and html tags appear, so the test ends even
    // if the renderer stays up.
    TestServer.Child c = TestServer.run("</body></html>", 30000, new String[] { "tordator.lynx.Lynx", "-site", "demo", "index.lhtml" });
    assertTrue(c.output, c.output.indexOf("<h1>Demo Site</h1>\nHello guest, you are guest.") != -1);
    new File("config/pchatd.conf").delete();
  }

  /** CORE-10: LynxHttpServlet alone, hosted by the web server's main with its init parameters */
  @Test
  public void standaloneSiteServlet() throws Exception {
    // This server runs in a child process on its own free port, so request(port, ...) is used
    // instead of the shared server; finally kills the child even when the assertion fails.
    int port = TestServer.freePort();
    TestServer.Child c = TestServer.start("listening on port", 30000, new String[] { "tordator.http.HTTPServer", "-c", "config/standalone.conf", "-port", Integer.toString(port) });
    try {
      String s = TestServer.request(port, "GET", "/plynx/demo/index.lhtml", "", null).body;
      assertTrue(s, s.indexOf("Hello guest, you are guest.") != -1);
    } finally {
      c.process.destroyForcibly();
    }
  }
}
