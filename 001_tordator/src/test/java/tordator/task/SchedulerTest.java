/*
 * Schedules marked tasks on a Scheduler started under a dummy parent. Their start and end marks,
 * written to a shared buffer, show the run order by priority and that a runaway task is cut off.
 */
package tordator.task;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

import tordator.main.GenericREMember;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.util.TypedProperties;

/** CORE-17: due tasks run by priority; a runaway past its ttl is killed */
public class SchedulerTest {

  /**
   * Each Mark appends its lowercase name when it starts and its uppercase name when it ends, so
   * "bB" means b finished before anything else began.
   */
  static StringBuffer order = new StringBuffer();

  static class Mark extends GenericTask {
    long sleep;
    Mark(String name, long sleep) { super(name); this.sleep = sleep; }
    public void runTask(Date d, TaskProperty p) throws Exception {
      order.append(name);
      Thread.sleep(sleep);
      order.append(name.toUpperCase());
    }
  }

  @Test
  public void priorityOrderAndRunawayKill() throws Exception {
    TypedProperties p = new TypedProperties();
    p.put("modules", "task");
    p.put("task.class", "tordator.task.Scheduler");
    // Three priorities give levels 0 to 2, so the lowest priority is 2.
    p.put("task.priorities", "3");
    GenericREMember dummy = new GenericREMember(null);
    dummy.init("dummy", -1, null, p);
    REContext ctx = ParaServer.createContext("sched", dummy);
    Scheduler s = (Scheduler) ctx.findMember("task");
    assertEquals(2, s.getLowestPriority());

    // a, b and c share one due time 300 ms ahead, with priorities 2, 0 and 1. The expected order
    // b, c, a shows that the lower number runs first.
    Date at = new Date(System.currentTimeMillis() + 300);
    s.schedule(at, new TaskProperty(new Mark("a", 0), 0, false, 2, false, 0));
    s.schedule(at, new TaskProperty(new Mark("b", 0), 0, false, 0, false, 0));
    s.schedule(at, new TaskProperty(new Mark("c", 0), 0, false, 1, false, 0));
    // r would sleep 5 s, and its last argument is 200. It must start ("r") but never finish ("R"),
    // and the stats must count one kill.
    s.schedule(0, new Mark("r", 5000), 0, 0, false, 200);
    Thread.sleep(1500);
    String o = order.toString();
    assertTrue(o, o.indexOf("bBcCaA") != -1);
    assertTrue(o, o.indexOf("r") != -1 && o.indexOf("R") == -1);
    assertTrue(s.showStats(), s.showStats().indexOf("killed 1") != -1);
    ctx.shutdown("test over");
  }
}
