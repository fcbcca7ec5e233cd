import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

/*
* The chat server superuser can perform some extended expulsion operations
* concerning themselves with banning user names, IP address, and room names
*/
class ModSuperExpel extends BorderPanel
{
	private ParaChat	gui;

	// the GUI elements we might want to re-reference
	private List			pUserList;
	private Button			pRefreshButton;
	private Button			pInfoButton;
	private Button			pExpelButton;
	/**
	 * Ban and expel always act on the list selection; this label is only placed beside the Ban /
	 * Expel button.
	 */
	private Label			pExpelName;
	private Checkbox		pIPCheck;
	private Checkbox		pClassCheck;

	private Button			pBanUser;
	private Button			pBanIP;
	private Button			pBanRoom;


	// preload a panel with a list of users
	public ModSuperExpel(ParaChat gui) {
		this.gui = gui;

		// paint the background
		setBackground(admin.bgcolor);
		setForeground(admin.fgcolor);
		setLayout(new FlowLayout(FlowLayout.CENTER));

		// build the GUI
		add(buildGUI());
	}


	// user interface actions
	public boolean action(Event evt, Object arg) {

		// do something with the user list
		if( evt.target == pUserList ) {
			clickedUserList();
			return( true );
		}

		// refresh the list of users
		if( evt.target == pRefreshButton ) {
			clickedRefresh();
			return( true );
		}

		// get info on this user
		if( evt.target == pInfoButton ) {
			clickedInfo();
			return( true );
		}

		// user expel
		if( evt.target == pExpelButton ) {
			clickedExpel();
			return( true );
		}

		// do a superuser ban op
		if( evt.target == pBanUser ) {
			clickedBanUser();
			return( true );
		}
		// do a superuser ban op
		if( evt.target == pBanIP ) {
			clickedBanIP();
			return( true );
		}
		// do a superuser ban op
		if( evt.target == pBanRoom ) {
			clickedBanRoom();
			return( true );
		}

		// we didn't do anything
		return( false );
	}


	// clicked in the user list
	private void clickedUserList() {
		ParaBugger.debug("user list in expel by su");
		// get the selected name
		String s = pUserList.getSelectedItem();
		if( s == null ) {
			return;
		}
	}


	// refresh the list of users in the room
	private void clickedRefresh() {
		ParaBugger.debug("refresh in expel by su");
		// pass the buck
		admin.refreshUsers(gui, pUserList);
	}


	// get info on the selected user
	private void clickedInfo() {
		ParaBugger.debug("info in expel by su");
		// get the selected name
		String s = pUserList.getSelectedItem();
		// With nothing selected, no whois request is made.
		if( s == null ) {
			return;
		}
		
		// request the info and exit
		gui.whois(s);
	}


