/*
 * Builds a remote control console for sending stored command text either to one user or to the
 * whole room. The user edits a command in the text field or picks one from a stored list, which
 * can be loaded from and saved to the server, with blanks and duplicates kept out by addItem. Send
 * wraps the text as "/pch_display <own nick> : exec <text>", prefixed with "pch_meta <user> : "
 * when the highlighted-user radio button is chosen, and hands it to admin.sendMessage. The build
 * methods run from the constructor and fill the component fields that setAC and the event handlers
 * use. When the config flag ctrl.Ac is true, the editing, load, save and send buttons are
 * disabled.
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
import java.io.InputStream;
import java.net.URL;

/** ModRemoteTab: Remote Control console */
public class ModRemoteTab extends BorderPanel {

  // ---- Variable ----
  private ParaChat gui;

  // ---- GUI ----
  private TextField   pInputText;

  private List        pRemoteList   ;  // predefined commands
  private List        pUserList;       // users in room
  private CheckboxGroup pCheckGroup ;
  private Checkbox      pSingleCheck; // to highlighted user

  private Button      pAddButton  ;
  private Button      pDeleteButton  ;
  private Button      pLoadButton  ;
  private Button      pSaveButton  ;

  private Button      pRemoteButton;
  private Button      pRefreshButton;

  // ---- Public Methods ----
  
  /** Default constructor */ 
  public ModRemoteTab (ParaChat ui) {
    gui = ui;
    
    add(buildGUI());
    // setAC must follow buildGUI because it dereferences buttons that the build methods create.
    setAC();
  }
  
  /** disable GUI components when ctrl.Ac is set */
  private void setAC () {
    // Only editing, load, save and send are turned off; the user list, its Refresh button and the
    // stored list stay usable.
    if (!( Config.getBoolean("ctrl.Ac"))) return;
    
    pAddButton.    setEnabled(false);
    pDeleteButton. setEnabled(false);

    pLoadButton. setEnabled(false);
    pSaveButton. setEnabled(false);

    pRemoteButton. setEnabled(false);
  }
  


  /** get filename of itemList */
  private String itemFilename () {
    // Example: room "lobby" gives "lobby/commands.list". A null room name makes both loadItems and
    // saveItems return false.
    String roomName = gui.channelSimpleName();
    if( roomName == null ) return null;
    return roomName + "/commands.list" ;
  }

  /** subcommand put into pch_display */
  private String displaySubcommand () { return "exec"; }


  /**
   * The comparison uses the trimmed text and exact string equality. Example: "  ping " is stored
   * as "ping", and adding "ping" afterwards is ignored. Blank input is dropped.
   */
  private void addItem (String val) {
    String trimed = val.trim();
    
    // check length
    if( trimed.length() < 1) return;
    
    // check if duplicated
    int max = pRemoteList.countItems();
    for( int i=0; i< max; i++) {
      if( pRemoteList.getItem(i).equals(trimed) ) return;
    }
    
    // new item
    pRemoteList.addItem(trimed);
  }

  /** returns true if success, false on any error. */
  private boolean loadItems () {
    // get filename first
    String filename = itemFilename();
    if( filename == null ) return false;

    try{
      URL url;
      // In direct mode the request goes to the chat server's HTTP port. %23 is the URL-encoded '#'
      // before the room name, and name is the part after the first '/', e.g. "commands.list". A
      // non-numeric httpPort throws here and is reported as a failed load.
      if (gui.directSaveToServer) { 
        url = new URL ("http",
                       gui.serverName,
                       Integer.parseInt(gui.httpPort),
                       "/plynx/parachat/pchatd.ls?command=getRAData&radtag="+admin.encode_base64(gui.getAuthInfo())+
		          "&room=%23"+gui.channelSimpleName()+"&name="+
		          filename.substring(filename.indexOf('/')+1)
        );
      }
      else { 
        // Otherwise the file is read relative to the applet's code base, using the full
        // "<room>/commands.list" path.
        url = new URL(gui.getCodeBase(), filename);
      }
      InputStream    istream = url.openStream();
      // The finally block closes the raw stream even when reading fails partway.
      try {
      InputStream    bstream = new BufferedInputStream(istream);
      DataInputStream  stream = new DataInputStream(bstream);
      String line;

      // per line
      while( ( line = stream.readLine()) != null) {
        String val = line.trim();
        if( val.length() == 0) continue;
        if( val.charAt(0) == '#') continue;
        
        addItem(val);
      }
      stream.close();
      bstream.close();
      } finally {
        istream.close();
      }
    }catch( Exception e) {
      // Any failure returns false, but items already added before the failure stay in the list.
      e.printStackTrace();
      return false;
    }
    return true;
  }
    

