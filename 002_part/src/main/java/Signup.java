/*
 * Background thread that requests one URL and reads the first line of the reply. The URL is formed
 * by resolving the command against the server URL. After a successful read, gui.printSignup is
 * called. Errors are written to the console, and run discards the returned line.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * thread and methods for registering a nickname for a user.
 * The request runs in a separate thread.
 */
public class Signup extends Thread
{
  private URL serverURL;
  private String cgiCommand;
  private ParaChat gui;
  private boolean isLogoffCruise = false;

  /**
   * constructor
   */
  public Signup(ParaChat gegut, URL pServerURL, String pCgiCommand)
  {
    serverURL = pServerURL;
    cgiCommand = pCgiCommand;
    gui = gegut;
  }

  public void run()
  {
    // Runs on this thread, so the caller's thread does not block on the network.
    urlGet(serverURL, cgiCommand);
  } // run

  /**
   * submits a URL and returns the first line of the result.
   */
  private String urlGet (URL pServerURL, String pCgiCommand)
  {
    URL url;
    try {
      // The URL(URL, String) constructor resolves pCgiCommand relative to pServerURL. An absolute
      // command replaces the base URL completely.
      url = new URL(pServerURL, pCgiCommand);

      URLConnection urlCon = url.openConnection();
      urlCon.setDoInput(true);
      urlCon.setDoOutput(true);
      urlCon.setDefaultUseCaches(false);
      urlCon.setUseCaches(false);
      DataInputStream resp = new DataInputStream(urlCon.getInputStream());
      String retKey;
      try {
        // Only the first line of the reply is read. DataInputStream.readLine returns null at end
        // of stream.
        retKey = resp.readLine();
        ParaBugger.debug("signup returned " + retKey);
        doLogoffCruise(retKey);
      }
      finally {
        resp.close();
      }
      // Reached only after a successful read. On a malformed URL or an I/O failure, printSignup is
      // not called and null is returned.
      gui.printSignup();
      return retKey;
    }
    catch (MalformedURLException e) {
      System.out.println("Warning: \"" + pCgiCommand + "\" is not a URL");
    }
    catch (IOException e) {
      System.out.println("passed.");
    }
    finally {
      // Runs on every path, including returns and caught exceptions.
      Thread.yield();
    }
    return null;
  } // urlGet

  private void doLogoffCruise(String result)
  {
    if (!isLogoffCruise) {
      return;
    }
  }

} // Signup
