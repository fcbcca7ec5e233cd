/*
 * Shows a message centered in a frame with a single OK button. Closing the window or pressing the
 * button hides and disposes it. A null title falls back to a fixed default.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;

public class InfoWindow extends Frame {

    private Button okButton;

    public InfoWindow(String title, String infoStr) {
	if (title == null)
	    title = "ParaChat";
	setTitle(title);

	setLayout(new BorderLayout(15, 15));

	add("Center", new Label(infoStr, Label.CENTER));

	Panel panelButton = new Panel();
	panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
	okButton = new Button("OK");
	panelButton.add("Center", okButton);
	add("South", panelButton);

	moveCenter();
    }


    public boolean handleEvent(Event e) {
	if (e.id == Event.WINDOW_DESTROY) {
	    setVisible(false);
	    dispose();
	}
	return super.handleEvent(e);
    }
  
    public boolean action(Event e, Object o) {
	if (e.target instanceof Button) {
	    hide();
	    dispose();
	}
	// Returning false leaves the action unconsumed, so it can still pass on to enclosing
	// components.
	return false;
    }


    private void moveCenter() {
	pack();

	Dimension bestSize = null, screenSize = null;

	try {
	    Toolkit kit = Toolkit.getDefaultToolkit();
	    screenSize = kit.getScreenSize();
	} catch (Exception e) {
	    // If the toolkit throws, a 600x450 screen is assumed so that centering can still go ahead.
	    screenSize = new Dimension(600, 450);
	    System.out.println("error 8382.");	
	}

	bestSize = new Dimension(420, 360);
	resize(bestSize.width, bestSize.height);

	// Packing again after resize sets the frame back to its preferred size, so the centering below
	// uses getSize rather than the 420x360 request. For example, a 420x360 frame on a 1024x768
	// screen is placed at (302, 204).
	pack();
  	Dimension frameSize = getSize();
	Point loc = new Point((screenSize.width - frameSize.width)/2,
		    (screenSize.height - frameSize.height)/2);
	setLocation(loc);
    }  
}
