/*
 * Builds a moderator panel that keeps a list of stored plain messages and sends one of them, or
 * freshly typed text, to a highlighted user or the whole room. The constructor builds the AWT
 * components and stores them in fields; unlike the live tab it has no ctrl.Ac check, so its
 * controls are never disabled. action routes each AWT 1.0 event by its target to a clicked
 * handler, and those handlers share the input field, the stored list and the user list. Loading
 * and saving move the list between the widget and a per-channel file, read over HTTP and written
 * through PostPut.put, with the URL picked by gui.directSaveToServer.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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

//
// moderation tab for sending simple message to room or user
//


public class ModMessageTab extends BorderPanel {

   //
   // gui's
   //

   private ParaChat               gui;

   //
   // gui items
   //

   private TextField              pInputText;
   /**
    * pMessageList holds the stored messages, trimmed and free of exact duplicates; pUserList
    * supplies the target nick and is handed to admin.refreshUsers on refresh.
    */
   private List                   pMessageList, pUserList;
   private CheckboxGroup          pCheckGroup;
   /**
    * pSingleCheck is the "To Highlighted User" box of pCheckGroup; isSingleUser compares the
    * group's selection against it.
    */
   private Checkbox               pSingleCheck;
   private Button                 pAddButton, pDeleteButton;
   private Button                 pLoadButton, pSaveButton, pMessageButton;
   private Button                 pRefreshButton;


   public ModMessageTab(ParaChat parent) {

      gui = parent;

      Panel p = buildGUI();
      add(p);
   }


   /**
    * Builds the per-channel list path, for example channel lobby gives lobby/messages.list; it
    * returns null when gui has no channel name, which makes loading and saving fail before any
    * network access.
    */
   private String itemFilename() {
      String str;
      String chan = gui.channelSimpleName();
      if (chan == null) { return null; }
      str = chan+"/messages.list";
      return str;
   }

   /**
    * Text placed after the sender nick in the pch_display command that clickedSend builds.
    */
   private String displaySubcommand() {
      String str = "touser";
      return str;
   }


   /**
    * Adds the trimmed text unless it is empty or exactly equals an existing entry
    * (case-sensitive); for example " hi " becomes "hi" and is skipped if "hi" is already listed.
    */
   private void addItem(String text) {

      String s;
      boolean dup = false;
      s = text.trim();
      if (s.length() < 1) return;
      for (int i = 0; i < pMessageList.countItems(); i++) {
         if (pMessageList.getItem(i).equals(s)) {
            dup = true;
            break;
         }
      }
      if (! dup) pMessageList.addItem(s);
   }

   /**
    * Appends the channel's stored file to pMessageList and returns true on success; existing
    * entries are kept, so a load merges with the list, and addItem drops repeats.
    */
   private boolean loadItems() {

      String str;
      URL u;
      InputStream in = null;
      FilterInputStream inf;
      DataInputStream ins;

      str = itemFilename();
      if ( str == null ) { return false; }

      try {
         // Direct mode calls the server's pchatd.ls getRAData command with the encoded auth info,
         // the room as %23 (an encoded '#') plus the channel, and only the part after the slash,
         // e.g. messages.list; otherwise the whole path is resolved against the applet code base.
         if (gui.directSaveToServer) {
            // plynx
            u = new URL("http",
                  gui.serverName,
                  Integer.parseInt(gui.httpPort),
                  "/plynx/parachat/pchatd.ls?" +
                  "command=getRAData&" +
                  "radtag=" + admin.encode_base64(gui.getAuthInfo()) + "&" +
                  "room=%23" + gui.channelSimpleName() + "&" +
                  "name=" + str.substring(str.indexOf('/') + 1) );
         } else {
            // normal
           u = new URL(gui.getCodeBase(),str);
         }
         in = u.openStream();
         inf = new BufferedInputStream(in);
         ins = new DataInputStream(inf);

         // read
         while ((str = ins.readLine()) != null) {
            String line;
            line = str.trim();
            // Lines that are blank or start with '#' after trimming are skipped, so the file can
            // carry comment lines.
            if (line.length() == 0) continue;
            if (line.charAt(0) == '#') continue; //comment
            addItem(line);
         }

         ins.close();
         inf.close();
         in.close();

      } catch (Exception e) {
         // Any failure ends here, including a non-numeric httpPort or a read error; messages added
         // before the failure stay in the list.
         e.printStackTrace();
         if (in != null) {
            try { in.close(); } catch (Exception e2) { }
         }
         return false;
      }

      return true;
   }


   /**
    * Uploads every message and returns true only when PostPut.put reports a positive result; an
    * unknown channel or an empty list returns false before any request is made.
    */
   private boolean saveItems() {

      int rc = -1;
      String str;
      URL u;
      StringBuffer sb;

      str = itemFilename();
      if (str == null) { return false; }

      if (pMessageList.countItems() == 0) {
         gui.toUser("nothing to save.");
         return false;
      }

      try {
         // Same URL choice as loadItems but with setRAData; without direct mode the body is posted
         // to putfile.cgi beside the code base.
         if (gui.directSaveToServer) {
            // plynx
            u = new URL("http",
                  gui.serverName,
                  Integer.parseInt(gui.httpPort),
                  "/plynx/parachat/pchatd.ls?" +
                  "command=setRAData&" +
                  "radtag=" + admin.encode_base64(gui.getAuthInfo()) + "&" +
                  "room=%23" + gui.channelSimpleName() + "&" +
                  "name=" + str.substring(str.indexOf('/') + 1) );
         } else {
            // normal
            u = new URL(gui.getCodeBase(),"putfile.cgi");
         }
         sb = new StringBuffer(512);
         // Each message is followed by a newline, so the messages a and b give the body "a\nb\n".
         for(int i=0; i < pMessageList.countItems(); i++) {
            sb.append(pMessageList.getItem(i)+"\n");
         }
         rc = PostPut.put(u,sb.toString());

      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      // rc stays -1 unless PostPut.put returns, so a zero or negative value counts as failure just
      // like an exception.
      if (rc <= 0) return false;
      return true;
   }


   //
   // actions
   //

   public boolean action(Event evt, Object arg) {
      // In AWT 1.0, returning true marks the event handled and false lets it pass to the enclosing
      // container. A List posts its action on a double-click, so double-clicking a stored message
      // copies it into the input field.
      if (evt.target==pMessageList) {
         clickedMsgList();
         return true;
      }
      if (evt.target==pMessageButton) {
         clickedSend();
         return true;
      }
      if (evt.target==pAddButton) {
         clickedAddItem();
         return true;
      }
      if (evt.target==pDeleteButton) {
         clickedDeleteItem();
         return true;
      }
      if (evt.target==pSaveButton) {
         clickedSaveItems();
         return true;
      }
      if (evt.target==pLoadButton) {
         clickedLoadItems();
         return true;
      }
      if (evt.target==pRefreshButton) {
         clickedRefresh();
         return true;
      } else {
         return false;
      }
   }


   //
   // action commands
   //

   private void clickedSend() {

      String nick = null;
      String cmd = null;
      String msg = null;

      ParaBugger.debug("send msg");
      msg = pInputText.getText();
      if (msg == null) { return; }
      // Empty input sends nothing; non-empty text is sent untrimmed.
      if (msg.length() == 0) { return; }

      // Builds "pch_display <sender> : touser <text>", and for a single target wraps it as
      // "pch_meta <target> : ..."; sender mod1, text hello and target bob give "/pch_meta bob :
      // pch_display mod1 : touser hello".
      cmd = "pch_display "+gui.nickName+" : "+displaySubcommand()+ " " + msg;

      if (isSingleUser()) {

         // moderator-to-user
         nick = pUserList.getSelectedItem();
         // Without a highlighted user nothing is sent, even though single-user mode is the
         // default.
         if (nick == null) return;
         nick = nick.trim();
         // A nick that gui.isShortAlphaNum rejects stops the send with a warning, so it never
         // reaches the command string.
         if ( ! gui.isShortAlphaNum(nick) ) {
            // ignore
            gui.toUser("WARNING: The nick you picked appeared Illegal "+
                  "and the message was ignored");
            return;
         }
         cmd = "pch_meta "+ nick + " : " + cmd;
      }

      // send
      ParaBugger.debug("/"+cmd);
      admin.sendMessage(gui,"/"+cmd);
   }

   private void clickedMsgList() {
      ParaBugger.debug("msg list");
      // getSelectedItem is null when nothing is selected, and the input field is then left
      // unchanged.
      String str = pMessageList.getSelectedItem();
      if (str == null) { return; }
      pInputText.setText(str);
   }

   private void clickedAddItem() {
      ParaBugger.debug("add msg");
      String msg = pInputText.getText();
      // Empty or whitespace-only input is dropped inside addItem.
      if (msg != null) { addItem(msg); }
   }

   private void clickedDeleteItem() {
      ParaBugger.debug("delete msg");
      int idx = pMessageList.getSelectedIndex();
      // getSelectedIndex gives -1 when nothing is selected.
      if (idx < 0) return;
      pMessageList.delItem(idx);
   }

   private void clickedSaveItems() {
      ParaBugger.debug("save msg");
      if (saveItems()) {
         gui.toUser("Message list was saved successfully.");
      } else {
         gui.toUser("Message list was NOT saved successfully.");
      }
   }

   private void clickedLoadItems() {
      ParaBugger.debug("load msg");
      if (loadItems()) {
         gui.toUser("Message list loaded successfully.");
      } else {
         gui.toUser("Message list was not loaded successfully.");
      }
   }

   private void clickedRefresh() {
      ParaBugger.debug("refresh in msg");
      admin.refreshUsers(gui,pUserList);
   }


   //
   // private (select single or room)
   //
   // returns true for single user

   private boolean isSingleUser() {
      // A group with no selection counts as single-user; pSingleCheck starts selected, so sending
      // to the whole room requires picking the second box.
      Checkbox cb = pCheckGroup.getSelectedCheckbox();
      if (cb == null) return true;
      if (cb == pSingleCheck) return true;
      return false;
   }


   //
   // panel construction
   //

   private Panel buildGUI() {
      // North holds the input field and the send button, and Center holds the stored list beside
      // the user selection; the gaps are 2 pixels horizontal and 10 vertical.
      Panel p = new Panel(new BorderLayout(2,10));
      p.add("Center",buildCenter());
      p.add("North",buildNorth());
      return p;
   }
   
   private Panel buildNorth() {
      
      Label l;
      TextField tf;
      Button b;
      Panel sub, panel;
      
      l = new Label("This message will be sent to the user/room");
      // The input starts with "hello", so Send works before anything is typed.
      tf = new TextField("hello",25);
      b = new Button("Send Message");
      
      sub = new Panel(new BorderLayout());
      sub.add("Center",tf);
      sub.add("East",b);
      
      panel = new Panel(new BorderLayout());
      panel.add("North",l);
      panel.add("Center",sub);
      
      // save
      
      pInputText = tf;
      pMessageButton = b;
      
      return panel;
   }
      
   private Panel buildCenter() {
         
      Panel p;
         
      p = new Panel(new BorderLayout(7,2));
      p.add("Center",buildMessage());
      p.add("East",buildEastSection());
   
      return p;
   }
      
   private Panel buildMessage() {
      
      Label l;
      List lt;
      Panel p;
         
      l = new Label("Stored Messages:");
      // Eight visible rows with single selection, so getSelectedItem and getSelectedIndex refer to
      // at most one message.
      lt = new List(8,false);
         
      p = new Panel(new BorderLayout());   
      p.add("North",l);
      p.add("Center",lt);
      p.add("South",buildButtons());
         
      // save
      pMessageList = lt;
         
      return p;
   }

   private Panel buildButtons() {

      Button add, del, save, load; 
      Panel p, s1, s2;
            
      // news

      add = new Button("Add Message");
      save = new Button("Save to Server");
      del = new Button("Delete Message");
      load = new Button("Load from Server");
         
      s1 = new Panel(new FlowLayout(FlowLayout.CENTER));
      s1.add(add);
      s1.add(save);
         
      s2 = new Panel(new FlowLayout(FlowLayout.CENTER));
      s2.add(del);
      s2.add(load);
         
      p = new Panel();
      // Because the row count is fixed at two, GridLayout works out the columns from the two
      // children, giving one column, so Add and Save sit above Delete and Load.
      p.setLayout(new GridLayout(2, 2, 2, 2));
      p.add(s1);
      p.add(s2);
         
      pAddButton = add;
      pDeleteButton = del;
      pLoadButton = load;
      pSaveButton = save;
                  
      return p;
   }
      
   private Panel buildUsers() {
         
      List l;
      Button b;
      Panel p;
         
      l = new List(8,false);
      b = new Button("Refresh Users");
         
      p = new Panel(new BorderLayout(1,3));
      p.add("Center",l);
      p.add("South",b);
         
      // save
      pUserList = l;
      pRefreshButton = b;
         
      return p;
   }
   
   private Panel buildSelection() {
   
      Checkbox cb1, cb2;
      CheckboxGroup cbg;
      Panel p;
         
      cbg = new CheckboxGroup();
      // Starting this box as selected matches the single-user default in isSingleUser.
      cb1 = new Checkbox("To Highlighted User", cbg, true);
      cb2 = new Checkbox("To Entire Room", cbg, false);
         
      p = new Panel();
      p.setLayout(new GridLayout(2, 1));
      p.add(cb1);
      p.add(cb2);
         
      // save
      pCheckGroup = cbg;
      pSingleCheck = cb1;
         
      return p;
   }   
   
   private Panel buildEastSection() {
         
      Panel p;
         
      p = new Panel(new BorderLayout());
      p.add("Center",buildUsers());
      p.add("South",buildSelection());
      return p;
   }
}
