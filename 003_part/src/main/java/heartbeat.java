import java.util.Date;
import java.util.StringTokenizer;

/**
 * Keeps the session alive by sending "PONG keepalive" from a background thread every sleepDuration
 * minutes. gui.beating blocks a second thread.
 */
public class heartbeat implements Executable, Runnable {
  Thread t;
  long sleepDuration = 5;
  ParaChat gui;
  /**
   * Implements the /heartbeat command
   *
   * @param st     the rest of what the user entered
   * @param g      ParaChat that is executing the command
   */
  public void execute(StringTokenizer st, ParaChat g) {
    gui = g;
    try{
      if (gui.beating) {
        gui.toUser("A heartbeat thread is already beating. No more threads started");
      } else {
        if (gui.session != null) {
	  t = new Thread(this);
          gui.beating = true;
          t.start();
          gui.toUser("A 5-minute client pulse has been started, your connection will be kept alive");
        } else {
          gui.toUser("The client is not logged in, a heartbeat cannot be started");
        }
      }
    }catch (Exception e) {
      System.out.println(new StringBuffer("** ERROR :")
        .append(e)
        .append(" while executing heartbeat.")
        .toString());
    }
  }

  /** Runs in a different thread to ensure the connection to the server */
  public void run() {
    gui.beating = true;
    // The loop ends only once gui.session becomes null, checked after each sleep. Interruptions
    // are swallowed and the loop goes on.
    try {
    while (gui.session != null) {
      gui.session.sendToServer("PONG keepalive");
      System.out.println(new StringBuffer("Sent client heartbeat at ")
              .append(new Date()).toString());
      try{
        // 60000 ms × 5 = 300000 ms, which matches the 5-minute message.
        Thread.sleep(60000*sleepDuration);
      }catch(InterruptedException i){}
    }
    } finally {
      gui.beating = false;
    }
  }

  public void stop() {
    if (t != null) {
      t.stop();
    }
    t = null;
    // Clearing beating lets a later heartbeat command start a new thread.
    gui.beating = false;
  }
}
