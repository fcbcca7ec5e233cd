/*
 * Builds a tabbed pager settings panel with an Info tab and a Target tab for choosing the target
 * of the *page command. On the Target tab, Refresh fills the user list through admin.refreshUsers,
 * and picking a user from the list copies that nick into the text field. Set target reads the
 * field and the save checkbox, builds a "/room pagetarget" command, echoes the new target to the
 * user, and sends the command through admin.sendMessage. The build methods store the components in
 * the fields that action and the click handlers read, so buildGUI must run in the constructor
 * before any event arrives.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;

/** for pager control panel */ 
class ModPagerControl extends BorderPanel {

  // ---- Variable ----
  private ParaChat gui;

  // ---- GUI ----
  private List     pUserList;
  private Button   pRefreshButton;
  private Button   pSelectButton;
  private Checkbox pSaveCheck;
  private TextField pInputName;

  // ---- Public Methods ----
  
  /** Default constructor */ 
  public ModPagerControl (ParaChat ui) {
    gui = ui;

    setBackground(admin.bgcolor);
    setForeground(admin.fgcolor);
    setLayout(new BorderLayout());
    setInsets(new Insets(10,10,10,10));

    // The Info tab holds only an explanatory label.
    BorderPanel infoPan = new BorderPanel("Pager and *page configuration");
    infoPan.setInsets(new Insets(15,15,15,15));
    infoPan.add(new Label("Set options related to the *page command"));
    
    TabbedPanel tabpan = new TabbedPanel();
    tabpan.addTabPanel(infoPan, "Info");
    // buildGUI is called here and fills pUserList, pRefreshButton, pSelectButton, pSaveCheck and
    // pInputName.
    tabpan.addTabPanel(buildGUI(), "Target");
    add("Center", tabpan);

    tabpan.showTab("Target");
    tabpan.showTab("Info");
    tabpan.invalidate();
  }


  // ---- Imprementation: Event Handling ----
  
  /** Event Handler for button related events */
  public boolean action (Event evt, Object arg) {
    if (evt.target == pUserList) {
      clickedUserList();
      return true;
    }

    if (evt.target == pRefreshButton) {
      clickedRefresh();
      return true;
    }
    
    if (evt.target == pSelectButton) {
      clickedSelect();
      return true;
    }

    return false;
  }
  
  /** Event Handler when a user clicks userlist */
  private void clickedUserList() {
    ParaBugger.debug("user list in page");

    // Get nick
    String nick = pUserList.getSelectedItem();
    if (nick == null) return;

    // Set nick
    pInputName.setText(nick);
    return;
  }

  /** Event Handler when a user clicks refresh */
  private void clickedRefresh() {
    ParaBugger.debug("refresh in page");

    // Get names
    admin.refreshUsers(gui, pUserList);

    return;
  }

  /** Event Handler when a user clicks select */
  private void clickedSelect() {
    ParaBugger.debug("set page");

    // Check empty?
    String nick = pInputName.getText();
    // The length check runs on the untrimmed text, so only a completely empty field stops here.
    if (nick == null) return;
    if (nick.length() == 0) return;
    nick = nick.trim();
    
    // save?
    boolean isSave = pSaveCheck.getState();

    // create command
    String row = "/room pagetarget ";
    // Example: with nick "bob" and the box ticked the command is "/room pagetarget -save bob";
    // with the box clear it is "/room pagetarget bob".
    if( isSave) row += "-save ";
    row += nick; 
    ParaBugger.debug(row);
    
    // The confirmation is shown before the command is sent and does not depend on any server
    // reply.
    gui.toUser("new page target:" + nick);
    admin.sendMessage(gui, row );

    return;
  }


  
  // ---- Main Panel ----  
  
  /** build GUI components of Page category */
  private Panel buildGUI () {
    Panel panel = new Panel();
    
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 9,9));
    panel.add(buildUsers());
    panel.add(buildCenter());

    return panel;
  }

  /** build Center section */
  private Panel buildCenter () {
    Label lab = new Label("Enter a name or double click a user name:");
    // The box starts unticked, so by default a target is set without -save.
    Checkbox check = new Checkbox("Save it for future sessions", false);

    Panel sub = new Panel();
    sub.setLayout(new BorderLayout());
    sub.add("North",lab);
    sub.add("Center",buildButton());
    
    Panel panel = new Panel();
    panel.setLayout(new BorderLayout(3,3));
    panel.add("North", sub);
    panel.add("Center",check);
    pSaveCheck = check;
    
    return panel;
  }

  /** build Users section */
  private Panel buildUsers() {
    // The list shows nine rows and allows only one selection, so getSelectedItem returns a single
    // nick or null.
    List list = new List(9,false);
    Button b1 = new Button("Refresh Users");
    
    Panel panel = new Panel(new BorderLayout(1,2));
    panel.add("Center",list);
    panel.add("South",b1);

    pUserList = list;
    pRefreshButton = b1;
    return panel;
  }


  /** build Input section */
  private Panel buildButton () {
    TextField text  = new TextField("", 17);
    Button b1 = new Button("Set target");
    
    Panel panel = new Panel(new FlowLayout(FlowLayout.LEFT));
    panel.add(text);
    panel.add(b1);
    
    pSelectButton   = b1;
    pInputName = text;

    return panel;
  }

}
