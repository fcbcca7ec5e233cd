/*
 * Transport contract used by StreamConnector: init with host and port, connect, then send and
 * receive lines until disconnect.
 */
import java.io.IOException;

public interface Streamable 
{
    public void init(String host, int port);
    public String connect();
    public void send(String s) throws IOException;
    public String receive() throws IOException;
    public String disconnect() throws IOException;
}
