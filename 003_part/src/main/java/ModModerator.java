import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;

/** ModModerator: Panel to operate moderator for a room */
public class ModModerator extends BorderPanel {

  // ---- Variable ----
  private ParaChat gui;

  // ---- GUI ----
  private List    pUserList;
  private Button  pRefreshButton;
  private Button  pAddButton  ;
  private Button  pDeleteButton  ;
  private Button  pCurrentButton;
  private TextField pInputName;

  // ---- Public Methods ----
  
  /** Default constructor */ 
  public ModModerator (ParaChat ui ) {
    gui = ui;
    
    // buildGUI assigns every component field, so setAC must run after it; before that pAddButton
    // and pDeleteButton are still null.
    add(buildGUI());
    setAC();
  }
  
  /** disable button components */
  private void setAC () {
    // Only when ctrl.Ac is true are add and delete disabled; the user list, refresh and current
    // buttons stay usable.
    if (!( Config.getBoolean("ctrl.Ac"))) return;
    
    pAddButton.    setEnabled(false);
    pDeleteButton. setEnabled(false);
    
  }
  

  // ---- Imprementation: Event Handling ----
  
  /** Event Handler for button related events */
  public boolean action (Event evt, Object arg) {
    // An AWT List fires an action on double click, which matches the prompt label.
    if (evt.target == pUserList) {
      clickedUserList();
      return true;
    }

    if (evt.target == pRefreshButton) {
      clickedRefresh();
      return true;
    }
    
    if (evt.target == pAddButton) {
      clickedAdd();
      return true;
    }

    if (evt.target == pDeleteButton) {
      clickedDelete();
      return true;
    }

    if (evt.target == pCurrentButton) {
      clickedCurrent();
      return true;
    }


    
    // Unmatched events return false so they keep travelling up the container chain.
    return false;
  }
  
  /** Event Handler when a user clicks userlist */
  private void clickedUserList() {
    ParaBugger.debug("user list in moderator");

    // Get nick
    String nick = pUserList.getSelectedItem();
    if (nick == null) return;

    // Set nick
    pInputName.setText(nick);
    return;
  }

  /** Event Handler when a user clicks refresh */
  private void clickedRefresh() {
    ParaBugger.debug("refresh in moderator");

    // Get names
    admin.refreshUsers(gui, pUserList);

    return;
  }

  /** Event Handler when a user clicks current */
  private void clickedCurrent() {
    ParaBugger.debug("current in moderator");

    // Asks the server for the current moderators; no name is needed.
    String row = "/room getmoderators";
    ParaBugger.debug(row);
    admin.sendMessage(gui, row );
    
    return;
  }

  /** Event Handler when a user clicks add */
  private void clickedAdd() {
    ParaBugger.debug("add in moderator");

    // Get user
    String name = pInputName.getText();
    if (name == null) return;
    // The length check runs before trim, so a name of only spaces still reaches the command as an
    // empty name.
    if (name.length() == 0) return;
    name = name.trim();
    
    // Example: input " bob " becomes "/room addmoderators bob".
    String row = "/room addmoderators " + name;
    ParaBugger.debug(row);
    admin.sendMessage(gui, row );

    return;
  }

  /** Event Handler when a user clicks del */
  private void clickedDelete() {
    ParaBugger.debug("del in moderator");

    // Get user
    String name = pInputName.getText();
    if (name == null) return;
    if (name.length() == 0) return;
    name = name.trim();

    // Example: input "bob" becomes "/room delmoderators bob".
    String row = "/room delmoderators " + name;
    ParaBugger.debug(row);
    admin.sendMessage(gui, row );

    return;
  }

  
  // ---- Main Panel ----  
  
  /** build GUI components of Moderator category */
  private Panel buildGUI () {
    Panel panel = new Panel();
    
    // Left-aligned, with 9 pixel gaps between the user list and the center section.
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 9,9));
    panel.add(buildUsers());
    panel.add(buildCenter());

    return panel;
  }

  /** build Center section */
  private Panel buildCenter () {
    Label lab = new Label("Enter a moderator name or double click a user name:");

    Panel panel = new Panel();
    panel.setLayout(new BorderLayout());
    panel.add("North",lab);
    panel.add("Center",buildButton());

    return panel;
  }

  /** build Users section */
  private Panel buildUsers() {
    // Shows 9 rows and allows a single selection only.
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
    TextField text  = new TextField("", 10);
    Button b1 = new Button("Add Moderator");
    Button b2 = new Button("Delete Moderator");
    Button b3 = new Button("Current Moderators");
    
    Panel sub   = new Panel(new FlowLayout(FlowLayout.LEFT));
    sub.add(b1);
    sub.add(b2);
    sub.add(b3);
    
    Panel panel = new Panel();
    panel.setLayout(new BorderLayout());
    panel.add("Center",text);
    panel.add("South", sub);
    
    pAddButton   = b1;
    pDeleteButton   = b2;
    pCurrentButton  = b3;
    
    pInputName = text;

    return panel;
  }
}
