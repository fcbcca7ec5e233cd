/*
 * Shows a window listing the user names that moderation ignores, with Remove and Clear All buttons
 * and a label for feedback. Other code adds names with add and tests them with isIgnored. The AWT
 * List widget is the only record of names, so removing or clearing here directly changes what
 * isIgnored reports. Closing the window just hides it, while shutdown hides it and disposes its
 * native resources.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class ModerationIgnore extends Frame implements ActionListener {
    
    private ModerationManager moderationManager;
    
    private Label messageLabel;
    private List pUserList;
    private Button pRemoveButton;
    private Button pClearButton;

    public ModerationIgnore(ModerationManager moderationManager) {
	super();
	this.moderationManager = moderationManager;
	init();
    }
    
    /**
     * buildGUI must run before anything uses messageLabel or pUserList, because it is what assigns
     * them.
     */
    private void init() {
	buildGUI();
	setSize(320, 400);
	setTitle("ParaChat: Ignored Users in Moderation");
    }

    /**
     * Pops up the frame.
     *
     */
    public void popup() {
	show();
    }

    /**
     * Puts in the name of user who has been ignored into the list.
     *
     * @param user The user name to ignore.
     */
    public void add(String user) {
	// A duplicate returns early and leaves the label unchanged. A new name also clears any earlier
	// message.
	if (isIgnored(user)) return;
	clearLabel();
	pUserList.add(user);
    }

    public boolean isIgnored(String user) {
	// Linear, case-sensitive scan of the current items with String.equals, so "Bob" and "bob"
	// count as different users.
	String list[] = pUserList.getItems();
	if (list == null) return false;
	for (int i=0; i<list.length; i++) {
	    if (list[i].equals(user)) return true;
	}
	return false;
    }

    /**
     * Hides the window and releases its native resources through
     * Frame.dispose().  This method should be called in the shutdown
     * process.
     *
     */
    public void shutdown() {
	setVisible(false);
	dispose();
    }

    public void processWindowEvent(WindowEvent e) {
	// On close, the default handling runs first, then the frame is only hidden, so the list
	// survives for the next popup.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    super.processWindowEvent(e);
	    clickedClose();
	    return;
	}
	super.processWindowEvent(e);
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == pRemoveButton) {
	    clickedRemove();
	    return;
	}
	if (e.getSource() == pClearButton) {
	    clickedClear();
	    return;
	}
    }


    // =====================================================================
    // private methods
    // =====================================================================
    private void buildGUI() {
	buildMenu();

	Panel buttons = buildButtons();
	Label label = new Label();
	label.setForeground(Color.blue);
	List list = new List(12, /* multiple selection = */ false);

	setLayout(new BorderLayout());
	add (label, BorderLayout.NORTH);
	add (list, BorderLayout.CENTER);
	add (buttons, BorderLayout.SOUTH);

	// Needed so processWindowEvent receives window events, since no WindowListener is registered.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);

	messageLabel = label;
	pUserList = list;
    }

    private void buildMenu() {
    }

    private Panel buildButtons() {
	Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
	Button remove = new Button("Remove");
	remove.addActionListener(this);
	Button clear = new Button("Clear All");
	clear.addActionListener(this);

	panel.add(remove);
	panel.add(clear);

	pRemoveButton = remove;
	pClearButton = clear;
	
	return panel;
    }

    private void center(Component component) {
	Point location = component.getLocation();
	Dimension compSize = component.getSize();
	Dimension size = getSize();
	location.translate(
			   (compSize.width - size.width) / 2,
			   (compSize.height - size.height) / 2
			   );
	setLocation(location);
    }
    
    private void clickedRemove() {
	clearLabel();
	
	// With no selection, getSelectedIndex returns -1 and the label asks the user to pick a name
	// instead.
	int index = pUserList.getSelectedIndex();
	if (index < 0) {
	    setLabel("Please select a user name from the list.");
	    return;
	}
	pUserList.remove(index);
    }

    private void clickedClear() {
	// Empties the whole list at once, so every name stops counting as ignored, and the label
	// reports it.
	pUserList.removeAll();
	setLabel("Cleared. There is no ignored user name.");
    }

    private void clickedClose() {
	setVisible(false);
    }

    private void setLabel(String message) {
	messageLabel.setText(message);
    }
    private void clearLabel() {
	messageLabel.setText("");
    }
}
