/*
 * An AWT window that takes a new admin password twice and stores it through AdminProfile. The
 * constructor builds the panels, which store the two text fields, the button and the message area
 * in fields, and then sizes and centres the window. Events are handled only after construction,
 * once those fields are set. Pressing the button runs clickOK, which rejects empty or mismatched
 * entries and appends each outcome as a line in the message area; closing the window ends the
 * process.
 */
package admin.pass;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;

public class InputAdmin extends Frame {
    /**
     * These four fields are set by buildInput, buildButton and buildMessage, and are null until
     * buildGUI has run.
     */
    private TextField pEnterText = null;
    private TextField pConfirmText = null;
    private TextArea pMessageBox = null;
    private Button pOkButton = null;

    public static void main(String[] args) {
	InputAdmin pAdmin = new InputAdmin();
        pAdmin.setTitle("ParaChat Admin Password");
        pAdmin.show();
   }


    public InputAdmin() {
	buildGUI();
	moveCenter();
    }
   

// Handle Event.

    public boolean handleEvent(Event e) {
	// This uses the AWT 1.0 event model: an action from the button is consumed by returning true,
	// and any other action goes to the superclass.
	if(e.id == Event.ACTION_EVENT) {
	    if(e.target == pOkButton) {		
		clickOK();
		return true;
	    } 
	    return super.handleEvent(e);
	} else if (e.id == Event.WINDOW_DESTROY) {
	    // This exits the whole process, not just this frame, so the return below is not reached
	    // for window-close events.
	    clickClose();
	} 
	    
	return super.handleEvent(e);	 
    }


    private void clickClose() {
	setVisible(false);
	dispose();
	System.exit(0);
    }


    private void clickOK() {
	String typed  = pEnterText.getText();
	String typed2 = pConfirmText.getText();
	
	if(typed == null) {
	    displayMessage("empty password.");
	    return;
	}
	
	if (typed.length() == 0) {
	    displayMessage("Empty password. Ignored.");
	    return;
	}

	// The comparison is exact and case-sensitive; the second field needs no emptiness check,
	// because it can only match a non-empty first entry.
	if (!typed.equals(typed2)) {
	    displayMessage("Sorry, passwords do not match. Please try again.");
	    return;
	}

	// Only the length is shown, never the typed text.
	displayMessage("Password length is "+typed.length());
	
	// update admin profile.
	AdminProfile adProfile = new AdminProfile();
	// A new AdminProfile is made on each click, so getError reports only this attempt's failure.
	boolean success = adProfile.updatePass(typed);
	if(success) {
	    displayMessage("User admin password updated.");
	} else {
	    String errorMsg = adProfile.getError();
	    displayMessage(errorMsg);
	}
	return;
    }

/// Build Panels.

    private void buildGUI() {
	Panel dummy = new Panel();
	dummy.setLayout(new BorderLayout());
	// Title, inputs and button are grouped in one panel at the top so that the message area in
	// Center takes any extra space.
	dummy.add("North", buildTop());
	dummy.add("Center", buildInput());
	dummy.add("South", buildButton());

	setLayout(new BorderLayout());
	add("North", dummy);
	add("Center", buildMessage());
    }

    private Panel buildTop() {
	Label label = new Label("Update Super User \"admin\" Password", Label.LEFT);
	label.setFont(new Font("Dialog", Font.BOLD, 11));
	
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER, 2,2));	
	p.add(label);
	return p;
    }


    private Panel buildInput() {
	Label enterLabel = new Label("Enter Password:", Label.LEFT);
	Label confirmLabel = new Label("Confirm Password:", Label.LEFT);
	Panel labels = new Panel();
	labels.setLayout(new GridLayout(2,1));
	labels.add(enterLabel);
	labels.add(confirmLabel);
	
	TextField enterText = new TextField("",16);
	TextField confirmText = new TextField("",16);
	enterText.setEchoCharacter('*');
	confirmText.setEchoCharacter('*');

	Panel texts = new Panel();
	texts.setLayout(new GridLayout(2,1));
	texts.add(enterText);
	texts.add(confirmText);

	Panel topPanel = new Panel();
	topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2,4));
	topPanel.add(labels);
	topPanel.add(texts);

	// clickOK reads the text through these references; the locals serve only the layout.
	pEnterText = enterText;
	pConfirmText = confirmText;
	return topPanel;
    }


    private Panel buildButton() {
	Panel p = new Panel();   
   
	Button okButton = new Button("Set Password");

	p.add(okButton);

	pOkButton = okButton;
	return p;
    }


    private Panel buildMessage() {
	Label label = new Label("Message Box:", Label.LEFT);
	TextArea ta = new TextArea(8,50);

	Panel p = new Panel();
	p.setLayout(new BorderLayout(2,2));
	p.add("North", label);
	p.add("Center", ta);
	
	pMessageBox = ta;
	return p;
    }

    private void moveCenter() {
	pack();
	Dimension screenSize = null;
	Dimension winSize = null;
	try {
	    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	} catch (Exception e) {
	    // If the screen size cannot be read, a 600 by 450 screen is assumed for centring.
	    screenSize = new Dimension(600,450);
	    System.out.println("error 8382.");
	}
       	// setSize is followed by pack, which resizes to the layout's preferred size, and that
       	// final size is centred. For example, 360 by 280 on a 1024 by 768 screen puts the corner
       	// at (332, 244).
       	winSize = new Dimension(360,280);
	setSize(winSize.width, winSize.height);
	pack();
	winSize = getSize();
	java.awt.Point p = new java.awt.Point((screenSize.width-winSize.width)/2, (screenSize.height-winSize.height)/2);
	setLocation(p);
    }
  
    private void displayMessage(String msg) {
	pMessageBox.append( msg );
	// The platform line separator, or \n if unset, puts each message on its own line.
	pMessageBox.append( System.getProperty("line.separator", "\n") );
    }
   
}
