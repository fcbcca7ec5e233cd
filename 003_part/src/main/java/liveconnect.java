import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class liveconnect implements Executable,Runnable {
  JSObject win;
  ParaChat gui;
  String cmd;
  /**
   * Implements the /liveconnect command: evaluates the rest of the line
   * as JavaScript in the page's window and shows the result.
   *
   * @param st     the rest of what the user entered
   * @param g      ParaChat that is executing the command
   */
  public void execute(StringTokenizer st, ParaChat g) {
    gui = g;
    try{
      if (st.hasMoreTokens()) {
        // The "\n" delimiter takes the rest of the line, spaces included, as the script text.
        cmd = st.nextToken("\n");
        win = JSObject.getWindow(gui);
      }
      // With no arguments, win and cmd keep their values from an earlier call on this instance. On
      // first use they are null, and the exception is reported under "Problem:".
      gui.toUser(win.eval(cmd).toString());
    } catch (Exception e) {
      gui.toUser(new StringBuffer(String.valueOf(gui.translate("Problem:")))
        .append(" ").append(e).toString());
    }
  }

  public void run() {
  }

}
