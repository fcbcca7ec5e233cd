/*
 * Builds a moderator tab for sending a URL to one highlighted user or to the whole room, and for
 * keeping a reusable list of URLs per channel. The constructor runs the build methods, which store
 * the text field, lists, checkboxes and buttons in fields. `action` routes each AWT event to a
 * `clicked` handler by comparing the event target with those fields. Loading and saving move the
 * URL list, one entry per line, either through the chat server's RA-data command or through files
 * beside the code base. Cruising formats a slash command and passes it to `admin.sendMessage`.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URL;

public class ModCruiseTab extends BorderPanel {
    private ParaChat gui;
    
    private TextField pInputText;
    
    private List pUrlList;
    private List pUserList;
    
    private CheckboxGroup pCheckGroup;
    private Checkbox pSingleCheck;
    
    private Button pAddButton;
    private Button pDeleteButton;
    private Button pLoadButton;
    private Button pSaveButton;
    private Button pCruiseButton;
    private Button pRefreshButton;
    
    public ModCruiseTab(ParaChat parent) {
	super();
	gui = parent;
	add(buildGUI());
    }
    
    /**
     * Returns null when no channel is known, which makes both load and save fail early; for
     * channel "lobby" the result is "lobby/urls.list".
     */
    private String itemFilename() {
	String ch = gui.channelSimpleName();
	if (ch == null) return null;
	return(ch + "/urls.list");
    }

    private String displaySubcommand() {
	return "cruise";
    }

    /**
     * Trims the entry, then ignores it if it is blank or already present, so loading the same file
     * twice adds nothing new.
     */
    private void addItem(String s) {
	// check if s is already in our list
	s = s.trim();
	if (s.length() < 1) return;
	for (int i = 0; i < pUrlList.countItems(); i++) {
	    String z = pUrlList.getItem(i);
	    if (z.equals(s)) return;
	}
	pUrlList.addItem(s);
    }
    
    /**
     * Merges entries from the server into the current list without clearing it first, so local
     * additions survive a reload.
     */
    private boolean loadItems() {
	String fn = itemFilename();
	if (fn == null) return false;
	try {
	    // read the list from fn
	    URL target;
	    // In direct mode, the server's getRAData command is asked for the file. `%23` is an
	    // encoded '#' before the room name, and `name` is the part after the first '/', so
	    // "lobby/urls.list" is sent as "urls.list".
	    if (gui.directSaveToServer) {
		target = new URL("http",
				 gui.serverName, 
				 Integer.parseInt(gui.httpPort),
				 "/plynx/parachat/pchatd.ls" + 
				 "?command=getRAData" +
				 "&radtag=" + admin.encode_base64(gui.getAuthInfo()) +
				 "&room=%23" + gui.channelSimpleName() + 
				 "&name=" + fn.substring(fn.indexOf('/') + 1));
	    } else {
		target = new URL(gui.getCodeBase(), fn);	    
	    }
	    InputStream is1 = target.openStream();
	    try {
	    FilterInputStream is2 = new BufferedInputStream(is1);
	    DataInputStream dis1 = new DataInputStream(is2);
	    String line;
	    // Blank lines and lines starting with '#' are skipped; every other line goes through
	    // `addItem`, so duplicates are dropped.
	    while ((line = dis1.readLine()) != null) {
		line = line.trim();
		if (line.length() == 0) continue;
		if (line.charAt(0) == '#') continue;
		addItem(line);
	    }
	    dis1.close();
	    is2.close();
	    } finally {
		// Closes the raw stream even if reading throws. Any entries added before the failure stay
		// in the list.
		is1.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // Any failure, such as a bad port string, a network error or a read error, is printed and
	    // reported to the caller as false.
	    return false;
	}
	return true;
    }
    
    private boolean saveItems() {
	String fn = itemFilename();
	if (fn == null) return false;
	// An empty list is refused with a message instead of being written out as empty.
	if (pUrlList.countItems() == 0) {
	    gui.toUser("nothing to save.");
	    return false;
	}
	int result = -1;
	try {
	    URL target = null;
	    if (gui.directSaveToServer) {
		target = new URL("http",
				 gui.serverName,
				 Integer.parseInt(gui.httpPort),
				 "/plynx/parachat/pchatd.ls" + 
				 "?command=setRAData" +
				 "&radtag=" + admin.encode_base64(gui.getAuthInfo()) +
				 "&room=%23" + gui.channelSimpleName() + 
				 "&name=" + fn.substring(fn.indexOf('/') + 1));
	    } else {
		target = new URL(gui.getCodeBase(), "putfile.cgi");
	    }	    
	    // Serializes the list as newline-terminated lines, the same format `loadItems` reads back.
	    StringBuffer data = new StringBuffer(512);
	    for (int i = 0; i < pUrlList.countItems(); i++) {
		String s = pUrlList.getItem(i);
		data.append(s + "\n");
	    }
	    result = PostPut.put(target, data.toString());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Only a positive result from `PostPut.put` counts as success; the initial -1 stays if
	// building the URL or the post throws.
	if (result <= 0) return false;
	return true;
    }
    
    /**
     * Routes each event by identity against the stored component fields, so those fields must be
     * set by `buildGUI` before any event arrives. Unknown targets return false, which leaves the
     * event unhandled.
     */
    public boolean action(Event e, Object arg) {
	if (e.target == pUrlList) {
	    clickedUrlList();
	    return true;
	}
	if (e.target == pCruiseButton) {
	    clickedCruise();
	    return true;
	}
	if (e.target == pAddButton) {
	    clickedAddItem();
	    return true;
	}
	if (e.target == pDeleteButton) {
	    clickedDeleteItem();
	    return true;
	}
	if (e.target == pSaveButton) {
	    clickedSaveItems();
	    return true;
	}
	if (e.target == pLoadButton) {
	    clickedLoadItems();
	    return true;
	}
	if (e.target == pRefreshButton) {
	    clickedRefresh();
	    return true;
	}
	return false;
    }
    
    private void clickedCruise() {
	ParaBugger.debug("cruise");
	String item = pInputText.getText();
	if (item == null) return;
	if (item.length() == 0) return;

	String lineToServer = "pch_display " + gui.nickName +
	    " : " + displaySubcommand() + " " + item;
	if (isSingleUser()) {
	    String nick = pUserList.getSelectedItem();
	    if (nick == null) return;
	    nick = nick.trim();
	    if (!gui.isShortAlphaNum(nick)) {
		gui.toUser("WARNING: The nick you picked appeared Illegal and the Cruise message was ignored");
		return;
	    }
	    lineToServer = "pch_meta " + nick +
		" : " + lineToServer;
	}
	gui.toUser("Cruise to: " + item);
	// The leading '/' marks the line as a command rather than chat text.
	lineToServer = "/" + lineToServer;
	ParaBugger.debug(lineToServer);
	admin.sendMessage(gui, lineToServer);
    }
    
    /**
     * Copying the selected entry into the input field lets the moderator cruise to it or edit it.
     */
    private void clickedUrlList() {
	ParaBugger.debug("url list");
	String s = pUrlList.getSelectedItem();
	if (s == null) return;
	pInputText.setText(s);
    }
    
    private void clickedAddItem() {
	ParaBugger.debug("add");
	String s = pInputText.getText();
	if (s == null) return;
	addItem(s);
    }
    
    private void clickedDeleteItem() {
	ParaBugger.debug("delete");
	int index = pUrlList.getSelectedIndex();
	if (index >= 0) pUrlList.delItem(index);
    }
    
    private void clickedSaveItems() {
	ParaBugger.debug("save");
	if (saveItems()) gui.toUser("URL list was saved successfully.");
	else gui.toUser("URL list was NOT saved successfully.");
    }
    
    private void clickedLoadItems() {
	ParaBugger.debug("load");
	if (loadItems()) gui.toUser("URL list loaded successfully.");
	else gui.toUser("URL list was not loaded successfully.");
    }
    
    private void clickedRefresh() {
	ParaBugger.debug("refresh");
	admin.refreshUsers(gui, pUserList);
    }

    /**
     * A group with no selected checkbox counts as single-user, as does the "To Highlighted User"
     * box.
     */
    private boolean isSingleUser() {
	Checkbox c = pCheckGroup.getSelectedCheckbox();
	if (c == null) return true;
	if (c == pSingleCheck) return true;
	return false;
    }
    
    /**
     * The build order does not matter: each builder only assigns its own fields.
     */
    private Panel buildGUI() {
        Panel main = new Panel(new BorderLayout(2, 10));
        main.add("Center", buildCenter());
        main.add("North", buildNorth());
        return main;
    }
    
    private Panel buildNorth() {
        Label instructions = new Label("Send user/room to this URL:");
	TextField urlField = new TextField("http://", 25);
	Button cruiseButton = new Button("Make them Cruise");
	
	Container statusPanel = new Panel(new BorderLayout());
	statusPanel.add("Center", urlField);
	statusPanel.add("East", cruiseButton);

	Panel wholePanel = new Panel(new BorderLayout());
	wholePanel.add("North", instructions);
	wholePanel.add("Center", statusPanel);

	pInputText = urlField;
	pCruiseButton = cruiseButton;
	
	return wholePanel;
    }
    
    private Panel buildCenter() {
        Panel main = new Panel(new BorderLayout(7, 2));
        main.add("Center", buildURL());
        main.add("East", buildEastSection());
        return main;
    }
    
    private Panel buildURL() {
	Label label = new Label("Stored URL list:");
	List urlList = new List(8, false);

	Panel p = new Panel(new BorderLayout());
	p.add("North", label);
	p.add("Center", urlList);
	p.add("South", buildButtons());
	
	pUrlList = urlList;
	return p;
    }
    
    private Panel buildButtons() {
	// all the buttons you need
	Button add = new Button("Add Item");
	Button dsave = new Button("Save to Server");
	Button del = new Button("Delete Item");
	Button dload = new Button("Load from Server");

	// group add and dsave
	Container c1 = new Panel(new FlowLayout(FlowLayout.CENTER));
	c1.add(add);
	c1.add(dsave);
	
	// group del and dload
	Container c2 = new Panel(new FlowLayout(FlowLayout.CENTER));
	c2.add(del);
	c2.add(dload);
	
	// put c1 and c2 on top of each other
	Panel buttons = new Panel();
	// Because the row count is nonzero, GridLayout derives the columns from the component count,
	// (2 + 2 - 1) / 2 = 1. The two panels therefore fill one column of two rows.
	buttons.setLayout(new GridLayout(2, 2, 2, 2));
	buttons.add(c1);
	buttons.add(c2);
	
	pAddButton = add;
	pDeleteButton = del;
	pLoadButton = dload;
	pSaveButton = dsave;
	return buttons;
    }
    
    private Panel buildUsers() {
	List users = new List(8, false);
	Button refresh = new Button("Refresh Users");
	
	Panel up = new Panel(new BorderLayout(1, 3));
	up.add("Center", users);
	up.add("South", refresh);
	
	pUserList = users;
	pRefreshButton = refresh;
	return up;
    }
    
    private Panel buildSelection() {
	CheckboxGroup group = new CheckboxGroup();
	// Single-user mode starts selected, so a cruise targets only the highlighted user unless the
	// moderator switches to the room.
	Checkbox c1 = new Checkbox("To Highlighted User", group, true);
	Checkbox c2 = new Checkbox("To Entire Room", group, false);
	
	Panel dp = new Panel();
	dp.setLayout(new GridLayout(2, 1));
	dp.add(c1);
	dp.add(c2);	
	
	pCheckGroup = group;
	pSingleCheck = c1;
	return dp;
    }
    
    private Panel buildEastSection() {
	Panel p = new Panel(new BorderLayout());
	p.add("Center", buildUsers());
	p.add("South", buildSelection());
	return p;
    }
}
