/*
 * Builds a moderator panel for expelling users from the room. A refreshable user list feeds an
 * info button, which calls `whois`, and an expel button. The build methods store components in
 * fields, and `action` dispatches events by comparing targets against them. The expel command is
 * optionally extended with an IP or class-C ban flag from two checkboxes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

class ModExpel extends BorderPanel {
    private ParaChat gui;
    
    private List pUserList;
    private Button pRefreshButton;
    private Button pInfoButton;
    private Button pExpelButton;
    private Label pExpelName;
    private Checkbox pIPCheck;
    private Checkbox pClassCheck;
    
    public ModExpel(ParaChat parent) {
        gui = parent;
	setBackground(admin.bgcolor);
	setForeground(admin.fgcolor);
        setLayout(new FlowLayout(FlowLayout.CENTER));
        add(buildGUI());
    }

    /**
     * AWT raises a List action on a double-click, which matches the instruction label's "Double
     * click" wording.
     */
    public boolean action(Event e, Object arg) {
	if (e.target == pUserList) {
	    clickedUserList();
	    return true;
	}
	if (e.target == pRefreshButton) {
	    clickedRefresh();
	    return true;
	}
	if (e.target == pInfoButton) {
	    clickedInfo();
	    return true;
	}
	if (e.target == pExpelButton) {
	    clickedExpel();
	    return true;
	}
	return false;
    }
    
    private void clickedUserList() {
	ParaBugger.debug("user list in expel");
	String name = pUserList.getSelectedItem();
	if (name == null) return;
    }
    
    private void clickedRefresh() {
	ParaBugger.debug("refresh in expel");
	admin.refreshUsers(gui, pUserList);
    }
    
    private void clickedInfo() {
	ParaBugger.debug("info in expel");
	String name = pUserList.getSelectedItem();
	if (name == null) return;
	gui.whois(name);
    }
    
    /**
     * The name must be non-empty after trimming and contain no space, so it forms a single token
     * in the slash command.
     */
    private void clickedExpel() {
	ParaBugger.debug("expel in modexpel");
	String name = pUserList.getSelectedItem();
	if (name == null) return;
	name = name.trim();
	if (name.length() == 0) return;
	if (name.indexOf(" ") >= 0) return;
	
	String lineToServer = "/expel " + name;
	// The class-C box takes precedence: with both boxes checked only " banc" is added, giving for
	// example "/expel guest banc".
	if (pClassCheck.getState()) {
	    lineToServer += " banc";
	} else if (pIPCheck.getState()) {
	    lineToServer += " banip";
	}
	admin.sendMessage(gui, lineToServer);
	ParaBugger.debug(lineToServer);
    }

    private Panel buildGUI() {
	Panel wholePanel = new Panel();
	wholePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 9, 9));
	wholePanel.add(buildUsers());
	wholePanel.add(buildCenter());
	return wholePanel;
    }
    
    private Panel buildCenter() {
        Label expelName = new Label("Double click a user name to select user");
	Checkbox ipBox = new Checkbox("also ban the IP address", false);
	Checkbox cBox = new Checkbox("also ban the entire C class IP range", false);

	Container cp1 = new Panel();
	cp1.setLayout(new BorderLayout());
	cp1.add("North", expelName);
	cp1.add("Center", buildButton());

	Container cp2 = new Panel();
	cp2.setLayout(new GridLayout(2, 1, 1, 1));
	cp2.add(ipBox);
	cp2.add(cBox);

	Panel wholePanel = new Panel();
	wholePanel.setLayout(new BorderLayout(2, 2));
	wholePanel.add("North", cp1);
	wholePanel.add("Center", cp2);

	pIPCheck = ipBox;
	pClassCheck = cBox;
	return wholePanel;
    }
    
    private Panel buildUsers() {
        // Nine visible rows, single selection, so `getSelectedItem` yields at most one name.
        List users = new List(9, false);
	Button refresh = new Button("Refresh Users");
	Button info = new Button("Get User Info");

	Panel up = new Panel(new BorderLayout(1, 2));
	up.add("North", info);
	up.add("Center", users);
	up.add("South", refresh);

	pUserList = users;
	pRefreshButton = refresh;
	pInfoButton = info;
	return up;
    }

    private Panel buildButton() {
	Label expelName2 = new Label("");
	Button expelit = new Button("Ban / Expel");
    
	Panel kp = new Panel(new FlowLayout(FlowLayout.LEFT));
	kp.add(expelit);
	kp.add(expelName2);

	pExpelButton = expelit;
	pExpelName = expelName2;
	return kp;
    }
}
