/*
 * Builds an admin panel of tabs for user control and turns its button clicks into slash commands
 * passed to admin.sendMessage with gui. The constructor creates every widget and keeps references
 * in fields. action, called through the older AWT event model, matches evt.target against those
 * fields and builds a command string such as "/expel bob banip" or "/room moderate text". The "Get
 * User" buttons fill a name field from gui.selectedUser(). The room expel, the three server-wide
 * expel helpers and doGetUserInfo all read the one userName field, so each acts on whatever name
 * it holds at that moment.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

class ModUserTab extends BorderPanel {
        ParaChat gui; // the top-level object

    	BorderPanel panelInfo;
    	ModRemoteTab panelRemote;
    	ModLiveTab panelLiveConnect;
		/**
		 * Added as the "Expel/Ban" tab. panelExpel below is a separate panel that holds the
		 * userName field and expel buttons that action reacts to.
		 */
		ModExpel panelExpel_new;
    	BorderPanel panelExpel;
    	/**
    	 * Name source for the room expel, the three server-wide expels and the user-info lookup.
    	 */
    	TextField userName;
    	Button getUser;
    	/**
    	 * banIP and banClassC only add a suffix to the room expel command, and banClassC wins when
    	 * both are checked.
    	 */
    	Checkbox banIP;
    	Checkbox banClassC;
    	Button banButton;
    	Button getUserInfo;
    	Button banUserServer;
    	Button banIPServer;
    	Button banRoomServer;
    	Button modOffButton;
    	Button modOnButton;
    	/**
    	 * Speaker add and delete each keep their own name field, so filling one leaves the other
    	 * and userName untouched.
    	 */
    	TextField userNameToAdd;
    	Button getUserNameToAdd;
    	Button addSpeakerButton;
    	TextField userNameToDel;
    	Button getUserNameToDel;
    	Button delSpeakerButton;
    	/**
    	 * When checked, the ON! button appends noSpeakMsg's text to "/room moderate".
    	 */
    	Checkbox useNoSpeakMsg;
    	TextField noSpeakMsg;

    	public ModUserTab (ParaChat gui) {
    	    this.gui = gui;
    	    setBackground (Color.lightGray);
    	    setInsets (new Insets (10, 10, 10, 10));
    	    setLayout (new BorderLayout ());


    	    // Info Tab
    	    panelInfo = new BorderPanel ("User Control Options");

    	    // Remote Control Tab
    	    panelRemote = new ModRemoteTab (gui);

    	    // LiveConnect Tab
    	    panelLiveConnect = new ModLiveTab (gui);

    	    // Expel Tab
    	    panelExpel = new BorderPanel ("Expel/Ban Control");

    	    // Expel/Ban Tab
    	    panelExpel_new = new ModExpel (gui);

    	    TabbedPanel tabControls = new TabbedPanel ();
    	    TabbedPanel tabInfo = new TabbedPanel ();
    	    // Only tabInfo is placed in this panel. tabControls receives the moderation panels
    	    // built further down.
    	    add ("Center", tabInfo);

    	    // tab the functions
			tabInfo.addTabPanel (panelInfo, "Info");
			tabInfo.addTabPanel (panelExpel_new, "Expel/Ban");
    	    tabInfo.addTabPanel (panelRemote, "Remote Control");
    	    tabInfo.addTabPanel (panelLiveConnect, "LiveConnect(tm)");
    	    tabInfo.showTab ("Info");

    	    // "expel" stuff

    	    panelExpel.setInsets (new Insets (30, 30, 30, 30));
    	    // name of the user to expel
    	    panelExpel.add (userName = new TextField ("Enter User Name", 20));
    	    panelExpel.add (getUser = new Button ("or Get User"));

    	    banIP = new Checkbox ("ban the IP address for this room");
    	    banClassC = new Checkbox ("ban entire class C IP address range for this room");

    	    // Whether menu should include the option of ClassC IP bans

    	    if (Config.getBoolean ("ctrl.AdminBanIP", true)) {
    	        panelExpel.add (banIP);
    	        panelExpel.add (banClassC);
    	    }

    	    panelExpel.add (banButton = new Button ("Expel this user!"));



    	    panelExpel.add (getUserInfo = new Button ("Get User Info"));

    	    // Button for Whole Server Expels "/expel name userserver"

    	    banUserServer = new Button ("Expel This User and Ban This User Name in All Rooms");
    	    panelExpel.add (banUserServer);

    	    // Whether menu should include the option of server wide IP bans

    	    banIPServer = new Button ("Expel This User and Ban This IP in All Rooms");
    	    // The server-wide IP ban button is likewise created always but added only under the
    	    // same ctrl.AdminBanIP setting.
    	    if (Config.getBoolean ("ctrl.AdminBanIP", true))
    	        panelExpel.add (banIPServer);
    	    banRoomServer = new Button ("Expel This User and Ban This Room Name Server Wide");
    	    panelExpel.add (banRoomServer);

    	    // moderation stuff
    	    BorderPanel panelModStatus, panelAdd, panelDel;
    	    // moderation status panel
    	    panelModStatus = new BorderPanel ("Moderation status");
    	    panelModStatus.setInsets (new Insets (20, 20, 20, 20));
    	    // set up "addspeaker" panel
    	    panelAdd = new BorderPanel ("Add a Speaker");
    	    panelAdd.setInsets (new Insets (20, 20, 20, 20));
    	    // set up delspeaker panel
    	    panelDel = new BorderPanel ("Remove a Speaker");
    	    panelDel.setInsets (new Insets (20, 20, 20, 20));


    	    // Moderation Panel layout
    	    panelModStatus.add (new Label ("Turn Room Moderation "));
    	    panelModStatus.add (modOnButton = new Button ("ON!"));
    	    panelModStatus.add (new Label ("or, turn it "));
    	    panelModStatus.add (modOffButton = new Button ("OFF!"));
    	    panelModStatus.add (useNoSpeakMsg = new Checkbox ("Click here to set a message to send to non-speakers"));
    	    panelModStatus.add (new Label (" and enter that message here: "));
    	    panelModStatus.add (noSpeakMsg = new TextField ("Sorry, This room is moderated and you do not have permissions to speak.", 24));

    	    panelAdd.add (userNameToAdd = new TextField ("Enter User Name", 18));
    	    panelAdd.add (getUserNameToAdd = new Button ("or Get User"));
    	    panelAdd.add (addSpeakerButton = new Button ("Allow to speak"));

    	    panelDel.add (userNameToDel = new TextField ("Enter User Name", 18));
    	    panelDel.add (getUserNameToDel = new Button ("or Get User"));
    	    panelDel.add (delSpeakerButton = new Button ("Disallow speaking"));


    	    // put the 'moderation' panels into a tab panel
    	    BorderPanel modInfo;
    	    modInfo = new BorderPanel ("Room level Moderation");

    	    // The moderation tabs open on their Info page, just as tabInfo does.
    	    tabControls.setForeground (Color.blue);
    	    tabControls.addTabPanel (modInfo, "Info");
    	    tabControls.addTabPanel (panelModStatus, "Status");
    	    tabControls.addTabPanel (panelAdd, "Add Speakers");
    	    tabControls.addTabPanel (panelDel, "Remove Speakers");
    	    tabControls.showTab ("Info");

    	} // ModUserTab


    	// handle the button clicks
    	public boolean action (Event evt, Object arg) {
    	    // Copies the list selection into the name field. A null selection leaves the typed
    	    // text as it is.
    	    if (evt.target == getUser) {
    	        String name = gui.selectedUser ();
    	        if (name != null)
    	            userName.setText (name);
    	        return true;
    	    } else if (evt.target == banButton) {
    	        // A name that still holds a space after trimming is dropped with no message.
    	        // Otherwise the untrimmed text is what gets appended.
    	        if (userName.getText ().trim().indexOf (" ") >= 0)
    	            return true;
    	        String msg = new StringBuffer ("/expel ").append (userName.getText()).toString();
    	        // Class C takes priority over a single-IP ban. For name "bob" with both boxes
    	        // checked the result is "/expel bob banc", with only banIP it is "/expel bob
    	        // banip", and with neither it is "/expel bob".
    	        if (banClassC.getState ()) {
    	            msg = new StringBuffer(msg).append (" banc").toString();
    	        } else if (banIP.getState ()) {
    	            msg = new StringBuffer(msg).append (" banip").toString();
    	        }
			admin.sendMessage(gui, msg);
    	        return true;
    	    } else if (evt.target == banUserServer) {
    	        banUserNameServerWide (userName.getText ());
    	        return true;
    	    } else if (evt.target == banIPServer) {
    	        banIPServerWide (userName.getText ());
    	        return true;
    	    } else if (evt.target == banRoomServer) {
    	        banRoomServerWide (userName.getText ());
    	        return true;
    	    } else if (evt.target == modOffButton) {
			admin.sendMessage(gui, "/room nomoderate");
    	        return true;
    	    } else if (evt.target == modOnButton) {
    	        // With the box checked and message "quiet please", this sends "/room moderate
    	        // quiet please". Otherwise it sends the bare command, whatever the text field
    	        // holds.
    	        if (useNoSpeakMsg.getState ()) {
			admin.sendMessage(gui, new StringBuffer ("/room moderate ").append(noSpeakMsg.getText()).toString());
    	        } else {
			admin.sendMessage(gui, "/room moderate");
    	        }
    	        return true;
    	    } else if (evt.target == getUserNameToAdd) {
    	        String userNameToAdd2 = gui.selectedUser ();
    	        if (userNameToAdd2 != null)
    	            userNameToAdd.setText (userNameToAdd2);
    	        return true;
    	    } else if (evt.target == getUserNameToDel) {
    	        String userNameToDel2 = gui.selectedUser ();
    	        if (userNameToDel2 != null)
    	            userNameToDel.setText (userNameToDel2);
    	        return true;
    	    } else if (evt.target == addSpeakerButton) {
    	        // The field text is appended as it stands, so an empty field yields "/room
    	        // addspeakers " with nothing after it.
    	        String msgl = new StringBuffer ("/room addspeakers ").append (userNameToAdd.getText()).toString();
		admin.sendMessage(gui, msgl);
    	        return true;

    	    } else if (evt.target == delSpeakerButton) {
    	        String msgt = new StringBuffer ("/room delspeakers ").append (userNameToDel.getText ()).toString();
		admin.sendMessage(gui, msgt);
    	        return true;
    	    } else if (evt.target == getUserInfo) {
    	        doGetUserInfo ();
    	        return true;
    	    }
    	    // Returning false tells AWT this handler did not consume the event, so it can be
    	    // passed on.
    	    return false;
    	} // ..action

    	/**
    	 * Sends "/expel name userserver". Like the other two server-wide helpers, it skips any
    	 * name containing a space and does not trim first, so a trailing blank from the field also
    	 * blocks the send.
    	 */
    	private void banUserNameServerWide (String name) {
    	    if (name.indexOf (" ") >= 0) return;
    	    String msg = new StringBuffer ("/expel ").append (name).append (" userserver").toString ();
	    admin.sendMessage(gui, msg);
    	}

    	/**
    	 * Although the parameter is called ip, action passes the userName text here. The result is
    	 * "/expel text ipserver".
    	 */
    	private void banIPServerWide (String ip) {
    	    if (ip.indexOf (" ") >= 0) return;
    	    String msg = new StringBuffer("/expel ").append (ip).append (" ipserver").toString ();
	    admin.sendMessage(gui, msg);
    	}

    	/**
    	 * Sends "/expel name roomserver" under the same no-space rule.
    	 */
    	private void banRoomServerWide (String name) {
    	    if (name.indexOf (" ") >= 0) return;
    	    String msg = new StringBuffer("/expel ").append (name).append (" roomserver").toString ();
	    admin.sendMessage(gui, msg);
    	}

    	/**
    	 * A non-empty list selection first overwrites the name field. The trimmed field text, if
    	 * not empty, then goes to gui.whois, so with nothing selected the typed name is looked up.
    	 */
    	private void doGetUserInfo () {
    	    String name;

    	    name = gui.selectedUser ();
    	    if (name != null && name.length () != 0)
    	        userName.setText (name);
    	    name = userName.getText ().trim ();
    	    if (name != null && name.length () != 0)
    	        gui.whois(name);
    	}
    }