	// expel the indicated user
	private void clickedExpel() {

		ParaBugger.debug("expel by su");
		// check for validity
		String s = pUserList.getSelectedItem();
		if( s == null ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// check for sanity
		if( s2.length() == 0 ) {
			return;
		}
		if( s2.indexOf(" ") >= 0 ) {
			return;
		}

		// build the message
		s = "/expel "+ s2;
		// The C-class ban takes precedence: with both boxes checked only " banc" is appended,
		// never " banip". Example: "/expel nick banc".
		if( pClassCheck.getState() ) {
			s += " banc";
		}
		else if( pIPCheck.getState() ) {
			s += " banip";
		}

		// send it & return
		admin.sendMessage(gui, s);
		ParaBugger.debug(s);
	}


	// expel the indicated user & ban them from all rooms
	private void clickedBanUser() {

		ParaBugger.debug("ban user by super");
		// check for validity
		String s = pUserList.getSelectedItem();
		if( s == null ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// check for sanity
		if( s2.length() == 0 ) {
			return;
		}
		// Same guards as clickedExpel. The checkboxes are ignored and the selection becomes e.g.
		// "/expel nick userserver".
		if( s2.indexOf(" ") >= 0 ) {
			return;
		}

		// build the message
		s = "/expel "+ s2 + " userserver";

		// send it & return
		admin.sendMessage(gui, s);
		ParaBugger.debug(s);
	}


	// expel the indicated user & ban their IP from all rooms
	private void clickedBanIP() {

		ParaBugger.debug("ban IP by super");
		// check for validity
		String s = pUserList.getSelectedItem();
		if( s == null ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// check for sanity
		if( s2.length() == 0 ) {
			return;
		}
		// Only the trailing keyword differs from the user ban: "ipserver".
		if( s2.indexOf(" ") >= 0 ) {
			return;
		}

		// build the message
		s = "/expel "+ s2 + " ipserver";

		// send it & return
		admin.sendMessage(gui, s);
		ParaBugger.debug(s);
	}


	// expel the indicated user & ban the room name server wide
	private void clickedBanRoom() {

		ParaBugger.debug("ban room by super");
		// check for validity
		String s = pUserList.getSelectedItem();
		if( s == null ) {
			return;
		}

		// e-liminate leading & trailing white space
		String s2 = s.trim();

		// check for sanity
		if( s2.length() == 0 ) {
			return;
		}
		// The selected user name, not a room name, is what gets sent with the "roomserver"
		// keyword.
		if( s2.indexOf(" ") >= 0 ) {
			return;
		}

		// build the message
		s = "/expel "+ s2 + " roomserver";

		// send it & return
		admin.sendMessage(gui, s);
		ParaBugger.debug(s);
	}


	//*************************************************************
	// GUI BUILDING METHODS
	//*************************************************************

	// build the expel panel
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
	 * the middle contains the expel controls
	 */
	private Panel buildCenter()
	{
		// label for the expel area
		Label label = new Label("Double click a user name to select user");
		// Both boxes are off by default, so a plain expel appends no ban keyword.
		Checkbox ipCheck = new Checkbox("also ban the IP address", false);
		Checkbox classCheck = new Checkbox("also ban the entire C class IP range", false);

		// create the middle of the panel
		Container center = new Panel();
		center.setLayout(new BorderLayout());
		center.add("North", label);
		center.add("Center", buildButton());

		// now add the checkboxes for IP and related IP ops
		Container who = new Panel();
		who.setLayout(new GridLayout(2,1,1,1));
		who.add(ipCheck);
		who.add(classCheck);

		// create the center panel & return that now...
		Panel centerPanel = new Panel();
		centerPanel.setLayout(new BorderLayout(2,2));
		centerPanel.add("North", center);
		centerPanel.add("Center", who);
		centerPanel.add("South", buildMoreOptions());

		// store the checkboxes for later retrieval
		pIPCheck = ipCheck;
		pClassCheck = classCheck;

		// and return the created panel
		return( centerPanel );
	}


	/* Build the column that contains the users in this room
	 */
	private Panel buildUsers()
	{
		// build the various pieces in this panel
		List list = new List( 9, false );
		// The list is single-selection, so every button acts on at most one name.
		Button button = new Button( "Refresh Users" );
		Button info = new Button( "Get User Info" );

		// now assemble them
		Panel pane = new Panel( new BorderLayout( 1, 2 ) ) ;
		pane.add( "North", info );
		pane.add( "Center", list );
		pane.add( "South", button );

		// and hand 'em off
		pUserList = list;
		pRefreshButton = button;
		pInfoButton = info;
		return pane;
	}


	/* Build the middle section of this panel.  It contains the ban/expel button
	 */
	private Panel buildButton()	{	

		// build the bits
		Label txt = new Label( "" );
		Button delButton = new Button( "Ban / Expel" );

		// packe them together
		Panel buttons = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( delButton );
		buttons.add( txt );

		// hand off the buttons to ourselves
		pExpelButton = delButton;
		pExpelName = txt;

		// and return the completed package
		return buttons;
	}


	/**
	 * Displays the additional options for super users
	 */
	private Panel buildMoreOptions() {

		// create the title area
		Component	title = new Label("More Options:");
		title.setForeground(Color.blue);

		// create the main container, one option per row
		Panel pane = new Panel(new FlowLayout(FlowLayout.LEFT,9,1));
		// This GridLayout replaces the FlowLayout given to the constructor. Its four rows hold the
		// title and then the user, IP and room ban rows, in that order.
		pane.setLayout(new GridLayout(4,1,1,1));
		pane.add(title);

		// do banning of user names
		pane.add(buildBanUserName());

		// do banning of IP addresses
		pane.add(buildBanUserIP());

		// do banning of room names
		pane.add(buildBanRoomName());

		// and return the finished panel
		return( pane );
	}


	/**
	 * Builds the controls for expelling a user and banning the user name
	 */
	private Panel buildBanUserName() {

		// create the area
		Label label = new Label("Expel user and ban this user name in all rooms");
		Button banUser = new Button("Expel/Ban User");
		Panel who = new Panel(new FlowLayout(FlowLayout.LEFT));
		who.add(banUser);
		who.add(label);

		// store the button ref
		pBanUser = banUser;

		// return the filled panel
		return( who );
	}


	/**
	 * Builds the controls for expelling a user and banning the user IP
	 */
	private Panel buildBanUserIP() {

		// create the area
		Label label = new Label("Expel user and ban this IP in all rooms");
		Button banIP = new Button("Expel/Ban IP");
		Panel whix = new Panel(new FlowLayout(FlowLayout.LEFT));
		whix.add(banIP);
		whix.add(label);

		// store the button ref
		pBanIP = banIP;

		// return the filled panel
		return( whix );
	}


	/**
	 * Builds the controls for expelling a user and banning the user room
	 */
	private Panel buildBanRoomName() {

		// create the area
		Label label = new Label("Expel user and ban this room name server wide");
		Button banRoom = new Button("Expel/Ban Room");
		Panel who = new Panel(new FlowLayout(FlowLayout.LEFT));
		who.add(banRoom);
		who.add(label);

		// store the button ref
		pBanRoom = banRoom;

		// return the filled panel
		return( who );
	}

}
