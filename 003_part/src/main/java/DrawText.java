/*
 * Shows chat text in an inner TextPanel. Every append path ends in the colour-taking
 * appendTextWithWrap, which splits the text on newlines, passes each piece to the panel with its
 * colour and then refreshes the panel. Colour and font accessors forward to that panel. setApplet
 * must run before any append, because appending reads the applet's nickName and calls its
 * uncoverURL.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.util.StringTokenizer;

public class DrawText extends Panel implements ChatRenderer {
    private ParaChat applet;
    private TextPanel panel;

    public DrawText() {
        super();
        init();
    }

    public void setApplet(ParaChat applet) {
        this.applet = applet;
    }

    private void init() {
        setLayout(new BorderLayout(2, 2));
        panel = new TextPanel();
        panel.setFont(new Font("Dialog", Font.PLAIN, 10));
        panel.setForeground(Color.blue);
        panel.setBackground(Color.white);
        // setFont is overridden to forward to the panel, so this call replaces the 10-point panel
        // font set above with a 14-point one.
        setFont(new Font("Dialog", Font.PLAIN, 14));
        add("Center", panel);
        layout();
    }

    public void stop() {
    }

    /**
     * When true, each append that asks for line breaks gets one extra blank line after its last
     * piece.
     */
    private boolean nlmode;

    public void setnl(boolean state) {
        nlmode = state;
    }

    public boolean getnl() {
        return nlmode;
    }

    public Color getBackground() {
        return panel.getBackground();
    }

    public void setBackground(Color col) {
        panel.setBackground(col);
    }

    public Color getForeground() {
        return panel.getForeground();
    }

    public void setForeground(Color col) {
        panel.setForeground(col);
    }

    public Font getFont() {
        return panel.getFont();
    }

    public void setFont(Font font) {
        panel.setFont(font);
    }

    /**
     * selection is not supported, so always returns null
     */
    public String getSelectedText() {
        return null;
    }

    public int getWrapLength() {
        return 0;
    }

    public void appendTypingText(String str) {
        appendTextWithWrap(str, true);
    }

    public void appendLocalEcho(String user, String message) {
        appendTextWithWrap(user + "> " + message, true);
    }

    /**
     * appends the passed in string to the display field
     */
    public void appendTextWithWrap(String from, String to, String text, boolean nl) {
        // Messages addressed to the applet's own nickName get a red private prefix and all others
        // a magenta sender prefix. The prefix is added without a line break, so the text follows
        // on the same line.
        if (to.equals(applet.nickName)) {
            appendTextWithWrap(Color.red, "[PRIVATE FROM " + from + "] ", false);
            appendTextWithWrap(text, nl);
        } else {
            appendTextWithWrap(Color.magenta, "[" + from + "] ", false);
            appendTextWithWrap(text, nl);
        }
    }

    public void appendTextWithWrap(String text, boolean nl) {
        Color c = null;
        // Text starting with ">>" is drawn red; any other text passes null as the colour.
        if (text.startsWith(">>")) c = Color.red;
        appendTextWithWrap(c, text, nl);
    }

    public void appendTextWithWrap(Color col, String text, boolean nl) {
        applet.uncoverURL(text);
        try {
            // StringTokenizer merges consecutive newlines, so blank lines vanish. For example,
            // "a", two newlines, then "b", with nl and nlmode true, gives a, break, b, break,
            // extra break.
            StringTokenizer st = new StringTokenizer(text, "\n");
            while (st.hasMoreTokens()) {
                panel.appendText(col, st.nextToken());
                if (nl) panel.newLine();
            }
            if (nl && nlmode) panel.newLine();
            panel.doRefresh();
        } catch (Exception e) {
            System.out.println("Oops display problem: " + e);
            e.printStackTrace();
        }
    }
}
