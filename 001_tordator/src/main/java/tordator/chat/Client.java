/*
 * Collects a socket's bytes into newline-ended lines for its Session, driven by DataPoller's
 * polling thread; on end of stream or a read error it closes the socket and session and removes
 * itself from the poller.
 */
package tordator.chat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

class Client {

    private Socket socket;
    private Session session;
    private InputStream stream;
    private StringBuffer line;
    private byte[] readbuff = new byte[256];
    private int id;
    private DataPoller dp;

    // called from the polling thread

    void grabData() {
	try {
	    synchronized (this) {
		if (stream.available() > 0) {
		    int read;
		    // only what has arrived, so one quiet client does not hold up the poller
		    while (stream.available() > 0 && (read = stream.read(readbuff)) > 0) {
			handleData(readbuff, 0, read);
		    }
		} else {
		    // nothing waiting: the short socket timeout ends this read for a quiet client
		    // (InterruptedIOException); a client that has closed reads -1
		    int read = stream.read(readbuff);
		    if (read < 0) throw new EOFException();
		    handleData(readbuff, 0, read);
		}
	    }
	} catch (InterruptedIOException e) {
	} catch (Exception e) {
	    closeout();
	}
    }

    /**
     * Byte 10 ends a line and hands it to the session; other bytes are appended, and once the line
     * holds DataPoller.max_len characters further bytes are dropped until the next newline. A
     * carriage return stays part of the line.
     */
    private void handleData(int b) throws IOException {
	if (b == 10) {
	    session.handleMessage(line.toString());
	    line.setLength(0);
	} else if (line.length() < DataPoller.max_len) {
	    line.append((char) (b & 0xff));
	}
    }

    private void handleData(byte[] b) throws IOException {
	handleData(b, 0, b.length);
    }

    private void handleData(byte[] b, int off, int len) throws IOException {
	for (int i = 0; i < len; i++) {
	    handleData(b[off + i]);
	}
    }

    public Client(DataPoller d, int i, Socket sock, Session s) {
	dp = d;
	id = i;
	socket = sock;
	session = s;
	stream = null;
	try {
	    stream = sock.getInputStream();
	    // A one-millisecond timeout keeps each read in grabData short.
	    sock.setSoTimeout(1);
	} catch (IOException e) {
	}
	line = new StringBuffer(256);
    }

    /**
     * Runs after end of stream or any non-timeout error; removeClient frees the slot only if it
     * still holds this client.
     */
    private void closeout() {
	try {
	    if (stream != null) {
		stream.close();
	    }
	    socket.close();
	    session.close();
	} catch (IOException e) {}
	dp.removeClient(id, this);
    }

    public String toString() {
	return new StringBuffer().append(socket.toString()).append("@").append(session.toString()).append("<>").append(stream.toString()).toString();
    }
}
