/*
 * Builds a tabbed AWT settings window for a chat client and turns the user's choices into changes
 * on that client. setPara stores the chat object, sizes and colours the frame, builds the tabs
 * through buildGUI and then shows it, so it must be called before anything that touches pChat or
 * the tab panel. The old-style handleEvent sends each action to a private handler. These handlers
 * change the chat text renderer's font or colours, or set beep, join-message and paging fields on
 * the chat object. The room tabs are given this frame and the chat object; the public query, roam
 * and create methods send QUERY commands or reconnect to another room.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;

public class ControlPanel extends Frame implements CommonInter {
    /**
     * Tab container created in buildGUI; it is null until setPara runs, so showTab can only be
     * used after that.
     */
    private TabbedPanel mainPanel;
    /**
     * Starts false and is read in both buildGUI and setPara; the view, create and search room tabs
     * are built and shown only while it is true.
     */
    private boolean isRoaming=false;

    // font choice panel
    private Choice pFontSize;
    private Choice pFontStyle;
    private Choice pFontColor;
    private Choice pWindowColor;
    
    // setting pane
    private Checkbox pDoubleSpace;
    private Checkbox pBeepEnter;
    private Checkbox pBeepExit;
    private Checkbox pJoinMsg;
    private Button  pPageAdmin;
    
    private static final String TAB_VIEW_ROOMS="View Rooms";
    private static final String TAB_CREATE_ROOM="Create Room";
    private static final String TAB_USER_SEARCH="User Search";
    
    /**
     * Chat object set by setPara; every handler and query dereferences it, so it must be set
     * before any event or call arrives.
     */
    private ParaChat pChat;
    
    /**
     * Time in milliseconds of the last accepted roam; it starts at 0, so the first roam always
     * passes the five-second check.
     */
    private long lastRoamTime;
    
    /**
     * Order matters: pChat is stored before buildGUI because the room tabs are constructed with
     * it, and tabs are shown only after show() has made the frame visible.
     */
    public void setPara( ParaChat cp ) { 
        this.pChat = cp;
        
        setTitle( "ParaChat Control Panel" );
        
        resize(460, 420);
        
        setForeground( Color.black );
        setBackground( Color.lightGray );
        
        buildGUI();

        show();
        mainPanel.showTab( Config.get("label.ControlAbout") );
        if( isRoaming ){
            pChat.closePrivate = false;
            mainPanel.showTab(TAB_VIEW_ROOMS);
            mainPanel.showTab(TAB_CREATE_ROOM);
            mainPanel.showTab(TAB_USER_SEARCH);
        }
        // The font tab is the last one shown, after About and any room tabs.
        mainPanel.showTab( Config.get("label.ControlFont") );
    }
    
    public boolean isConnected() {
        return  pChat.isConnected();    
    }
    
    /**
     * Treats null, "" and whitespace-only strings such as "   " as empty; CreateRoom carries an
     * identical check.
     */
    public boolean isEmpty( String str ){
        if( str==null )
            return true;
        if( str.trim().length()==0 )
            return true;
        return false;
    }
    
    public void restart() {
        show();
        toFront();
    }
    
    public void destroy() {
        hide();
        dispose();      
    }
    
    /**
     * Appends the name as given, with no trimming or escaping; a null name makes concat throw
     * before anything is sent.
     */
    public void querySearchUsers( String name ){
        String what = "QUERY searchuser ".concat(name);
        pChat.sendToServer( what );    
    }
    
    /**
     * Same pattern as querySearchUsers, using the getusers query.
     */
    public void queryUsers( String name ) {
        String what = "QUERY getusers ".concat( name );
        pChat.sendToServer( what );
    }
    
    public void queryChannels() {
        pChat.sendToServer( "QUERY channels" );
    }
    
    public void startPrivate( String name ) { 
        pChat.doPrivateChat( name );    
    }
    
    /**
     * Drops any call made less than 5000 ms after the last accepted one. For example, with one
     * accepted at t=10000, a call at 13000 is dropped and lastRoamTime stays 10000, so a call at
     * 15500 goes through. The name must be non-empty because charAt(0) is read, and a missing
     * leading '#' is added.
     */
    public void roamToRoom( boolean isPrivate, String name ){
        long currentT = System.currentTimeMillis();
        if( currentT - lastRoamTime < 5000 ) {
            System.out.println("multiple click on Roam");
            return; 
        }
        lastRoamTime = currentT;
        if( name.charAt(0) != '#' ) name = "#"+name;
        
        ParaBugger.debug( "to roam to room:"+name );
        // The old connection is dropped first; only then is the new channel name stored and
        // roamConnect called with the privacy flag.
        pChat.disconnectChat(true);
        pChat.channelName = name;
        pChat.roamConnect( isPrivate );
    }
    
    /**
     * Returns false only for a null or blank name. Otherwise spaces become underscores and the
     * result is roamed to, and true is returned even if roamToRoom drops the call as a repeat.
     * Example: "my room" ends up as "#my_room".
     */
    public boolean createNewRoom( boolean isPrivate, String newRoom ){
        if( isEmpty(newRoom) )
            return false;
        boolean isValid = true;
        String res = twistRoomName( newRoom );
        roamToRoom( isPrivate, res ); 
        return isValid;
    }
    
    /**
     * Only the space character is replaced; tabs and other whitespace stay.
     */
    public String twistRoomName( String name ){ 
        return name.replace(' ', '_');
    }
    
    /**
     * AWT 1.0 handler: an ACTION_EVENT's target is matched by identity against the controls built
     * in buildGUI. Choice events carry the selected item label in e.arg, while the checkbox
     * branches read the box's current state. Both paths still pass the event on to
     * super.handleEvent.
     */
    public boolean handleEvent( Event e ) {
        if( e.id==Event.ACTION_EVENT ) {
            if( e.target == pFontSize ){
                changeFontSize((String)e.arg);
            } else if( e.target == pFontStyle ){
                changeFontStyle((String)e.arg);
            } else if( e.target == pFontColor ) {
                changeFontColor((String)e.arg);
            } else if( e.target == pWindowColor ){
                changeBgColor((String)e.arg);
            } else if( e.target == pDoubleSpace ){
                useDoubleSpace(pDoubleSpace.getState());
            } else if( e.target == pBeepEnter ){
                useBeepEnter( pBeepEnter.getState() );
            } else if( e.target == pBeepExit ){
                useBeepExit(pBeepExit.getState());
            } else if( e.target == pJoinMsg ){
                showJoinMessage( pJoinMsg.getState() );
            } else if( e.target == pPageAdmin ){
                pageRoomAdmin();
            }
            return super.handleEvent(e);
        }
        // Closing only hides the frame; restart shows it again and destroy disposes it.
        if (e.id == Event.WINDOW_DESTROY) {
            closeWindow();
        }
	return super.handleEvent(e);
    }
    
    /**
     * Newer event model: only WINDOW_CLOSING has an effect, hiding the frame as WINDOW_DESTROY
     * does above.
     */
    public void processWindowEvent( WindowEvent event ){
        int id = event.getID();
        switch( id ){
            case  WindowEvent.WINDOW_ACTIVATED:
            break;
            case  WindowEvent.WINDOW_DEACTIVATED:
            break;
            case  WindowEvent.WINDOW_CLOSING:
                closeWindow(); 
            break;
            default:
            break;
        }        
    }
    
    /**
     * Tab order follows the addTabPanel calls: room tabs first when roaming, then Font, Settings
     * and About. The font and settings builders also create the Choice, Checkbox and Button fields
     * that handleEvent compares against.
     */
    private void buildGUI() {
        Panel font = getFontPanel();
        Panel pSetting = getSettingPanel();
        Panel pAbout = getAboutPanel(); 
        
        mainPanel = new TabbedPanel(); 
        add("Center", mainPanel );
        if( isRoaming ){
            ViewRooms viewRooms = new ViewRooms( pChat, this );
            mainPanel.addTabPanel( viewRooms, TAB_VIEW_ROOMS );        
            CreateRoom createRoom = new CreateRoom( pChat, this );
            mainPanel.addTabPanel( createRoom, TAB_CREATE_ROOM );                 
            UserSearch userSearch = new UserSearch( pChat, this );
            mainPanel.addTabPanel( userSearch, TAB_USER_SEARCH );
        }
        mainPanel.addTabPanel( font, Config.get("label.ControlFont") );
        mainPanel.addTabPanel( pSetting, Config.get("label.ControlSettings") );
        mainPanel.addTabPanel( pAbout, Config.get("label.ControlAbout") );  
        pAbout.invalidate();
    }
    
    /**
     * Two side-by-side four-row grids keep each label level with its choice. initFontChoices must
     * run before the second grid is filled because it creates the Choice fields.
     */
    private Panel getFontPanel() {
        Label lFontSize = new Label(Config.get("label.ControlFontSize"),Label.LEFT );
        Label lFontStyle = new Label(Config.get("label.ControlFontStyle"),Label.LEFT ); 
        Label lFontColor = new Label(Config.get("label.ControlFontColor"),Label.LEFT );
        Label lWindowColor = new Label(Config.get("label.ControlWindowColor"),Label.LEFT );
        
        Container pLabel = new Panel();
        pLabel.setLayout( new GridLayout(4,1,3,7) );
        pLabel.add( lFontSize );
        pLabel.add( lFontStyle );
        pLabel.add( lFontColor ); 
        pLabel.add( lWindowColor );
        
        initFontChoices();
        
        Container pChoice = new Panel();
        pChoice.setLayout( new GridLayout(4,1,3,7));
        pChoice.add(pFontSize);
        pChoice.add(pFontStyle);
        pChoice.add(pFontColor);
        pChoice.add(pWindowColor );
        
        Panel panel = new Panel();
        panel.setLayout( new FlowLayout(FlowLayout.CENTER ));
        panel.add( pLabel );
        panel.add( pChoice ); 
        return panel;
    }
    
    /**
     * Item labels come from Config and use the same keys that changeFontSize, changeFontStyle and
     * getColor compare against, so these lists and those comparisons must stay in step.
     */
    private void initFontChoices() {
        pFontSize = new Choice();
        pFontSize.addItem( Config.get("label.FontSmall") );
        pFontSize.addItem( Config.get("label.FontMedium") );
        pFontSize.addItem( Config.get("label.FontLarge") );
        pFontSize.addItem( Config.get("label.FontXlarge") );
        
        pFontStyle = new Choice();
        pFontStyle.addItem( Config.get("label.FontRegular") );
        pFontStyle.addItem( Config.get("label.FontBold") );
        pFontStyle.addItem( Config.get("label.FontItalic") );
        
        pFontColor = new Choice();
        pFontColor.addItem( Config.get("label.Black") );
        pFontColor.addItem( Config.get("label.White") );
        pFontColor.addItem( Config.get("label.Red") );
        pFontColor.addItem( Config.get("label.Green") );
        pFontColor.addItem( Config.get("label.Blue") );
        pFontColor.addItem( Config.get("label.Gray") );
        pFontColor.addItem( Config.get("label.Yellow") );
        pFontColor.addItem( Config.get("label.Magenta") );
        pFontColor.addItem( Config.get("label.Cyan") );
        pFontColor.addItem( Config.get("label.Violet") );
        
        pWindowColor = new Choice();
        pWindowColor.addItem( Config.get("label.White") );
        pWindowColor.addItem( Config.get("label.Black") );
        pWindowColor.addItem( Config.get("label.Red") );
        pWindowColor.addItem( Config.get("label.Green") );
        pWindowColor.addItem( Config.get("label.Blue") );
        pWindowColor.addItem( Config.get("label.Gray") );
        pWindowColor.addItem( Config.get("label.Yellow") );
        pWindowColor.addItem( Config.get("label.Magenta") );
        pWindowColor.addItem( Config.get("label.Cyan") );
        pWindowColor.addItem( Config.get("label.Violet") ); 
    }
    
    /**
     * Same label-beside-control layout as the font panel; each grid is six rows tall and holds
     * five items.
     */
    private Panel getSettingPanel(){
        Label lDoubleSpace = new Label(Config.get("label.DoubleSpace"),Label.LEFT );
        Label lBeepEnter = new Label(Config.get("label.BeepEnter"),Label.LEFT ); 
        Label lBeepExit = new Label(Config.get("label.BeepExit"),Label.LEFT ); 
        Label lJoinMsg = new Label(Config.get("label.JoinMessage"),Label.LEFT ); 
        Label lPageAdmin = new Label(Config.get("label.PageAdmin"),Label.LEFT ); 
    
        Container pLabel = new Panel();
        pLabel.setLayout( new GridLayout(6,1,3,5));
        pLabel.add( lDoubleSpace );
        pLabel.add( lBeepEnter ); 
        pLabel.add( lBeepExit );
        pLabel.add( lJoinMsg );
        pLabel.add( lPageAdmin );
        
        initSettingBoxes();
        
        Container pBox = new Panel();
        pBox.setLayout( new GridLayout(6,1,3,5));
        pBox.add( pDoubleSpace );
        pBox.add( pBeepEnter );
        pBox.add( pBeepExit );
        pBox.add( pJoinMsg );
        pBox.add( pPageAdmin );
        
        Panel panel = new Panel();
        panel.setLayout( new FlowLayout(FlowLayout.CENTER ));
        panel.add( pLabel );
        panel.add( pBox ); 
        return panel;
    }
    
    /**
     * Initial states are double spacing and both beeps off, with join messages on. setState here
     * does not reach the chat object; only later clicks do.
     */
    private void initSettingBoxes() {
        pDoubleSpace = new Checkbox(); 
        pDoubleSpace.setState( false );
        pBeepEnter = new Checkbox();
        pBeepEnter.setState( false );
        pBeepExit = new Checkbox();
        pBeepExit.setState(false);
        pJoinMsg = new Checkbox(); 
        pJoinMsg.setState(true);
        pPageAdmin = new Button(Config.get("label.PageAdmin") ); 
    }
    
    private Panel getAboutPanel(){
        return createAboutPanel();
    }
    
    /**
     * Static, so it can be built without a ControlPanel instance. The top grid holds four text
     * lines, and the panel from getAboutBottom fills the centre.
     */
    public static Panel createAboutPanel(){// build a panel for the about panel
        // upper part
        Component des= new Label("ParaChat", Label.CENTER );    
        Font myFont = new Font("Dialog", Font.BOLD, 14 );
        if( myFont!=null )
            des.setFont( myFont );
        Component url= new Label("http://www.chatvendor.example", Label.CENTER );    
        url.setForeground( Color.blue ); 
        Label copy1= new Label("Copyright 1996-2002 by Sample Software", Label.CENTER );
        Label copy2 = new Label("All Rights Reserved", Label.CENTER );
        Container pAnnounce = new Panel( new GridLayout(4,1,1,3) );
        pAnnounce.add( des );
        pAnnounce.add( url ); 
        pAnnounce.add( copy1 );
        pAnnounce.add( copy2 );    

        // lower part
        Panel pUpper = getAboutBottom();
        
        // layout and add the parts
        Panel panel = new Panel( new BorderLayout() );
        panel.add( "North", pAnnounce );
        panel.add( "Center", pUpper );  
        return panel;
    }

    /**
     * The value column is filled from the java.vendor, java.version, os.name and os.version system
     * properties, each falling back to "unknown".
     */
    private static Panel getAboutBottom() { 
        Label lSupport = new Label("ParaChat Support:", Label.LEFT );
        Label lVersion = new Label("ParaChat Version:", Label.LEFT );
        Label lOS = new Label("Operating System:", Label.LEFT ); 
        Label lJava = new Label("Java Version:", Label.LEFT ); 
        Label lRegister = new Label("Registered to:", Label.LEFT ); 
    
        Container pLabel = new Panel();
        pLabel.setLayout( new GridLayout(5,1,3,5));
        pLabel.add( lSupport );
        pLabel.add( lVersion ); 
        pLabel.add( lOS );
        pLabel.add( lJava );
        
	String JavaVendor=System.getProperty("java.vendor","unknown");
        String JavaVersion=System.getProperty("java.version","unknown");
        String OSName=System.getProperty("os.name","unknown");
        String OSVersion=System.getProperty("os.version","unknown");
        
        Component vSupport = new Label("http://www.chatvendor.example/faq", Label.LEFT );
        vSupport.setForeground( Color.blue );
        Label vVersion = new Label("4.01", Label.LEFT );
        Label vOS = new Label(OSName+" "+OSVersion, Label.LEFT );
        Label vJava = new Label(JavaVendor+" "+JavaVersion, Label.LEFT );
        Label vRegister = new Label("Sample Licensee Ltd", Label.LEFT );

        Container pVal = new Panel();
        pVal.setLayout( new GridLayout(5,1,3,5)); 
        pVal.add( vSupport );
        pVal.add( vVersion ); 
        pVal.add( vOS );
        pVal.add( vJava );
    
        Panel panel = new Panel();
        panel.setLayout( new FlowLayout(FlowLayout.CENTER ));
        panel.add( pLabel );
        panel.add( pVal ); 
        return panel;    
    }

    private void buildUserInterface() {
    }
    
    private void closeWindow(){ 
        hide();
    }
    
    /**
     * Maps the chosen label to a point size (the Large label gives 14, for example) and builds a
     * new Font that keeps the renderer's current name and style. An unmatched label leaves newSize
     * at -1 and nothing changes.
     */
    private void changeFontSize( String size ){ 
        int newSize = -1;
        if( size.equals( Config.get("label.FontSmall") ) )
            newSize = 10;
        else if( size.equals( Config.get("label.FontMedium") ) )
            newSize = 12;
        else if( size.equals( Config.get("label.FontLarge") ) )
            newSize = 14;
        else if( size.equals( Config.get("label.FontXlarge") ) )
            newSize = 18;
        if( newSize<0 )    
            return;
        ChatRenderer pChatText = pChat.getChatText(null); 
        Font f = pChatText.getFont();
        String fName = f.getName();
        int fStyle = f.getStyle();
        Font newFont = new Font( fName, fStyle, newSize );
        pChatText.setFont( newFont );
    }
    
    /**
     * Mirror of changeFontSize: it keeps the name and size and swaps only the style, so choosing
     * bold on a 12-point font gives the same face, bold, at 12 points.
     */
    private void changeFontStyle( String style ){ 
        int newStyle = -1;
        if( style.equals( Config.get("label.FontRegular") ) )
            newStyle = Font.PLAIN;
        else if( style.equals( Config.get("label.FontBold") ) )
            newStyle = Font.BOLD;
        else if( style.equals( Config.get("label.FontItalic") ) )
            newStyle = Font.ITALIC;
        if( newStyle <0 )
            return;
        ChatRenderer pChatText = pChat.getChatText(null);
        
        Font f = pChatText.getFont(); 
        String fName = f.getName();
        int fSize = f.getSize();
        Font newFont = new Font( fName, newStyle, fSize );
        pChatText.setFont( newFont );
    }
    
    /**
     * An unknown label makes getColor return null, and the colour is left unchanged.
     */
    private void changeFontColor( String color ){ 
        Color newColor = getColor(color); 
        if( newColor==null )
            return;
        pChat.getChatText(null).setForeground(newColor); 
    }
    
    /**
     * Applies to the chat renderer's background, not to this frame.
     */
    private void changeBgColor( String color ){ 
        Color newColor = getColor(color); 
        if( newColor == null )
            return;
        pChat.getChatText(null).setBackground(newColor);
    }
    
    /**
     * Two-step lookup: the localized label is first turned into a fixed lowercase name, which
     * ColorTable then resolves. Any label not in the list returns null before a ColorTable is
     * created.
     */
    private Color getColor( String color ) {
        String colorS;
        if( color.equals( Config.get("label.White") ) )
            colorS = "white";
        else if( color.equals( Config.get("label.Black") ) )
            colorS = "black";
        else if( color.equals( Config.get("label.Red") ) )
            colorS = "red";
        else if( color.equals( Config.get("label.Green") ) )
            colorS = "green";
        else if( color.equals( Config.get("label.Blue") ) )
            colorS = "blue";
        else if( color.equals( Config.get("label.Gray") ) )
            colorS = "gray";
        else if( color.equals( Config.get("label.Yellow") ) )
            colorS = "yellow";
        else if( color.equals( Config.get("label.Magenta") ) )
            colorS = "magenta";
        else if( color.equals( Config.get("label.Cyan") ) )
            colorS = "cyan";
        else if( color.equals( Config.get("label.Violet") ) )
            colorS = "violet";
        else
            return null;
        // A new ColorTable is created on each call.
        ColorTable colorS2 = new ColorTable();
        Color newColor = colorS2.getColor(colorS); 
        return newColor;
    }
    
    private void useDoubleSpace( boolean use ) { 
        pChat.getChatText(null).setnl( use );
    }
    
    /**
     * Checking the box stores the sound file name "enter.au" in entryBeep, and unchecking clears
     * it to null; nothing is played here.
     */
    private void useBeepEnter( boolean use ) {
        if( use )
            pChat.entryBeep = "enter.au";
        else
            pChat.entryBeep = null;
    }
    
    private void useBeepExit( boolean use) {
        if( use )
            pChat.partBeep = "part.au";
        else
            pChat.partBeep = null;
    }
    
    private void showJoinMessage( boolean use ) {
        pChat.showJoinLeave = use;
    }
     
    /**
     * Does nothing without a session, and in a moderated event it shows a warning window instead
     * of paging. Otherwise it sends the PCH_PAGE command and echoes a notice to the user.
     */
    private void pageRoomAdmin() {
        if( pChat.session==null )
            return;
        if( pChat.isModerated ) {
            InfoWindow warnWin = new InfoWindow(null,"Paging is disabled in a moderated event."); 
            warnWin.show();
            return;    
        }
        pChat.session.sendToServer( "PCH_PAGE" );
        pChat.toUser("Paging room admin...");    
    } 
}
