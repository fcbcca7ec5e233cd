/*
 * An AWT frame for browsing chat rooms: it lists rooms and the users in a room, finds which room a
 * user is in, and joins or creates rooms, passing each request to the RoamObject given at
 * construction. Replies arrive as space-separated strings through addChannels, addUsers and
 * addSearchUser. These parse them into Vectors, sort them and fill the two on-screen lists,
 * skipping repeats. handleEvent sends button presses and channel selections to small helpers that
 * call pchat. The constructor must run roamWindowLayout first, because every other method uses the
 * component fields it creates.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;
import java.util.Vector;

public class RoamWindow extends Frame
{
	private Button  refreshButton;
	private Button  joinButton;
	private Button  searchButton;
	private Button  createButton;
	private TextField roomToCreate;
	private List	channelList;
	private List	userList;
	private TextField userToLookFor;
	private Label   systemMessage;
  	private RoamObject pchat;
    /**
     * The characters allowed in a new room name: ASCII letters, digits, and '-', '%' and '#'.
     */
    private final static String lettersNumbers = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-%#";


    public RoamWindow(RoamObject pi)
    {
 		pchat = pi;
 		roamWindowLayout();
		resize(400,260);
	}

	public void addChannels(String channels)
	{
		channelList.removeAll();

		// The tokens come in name/description pairs, so "lobby 3 games 5" becomes "lobby (3)" and
		// "games (5)".
		Vector slist = parseChannels(channels);


		if(slist.size() > 1){
			bubbleSortVector(slist); //sort before populate
  		}

        boolean found = false;

		// Now populate visible List
		for(int i = 0; i < slist.size(); i++) {
			String thisChan = (String)slist.elementAt(i);
			found = false;
			// Takes the room name from before " (", so "lobby (3)" gives "lobby". parseChannels
			// always inserts that separator, so indexOf never returns -1 here.
			String thisChanName = thisChan.substring(0,thisChan.indexOf('(') - 1);
			// Compares by name only, so a later entry for a room already listed is dropped even if
			// its description differs. After sorting, the first entry in order is the one kept.
			for(int k = 0; k < channelList.getItemCount(); k++) {
				String addedChan = channelList.getItem(k);
				if (thisChanName.equals(addedChan.substring(0, addedChan.indexOf('(') -1 ))) {
					found = true;
				}
			}
			if (!found)
				addToChannelList(thisChan);
		}
	}

	public void addUsers(String users)
	{
		// 1st element is room name
		userList.removeAll();

		// The first token of the reply is the room name and is dropped by parseUsers.
		Vector slist = parseUsers(users);

		if(slist.size() > 1){
			bubbleSortVector(slist); //sort before populate
  		}

        boolean found = false;

		// Now populate visible List
		for(int i = 0; i < slist.size(); i++) {
			String thisUser = (String)slist.elementAt(i);
			found = false;
			for(int k = 0; k < userList.getItemCount(); k++) {
				ParaBugger.debug("j is " + k);
				String addedUser = userList.getItem(k);
                if (addedUser.equals(thisUser))
					found = true;
			}
			if (!found)
	    		addToUserList(thisUser);
		}

		// After refilling, this selects the name in the search field if it is present, so a search
		// result stays highlighted. Repeats are skipped above, so at most one row can match.
		String lookingFor  = userToLookFor.getText();
		for (int m = 0; m < userList.getItemCount(); m++) {
			if (lookingFor.equals(userList.getItem(m)))
				userList.select(m);
		}
	}


	public void addSearchUser(String users)
	{
		// The first token is skipped; the remaining tokens are the names of the rooms the searched
		// user is in.
		Vector slist = parseSearchChannels(users);
		boolean found = false;

		// Now populate visible List
		for(int i = 0; i < slist.size(); i++) {
            String thisRoom = (String)slist.elementAt(i);
            // Each reported room that is also in channelList is selected, announced and has its
            // users queried. With several matches, the last one decides the message and the
            // selection.
            for (int j = 0; j < channelList.getItemCount(); j++) {
			    String thisChan = channelList.getItem(j);
			    String thisChanName = thisChan.substring(0,thisChan.indexOf('(') - 1);
			    if (thisChanName.equals(thisRoom))   {
			    	systemMessage.setText("User " + userToLookFor.getText() + " is in room " + thisRoom);
				    found = true;
				    channelList.select(j); //highlight selection in room list
				    getRoomUsers(thisChanName);
                }
            }
		}

		// found covers every reported room, so "not found" also appears when the user is only in
		// rooms missing from channelList.
		if (!found) {
			systemMessage.setText("User " + userToLookFor.getText() + " not found.");
        }
	}



	public void clearAll()
	{
		hide();
		// Hiding and then disposing releases the frame's native resources.
		dispose();
	}



     public static boolean isAZorDigits(String s)
     {
    	// An empty string passes because the loop never runs, which is why isLegalName rejects
    	// blank names first.
    	for (int k = 0; k < s.length(); k++) {
        	if (lettersNumbers.indexOf(s.charAt(k)) < 0)
        		return false;
    	}
    	return true;
      }

	public boolean handleEvent(Event evt)
	{
		switch(evt.id)	{
			case Event.ACTION_EVENT:
				{
					if (evt.target == refreshButton) {
						refresh();
                    }
					else if(evt.target == joinButton) {
						joinRoom();
					}
					else if(evt.target == createButton) {
						String nameOfRoom = roomToCreate.getText();
						doRoamToRoom(nameOfRoom);
					}
					else if(evt.target == searchButton) {
						String lookingFor  = userToLookFor.getText();
						getSearchUsers(lookingFor);
						ParaBugger.debug("user to look for: " + lookingFor);
					}
					// Every action event ends here, whether or not one of the four buttons sent
					// it.
					return super.handleEvent(evt);
				}

			case Event.WINDOW_DESTROY: {
			    // Closing the window only hides it, so it can be shown again. There is no break,
			    // so control falls through to the target checks below, which pass the event to
			    // super.
			    hide();
		    }

		}

		if (evt.target instanceof List)	{
				switch(evt.id) {
				case Event.LIST_SELECT: {
					// Reads channelList's selection whichever List sent the event.
					String selectedChannel = channelList.getSelectedItem();
					if (selectedChannel != null)
						getRoomUsers(getChannelName(selectedChannel));
					return super.handleEvent(evt);
				}

			}
			return super.handleEvent(evt);
		}
		else
			return super.handleEvent(evt);
	}


    private boolean isLegalName(String thisName)
    {
		if(thisName == null)
			return false;
		// trim is used only for this blank test, so a name with leading or trailing spaces still
		// fails isAZorDigits, which rejects the space.
		if(thisName.trim().length() == 0)
			return false;
    	return isAZorDigits(thisName);
	}



	/**
	 * Builds a four-column grid. Rows 0–2 hold the two lists side by side, with equal weight. Row
	 * 3 holds the Join/Clear panel and the Find button with its field. Row 4 holds the create
	 * button with its field across three columns. Row 5 holds the status label across all columns.
	 */
	private void roamWindowLayout()
	{
		channelList 	= new List();
		userList	 	= new List();

		Panel roamControls = buttonPanel();

		searchButton	= new Button("Find:");
		userToLookFor	= new TextField(4);

		createButton	= new Button("I Want My Room!");
		roomToCreate     = new TextField(4);
		Panel temp = msgPanel();

		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		// One constraints object is reused. buildConstraint overwrites position, span and weights,
		// and fill is set each time; every other field keeps the value it was first given.
		GridBagConstraints c = new GridBagConstraints();

		// The Channels List
		buildConstraint(c, 0, 0, 2, 3, 50, 50);
		c.fill = GridBagConstraints.BOTH;
		gb.setConstraints(channelList, c);
		add(channelList);

		// The People List
		buildConstraint(c, 2, 0, 2, 3, 50, 50);
		c.fill = GridBagConstraints.BOTH;
		gb.setConstraints(userList, c);
		add(userList);

		// Join or clear
		buildConstraint(c, 0, 3, 2, 1, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(roamControls, c);
		add(roamControls);

		// Search
		buildConstraint(c, 2, 3, 1, 1, 10, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(searchButton, c);
		add(searchButton);
		buildConstraint(c, 3, 3, 1, 1, 90, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(userToLookFor, c);
		add(userToLookFor);


		// Create
		buildConstraint(c, 0, 4, 1, 1, 10, 0);
		c.fill = GridBagConstraints.NONE;
		gb.setConstraints(createButton, c);
		add(createButton);
		buildConstraint(c, 1, 4, 3, 1, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(roomToCreate, c);
		add(roomToCreate);

		buildConstraint(c, 0, 5, 4, 1, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(temp, c);
		add(temp);
	}


    /**
     * The int weights widen to the double weightx and weighty fields.
     */
    public void buildConstraint(GridBagConstraints gbc,int x,int y,int w,int h,int wx,int wy)
   	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.weightx = wx;
		gbc.weighty = wy;
   	}

    private Panel buttonPanel()
	{
		Panel p = new Panel();

		joinButton 		= new Button("Join");
		refreshButton 	= new Button("Clear");

		p.add(joinButton);
		p.add(refreshButton);
		return p;
	}

	private Panel msgPanel()
	{
		Panel p= new Panel();
		p.setLayout(new BorderLayout());
        systemMessage = new Label();
        systemMessage.setBackground(Color.gray);
        systemMessage.setForeground(Color.green);
		p.add("Center", systemMessage);
		return p;
	}


   private void joinRoom()
   {
        Object selectedRoom = null;
        String selectedItem = channelList.getSelectedItem();
        if(selectedItem == null)
			return;
		// Strips the description, so only the room name is sent.
		String selectedChannel = getChannelName(selectedItem);

        pchat.roamToRoom(false, selectedChannel);
   }

    public void refresh()
    {
      	userList.removeAll();
      	channelList.removeAll();
      	userToLookFor.setText("");
      	systemMessage.setText("");
      	roomToCreate.setText("");
      	// The list is refilled only by a later call to addChannels, not here.
      	pchat.queryChannels();
    }


    private void joinChannel()
    {
   	    joinRoom();
    }

    private void doRoamToRoom(String thisItem)
    {
    	if(!isLegalName(thisItem)) {
     		// A rejected name is replaced by this hint in the same field, so the user must clear
     		// it before typing again.
     		roomToCreate.setText("letters and numbers only, please.");
			return;
        }
        else
		    pchat.roamToRoom(false, thisItem);

   }


    private void getRoomUsers(String channelListSelection)
    {
    	String theChatChannel = channelListSelection;
        pchat.queryUsers(theChatChannel);

    }

    // Query user name everywhere, not just in selected/hilited room
    private void getSearchUsers(String userName)
    {
    	String theNameOfTheSearchedUser = userName;
        pchat.querySearchUsers(theNameOfTheSearchedUser);
    }




    public String getChannelName(String fullName)
    {
    	// Returns the text before the first space, or the whole string if there is none.
    	int nameLen = fullName.indexOf(' ');

    	if(nameLen < 0)
			return fullName;

		return fullName.substring(0, nameLen);

	}



	private void addToChannelList(String chanString)
	{
		channelList.add(chanString);
	}

	private void addToUserList(String chanString)
	{
		userList.add(chanString);
	}

    private Vector parseChannels(String strIn)
    {
    	Vector vecCommands = new Vector(32);

		StringTokenizer strtoken = new StringTokenizer(strIn);
		while(strtoken.hasMoreTokens()) {
			String name = strtoken.nextToken();

			// A trailing name without a description is dropped, so "a x b" yields only "a (x)". A
			// description with a space in it would split across pairs.
			if(!strtoken.hasMoreTokens())
				return vecCommands;

			String descript = strtoken.nextToken();
			String temp = name + " " + "(" + descript + ")";
			vecCommands.addElement(temp);
		}
		return vecCommands;
    }


     /**
      * Returns the tokens after the first, in order. An empty or blank input returns an empty
      * Vector.
      */
     private Vector parseUsers(String strIn)
    {
    	Vector vecNames = new Vector(32);
		String nextName = null;
    	StringTokenizer strtoken = new StringTokenizer(strIn);

    	// Skip first token, the room name
    	if(strtoken.hasMoreTokens())
    		nextName = strtoken.nextToken();
    	else
    		return vecNames;

    	// Now get the rest, the users in the room
    	while(strtoken.hasMoreTokens()) {
    		nextName = strtoken.nextToken();
    	    vecNames.addElement(nextName);
    	}

		return vecNames;
    }

      /**
       * Same parsing as parseUsers; only the meaning of the tokens differs.
       */
      private Vector parseSearchChannels(String strIn)
    {
    	Vector vecNames = new Vector(32);
		String nextName = null;
    	StringTokenizer strtoken = new StringTokenizer(strIn);

    	// Skip first token
    	if(strtoken.hasMoreTokens())
    		nextName = strtoken.nextToken();
    	else
    		return vecNames;

    	// Now get the rest, rooms where the found user is located
    	while(strtoken.hasMoreTokens()) {
    		nextName = strtoken.nextToken();
    	    vecNames.addElement(nextName);
    	}

		return vecNames;
    }


    /**
     * Each outer pass bubbles the smallest remaining element down to index i. compareTo is
     * case-sensitive, so uppercase names sort before lowercase ones. Every element must be a
     * String, or the cast fails.
     */
    public void bubbleSortVector(Vector nameList)
	{
		for(int i = 0; i < nameList.size(); i++) {
			for(int j = nameList.size() - 1; j > i; j--)  {
				String firstItem  = (String)nameList.elementAt(j);
				String secondItem = (String)nameList.elementAt(j - 1);
				if(firstItem.compareTo(secondItem) < 0) {
					String hold     = firstItem;
					nameList.setElementAt(secondItem, j);
					nameList.setElementAt(hold, j - 1);
				}
			}
		}
	}


	/**
	 * These return the live AWT lists, not copies, so callers' changes appear on screen.
	 */
	public List getChannelList()  { return channelList; }
	public List getUserList()     { return userList;    }
}
