/*
 * Splits id-tagged input into virtual sockets. When a message arrives for an unknown id and
 * contains a dot, the manager creates a MultiSocket, wraps it in a PSocket and registers it. It
 * then gets a Session from the kernel's session manager, opens it and makes the socket its output.
 * Later messages for that id go to the socket, and MultiSocket.close calls removeSocket.
 */
package tordator.chat;

class MultiSocketManager
{
        IRCServerKernel kernel;
        VSocketTable vsockets;
        tordator.io.Printable out;

        public MultiSocketManager(IRCServerKernel ircKernel, tordator.io.Printable output)
        {
                this.out = output;
                this.kernel = ircKernel;
                vsockets = new VSocketTable();
        }

        void handleMessage(String id, String msg)
        throws java.io.IOException
        {
                MultiSocket socket = vsockets.get(id);
                if(socket == null)
                {
                        // the first message of a new virtual socket carries the remote IP
                        if(msg.indexOf('.') < 0)
                                return;

                        socket = new MultiSocket(id, msg, out, this);
                        tordator.net.PSocket pSocket = new tordator.net.PSocket(socket);
                        vsockets.put(id, socket);

                        // setSession must follow, because MultiSocket.handleMessage ignores input
                        // while its session is null.
                        Session session = kernel.session.manager.handleConnection(pSocket, false);
                        socket.setSession(session);
                        session.open();

                        session.setOutput(socket);
                }
                else
                        socket.handleMessage(msg);
        }

        void removeSocket(String id)
        {
                vsockets.remove(id);
        }

        void cleanOut()
        {
                System.out.println("** SERVER KERNEL ** Closing out all open sessions");
                vsockets.cleanOut();
        }
}
