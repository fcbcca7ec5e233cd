import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Manages the current room's speaker list. A name is picked from the user list or typed, then
 * added, deleted, or the current speakers are requested.
 */
public class ModSpeaker extends BorderPanel
{
	private ParaChat	gui;

	// the GUI elements we might want to re-reference
	private List			pUserList;
	private Button			pRefreshButton;
	private Button			pAddButton;
	private Button			pDeleteButton;
	private Button			pCurrentButton;
	private TextField	pInputName;

	// preload a panel with a list of users
	public ModSpeaker(ParaChat gui) {
		this.gui = gui;

		add(buildGUI());

		// This runs after buildGUI because it disables buttons that buildGUI creates.
		setAC();
	}


	// disables the add/delete controls when "ctrl.Ac" is set
	private void setAC() {
		
		if( !Config.getBoolean( "ctrl.Ac" ) ) {
			return;
		}

		pAddButton.setEnabled(false);
		pDeleteButton.setEnabled(false);
	}

	// user interface actions
	public boolean action(Event evt, Object arg) {

		// do something with the user list
		if( evt.target == pUserList ) {
			clickedUserList();
			// Returning true marks the event handled, so it does not propagate to the parent
			// containers.
			return( true );
		}

		// refresh the list of users
		if( evt.target == pRefreshButton ) {
			clickedRefresh();
			return( true );
		}

		// add a speaker
		if( evt.target == pAddButton ) {
			clickedAdd();
			return( true );
		}

		// delete a speaker
		if( evt.target == pDeleteButton ) {
			clickedDelete();
			return( true );
		}

		// get a list of current speakers
		if( evt.target == pCurrentButton ) {
			clickedCurrent();
			return( true );
		}

		// we didn't do anything
		return( false );
	}


	// clicked in the user list
	private void clickedUserList() {

		ParaBugger.debug("user list in speaker");
		// get the selected name
		String s = pUserList.getSelectedItem();
		// getSelectedItem returns null when nothing is selected in the single-selection list.
		if( s == null ) {
			return;
		}

		// and display it
		pInputName.setText(s);
	}


	// refresh the list of users in the room
	private void clickedRefresh() {

		ParaBugger.debug("refresh in speaker");
		// pass the buck
		admin.refreshUsers(gui, pUserList);
	}


	// get the current list of speakers for this room
	private void clickedCurrent() {

		ParaBugger.debug("current in speaker");
		// send the message and return
		String s = "/room getspeakers";
		ParaBugger.debug(s);
		admin.sendMessage(gui, s);
	}



	// add the indicated user to the list of speakers for this room
	private void clickedAdd() {

		ParaBugger.debug("add in speaker");
		// check for validity
		String s = pInputName.getText();
		if( s == null ) {
			return;
		}
		// The length check uses the trimmed text, so text made only of spaces is not sent.
		if( s.trim().length() == 0 ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// now send the command
		String ss = "/room addspeakers "+ s2;
		ParaBugger.debug(ss);
		admin.sendMessage(gui, ss);
	}


	// delete the indicated user from the list of speakers for this room
	private void clickedDelete() {

		ParaBugger.debug("del in speaker");
		// check for validity
		String s = pInputName.getText();
		if( s == null ) {
			return;
		}
		if( s.trim().length() == 0 ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// now send the command
		String ss = "/room delspeakers "+ s2;
		// For example, "  nick " becomes "/room delspeakers nick"; inner spaces are kept.
		ParaBugger.debug(ss);
		admin.sendMessage(gui, ss);
	}


	// build the speaker info panel
	private Panel buildGUI()		{
		Panel	locPane = new Panel();
		locPane.setLayout(new FlowLayout(FlowLayout.LEFT,9,9));

		// build all the sub-panels & add them to our panel
		locPane.add(buildUsers());
		locPane.add(buildCenter());

		// and return the completed panel
		return( locPane );
	}


	/*
	 * the middle contains the add & delete controls
	 */
	private Panel buildCenter()
	{
		// label for the add/delete area
		Label label = new Label("Enter a speaker name or double click a user name:");

		// create the middle of the panel
		Panel center = new Panel();
		center.setLayout(new BorderLayout());
		center.add("North", label);
		center.add("Center", buildButton());

		// and return done
		return center;
	}


	/* Build the column that contains the users in this room
	 */
	private Panel buildUsers()
	{
		// build the various pieces in this panel
		List list = new List( 9, false );
		// The list above shows nine rows with single selection. Double-clicking an entry fires the
		// action that copies the name into the text field.
		Button button = new Button( "Refresh Users" );

		// now assemble them
		Panel pane = new Panel( new BorderLayout( 1, 2 ) ) ;
		pane.add( "Center", list );
		pane.add( "South", button );

		// and hand 'em off
		pUserList = list;
		pRefreshButton = button;
		return pane;
	}


	/* Build the middle section of this panel.  It contains the add and delete buttons
	 */
	private Panel buildButton()	{	

		// build the bits
		TextField txt = new TextField( "", 10 );
		Button addButton = new Button( "Add Speaker" );
		Button deleteButton = new Button( "Delete Speaker" );
		Button currentButton = new Button( "Current Speakers" );

		// packe them together
		Container buttons = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( addButton );
		buttons.add( deleteButton );
		buttons.add( currentButton );

		// package 'em with the text field
		Panel pane = new Panel();
		pane.setLayout( new BorderLayout() );
		pane.add( "Center", txt );
		pane.add( "South", buttons );

		// hand off the buttons to ourselves
		pAddButton = addButton;
		pDeleteButton = deleteButton;
		pCurrentButton = currentButton;
		pInputName = txt;

		// and return the completed package
		return pane;
	}

}
