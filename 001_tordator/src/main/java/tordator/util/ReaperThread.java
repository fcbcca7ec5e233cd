/*
 * A daemon thread that starts itself when constructed and calls its Reaper after each sleep until
 * shutdown, logging any failure through the LogContext.
 */
package tordator.util;

import tordator.io.LogContext;

/**
 * A daemon thread that calls its Reaper every sleepMins minutes until shut down.
 */
public class ReaperThread extends Thread {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  private Reaper reaper;
  private LogContext lc;
  private long sleepMillis;
  private boolean running = true;

  public ReaperThread(Reaper reaper, LogContext lc, int sleepMins) {
    this.reaper = reaper;
    this.lc = lc;
    // sleepMins of 5 gives 300000 ms; zero or negative values give one minute.
    this.sleepMillis = 60000L * (sleepMins > 0 ? sleepMins : 1);
    setName("reaper");
    setDaemon(true);
    // The thread starts in the constructor, after every field is set.
    start();
  }

  public void run() {
    while (running) {
      try {
        Thread.sleep(sleepMillis);
      } catch (InterruptedException e) {
        // An interrupted sleep goes back to the running test, so shutdown's interrupt ends the
        // thread without a final reap.
        continue;
      }
      // This check stops a reap that would start after shutdown during the sleep.
      if (!running) break;
      try {
        reaper.reap();
      } catch (Exception e) {
        // A failing reap is logged, and the thread keeps going.
        lc.error("reaper failed", e);
      }
    }
  }

  public void shutdown() {
    running = false;
    interrupt();
  }
}
