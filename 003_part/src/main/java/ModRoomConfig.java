/*
 * Builds the moderator's tabbed room-configuration panel and turns its button clicks into room
 * commands. The constructor calls each build method, and these store the controls they create in
 * fields. The tab container is then assembled, and setAC() disables the logging buttons when the
 * "ctrl.Ac" setting is on. Afterwards action() compares each event's target with those stored
 * fields and sends the matching slash command through admin.sendMessage(gui, ...).
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class ModRoomConfig extends BorderPanel
{
	/**
	 * Passed to every admin.sendMessage call and used to check the log filename, so it must be set
	 * before any action arrives.
	 */
	private ParaChat	gui;

	// the topic control
	private TextField	theTopic;
	private Button			setTopic;

	// the open and close room controls
	private Button			openButton;
	private TextField	closeReason;
	private Button			closeButton;
	private Button			rereadButton;
	private Checkbox		killToo;

	// transcript logging
	private Button			logOn;
	private Button			logOFF;
	private Button			pDisplayButton;
	private TextField		logFilename;

	// password
	private Button			setPasswd;
	private Button			resetPasswd;
	private TextField		passwd;

	// profanity
	private Button			pProfanityOn;
	private Button			pProfanityOff;

	// constructor
	public ModRoomConfig(ParaChat gui) {
		// the GUI we'll work with
		this.gui = gui;

		// build our window contents
		setBackground(admin.bgcolor);
		setForeground(admin.fgcolor);
		setInsets(new Insets(10,10,10,10));
		
		setLayout(new BorderLayout());

		// build all the pieces
		CfgInfoPanel	iPane = new CfgInfoPanel("Room Configuration Options");
		// These calls fill the control fields that setAC() and action() depend on, so they must
		// run before either of them.
		Panel					topicPane = buildTopic();
		Panel					openClose = buildOpenClose();
		Panel					transPane = buildTranscript();
		Panel					passPane = buildPassword();
		Panel					profPane = buildProfanity();

		// attach the newly built panels
		TabbedPanel		myPanel = new TabbedPanel();
		// Tabs appear in the order they are added; the label passed to showTab below must match
		// one of these strings exactly.
		myPanel.addTabPanel(iPane, "Info");
		myPanel.addTabPanel(topicPane, "Topic");
		myPanel.addTabPanel(openClose, "Open/Close");
		myPanel.addTabPanel(transPane, "Transcripts");
		myPanel.addTabPanel(passPane, "Password");
		myPanel.addTabPanel(profPane, "Profanity");
		
		add("Center",myPanel);
		myPanel.showTab("Info");

		// Must come after buildTranscript(), because it dereferences logOn and logOFF; calling it
		// earlier would throw a NullPointerException.
		setAC();
	}


	// disables the logging controls when "ctrl.Ac" is set
	private void setAC() {
		
		// When the flag is false, every control stays enabled. Even when it is true, only Start
		// and Stop are disabled, while the Display button keeps working.
		if( !Config.getBoolean( "ctrl.Ac" ) ) {
			return;
		}

		logOn.setEnabled(false);
		logOFF.setEnabled(false);
	
	}

	// builds the open/close room panel
	private Panel buildOpenClose() {

		// re-open framework
		Label							openText = new Label("Re-open a closed room");
		Label							readerText = new Label("Read parameters from room profile");
		Container					tPanel = new Panel();
		// Two rows in one column, with 3 pixels between columns and 5 between rows. This matches
		// the button grid built below, so each label lines up beside its button.
		tPanel.setLayout(new GridLayout(2,1,3,5));
		tPanel.add(openText);
		tPanel.add(readerText);
		openButton = new Button("Open");
		rereadButton = new Button("Re-read");
		Container					op = new Panel();
		op.setLayout(new GridLayout(2,1,3,5));
		op.add(openButton);
		op.add(rereadButton);
		Container					tPanel2 = new Panel();
		tPanel2.setLayout(new FlowLayout(FlowLayout.CENTER));
		tPanel2.add(op);
		// The button column is added before the labels, so it sits to their left.
		tPanel2.add(tPanel);

		// closing framework
		closeReason = new TextField("Sorry this room is closed");
		closeButton = new Button("Close");
		// Unchecked by default; its state is read only when Close is clicked.
		killToo = new Checkbox("Also empty this room");
		Label							close1 = new Label("Enter a short message for closing this room");
		close1.setAlignment(Label.CENTER);
		Container					who1 = new Panel(new FlowLayout(FlowLayout.CENTER));
		who1.add(closeReason);
		who1.add(closeButton);
		Container					killP = new Panel(new FlowLayout(FlowLayout.LEFT));
		killP.add(killToo);
		Container					me = new Panel();
		me.setLayout(new GridLayout(3,1));
		me.add(close1);
		me.add(who1);
		me.add(killP);

		// tie it all together
		Panel		cfgPanel = new Panel();
		cfgPanel.setLayout(new FlowLayout(FlowLayout.CENTER,14,14));
		cfgPanel.setForeground(Color.blue);
		cfgPanel.add(tPanel2);
		cfgPanel.add(me);

		return cfgPanel;
	}

	// builds the topic panel
	private Panel buildTopic() {
		BorderPanel			topicPane = new BorderPanel("Set Topic");
		topicPane.setInsets(new Insets(25,10,25,10));
		topicPane.setForeground(Color.blue);
		topicPane.setLayout(new FlowLayout());
		topicPane.add(new Label("Enter the new Topic and press Set button"));
		theTopic = new TextField(30);
		topicPane.add(theTopic);
		setTopic = new Button("Set");
		topicPane.add(setTopic);
		return topicPane;
	}

	/*
	*	build the transcript panel. 
	*/
	private Panel buildTranscript() {
		// build the various buttons and other bits
		logOn = new Button("Start");
		Label			filenameText = new Label("Enter a file name and press \"Start\" to begin logging");
		// The moderator types the name without an extension, because action() appends ".log"
		// before sending.
		logFilename = new TextField("sessionlog",20);
		Container	tPanel2 = new Panel(new FlowLayout(FlowLayout.CENTER,49,7));
		tPanel2.add(logFilename);
		tPanel2.add(logOn);
		Container		tPanel = new Panel();
		tPanel.setLayout(new GridLayout(2,1,2,2));
		tPanel.add(filenameText);
		tPanel.add(tPanel2);

		Label			logOffLabel = new Label("Press \"Stop\" to stop logging");
		logOFF = new Button("Stop");
		Container	op = new Panel();
		op.setLayout(new GridLayout(2,1,2,2));
		op.add(logOffLabel);
		Container tp3 = new Panel(new FlowLayout());
		tp3.add(logOFF);
		op.add(tp3);

		Label			displayText = new Label("Display log list in main chat area.");
		// This local variable shadows the field. The assignment at the end of the method copies it
		// into the field, and without that step action() would never recognise Display clicks.
		Button		pDisplayButton = new Button("Display");
		Container pDisplayPanel = new Panel();
		pDisplayPanel.setLayout(new GridLayout(2,1,2,2));
		pDisplayPanel.add(displayText);
		Container rpDisplayPanel = new Panel(new FlowLayout());
		rpDisplayPanel.add(pDisplayButton);
		pDisplayPanel.add(rpDisplayPanel);

		Panel			transPanel = new Panel();
		transPanel.setLayout(new FlowLayout(FlowLayout.CENTER,14,16));
		transPanel.setForeground(Color.blue);
		transPanel.add(tPanel);
		transPanel.add(op);
		transPanel.add(pDisplayPanel);
		
		this.pDisplayButton = pDisplayButton;

		return transPanel;
	}


	// room password setting panel
	private Panel buildPassword() {
		// build the various buttons and other bits
		setPasswd = new Button("Set");
		Label			passText = new Label("Enter a password and press \"Set\" to set room password");
		// Starts empty, so clicking Set without typing sends "/room password " with nothing after
		// it.
		passwd = new TextField("",12);
		Container	tPanel2 = new Panel(new FlowLayout(FlowLayout.CENTER));
		tPanel2.add(passwd);
		tPanel2.add(setPasswd);
		Container		tPanel = new Panel();
		tPanel.setLayout(new GridLayout(2,1,2,2));
		tPanel.add(passText);
		tPanel.add(tPanel2);

		Label			resetText = new Label("Press \"No Password\" to remove room password");
		resetPasswd = new Button("No Password");
		Container	op = new Panel();
		op.setLayout(new GridLayout(2,1,2,2));
		op.add(resetText);
		Container tp3 = new Panel(new FlowLayout());
		tp3.add(resetPasswd);
		op.add(tp3);

		Panel			passPanel = new Panel();
		passPanel.setLayout(new FlowLayout(FlowLayout.CENTER,14,16));
		passPanel.setForeground(Color.blue);
		passPanel.add(tPanel);
		passPanel.add(op);

		return passPanel;
	}


	// sets up profanity control
	private Panel		buildProfanity() {
		Label profText0 = new Label("Turn off Profanity Filter");
		Label profText1 = new Label("Turn on Profanity Filter");
		Container language = new Panel();
		language.setLayout(new GridLayout(2,1,3,5));
		language.add(profText0);
		language.add(profText1);
		// These buttons are local variables; they are copied into pProfanityOn and pProfanityOff
		// at the end so that action() can match them.
		Button langOff = new Button("Turn off Filter");
		Button langOn = new Button("Turn on Filter");
		Container lang = new Panel();
		lang.setLayout(new GridLayout(2,1,3,5));
		lang.add(langOff);
		lang.add(langOn);

		Panel	ppanel = new Panel();
		ppanel.setForeground(Color.blue);
		ppanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		ppanel.add(lang);
		// The buttons go left of the labels, and both columns list "off" first, so each button
		// faces its own label.
		ppanel.add(language);


		pProfanityOn = langOn;
		pProfanityOff = langOff;
		return ppanel;
	}


	// user interface actions
	public boolean action(Event evt, Object arg) {

		// stop transcript logging
		if( evt.target == logOFF ) {
			// Every branch returns false after sending its command. In the AWT 1.0 event model,
			// this lets the event continue to the parent container.
			admin.sendMessage(gui, "/room log off");
			return( false );
		}


		// start transcript logging
		if( evt.target == logOn ) {
			// check for good filename
			if( !gui.isShortAlphaNum(logFilename.getText()) ) {
				logFilename.setText("Filename must be alphanumeric");
				return( false );
			}
			// For example, the name "day1" sends "/room log day1.log".
			admin.sendMessage(gui, "/room log "+ logFilename.getText() +".log");
			return( false );
		}
		

		// list the contents of the log dir
		if( evt.target == pDisplayButton ) {
			admin.sendMessage(gui, "/room log list");
			return( false );
		}


		// request the indicated room to set the topic
		if( evt.target == setTopic ) {
			// The topic text is sent without trimming or checking, so an empty field sends "/topic
			// " with nothing after it.
			admin.sendMessage(gui, "/topic "+ theTopic.getText());
			return( false );
		}

		// open a closed room
		if( evt.target == openButton ) {
			admin.sendMessage(gui, "/room open");
			return( false );
		}

		// reread the room config file for this room
		if( evt.target == rereadButton ) {
			admin.sendMessage(gui, "/room reread");
			return( false );
		}


		// close this room
		if( evt.target == closeButton ) {
			// Close is always sent first, and kill follows only if the checkbox is ticked. Both
			// commands use the same reason, so with the default text the first message is "/room
			// close Sorry this room is closed".
			admin.sendMessage(gui, "/room close "+ closeReason.getText());
			if( killToo.getState() ) {
				admin.sendMessage(gui, "/room kill "+ closeReason.getText());
			}
			return( false );
		}


		// set a room password
		if( evt.target == setPasswd ) {
			// The password text is appended exactly as typed, with no trimming or validation.
			admin.sendMessage(gui, "/room password "+ passwd.getText());
			return( false );
		}


		// clear the room password
		if( evt.target == resetPasswd ) {
			admin.sendMessage(gui, "/room nopassword");
			return( false );
		}


		// turn on profanity filter
		if( evt.target == pProfanityOn ) {
			admin.sendMessage(gui, "/room filterOn");
			return( false );
		}

		// turn off profanity filter
		if( evt.target == pProfanityOff ) {
			admin.sendMessage(gui, "/room filterOff");
			return( false );
		}
		

		// pass the buck
		return( false );
	}
}
