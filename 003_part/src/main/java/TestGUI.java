/*
 * Applet that places a TextPanel in the centre over a Go button. Pressing the button feeds a fixed
 * batch of coloured nickname prefixes and message lines into the panel and then asks it to
 * refresh. init also stores the applet in a static field, so the static fireURL can open a link in
 * a new browser window through the applet context.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.net.URL;

public class TestGUI extends java.applet.Applet {
    private TextPanel cArea;
    private Button    goButton;

    public void init() {
        TextPanel area = new TextPanel();
        setLayout(new BorderLayout());
        add("Center", area);
        setBackground(Color.green);
        cArea=area;
        Button b = new Button("Go");
        add("South", b);
        goButton = b;
        // fireURL reads this field, so until init has run it silently does nothing.
        appletInstance = this; 
    }

    public boolean action(Event evt, Object arg) {
        if (evt.target == goButton) {
            addTestingMessages();
        }
        // Returning false leaves the event unconsumed, so AWT still passes it on to the container.
        return false;
    }
    private static Applet appletInstance = null;
    public static void fireURL(URL url) {
        if(url==null) return;
        if(appletInstance!=null) {
            appletInstance.getAppletContext().showDocument(url, "_blank");
        }
    }
    

    /**
     * Each chat entry is built the same way: a magenta nickname through appendText, then the
     * message body with a null colour, then newLine to close the row. The first loop runs once and
     * the second adds 61 numbered lines, giving the panel enough rows to page through.
     */
    private void addTestingMessages() {
        System.out.println("adding test messages....");
	for(int i=0; i<1 ; i++) {
	    cArea.appendText(null, "this is server message. Welcome to Chatterly. todays top story is Gore is preparing for 2004 election...."); cArea.newLine();
            cArea.appendText(Color.magenta, "[iconBoy] "); cArea.appendText(null, "a message <img smile>with image. The orange box is an image. here is another image,<img ssss>. then 3 images in a row. <img xx><img dd><img ddz>bye bye."); cArea.newLine();
	    cArea.appendText(Color.magenta, "[James] "); cArea.appendText(null, "try this url www.chatterly.example"); cArea.newLine();
	    cArea.appendText(Color.magenta, "[Dog] "); cArea.appendText(null, "I am typing a long message. somebody something some people. this is totally random. www.aaab.thisisalonglinktotestourcode/aaaadddd/dfjdfjsdkfjkjdkfj/kdjfdfdfdf/jdfdfj do not try to read or understand this. a long message to test the breakable ability, tryToBreakThis1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890"+ " we got a URL link here, http://www.chatterly.example" + " so this is a chat message " + i)  ; cArea.newLine();
	}
	for(int i=0; i<61 ; i++) {
	   cArea.appendText(Color.magenta, "[somebodyHasALongName] "); cArea.appendText(null, "this is yet another message from somebody who has a long name,       "+ " more spaces " +   "        message number " + i); cArea.newLine();
	}
        cArea.appendText(Color.magenta, "[iconBoy] "); cArea.appendText(null, "a message <img smile>with image"); cArea.newLine();
        cArea.appendText(Color.magenta, "[nb] "); cArea.appendText(null, "try this URL, www.chatterly.example. works? chatterly is the best java chat!"); cArea.newLine();
        cArea.appendText(Color.magenta, "[nb] "); cArea.appendText(null, "try this URL, www.webpage.com! works?"); cArea.newLine();
        // Refresh is requested once after every line is queued, not once per appended line.
        cArea.doRefresh();
    }
}
