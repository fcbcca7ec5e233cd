import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The applet's private chats (loaded by name): one PrivateWindow per partner, shown before its
 * first line (the text pane wraps to its size when the line is added). Lines from a partner
 * who has a %priv window go to that window.
 */
public class PrivateManager implements PrivateInter {
    private ParaChat para;
    private Hashtable windows = new Hashtable();

    public void setPara(ParaChat para) {
        this.para = para;
    }

    private PrivateWindow window(String other) {
        PrivateWindow w = (PrivateWindow) windows.get(other);
        if (w == null) {
            w = new PrivateWindow(this, para.nickName, other);
            windows.put(other, w);
        }
        if (!w.isShowing()) w.show();
        return w;
    }

    public boolean doReceivedPrivate(String from, String to, String msg) {
        if (para.getChatText(from) != null) {
            para.toUser(from, to, msg);
        } else {
            window(from).receiveMessage(from, "PRIVMSG", msg);
        }
        return true;
    }

    public boolean addPrivate(String me, String other) {
        window(other);
        return true;
    }

    public void userJoinLeave(String nick, boolean joined) {
        for (Enumeration e = windows.elements(); e.hasMoreElements();)
            ((PrivateWindow) e.nextElement()).partnerJoinLeave(nick, joined);
    }

    public void broadcast(String msg) {
        for (Enumeration e = windows.elements(); e.hasMoreElements();)
            ((PrivateWindow) e.nextElement()).displayText(msg);
    }

    public void clearAll() {
        for (Enumeration e = windows.elements(); e.hasMoreElements();)
            ((PrivateWindow) e.nextElement()).dispose();
        windows.clear();
    }

    public void setAppletVar(DrawText chatText) {
        chatText.setApplet(para);
    }

    public boolean isConnected() {
        return para.isConnected();
    }

    public void sendPrivate(String from, String to, String text) {
        para.sendPrivate(from, to, text);
    }

    public void surfWebPage(URL url) {
        para.cruiseTo(url);
    }
}