  /** returns true if success */
  private boolean saveItems () {
    // get filename first
    String filename = itemFilename();
    if( filename == null ) return false;

    // Has any items?
    if( pRemoteList.countItems() == 0 ) {
      // An empty list is never sent, so this path cannot overwrite the stored file with nothing.
      gui.toUser("nothing to save.");
      return false;
    }

    // -1 stays in place when an exception occurs before put returns, so that case reports failure.
    int httpCode = -1;
    try{
      URL url;
      if (gui.directSaveToServer) { 
        url = new URL ("http",
                       gui.serverName,
                       Integer.parseInt(gui.httpPort),
                       "/plynx/parachat/pchatd.ls?command=setRAData&radtag="+admin.encode_base64(gui.getAuthInfo())+
		          "&room=%23"+gui.channelSimpleName()+"&name="+
		          filename.substring(filename.indexOf('/')+1)
        );
      }
      else { 
        // Without direct mode the contents are sent to putfile.cgi next to the applet's code base.
        url = new URL(gui.getCodeBase(), "putfile.cgi");
      }

      //----- create contents ------
      StringBuffer buf = new StringBuffer(512);
      // Each item ends with a newline, e.g. items "a" and "b" give "a\nb\n", the line format that
      // loadItems reads back.
      for( int i=0; i< pRemoteList.countItems(); i++) {
        buf.append(pRemoteList.getItem(i) + "\n" );
      }

      httpCode = PostPut.put(url,buf.toString() );
    }catch( Exception e) {
      e.printStackTrace();
    }

    // Success is judged only by a positive return value from PostPut.put.
    if( httpCode > 0) {
      return true;
    }
    return false;
  }

  // ---- Imprementation: Event Handling ----
  
  /** Event Handler for button related events */
  public boolean action (Event evt, Object arg) {
    // An action on the stored list, such as a double-click, copies that item into the text field
    // for editing or sending.
    if (evt.target == pRemoteList) {
      clickedMsgList();
      return true;
    }
       
    if (evt.target == pRemoteButton) {
      clickedSend();
      return true;
    }
    if (evt.target == pAddButton) {
      clickedAddItem();
      return true;
    }
    if (evt.target == pDeleteButton) {
      clickedDeleteItem();
      return true;
    }

    if (evt.target == pSaveButton) {
      clickedSaveItems();
      return true;
    }
    if (evt.target == pLoadButton) {
      clickedLoadItems();
      return true;
    }
    
    if (evt.target == pRefreshButton) {
      clickedRefresh();
      return true;
    }


    
    return false;
  }
  
  /** Event Handler when a user clicks send */
  private void clickedSend() {
    ParaBugger.debug("send remote");

    // get text
    String text = pInputText.getText();
    if (text == null) return;
    // Only a null or empty field stops sending; the text itself is sent untrimmed.
    if (text.length() == 0) return;

    // create pch_display
    String flowCh = "pch_display " + gui.nickName + " : " + displaySubcommand() + " " ;
    String msgBody = text;
    String body = flowCh + msgBody;

    // create pch_meta
    if (isSingleUser()) {
      String user = pUserList.getSelectedItem();
      if( user == null) return;
      user = user.trim();
      if( ! gui.isShortAlphaNum(user)) {
        gui.toUser("WARNING: The nick you picked appeared Illegal and the Cruise Remote was ignored");
        return;
      }
      
      body = "pch_meta " + user + " : " + body;
    }

    // create and send command
    body = "/" + body;
      
    ParaBugger.debug(body);

    admin.sendMessage(gui, body );

  }

  /** Event Handler when a user clicks Remote list */
  private void clickedMsgList() {
    
    ParaBugger.debug("remote list");

    // Getting Message
    String item = pRemoteList.getSelectedItem();
    if( item == null ) return; // nothing has been selected.

    // update input text
    pInputText.setText(item);
    
  }


  /** Event Handler when a user clicks add item */
  private void clickedAddItem() {
    ParaBugger.debug("add remote");
    // get text
    String text = pInputText.getText();
    // Trimming, blank and duplicate handling are left to addItem.
    if (text == null) return;

    // Add item and avoid duplicated items
    addItem(text);
  }

  /** Event Handler when a user clicks delete item */
  private void clickedDeleteItem() {
    ParaBugger.debug("delete remote");
    int idx = pRemoteList.getSelectedIndex();
    // getSelectedIndex returns -1 when nothing is selected, so the click does nothing.
    if( idx < 0) return;
    
    pRemoteList.delItem(idx);
  }
  
