/*
 * Represents one virtual connection that shares a Printable stream with other connections. Each
 * outgoing line is prefixed with the socket id. MultiSocketManager routes incoming text for this
 * id to handleMessage, which passes it to the attached Session. close shuts the session, sends a
 * "-id C" marker and unregisters the id. Raw stream access is not supported: both stream getters
 * log a warning with a stack trace and return null.
 */
package tordator.chat;

class MultiSocket implements tordator.net.AbstractSocket, tordator.io.Printable
{
        private String remoteIP;
        private String id;
        private tordator.io.Printable parentOutputStream;
        MultiSocketManager mgr;
        private String sockName;
        private Session session;

        public void setSession(Session newSession)
        {
                session = newSession;
        }

        public MultiSocket(String id, String ip, tordator.io.Printable output, MultiSocketManager mgr)
        throws java.io.IOException
        {
                this.id = id;
                this.remoteIP = ip;
                this.parentOutputStream = output;
                this.mgr = mgr;
                this.sockName = "MSocket:" + id + "@" + ip;
        }

        public String getInetAddress() { return remoteIP; }
        public java.io.OutputStream getOutputStream() throws java.io.IOException { mgr.kernel.server.error("***WARNING*** Someone wanted outputStream for MultiSocket", new Throwable()); return null; }
        public java.io.InputStream getInputStream() throws java.io.IOException { mgr.kernel.server.error("***WARNING*** Someone wanted inputStream for MultiSocket", new Throwable()); return null; }
        /**
         * session is cleared before the close marker is sent, so later handleMessage calls are
         * dropped. If mgr is null, the id is not removed from the manager's table.
         */
        public void close() throws java.io.IOException { if(session != null) session.close(); session = null; sendClose(); if(mgr != null) mgr.removeSocket(id); }
        public void setSoTimeout(int timeout) { }

        public String toString() { return sockName; }

        public void handleMessage(String msg)
        {
                if(session != null)
                        session.handleMessage(msg);
        }

        // each outgoing line is prefixed with the virtual socket id
        public void println(String s) { try { parentOutputStream.println(id + " " + s); } catch(Exception e) { } }
        /**
         * This always returns false, because println catches every exception itself.
         */
        public boolean checkError() { return false; }
        public boolean setMode(String mod) { return parentOutputStream.setMode(mod); }

        private void sendClose()
        {
                parentOutputStream.println("-" + id + " C");
        }
}
