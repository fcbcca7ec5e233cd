/*
 * Builds an AWT panel for browsing chat rooms: a room list and a user list side by side, an info
 * label on top, and a row of buttons plus a room-name field below. The buttons, the text field and
 * both lists report to actionPerformed, which clears the info label and dispatches by event
 * source. Selecting a room also fires itemStateChanged, which asks for that room's users. No data
 * is fetched here directly: refreshing, user lookup and moving to a room are all delegated to the
 * ControlPanel. The lists are only cleared in this class, apart from the placeholder items added
 * when they are built.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ViewRooms extends Panel
          implements  ActionListener,
                      ItemListener
{
    /**
     * Used only by queryChannels, which sends a raw command to the server through it.
     */
    private ParaChat          pChat;
    /**
     * Receives every room action: user queries, room moves, room creation, channel refresh and the
     * connection check.
     */
    private ControlPanel      pControls;
  
    /**
     * Shows MSG_REFRESH at start and MSG_LOGIN when Refresh is clicked while disconnected; it is
     * blanked on every action event.
     */
    private Label             pInfoLabel;
    /**
     * Items are read as a channel name, optionally followed by a space and more text such as a
     * user count; extractChannelName keeps only the first part.
     */
    private List              pRoomList;
    private List              pUserList;
    
    private Button            pJoinRoom;
    private Button            pGotoButton;
    private Button            pRefreshButton;

    private TextField         pInputRoom;

    private final static String      MSG_LOGIN    = "You must log in first to view rooms";
    private final static String      MSG_REFRESH  = "Click Refresh button to get room list";

    public ViewRooms(ParaChat chat, ControlPanel cp)
    {
        pChat     = chat;
        pControls = cp;
        init();
    }
    
    /**
     * Double-clicking a room item and pressing Join both go through clickedRoom, while Enter in
     * the text field and the Go To button both go through clickedGoto. Because the label is
     * cleared first, a message set by an earlier action lasts only until the next one.
     */
    public void actionPerformed(ActionEvent ev)
    {
        pInfoLabel.setText("");

        if(ev.getSource()== pRoomList)
        {
            System.out.println("room list in View");
            clickedRoom(); 
            return;
        }
        if(ev.getSource()== pUserList)
        {
            System.out.println("user list in View");
            clickedUser(); 
            return;
        }
        if(ev.getSource()== pJoinRoom)
        {
            System.out.println("Join, in View");
            clickedRoom(); 
            return;
        }
        if(ev.getSource()== pGotoButton)
        {
            System.out.println("go to, in View");
            clickedGoto(); 
            return;
        }
        if(ev.getSource()== pInputRoom)
        {
            System.out.println("go to by input, in View");
            clickedGoto(); 
            return;
        }
        if(ev.getSource()== pRefreshButton)
        {
            System.out.println("refresh, in View");
            clickedRefresh(); 
            return;
        }
    }


    /**
     * Fires when an item in the room list is selected; the user list does not register for item
     * events, so only the room list reaches here.
     */
    public void itemStateChanged(ItemEvent ev)
    {
        if(ev.getSource()== pRoomList)
        {
            selectedRoom();
            return;
        }
    }

    /**
     * The old users are removed first, so stale names are gone even when the selection is empty
     * and the method returns early.
     */
    private void selectedRoom()
    {
        System.out.println("select room in View");

        pUserList.removeAll();

        String str = pRoomList.getSelectedItem();
        if(pControls.isEmpty(str))
            return;

        // The string is trimmed before extraction, so its first character is not a space and
        // channel is never empty; the charAt(0) below cannot fail. For "lobby 4" the result is
        // "lobby", which becomes "#lobby".
        String channel = extractChannelName(str.trim());

        // if channel is not started with '#', add '#'
        // in front of it, since we will query server for
        // a channel, though it is displayed in ViewRooms
        // 
        if(channel.charAt(0)!='#')
        {
            channel = new StringBuffer("#").append(channel).toString();
        }

        /*
         * send query to the server
         */
        pControls.queryUsers(channel);
    }

    //----------------------------------------------------------------
    // Go to the room selected in the room list.
    //----------------------------------------------------------------
    private void clickedRoom()
    {
        // pRoomList.getSelectedItem()might include user number,
        // prune the number to get pure channel name
        String str = pRoomList.getSelectedItem();

        if(isEmpty(str)) return;

        /*
         * extract room name from the item,
         */
        String room = extractChannelName(str).trim();

        /*
         * goto the room
         */
        if(isEmpty(str))
            return;
        // Unlike selectedRoom, no '#' is added here; the name goes to roamToRoom exactly as
        // listed, with false as the first argument.
        pControls.roamToRoom(false,room);
    }

    private void clickedUser()
    {
        String str = pUserList.getSelectedItem();
        if(isEmpty(str)) return;
    }

    //----------------------------------------------------------------
    //   go to room according input text field
    //----------------------------------------------------------------   
    private void clickedGoto()
    {
        // The field starts with the hint "Type room name". If the user never edits it, nothing
        // is done.
        String r = pInputRoom.getText();
   
        // isEmpty rejects null and whitespace-only text, so an emptied field is ignored before
        // trimming.
        if(isEmpty(r))
            return;

        String room = r.trim();
	    System.out.println(new StringBuffer("go to room:").append(room).toString());

        /*
         * goto the room
         */
        if(isEmpty(room) || room.equals("Type room name"))
            return;
        // Unlike the Join path, a typed name is passed to createNewRoom rather than roamToRoom,
        // again with false as the first argument.
        pControls.createNewRoom(false,room);
    }

    //----------------------------------------------------------------
    // clear the lists and query the channels
    //----------------------------------------------------------------
    private void clickedRefresh()
    {
        System.out.println("refreshing");
        // Without a connection there is nobody to query, so the lists are left untouched and the
        // login hint is shown instead.
        if(!pControls.isConnected())
        {
            pInfoLabel.setText(MSG_LOGIN);
            return;
        }
        
        updateChannelNUserList();
    }
    
    //-----------------------------------------
    // send cmd to the server
    //-----------------------------------------
    public void queryChannels()
    {
        // Sends the query directly through ParaChat, whereas the Refresh path goes through
        // pControls.queryChannels instead.
        pChat.sendToServer("QUERY channels");
    }

    private void cleanViewPanel()
    {
        // Empties both lists and the room field, then focuses the field so a name can be typed
        // right away.
        pRoomList.removeAll();
        pUserList.removeAll();
        pInputRoom.setText("");
        pInputRoom.selectAll();
        pInputRoom.requestFocus();
    }

    private void updateChannelNUserList()
    {
        // The old entries are removed before the query is sent, so nothing from the previous
        // refresh is left in the lists.
        cleanViewPanel();
        pControls.queryChannels();
    }

    //----------------------------------------------------------------
    // given a string, whose first block is channel name.
    // extract the channel name.
    // EXAMPLE
    //          changleName usernumber
    //----------------------------------------------------------------
    private String extractChannelName(String s)
    {
        // Returns everything before the first space, or the whole string when there is none: "chat
        // 12" gives "chat", and "chat" stays "chat". A leading space yields an empty string, so
        // input should be trimmed first.
        int ind = s.indexOf(' ');
        if(ind<0) return s;
        return s.substring(0,ind);
    }

    private void init()
    {
        buildGUI();
    }
    
    private void buildGUI()
    {
        // CENTER
        Panel center = buildCenter();
        
        // SOUTH 
        Panel south = buildBottom();
        
        // NORTH
        Panel north = buildTop();
        
        // Regions are filled only after all three builders have run, because the builders also
        // assign the component fields that the event handlers use.
        setLayout(new BorderLayout());
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);
    }
    
    private Panel buildTop()
    {
        // init
        Panel north = new Panel();
        north.setLayout(new BorderLayout());
        
        // info
        Label label = new Label(MSG_REFRESH);
        label.setForeground(Color.blue);
        north.add(label, BorderLayout.CENTER); 
        pInfoLabel = label;       

        return north;
    }

    private Panel buildCenter()
    {
        Panel center = new Panel();
        // One row with two equal columns: rooms on the left, users on the right.
        center.setLayout(new GridLayout(1,2));
        
        Panel rooms = buildRooms();
        Panel users = buildUsers();
        
        center.add(rooms);
        center.add(users);
        
        return center;
    }
    
    private Panel buildRooms()
    {
        // label
        Label label = new Label();
        label.setFont( new Font("Dialog", Font.BOLD, 9) );
        label.setText("Room/Number of Users:");
        
        // room list
        List list = new List(8);
        // Placeholder entry that stays until the first refresh clears the list.
        list.addItem("Test");
        // Registered for both item events (a single click selects a room and loads its users) and
        // action events (a double click joins the room).
        list.addItemListener(this);
        list.addActionListener(this);
                
        // panel
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        panel.add(list, BorderLayout.CENTER);
        
        // save
        pRoomList = list;
            
        return panel;
    }

    private Panel buildUsers()
    {
        // user list
        List list = new List(8);
        list.addItem("testuser");
        // Only action events are wired here, so a double click reaches clickedUser but a single
        // click does nothing.
        list.addActionListener(this);
                
        // label
        Label label = new Label();
        label.setFont( new Font("Dialog", Font.BOLD, 9) );
        label.setText("Users in Selected Room:(double click to chat)");
        
        // panel
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        panel.add(list, BorderLayout.CENTER);
        
        // save
        pUserList = list;
        
        return panel;
    }
    
    private Panel buildBottom()
    {
        // fonts
		Font font = new Font("Dialog", Font.BOLD, 11);
   
        // join button
		Button join = new Button("Join Selected Room");
        join.addActionListener(this);
        join.setFont(font);
        
        // allRooms-refresh button
        Button refresh = new Button("Refresh");
        refresh.addActionListener(this);
        refresh.setFont(font);
        
		// go to button
		Button gotoButton = new Button("Go To Room");
		gotoButton.addActionListener(this);
		gotoButton.setFont(font);
	
		// text field
		TextField tf = new TextField("Type room name", 16);
		tf.addActionListener(this);
		tf.selectAll();
		tf.requestFocus();
	
		// panel
		Panel panel = new Panel();
		// Left-aligned flow with 2-pixel gaps, so the controls wrap onto new rows when the panel
		// is narrow.
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2,2));
		panel.add(refresh);
		panel.add(join);
		panel.add(gotoButton);
		panel.add(tf);
        
        // save
        pJoinRoom       = join;
		pGotoButton     = gotoButton;
        pRefreshButton  = refresh;
		pInputRoom      = tf;
        
        return panel;
    }

	/**
	 * Public helper that returns true for null, empty or all-whitespace input, so callers need no
	 * separate trim check.
	 */
	public boolean isEmpty(String str)
	{
		if(str==null)
			return true;
		if(str.trim().length()==0)
			return true;
		return false;
	}
  
}
