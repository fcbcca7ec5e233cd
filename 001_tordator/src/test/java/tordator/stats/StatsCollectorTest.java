/*
 * Starts httpd and the stats collector under a dummy parent and captures standard output for 400
 * ms to collect the collector's warnings.
 */
package tordator.stats;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import tordator.main.GenericREMember;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.util.TypedProperties;

/** CORE-16: the clicker warns on lost time and on memory use */
public class StatsCollectorTest {

  @Test
  public void clickerWarns() throws Exception {
    TypedProperties p = new TypedProperties();
    p.put("modules", "httpd,pstats");
    p.put("httpd.class", "tordator.http.HTTPServer");
    p.put("httpd.conf", "");
    p.put("pstats.class", "tordator.stats.StatsCollector");
    p.put("pstats.clicker.delta", "50");
    // The lost-time warn level (-1000) and the memory warn level (1) are low enough that both
    // warnings fire. The error levels are high, so only warnings appear.
    p.put("pstats.clicker.warn", "-1000");
    p.put("pstats.clicker.error", "1000000");
    p.put("pstats.clicker.memory.warn", "1");
    p.put("pstats.clicker.memory.err1", "2000000000");
    p.put("pstats.clicker.memory.err2", "2000000000");
    GenericREMember dummy = new GenericREMember(null);
    dummy.init("dummy", -1, null, p);
    PrintStream old = System.out;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true));
    REContext ctx;
    try {
      ctx = ParaServer.createContext("stats", dummy);
      Thread.sleep(400);
    } finally {
      // Standard output is restored before shutdown, so messages printed during shutdown are not
      // captured and failures print normally.
      System.setOut(old);
    }
    ctx.shutdown("test over");
    String out = bos.toString();
    assertTrue(out, out.indexOf("[pstats] *** WARNING *** memory use now") != -1);
    assertTrue(out, out.indexOf("[pstats] *** WARNING *** lost ") != -1);
  }
}
