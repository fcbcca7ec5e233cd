import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;

/**
 * Object to represent a floating window.
 * <p>
 * This is an option which is not by default.
 *
 */
public class BigWindow extends Frame {
    private ParaChat applet;
    private Panel basePanel;
    /**
     * Window Component constructor. This will create a floating window which
     * holds the applet's base panel. The title is not applied.
     */
    BigWindow(ParaChat passdApplet, String title) {
        super();
        applet = passdApplet; //save the passed applet information
        basePanel = applet.basePanel;
        this.setLayout(new BorderLayout());
        // Moves the applet's panel into this frame. The applet shows nothing in its place until
        // unfloat().
        applet.remove(basePanel); //remove the handles from the applet
        this.add("Center", basePanel); //putting the handles on this new object
    }
    /**
     * Window Component de-constructor. This will restore the window components
     * and return them to the normal display.
     */
    public void unfloat() {
        //return all the objects to the applet
        this.remove(basePanel);
        // The panel goes back under the applet's "Center" constraint.
        applet.add("Center", basePanel);
        this.dispose(); //kill the window
    }
    /**
     * This is an event-trap for the entire window.
     * This will just return the applet's event trap
     */
    public boolean handleEvent(Event evnt) {
        //BigWindow only traps (for real) the window's WINDOW_DESTROY event
        if (evnt.id == Event.WINDOW_DESTROY) {
            // Closing is handed to the applet rather than disposing here, so the applet controls
            // restoring the panel.
            applet.unfloatBigWin();
            return true;
        }
        // Every other event goes to the applet's own handler.
        return applet.handleEvent(evnt);
    }
} //end of BigWindow
