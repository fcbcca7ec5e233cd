import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;

/**
 * Communicates with the PChat server through an HTTP tunnel, which works
 * even where a firewall does not allow direct communication with the server.<P>
 * <p/>
 * This is used more like a Socket than the Stream classes of Java - in this
 * model, the writes are put out like messages while the reads are
 * constantly readLined. <P>
 */
public class HTTPStream implements Streamable {
  int TunnelPort;
  String TunnelServer;
  String tunnelID;
  DataInputStream din;

  public HTTPStream() {
  }

  /**
   * @param server - server hostName (without the http://)
   * @param port   - port number
   */
  public void init(String server, int port) {
    TunnelPort = port;
    TunnelServer = server;
    // Every tunnel request appends a command path to this base.
    TunnelServer = "http://" + TunnelServer + ":" + TunnelPort + "/PCHAT/TUNNEL";
  }

  public HTTPStream(String server, int port) {
    init(server, port);
  }

  /**
   * Sends one piece of data down the tunnel.
   */
  private void sendTunnel(String msg) {
    // Does nothing until connect has obtained a tunnel ID. Failures are printed and dropped, so
    // the caller never learns a message was lost.
    if (tunnelID != null) {
      try {
        synchronized (this) { // only one socket at a time, please
          String timestr = String.valueOf(System.currentTimeMillis());
          // The current time makes each request URL distinct.
          URL xput = new URL(TunnelServer + "/PCH_MESSAGE/" + tunnelID + "/" + timestr + "/" + encode(msg));
          DataInputStream yin = new DataInputStream(new BufferedInputStream(xput.openConnection().getInputStream()));
          try {
            yin.readLine(); // easiest way to make sure query was serviced is to readLine
          } finally {
            yin.close();
          }
        }
      } catch (Exception e) {
        System.out.println("sendTunnel: " + e);
      }
    }
  }

  /**
   * Gets a tunnel ID from the servlet, stores it in tunnelID.
   */
  private String startTunnel() {
    // Needs a positive port; otherwise returns null without contacting the server.
    if (TunnelPort > 0) {
      try {
        synchronized (this) { // only one socket at a time, please
          URL turl = new URL(TunnelServer + "/PCH_HTTPTUNNEL/" + System.currentTimeMillis());
          DataInputStream tin = new DataInputStream(new BufferedInputStream(turl.openConnection().getInputStream()));
          String resp = tin.readLine();
          tin.close();
          // The prefix is cut by length without being checked. A short or null reply throws, which
          // ends in the catch and returns null.
          tunnelID = resp.substring("OKAY_PCH_HTTP_TUNNEL/".length());
          // Wakes a receive call blocked waiting for a tunnel ID.
          notify();
        }
        return tunnelID;
      } catch (Exception e) {
        System.out.println("startTunnel: " + e);
      }
    }
    return null;
  }

  // -------------------------------------------------------------------------
  //      Streamable Implementation
  // -------------------------------------------------------------------------
  public String connect() {
    return startTunnel();
  }

  public void send(String data) {
    sendTunnel(data);
  }

  /**
   * Calls a servlet to get any recent messages down the tunnel. Will reconnect
   * if no message is found.  Will never return null.
   */
  public String receive() {
    if (tunnelID != null) {
      try {
        // One pickup response is read line by line across calls. An empty line or the end of the
        // stream closes it, and the next call opens a new one.
        if (din == null) {
          URL turl = new URL(TunnelServer + "/PCH_PICKUP/" + this.tunnelID + "/" + System.currentTimeMillis());
          din = new DataInputStream(new BufferedInputStream(turl.openConnection().getInputStream()));
        }
        String msg = din.readLine();
        if (msg != null && msg.length() > 0) return msg;
        din.close();
        din = null;
      } catch (Exception e) {
        System.out.println("http pickup: " + e);
        try {
          din.close();
        } catch (Exception e1) {
        }
        din = null;
      }
    } else {
      // Without a tunnel, blocks until startTunnel sets an ID, then returns an empty string.
      synchronized (this) {
        while (tunnelID == null) {
          try {
            wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
    return "";
  }

  /**
   * Closes this connection.
   */
  public String disconnect() {
    // A later receive blocks until connect obtains a new ID.
    if (din != null) {
      try {
        din.close();
      } catch (Exception e) {
      }
    }
    din = null;
    tunnelID = null;
    return "";
  }

  /**
   * Keeps ASCII letters and digits and expands every other character into
   * a % escape of its low byte in hex.
   */
  static String encode(String s) {
    // Example: "a b/" becomes "a%20b%2f", with hex digits in lower case. Characters above 0xFF
    // keep only their low byte.
    StringBuffer sbuf = new StringBuffer();
    int len = s.length();
    for (int i = 0; i < len; i++) {
      int ch = s.charAt(i);
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
        sbuf.append((char) ch);
      } else {
        sbuf.append('%');
        sbuf.append(Character.forDigit((ch >> 4) & 0xF, 16));
        sbuf.append(Character.forDigit(ch & 0xF, 16));
      }
    }
    return sbuf.toString();
  }
}
