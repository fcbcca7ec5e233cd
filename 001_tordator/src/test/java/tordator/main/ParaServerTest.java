/*
 * Builds ParaServer contexts from small config files written to tmp and checks how members are
 * made, in order, skipped, or stopped by a licence failure, along with the context's shared
 * services. Some tests run in process: loadProperties comes first, and createContext with a null
 * parent then uses those properties. The other tests start main as a child process and read its
 * output and exit code.
 */
package tordator.main;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import tordator.TestServer;
import tordator.io.CounterSink;
import tordator.util.TypedProperties;

public class ParaServerTest {

  /**
   * Writes text to tmp/name and returns it as a File; writing the same name again replaces the
   * content, which contextServices relies on.
   */
  static File conf(String name, String text) throws Exception {
    TestServer.write("tmp/" + name, text);
    return new File("tmp", name);
  }

  /** CORE-8, TOOL-19: main's -test runs a Testable inside the context it starts */
  @Test
  public void scheduleTesterRunsThroughMain() throws Exception {
    File f = conf("sched.conf", "modules=task\ntask.class=tordator.task.Scheduler\n");
    // -test names the Testable class to run inside the started context; the arguments after it are
    // passed to that class.
    TestServer.Child c = TestServer.run("Finished reschedule task#2", 30000, new String[] {
      "tordator.main.ParaServer", "test", "-c", f.getPath(), "-test", "tordator.task.ScheduleTester", "-reschedule", "-num", "2" });
    assertTrue(c.output, c.output.indexOf("Finished reschedule task#2 = 6") != -1);
    assertTrue(c.output, c.output.indexOf("Running reschedule task#3 = 6") != -1);
  }

  /** CORE-1: members are made in list order, one that can't be made is skipped */
  @Test
  public void membersInOrderAndUnknownClassSkipped() throws Exception {
    // Three modules are listed, but only task is expected among the members, and the missing
    // class's name is not found by findMember.
    File f = conf("bogus.conf", "modules=task, bogus, second\ntask.class=tordator.task.Scheduler\n"
      + "bogus.class=no.such.Member\nsecond.class=tordator.main.GenericREMember\n");
    ParaServer.loadProperties(f, new TypedProperties());
    REContext ctx = ParaServer.createContext("t1", null);
    Vector m = ctx.getMembers();
    assertEquals(1, m.size());
    assertEquals("task", ((REMember) m.elementAt(0)).getIdentifier());
    assertNull(ctx.findMember("bogus"));
    ctx.shutdown("test over");
  }

  /** CORE-1: a member whose licence check fails (the chat server, the ad server) stops the whole start */
  @Test
  public void licenceStopsTheStart() throws Exception {
    File f = conf("licensed.conf", "modules=task,plynxd,pchatd\ntask.class=tordator.task.Scheduler\n"
      + "plynxd.class=tordator.lynx.Lynx\npchatd.class=tordator.chat.PChatServer\n");
    // Passing null instead of a marker line lets the exit code be checked, which must be 1.
    TestServer.Child c = TestServer.run(null, 30000, new String[] { "tordator.main.ParaServer", "-c", f.getPath() });
    assertEquals(c.output, 1, c.exit);
    assertTrue(c.output, c.output.indexOf("module pchatd is not licensed") != -1);
    assertTrue(c.output, c.output.indexOf("could not start: ") != -1);
    // task, started before pchatd, is shut down after the failure, so members made earlier are
    // stopped.
    assertTrue(c.output, c.output.indexOf("[task] shutting down") != -1);
    // parade fails its licence check without pchatd in the list.
    f = conf("licensedads.conf", "modules=plynxd,parade\nplynxd.class=tordator.lynx.Lynx\nparade.class=tordator.ad.PAdOracle\n");
    c = TestServer.run(null, 30000, new String[] { "tordator.main.ParaServer", "-c", f.getPath() });
    assertEquals(c.output, 1, c.exit);
    assertTrue(c.output, c.output.indexOf("module parade is not licensed") != -1);
  }

  /** a parent keeps its own place in "modules" and is not inited twice */
  @Test
  public void parentTakesItsPlace() throws Exception {
    TypedProperties p = new TypedProperties();
    p.put("modules", "task,me");
    p.put("task.class", "tordator.task.Scheduler");
    GenericREMember me = new GenericREMember(null);
    // me's own properties list it after task, and it is passed to createContext as the parent.
    me.init("me", -1, null, p);
    REContext ctx = ParaServer.createContext("t2", me);
    assertSame(me, ctx.findMember("me"));
    // The context reuses the very object for "me" and does not init it again, so its context stays
    // null.
    assertNull(me.getContext());
    assertEquals(new File(ctx.getRootDir(), "config/paraserver.lic"), ctx.getLicenseFile());
    ctx.shutdown("test over");
  }

  /** CORE-20: counts reach the sinks, properties reload in place, tmp dir and software id */
  @Test
  public void contextServices() throws Exception {
    File f = conf("ctx.conf", "modules=\nkey=one\n");
    TypedProperties p = ParaServer.loadProperties(f, new TypedProperties());
    // With a null name the identifier falls back to "paraserver".
    REContext ctx = ParaServer.createContext(null, null);
    assertEquals("paraserver", ctx.getIdentifier());
    final StringBuffer seen = new StringBuffer();
    CounterSink sink = new CounterSink() {
      public void count(String who, String item, int n) { seen.append(item + "=" + n); }
    };
    ctx.addCounterSink(sink);
    // Only the count made while the sink was registered is seen: "hits=3", not the later 1.
    ctx.count("x", "hits", 3);
    ctx.removeCounterSink(sink);
    ctx.count("x", "hits", 1);
    assertEquals("hits=3", seen.toString());
    conf("ctx.conf", "key=two\n");
    ctx.refreshProperties();
    // refreshProperties reloads into the same object, so anyone holding p sees key=two.
    assertSame(p, ctx.getProperties());
    assertEquals("two", p.getString("key", null));
    assertTrue(ctx.getTmpDir().isDirectory());
    assertNotNull(ctx.getSoftwareID());
  }
}
