import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class ModSuperMessage extends BorderPanel
{
	private ParaChat	gui;

	// the GUI elements we might want to re-reference
	private Button			pSendButton;
	private TextField	pInputText;

	// preload a panel 
	public ModSuperMessage(ParaChat gui) {
		this.gui = gui;

		setBackground(admin.bgcolor);
		setForeground(admin.fgcolor);
		setLayout(new FlowLayout(FlowLayout.CENTER, 7, 7));

		// build the GUI
		add(buildGUI());
	}


	// user interface actions
	public boolean action(Event evt, Object arg) {

		// broadcast a message to all rooms
		if( evt.target == pSendButton ) {
			clickedSend();
			return( true );
		}

		// swallow actions from the text field
		if( evt.target == pInputText ) {
		  // Swallowing the text field's action means Enter neither broadcasts nor reaches the
		  // parent. Only the Send button broadcasts.
		  return( true );
		}

		// we didn't do anything
		return( false );
	}


	//**************************************************
	// specific actions
	//**************************************************

	// broadcast a message to all rooms
	private void clickedSend() {
		// This goes straight to gui.sendToServer, without the slash prefix the admin commands use.
		// For example, "hello" becomes "bcast hello".
		ParaBugger.debug("super send");
		// get the text
		String s = pInputText.getText();
		// An empty field is not rejected and still sends "bcast ".
		if( s == null ) {
			return;
		}

		// build the message
		s = "bcast "+ s;

		// send the message
		gui.sendToServer(s);
	}


  //*****************************************************************8
  // GUI creation methods
  //*****************************************************************8

  // builds our entire GUI
  private Panel buildGUI() {
    return buildCast();
  }


  // create the broadcast panel
  private Panel buildCast() {

    // create the area
    Panel pane = new Panel();
    pane.setForeground(Color.blue);
    pane.setLayout(new BorderLayout(2,4));

    // add the label to indicate what the text area is for
    Label label = new Label("Broadcast a message to all rooms:");

    // add the text entry area
    TextField text = new TextField(30);

    // and the send button
    Button butt = new Button("Send");

    // get the text and button placed into a panel together
    Container scroll = new Panel();
    scroll.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
    scroll.add(text);
    scroll.add(butt);

    // add them all into the main panel
    pane.add("North", label);
    pane.add("Center", scroll);

    // store refs to the bits
    pInputText = text;
		pSendButton = butt;

    // and return the assemblage
    return( pane );
  }

}
