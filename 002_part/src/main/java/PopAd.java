import java.net.URL;

/**
 * PopAd is a thread that waits the given number of seconds
 * and then shows a URL in a new browser window.
 */
public class PopAd extends Thread
{
  private URL popURL;
  private int sleepTime;
  private ParaChat gui;

  public PopAd(ParaChat gegut, URL pURL, int sSec)
  {
    popURL = pURL;
    // Delays below one second, including zero and negatives, become one second.
    if (sSec < 1) {
      sSec = 1;
    }
    sleepTime = sSec;
    gui = gegut;
  }

  public void run()
  {
    try {
      Thread.sleep(sleepTime * 1000);
    }
    catch (InterruptedException ioe) {
      // whatever
    }
    try {
      // "_blank" asks the browser for a new window. Any failure is swallowed.
      gui.getAppletContext().showDocument(popURL, "_blank");
    }
    catch (Exception ee) {
      // whatever
    }
  } // run

} // PopAd