  /** Event Handler when a user clicks save items */
  private void clickedSaveItems () {
    ParaBugger.debug("save remote");

    if( saveItems() ) {
      gui.toUser("Remote list was saved successfully.");
    }
    else {
      gui.toUser("Remote list was NOT saved successfully.");
    }
    return;
  }

  /** Event Handler when a user clicks load items */
  private void clickedLoadItems () {
    ParaBugger.debug("load remote");

    if( loadItems() ) {
      gui.toUser("Remote list loaded successfully.");
    }
    else {
      gui.toUser("Remote list was not loaded successfully.");
    }
    return;
  }

  
  /** Event Handler when a user clicks refresh */
  private void clickedRefresh() {
    ParaBugger.debug("refresh in remote");

    // Get names
    admin.refreshUsers(gui, pUserList);

    return;
  }

  /**
   * A group with no selection counts as single-user mode. The group starts with "To Highlighted
   * User" selected.
   */
  private boolean isSingleUser () {
    Checkbox check = pCheckGroup.getSelectedCheckbox();

    if( check == null) return true;
    if( check == pSingleCheck) return true;
    
    return false;
  }
  
  // ---- Main Panel ----  
  
  /** build GUI components of Remote category */
  private Panel buildGUI () {
    // North holds the command field and Send button; Center holds the stored list on the left and
    // users plus target choice on the east.
    Panel panel = new Panel(new BorderLayout(2,10));
    panel.add("Center",buildCenter());
    panel.add("North", buildNorth() );
    return panel;
  }

  /** build North section */
  private Panel buildNorth () {
    Label   tLab = new Label("This Remote Control will be sent to the user/room");
    TextField tf = new TextField("",25);
    Button b1 = new Button("Send Remote Control");
    
    Panel panel = new Panel(new BorderLayout());
    panel.add("Center",tf);
    panel.add("East" ,b1);

    Panel superPanel = new Panel(new BorderLayout());
    superPanel.add("North",tLab);
    superPanel.add("Center",panel);

    pInputText = tf;
    pRemoteButton = b1;

    return superPanel;
  }

  /** build Center section */
  private Panel buildCenter () {
    Panel panel = new Panel(new BorderLayout(7,2));
    panel.add("Center",buildRemote());
    panel.add("East",buildEastSection());

    return panel;
  }

  /** build remote section */
  private Panel buildRemote () {
    Label tLab = new Label("Stored Remote Controls:");
    List list = new List(8,false);

    Panel panel = new Panel(new BorderLayout());
    panel.add("North",tLab);
    panel.add("Center",list);
    
    panel.add("South",buildButtons());
    pRemoteList = list;
    
    return panel;
  }

  /** build Button section */
  private Panel buildButtons ( ) {
    Button b1 = new Button("Add Control");
    Button b2 = new Button("Save to Server");
    Button b3 = new Button("Delete Control");
    Button b4 = new Button("Load from Server");

    // The four buttons go into two flow rows: Add and Save on the first row, Delete and Load on
    // the second.
    Container      buf = new Panel(new FlowLayout(FlowLayout.CENTER));
    buf.add(b1);
    buf.add(b2);
    
    Container      buf2 = new Panel(new FlowLayout(FlowLayout.CENTER));
    buf2.add(b3);
    buf2.add(b4);
    
    Panel panel = new Panel();
    panel.setLayout(new GridLayout(2,2,2,2));
    panel.add(buf);
    panel.add(buf2);
    
    pAddButton= b1;
    pDeleteButton = b3;
    pLoadButton   = b4;
    pSaveButton   = b2;
    
    return panel;
  }

  /** build Users section */
  private Panel buildUsers() {
    List list = new List(8,false);
    Button b1 = new Button("Refresh Users");
    
    Panel panel = new Panel(new BorderLayout(1,3));
    panel.add("Center",list);
    panel.add("South",b1);

    pUserList = list;
    pRefreshButton = b1;
    return panel;
  }
  
  /** build Checked Selection section */
  private Panel buildSelection() {
    CheckboxGroup g = new CheckboxGroup();
    Checkbox b1 = new Checkbox("To Highlighted User", g,true);
    Checkbox b2 = new Checkbox("To Entire Room", g,false);

    Panel panel = new Panel();
    panel.setLayout(new GridLayout(2,1));
    panel.add(b1);
    panel.add(b2);

    pCheckGroup = g;
    pSingleCheck = b1;
    return panel;
  }
  
  /** build east section */
  private Panel buildEastSection () {
    
    Panel superPanel = new Panel(new BorderLayout());
    superPanel.add("Center",buildUsers());
    superPanel.add("South",buildSelection());

    return superPanel;
  }
}
