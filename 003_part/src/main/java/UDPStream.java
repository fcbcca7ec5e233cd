/*
 * Carries strings over UDP as datagrams with a 16-byte header whose first byte is a message type,
 * followed by the payload. init resolves the server and opens a DatagramSocket, and it must run,
 * directly or through the two-argument constructor, before anything else. connect sends OPEN_REQ
 * and returns "connected" as soon as the request is sent. send wraps text in HDATA_REQ. receive
 * blocks until data or a close arrives. disconnect sends CLOSE_REQ and closes the socket. If init
 * fails, socket is null, so xmit sends nothing and receive returns null.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPStream implements Streamable {

    int TunnelPort;
    String TunnelServer;
    String tunnelID;
    InetAddress ServerAddr;
	DatagramSocket socket;

    byte sendSeq ;

   public static final byte OPEN_REQ         = 0;
   public static final byte OPEN_ACK         = 1;
   public static final byte CLOSE_REQ        = 2;
   public static final byte CLOSE_ACK        = 3;
   public static final byte HDATA_REQ        = 4;
   public static final byte HDATA_ACK	     = 5;

    public UDPStream() {};
    /**
     * On any failure, both ServerAddr and socket are left null.
     */
    public void init(String server, int port)  {
	TunnelPort = port;
	TunnelServer = server;
	try {
		ServerAddr = InetAddress.getByName(TunnelServer);
		socket = new DatagramSocket();
	} catch ( Exception e ) {
		ServerAddr = null;
		socket = null;
	} 
    }

    public UDPStream(String server, int port)  {
	init(server, port);
    }

	private	DatagramPacket getNextPacket()
	{
		// Each receive gets a fresh 4096-byte buffer; a longer datagram is cut to that size by
		// DatagramSocket.
		byte buf[] = new byte[4096];
		DatagramPacket pkt = new DatagramPacket(buf,4096);
		try {
			socket.receive(pkt);
		} catch( Exception e) {
			System.out.println("**WARNING**: recv"+e);
			pkt = null;
		}
		return pkt;
	}

	private void xmit( DatagramPacket pkt )
	{
		if ( null != socket) {
			try {
				socket.send(pkt);
			} catch ( Exception e ) {
				System.out.println("**WARNING** xmit:"+e);
			}
		}
	}

    private void xmit(DatagramPacket pkt, byte expect_type ) {
	if ( null != socket) {
		try {
			socket.send(pkt);
		} catch ( Exception e ) {
			System.out.println("**WARNING** xmit:"+e);
		}
	}
    }

    public String connect() {
	byte[] msgbuf = new byte[16];
	msgbuf[0] = OPEN_REQ;
	DatagramPacket pkt = new DatagramPacket( msgbuf, 16, 
		    ServerAddr, TunnelPort );
	xmit(pkt, OPEN_ACK);

	return "connected";
    }

    public void send(String s) {
	byte[] s1 = new byte [16+s.length()];
	// The deprecated getBytes keeps the low 8 bits of each char, one byte per char, written after
	// the header; "hi" becomes an 18-byte packet.
	s.getBytes(0,s.length(),s1,16);
	s1[0] = HDATA_REQ;
	DatagramPacket pkt = new DatagramPacket(s1, 16+s.length(),
		ServerAddr, TunnelPort);
	xmit( pkt, HDATA_ACK );
    }

    public String receive() {
	while (true) {
		DatagramPacket packet = getNextPacket();
		// receiving failed; treat as a closed stream
		if ( packet == null ) {
			return null;
		}
		byte [] msgbuf = packet.getData();
		if ( msgbuf [ 0 ] == HDATA_REQ ) {
			// With a high byte of 0, each byte becomes a char from 0 to 255, and the 16 header
			// bytes are skipped.
			return new String(msgbuf, 0, 16, packet.getLength()-16);
		} else if ( msgbuf [ 0 ] == HDATA_ACK ) {
			// nothing
		} else if ( msgbuf [ 0 ] == CLOSE_REQ || msgbuf [ 0] == CLOSE_ACK ) {
			return null;
		} else {
			System.out.println("**WARNING UNEXPECTED PACKET: "+msgbuf[0]);
		}
	}
    }

    /**
     * The socket is closed and set to null, so a second call sends nothing. tunnelID is always
     * cleared.
     */
    public String disconnect() {
	if ( null != socket ) {
		// send a CLOSE_REQ
		byte msgbuf[] = new byte[16];
		msgbuf[0] = CLOSE_REQ;
		DatagramPacket pkt = new DatagramPacket(msgbuf, 16, ServerAddr, TunnelPort );
		xmit(pkt);
		socket.close();
		socket = null;
	}

	tunnelID = null;

	return "";
    }
}
