/*
 * Opens a connection to a chat server and sends it lines of text. connect tries transports in the
 * order its protorder string gives: 't' opens a direct socket and hands its input to a
 * StreamConnector, while 'h' lets a StreamConnector reach the server over HTTP. The first
 * transport that works ends the search, and registration lines (MODE, an optional PASS, USER and
 * NICK) follow. toServer picks its outgoing channel from whichever fields are set, checking
 * sockDos, then sockOut, then mon. init must run before connect, because failure messages are sent
 * to the session.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ChatConnect {

	private Socket theSocket;
	private DataInputStream sockIn;
	private PrintStream sockOut;
	private DataOutputStream sockDos;
	private StreamConnector mon;
	private boolean connected = false;
	private ChatSession pSession;
	private ParaChat pChat;
	
    public void init(ParaChat m_pChat, ChatSession m_pSession) {
	   	pChat = m_pChat;
		pSession = m_pSession;
    } 

	/**
	 * Sends one line by the first channel that is set. With sockDos, the data goes as one writeUTF
	 * record and the newline as a second record. Errors are only printed, so callers get no
	 * failure signal.
	 */
	public void toServer(String data) {
		try {
			if (sockDos != null) {
				sockDos.writeUTF(data);
				sockDos.writeUTF("\n");
				sockDos.flush(); 
			} else if (sockOut != null) {
				sockOut.println(data);
				// On any system whose name starts with "Mac", an extra newline follows the one
				// println already wrote.
				if (isBuggyMac()) sockOut.print("\n"); 
			} else if (mon != null) {
				mon.send(data);
			}
		} catch (Exception ex) {
			System.out.println("Socket error: "+ex);
		}
	}//end of toServer

	public boolean connect(String realNick, String passwordGiven, String displayeName, 
	String serverName, int pport, int tport, String protorder, boolean modeswitch) {
		int port;
		String realhostname;
		
		//close any prior stream connections
		if (mon != null) mon.disconnect();
			mon = null;
		boolean isConnected = false;
		// For example, "ht" tries HTTP on tport first and then TCP on pport. Characters other than
		// 't' and 'h' are skipped, and an empty string leaves isConnected false, so connect
		// returns false.
		for (int i = 0; i < protorder.length(); i++) {
			switch (protorder.charAt(i)) {
			case 't':
				//tcp connect 
				isConnected = tcpConnect(serverName, pport); 
				port = pport;
				break;
			case 'h':
				//http connect
				isConnected = httpConnect(serverName, tport);
				port = tport;
				break;
		
			}//end of switch
			
			if (isConnected) break;
		}//end of for loop
		
		if (!isConnected) return false;
		
		//have to register connection now
		try { 
			realhostname = InetAddress.getLocalHost().getHostName(); 
		} catch (Exception e) { 
			realhostname = "unknown"; 
		}
		// "MODE para u+" still goes out through the PrintStream. Once sockDos wraps theSocket's
		// output stream, every later toServer call uses it, because sockDos is checked first.
		if (modeswitch) {
			toServer("MODE para u+");
			try {
				sockDos = new DataOutputStream(new BufferedOutputStream(theSocket.getOutputStream())); 
			} catch (Exception e) { System.out.println("Error: "+e); }
		}
		toServer("MODE paraver 206");
		if ((passwordGiven != null) && (passwordGiven.length() > 0)) toServer("PASS "+passwordGiven); 
		// The USER line carries the nick, the local host name (or "unknown"), the server name and,
		// after the colon, the display name.
		toServer("USER "+realNick+" "+realhostname+" "+serverName+" :"+displayeName); 
		toServer("NICK "+realNick);
		
		connected = true;
		
		return true;

	}//end of Connect
	
	public boolean disconnect() {
		
		toServer("QUIT");
		
		connected = false;
		
		if (sockIn != null) disconnectSocket();
		
		if (mon != null) mon.disconnect();
		
		return true;
	}//end of disconnect
	
	/**
	 * Any earlier socket is closed first, so a reconnect drops the previous streams and
	 * StreamConnector.
	 */
	private boolean connectSocket(String server, int port) 
	throws IOException, UnknownHostException {
		
		disconnectSocket();
		
		theSocket = new Socket(server, port);
		sockIn = new DataInputStream(new BufferedInputStream(theSocket.getInputStream()));
		sockOut = new PrintStream(new BufferedOutputStream(theSocket.getOutputStream()), true);
		
		msgUserSockAccept();
		
		return true;
	}//end of ConnectSocket

	private void msgUserSockAccept() {
		System.out.println(">> The remote machine has accepted the network request... Please wait.");
	}
	/**
	 * If any close throws, the method returns false and leaves the fields from that point on
	 * unchanged. On a first call sockIn is null, which takes this path, and connectSocket ignores
	 * the result.
	 */
	private boolean disconnectSocket() {
		try {
			sockIn.close();
			sockOut.close();
			if (sockDos != null) sockDos.close();
			theSocket.close();
			sockIn = null;
			sockOut = null;
			sockDos = null;
			theSocket = null;
			if (mon != null) mon.disconnect();
			mon = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}//end of disconnectSocket 

	private boolean tcpConnect(String serverName, int port) {
		System.out.println("Trying TCP connection to "+serverName+":"+port+" ...");
		
		boolean connectedOk = false;
		try {
			connectedOk = connectSocket(serverName, port); 
		} catch (Exception tcpe) {
			System.out.println("TCP connect: "+tcpe);
		}
		if (!connectedOk) {
			pSession.toUser("TCP Connection failed");
			return false;
		}
		
		// The socket's input stream is passed with a null host and a -1 port, unlike the HTTP
		// case, which passes a host and port and no stream.
		mon = new StreamConnector(sockIn, pSession, null, -1); 
		return true;
	}

	private boolean httpConnect(String serverName, int port) {
		System.out.println("Trying HTTP connection to "+serverName+":"+port+" ...");
		
		// A null from the StreamConnector's connect() counts as failure, after which the connector
		// is disconnected and cleared so that toServer will not use it.
		mon = new StreamConnector(null, pSession, serverName, port); 
		if (mon.connect() == null) {
			pSession.toUser("HTTP connection failed.");
			mon.disconnect();
			mon = null;
			return false;
		}

		return true;
	}//end of httpConnect

	
	public boolean isBuggyMac() {
		String osName = System.getProperty("os.name", "unknown"); 
		String osVersion = System.getProperty("os.version", "unknown");
		if (osName.startsWith("Mac")) {
			System.out.println("buggy mac.");
			return true;
		} else {
			return false;
		}
	}
	
	
}//end of class
