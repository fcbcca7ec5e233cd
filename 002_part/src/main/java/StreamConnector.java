/*
 * Reads lines from a network stream on a background thread and hands each one to a ChatSession.
 * The constructor chooses the transport: a positive port loads HTTPStream by name and initialises
 * it with host and port, otherwise the given input stream is wrapped in IOStream. The reader
 * thread starts at once. run() delivers lines until the stream returns null or throws, then tells
 * the session and calls disconnect(). connect() and send() pass straight through to the chosen
 * stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

//======================================================================

public class StreamConnector implements Runnable 
{
    private Streamable  stream;
    private ChatSession session;
    private Thread      t;

//----------------------------------------------------------------------
// Constructor and Init
//----------------------------------------------------------------------

    public StreamConnector(DataInputStream is, ChatSession session,
                           String host, int port) 
    {
        this.session = session;

        if (port > 0) {
            try {
                // Any failure while loading or initialising leaves stream null, so connect() then
                // returns null.
                stream = (Streamable) Class.forName("HTTPStream").newInstance();
                stream.init(host, port);
            }
            catch (Exception e) { stream = null; }
        }
        else {
            stream = new IOStream(is);
        }

        t = new Thread(this);
        t.start();
    }

    public void send(String s) throws IOException 
    {
        stream.send(s);
    }

//----------------------------------------------------------------------

    public void run() 
    {
        try {
            while (session != null && t != null) {
                String line = stream.receive();
                if (line == null) break;
                // A failure while handling one message is logged and skipped, so the loop keeps
                // reading.
                try {
                    session.HandleServerMessage(line);
                } catch (Exception e) {
                    System.out.println("Warning: Problem handling message:" + e);
                    e.printStackTrace();
                    System.out.println("attempting to continue ...");
                }
            }
        } catch (Exception e) {
            System.out.println("Stream Expection.");
            e.printStackTrace();
        }
        
        // session is null only after disconnect() has run, so a requested shutdown skips the
        // dropped-connection notice.
        if (session != null){
            session.broadcast("Network connection closed.", false);
            session.HandleServerMessage(":client 444 parachat :Connection dropped.");		
        }

        disconnect();
    }

    public String connect() 
    {
        if (stream != null) {
            return stream.connect();
        }
        return null;
    }

    public void disconnect() 
    {
        try {
            session = null;
            // When disconnect() is called from run() itself, the thread is not stopped, so run()
            // can return normally.
            if (t != null && Thread.currentThread() != t) t.stop();
            t = null;
            if (stream != null) stream.disconnect();
            stream = null;
        }
        catch (Exception e) {}
    }
}

//======================================================================
// end StreamConnector.java
