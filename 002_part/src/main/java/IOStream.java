import java.io.DataInputStream;
import java.io.IOException;

/**
 * Low level stream that reads lines from a data input stream,
 * switching to UTF reads once the server announces unicode mode.
 */
public class IOStream implements Streamable
{
  private DataInputStream in;
  private boolean unicode = false;

  public IOStream(DataInputStream dinstr)
  {
    in = dinstr;
  }

  public void init(String addr, int port)
  {
  }

  public void setUnicode(boolean flag)
  {
    unicode = flag;
  }

  public String connect()
  {
    return null;
  }

  public void send(String gut)
  {
  }

  /**
   * Returns null at end of stream or after disconnect. Once unicode is set, every read expects
   * readUTF's length-prefixed format.
   */
  public String receive()
  throws IOException
  {
    String gut = null;
    if (in != null) {
      if (unicode) {
        gut = in.readUTF();
      }
      else {
        gut = in.readLine();
      }
      if (gut == null) {
        return null;
      }
    }
    else {
      return null;
    }
    // The marker line itself is never returned. A fixed system notice takes its place, and all
    // later reads use UTF.
    if (gut.endsWith("MODE para u+")) {
      unicode=true;
      gut = ":SYSTEM privmsg user : *** Switched to UNICODE MODE: ";
    }
    return gut;
  }

  /**
   * Afterwards receive returns null because in is null.
   */
  public String disconnect()
  throws IOException
  {
    in.close();
    in=null;
    return null;
  }

} // IOStream
