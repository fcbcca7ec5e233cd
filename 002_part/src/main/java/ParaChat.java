/*
 * Runs an AWT chat client applet that builds its whole interface from configuration keys, connects
 * to a chat server through a ChatSession and keeps the screen in step with what the session
 * reports. init calls Config.init and then buildGUI, which reads the parameters and builds the
 * north, west, centre and south panels. start may log in automatically and starts the ad threads.
 * Typed lines go through action or actionPerformed into executeLine, which either runs a '%'
 * directive or hands the text to the session. Callbacks such as setUserNames, addUser, partUser,
 * setHeadCount and doReceivedPrivate update the user list, labels and renderers. The session field
 * doubles as the connection state: isConnected is true exactly while it is non-null. Private chat,
 * moderation, the control panel and several add-ons are loaded by class name only when first
 * needed.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves as the selection target of the user list (registered with addSelectAction in buildGUI)
 * and as the Enter-key listener of the single-line input field; every other button is dispatched
 * through the older action(Event, Object) method.
 */
public class ParaChat extends Applet implements SelectAction, ActionListener {


    /*
     * The following are initialized by init method.
     */

    public String channelName;
    /**
     * Set to this in init; scriptExists resolves ad scripts against its code base.
     */
    private Applet applet;
    /**
     * Created lazily by createPrivate and left null when private chat is turned off or cannot be
     * loaded, so every use checks for null first.
     */
    private PrivateInter privateManager;
    /**
     * Cleared by doModeratedEvent for normal users in a moderated room; while it is false
     * createPrivate returns null.
     */
    public boolean allowPrivate = true;
    private TextField pUserInputEdit;
    /**
     * Loaded on the first Controls click by fireControlPanel, then destroyed and nulled in stop.
     */
    public CommonInter controlPanel;

    private boolean tryTunnel = true;

    private Panel chatPanel;

    private TextArea pUserMultiLineInput;
    private Button pSendBtn;
    private Button viewButton;

    /**
     * Chooses which of the two input widgets buildUserInput places and how the Send button reads
     * input.
     */
    private boolean bMultiLine = false;         // multi-line input?
    /**
     * When set, connectServer quietly runs the "heartbeat" directive after a successful login
     * unless beating is already true.
     */
    private boolean heartbeat = false;          // do heart-beat
    public boolean beating = false;             // is heart-beating
    public boolean showJoinLeave = true;        // show join and leave messages?
    public boolean directSaveToServer = true;
    private String signupServerName;            // signup server host
    private String signupPort = "9999";         // signup port
    /**
     * Both are cleared at the start of each connect; setEncLevel fills them again and also copies
     * encString into inkPack.
     */
    private String encLevel, encString;
    public boolean closePrivate = false;
    /**
     * Main chat output, instantiated by class name from ui.Renderer; buildCenterPanel also casts
     * it to Component.
     */
    public ChatRenderer pChatText;
    /**
     * Maps a sender's nick to the renderer that shows that sender's private messages; toUser(from,
     * to, msg) falls back to pChatText when no entry exists.
     */
    public Hashtable renderers4From = new Hashtable();

    private Button pConnectBtn;
    private Button pFaqBtn;
    private Button pSurfBtn;
    private Button pBigWinBtn;
    private Button pControlBtn;
    public UserList pUsersBox;
    /** the upper and lower ad panels, for the upres display line; null when not shown */
    public AdCanvas upperAd, lowerAd;

    private Button pWhoisBtn;           // whois button
    private Button privateButton;       // start private chat
    private Button pIgnoreUser;
    private BigWindow bigWin;
    private Label pUserLabel;
    private Label pRoomLabel;           // [x users in room]
    /**
     * The three ad threads are created during layout, started in start, and stopped and set to
     * null in stop; a later start skips any that are null.
     */
    private Thread pLowerPanel;
    private Thread pUpperPanel;
    private Thread pLogoAd;
    public static final String VERSION = "4.01";
    public ModerateInter modManager;
    public String entryBeep;
    public String partBeep;
    private URL faqURL;                 // help page URL
    public Panel basePanel;         // holds the north, center, south and user list panels
    private Panel centerPanel;
    private Panel westPanel;
    private Panel buttonPanel;
    private ConnectPanel connectPanel;
    /**
     * Card layout of the centre panel, switching between the chat card and the login card named
     * below.
     */
    private CardLayout centerCard;
    private static final String CARD_CHAT = "chat";
    private static final String CARD_CONNECT = "connect";

    /*
     * The following are initialized by Applet and ProtocalHandler.
     */
    public String serverName;
    /**
     * buildGUI fills these from ctrl.* keys and replaces any null with an empty string.
     */
    public String nickName, emailAddr, realName, passwd;
    /**
     * Holds the configured ServerPort or a pick from net.PortPool; it is parsed as a number only
     * in connectServer.
     */
    private String serverPort;
    public String httpPort;
    /**
     * Non-null exactly while connected: isConnected tests it, and disconnectChat and failed
     * connects set it back to null.
     */
    public ChatSession session;
    public boolean isConnected = false;
    /**
     * Target of the Surf button, set by setSurfURL, usually from a URL uncoverURL found in chat
     * text.
     */
    private URL detectedURL;            // Surf Me will jump here
    /**
     * Records the class name of each directive class that was instantiated.
     */
    private Hashtable loadedCommands = new Hashtable();
    /**
     * Nicks being ignored, each stored as both key and value; only the keys are read.
     */
    private Hashtable ignoreList = new Hashtable();
    /**
     * True only when ctrl.Nickname supplied a nick that passed isShortAlphaNum; while true the
     * login card is never shown.
     */
    private boolean bAutoLogin = false;         // True if auto connect to server
    private boolean loginOnLoad;                // True if connect when the applet starts
    private boolean bUnicodeNick = false;       // can use unicode nick name
    private String connectAlg;
    private Color bgColor;
    public Color fgColor;


    /*
     * the following are initial values. These cannot be modified by stop().
     */
    private boolean disconnectOnBack = true;
    private String popupURL;
    /**
     * Makes firePopupBrowser run only once per applet instance, even when start is called again.
     */
    private int popupCounter;
    /**
     * Set of room names, each forced to start with '#', built by setSiteRooms.
     */
    private Hashtable siteRooms;
    public boolean isModerated = false;
    private boolean isNormalUser = false;        // set by setNormalUser()
    /**
     * Four slots: encryption level, encryption string, nick and channel, filled by sendBackInk.
     */
    private String[] inkPack;                 // ink pack
    /**
     * Lets the static fireURL reach an applet context; set in init, so the most recently
     * initialised instance wins.
     */
    public static ParaChat staticApplet = null;




    // Identity translation; the hook for internationalisation.

    public String translate(String p) {
        // Returns its argument unchanged.
        return p;
    }

    /**
     * Join and leave notices go to the private-chat manager, which is created here if needed;
     * nothing happens when private chat is unavailable.
     */
    public void userJoinLeave(String nick, boolean isJoin) {
        if (privateManager == null) privateManager = createPrivate();
        if (privateManager == null) return;
        privateManager.userJoinLeave(nick, isJoin);
    }

    public String getProperty(String key) {
        // Reads the applet's HTML parameters.
        return getParameter(key);
    }

    public void setEncLevel(String encLevel, String encString) {
        this.encLevel = encLevel;
        this.encString = encString;
        // Slot 1 is the encryption string of the pack laid out in sendBackInk.
        if(inkPack != null) inkPack[1] = encString;    // ChatSurf may be waiting for it
    }

    /**
     * Config.init must run before buildGUI, because every builder reads configuration. If
     * ServerPort or Channel is missing, both fields get the same placeholder so that trim and
     * fixChannelName do not meet a null. A channel of " lobby " ends up as "#lobby".
     */
    public void init() {
        // Logs the JVM and OS; "#7" is printed in place of any property that is not available.
        System.out.println(System.getProperty("java.vendor", "#7") + " " + System.getProperty("java.version", "#7"));
        System.out.println(System.getProperty("os.name", "#7") + " " + System.getProperty("os.version", "#7"));
        staticApplet = this;
        applet = this;
        isConnected = false;
        Config.init(this);
        buildGUI();
        if (serverPort == null || channelName == null) {
            channelName = serverPort = "BAD_PARAMETERS";
        }
        channelName = channelName.trim();
        fixChannelName();
    }

    public void start() {
        // An automatic login needs both ctrl.LoginOnLoad and a valid configured nick.
        if (loginOnLoad && bAutoLogin) autoConnect();
        if (pLowerPanel != null) pLowerPanel.start();
        if (pUpperPanel != null) pUpperPanel.start();
        if (pLogoAd != null) pLogoAd.start();
        firePopupBrowser();
    }

    /**
     * Always tears down the control panel and the ad threads. The connection is dropped only when
     * DisconnectOnBack is on and the chat is not floated, so a floated window keeps chatting after
     * the page is left.
     */
    public void stop() {
        System.out.println("quitting applet...");
        if (controlPanel != null) {
            controlPanel.destroy();
            controlPanel = null;
        }
        if (pLowerPanel != null) {
            pLowerPanel.stop();
            pLowerPanel = null;
        }
        if (pUpperPanel != null) {
            pUpperPanel.stop();
            pUpperPanel = null;
        }
        if (pLogoAd != null) {
            pLogoAd.stop();
            pLogoAd = null;
        }
        if (!disconnectOnBack) return;

        // maybe user pressed the "Float" button
        if (isFloating()) return;

        System.out.println("quitting page...");
        if (session != null) session.destroySession();
        // Passes false (a deliberate disconnect), so open private windows are cleared when
        // closePrivate is set.
        disconnectChat(false);
        if (pChatText != null) {
            pChatText.stop();
        }
    }


    /**
     * Empty handler for the server's user data.
     */
    public void getUsersFromServer(String msg)
    {

    }


    /*
     Set the moderate flag
     */
    public void setModerate(boolean f)
    {
        // Turning moderation on applies the restrictions of doModeratedEvent; turning it off
        // enables the controls again and resets the room label.
        isModerated = f;
        if(f)
            doModeratedEvent();
        else
            undoModeratedEvent();
    }



    /*
     Set the normal user flag
     */
    public void setNormalUser()
    {
        // The flag stays set until disconnectChat clears it; doModeratedEvent then disables
        // private chat and ignoring.
        isNormalUser = true;
        doModeratedEvent();
    }




    /**
     * Any text that is not an integer, including the empty string undoModeratedEvent passes,
     * counts as 0, which makes displayCount show the room name alone.
     */
    public void setHeadCount(String s)
    {
        int n;
        try {
            n = Integer.parseInt(s);
        } catch(NumberFormatException ex) {
            n = 0;
        }
        displayCount(n);
    }


    /*
     * Display the user count. Display how many users are in room and the room name.
     * If the count is below 1, displays room name ONLY.
     */
    private void displayCount(int count)
    {
        // Example: count 5, ui.UserCount "users", channel "#lobby" gives "5 users lobby". With
        // ctrl.NoRoom set it becomes "5 users " plus an empty name, and with ctrl.NoCount set only
        // the room name is left.
        String sCount = "", channel = channelSimpleName();
        // Nothing is shown while no channel name is set.
        if(channel == null) return;

        boolean bHideRoomName = false;
        if(Config.get("ctrl.NoRoom") != null) {
            channel = "";
            bHideRoomName = true;
        }

        if(count >= 1)
            sCount = count + " " + Config.get("ui.UserCount") + " " + channel;
        else
            sCount = channel;

        boolean bHideCount = false;
        if(Config.get("ctrl.NoCount") != null) {
            bHideCount = true;
            sCount = channel;
        }
        // When both room and count are suppressed, the label is hidden instead of being given
        // empty text.
        if(bHideRoomName && bHideCount) { // we don't need any room label
            pRoomLabel.setVisible(false);
            return;
        }
        pRoomLabel.setText(sCount);
    }





    /**
     * Time in milliseconds of the previous click in the user list; 0 until the first click.
     */
    private long lastClick;
    /**
     * Two clicks within 900 ms open a private chat with the selected user; a single click only
     * relabels the ignore button to match that user's state. Example: clicks at t=1000 and t=1500
     * are 500 ms apart, so doPrivateChat runs.
     */
    public void clickAction() {
        String v = pUsersBox.getSelectedItem();
        if(v == null || v.length() == 0) return;
        // Replaces the raw item with the nick stripped of its leading status mark, so ignore and
        // private lookups use the bare nick.
        v = selectedUser();

        long now = System.currentTimeMillis();
        if(lastClick != 0 && now - lastClick < 900) {
            doPrivateChat(v);
            lastClick = now;
            return;
        }
        lastClick = now;
        setIgnore(ignoreList.containsKey(v));
    }

    private void setIgnore(boolean accept) {
        // true gives the button.IgnoreAccept label, which toggleIgnore uses to stop ignoring;
        // false gives the plain Ignore label.
        if(accept)
            pIgnoreUser.setLabel(Config.get("button.IgnoreAccept"));
        else
            pIgnoreUser.setLabel(Config.get("button.Ignore"));
    }



    /*
     * Pick up common IO parameters from properties.
     * A little automatism at work:
     * portHTTP = portCommon + 100, if not specified;
     */

    private void readParameters() {
        // The chat server is always the host the applet was loaded from.
        serverName = getCodeBase().getHost();
        serverPort = Config.get("ServerPort");
        httpPort = Config.get("HTTPPort");
        // Without HTTPPort, the HTTP port is the server port plus 100; for example "8000" gives
        // "8100". A non-numeric ServerPort makes parseInt throw out of init.
        if(httpPort == null && serverPort != null) {
            httpPort = Integer.toString(Integer.parseInt(serverPort) + 100);
        }
        // The pool pick happens after the HTTP port is derived, so the HTTP port follows
        // ServerPort and not the picked port.
        serverPort = getPool(serverPort);
        channelName = Config.get("Channel");
        signupServerName = serverName;
        signupPort = Config.get("net.SignupPort");
        if(signupPort == null) signupPort = "9999";     // default value

        // Each of these flags depends only on whether its key is present, not on the key's value.
        heartbeat = Config.get("net.Heartbeat") != null ? true : false;
        showJoinLeave = Config.get("ctrl.NoJoin") == null ? true : false;
        directSaveToServer = Config.get("net.NODSTS") == null ? true : false;
    }




    /*
     * The event is valid when moderator is on.
     */

    private void doModeratedEvent() {
        // Only normal users lose private chat and ignoring; moderators keep both, but everyone's
        // Send button becomes Submit.
        if(isNormalUser) {
            allowPrivate = false;
            privateButton.setEnabled(false);
            pIgnoreUser.setEnabled(false);
        }
        pSendBtn.setLabel(Config.get("button.Submit"));
    }


    /*
     * The event is valid when moderator is off.
     * Reverse of doModeratedEvent().
     */

    private void undoModeratedEvent() {
        // Also runs on every disconnect through disconnectChat, which puts the Send label back and
        // re-enables the buttons.
        allowPrivate = true;
        pSendBtn.setLabel(Config.get("button.Send"));
        privateButton.setEnabled(true);
        pIgnoreUser.setEnabled(true);
        // Passing an empty string ends up as a count of 0, so the label shows only the room name.
        setHeadCount("");

        if(modManager != null) modManager.eventOff();
    }



    /**
     * Order matters here: readParameters runs first, and bUnicodeNick must be set before the nick
     * is checked with isShortAlphaNum. Layout comes before setSurfURL and showLoginPanel, because
     * those use pSurfBtn, centerCard and connectPanel.
     */
    private void buildGUI() {
        closePrivate = Config.getBoolean("ctrl.ClosePrivate", false);
        readParameters();
        loginOnLoad = Config.get("ctrl.LoginOnLoad") == null ? false : true;
        disconnectOnBack = Config.getBoolean("ctrl.DisconnectOnBack");
        nickName = Config.get("ctrl.Nickname");
        realName = Config.get("ctrl.RealName");
        emailAddr = Config.get("ctrl.EmailAddr");
        passwd = Config.get("ctrl.Password");
        String bgColorS = Config.get("ui.BgColor");
        String fgColorS = Config.get("ui.FgColor");
        connectAlg = Config.get("net.Protocol");
        String rendererClass = Config.get("ui.Renderer");
        bUnicodeNick = Config.get("ui.UnicodeNick") != null;
        String faqURLString = Config.get("ui.HelpPage");
        faqURL = null;
        // A missing or malformed help page leaves faqURL null, and cruiseTo then ignores Help
        // clicks.
        try {
            faqURL = new URL(faqURLString);
        } catch(Exception ex) {
        }

        if(nickName != null) {
            nickName = nickName.trim();
            // A nick that fails the check is dropped, which also turns off automatic login below.
            if(!isShortAlphaNum(nickName)) nickName = null;
        }
        bAutoLogin = nickName != null ? true : false;

        // Empty strings replace nulls so later concatenation and URL encoding never see a null.
        if(realName == null) realName = "";
        if(emailAddr == null) emailAddr = "";
        if(nickName == null) nickName = "";
        if(passwd == null) passwd = "";

        // Falls back to white text background and black text when the keys are absent or not hex.
        bgColor = parseColor(bgColorS, Color.white);
        fgColor = parseColor(fgColorS, Color.black);
        setBackground(bgColor);
        setForeground(fgColor);
        setFont(new Font("Dialog", Font.PLAIN, 12));


        try {
            // The class named by ui.Renderer needs a public no-argument constructor and must
            // implement ChatRenderer; if loading fails, only a console message is printed.
            pChatText = (ChatRenderer)Class.forName(rendererClass).newInstance();
        } catch(Exception ex) {
            System.out.println("###Error T3214 :" + ex + "loading " + rendererClass);
        }
        pChatText.setApplet(this);

        // "simple" (in any case) selects SimpleUserList and every other value ExUserList; the key
        // must be set, because equalsIgnoreCase is called on the value.
        String usersList = Config.get("ui.UsersList");
        if(usersList.equalsIgnoreCase("simple"))
            pUsersBox = new SimpleUserList();
        else
        if(usersList.equalsIgnoreCase("extended"))
            pUsersBox = new ExUserList();
        else
            pUsersBox = new ExUserList();

        boolean bHideList = Config.get("ctrl.NoUserList") == null ? false : true;
        // A hidden list is still filled and counted; only its display is suppressed.
        if(bHideList) pUsersBox.setVisible(false);

        pUsersBox.addSelectAction(this);
        pUsersBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        Color usersFg = parseColor(Config.get("ui.UsersFg"), Color.black);
        Color usersBg = parseColor(Config.get("ui.UsersBg"), Color.white);
        pUsersBox.setForeground(usersFg);
        pUsersBox.setBackground(usersBg);
        buildLayout();
        setSurfURL(null);
        showLoginPanel();
    }

    /**
     * Reads a hex RGB string: "ff0000" gives 0xFF0000, which is red. A null or unparsable value
     * such as "#ff0000" returns the default.
     */
    private Color parseColor(String rgb, Color defaultC) {
        if(rgb == null) return defaultC;
        try {
            int rgbColor = Integer.parseInt(rgb, 16);
            return new Color(rgbColor);
        } catch(NumberFormatException ex) {
            return defaultC;
        }
    }

    private Panel buildNorthPanel() {
        Panel managePanelTemp = new Panel(); // holds the upper ad, if any
        managePanelTemp.setLayout(new BorderLayout());

        boolean bHasUpperAd = Config.getBoolean("ctrl.UpperAd");
        pUpperPanel = null;
        if(bHasUpperAd) {
            // The script path is specific to the channel: channel "#lobby" gives
            // "scripts/lobby/start_up.ups". When that cannot be fetched from the code base, the
            // shared default script is used. The check costs an HTTP request while the GUI is
            // being built.
            String upperADscript = "scripts/" + cronName() + "/start_up.ups";
            if(!scriptExists(upperADscript))
                upperADscript = "scripts/default_up.ups";
            AdCanvas adTemp = new AdCanvas(this, new Dimension(325, 60), upperADscript);
            upperAd = adTemp;
            // The thread is only created here; start launches it.
            pUpperPanel = new Thread(adTemp);
            managePanelTemp.add("West", adTemp);
        }

        // Kept in a field so unfloatBigWin and connectServer can revalidate it after labels
        // change.
        buttonPanel = buildManagement();
        Panel p = new Panel();
        p.setLayout(new BorderLayout(2, 2));
        p.add("West", managePanelTemp);
        p.add("Center", buttonPanel);
        return p;
    }

    private Panel buildManagement() {
        Panel buttons = buildButtons();
        Panel info = buildInfo();
        Panel p = new Panel();
        p.setLayout(new BorderLayout());
        p.add("Center", buttons);
        p.add("South", info);
        // Both pRoomLabel (just made in buildInfo) and pUsersBox (made in buildGUI before layout)
        // must exist at this point.
        showUserCount();
        return p;
    }

    private Panel buildInfo() {
        Panel p = new Panel();
        p.setLayout(new BorderLayout());
        Font font = new Font("Dialog", Font.BOLD,  11);
        pUserLabel = new Label("", Label.CENTER);
        pUserLabel.setFont(font);
        // ctrl.NoUser hides the label that shows the own nick after login.
        boolean fakeAd = Config.get("ctrl.NoUser") == null ? false : true;
        if(fakeAd) pUserLabel.setVisible(false);
        pRoomLabel = new Label("", Label.CENTER);
        pRoomLabel.setFont(font);
        p.add("East", pUserLabel);
        p.add("Center", pRoomLabel);
        return p;
    }

    /**
     * Every button is created even when its ctrl.NoX key hides it, so the rest of the class can
     * use all fields without null checks.
     */
    private Panel buildButtons() {
        Font buttonFont = new Font("Dialog", Font.BOLD, 11);
        pConnectBtn = new Button(Config.get("button.Connect"));
        pConnectBtn.setFont(buttonFont);
        boolean fakeAd = Config.get("ctrl.NoConnect") == null ? false : true;
        if(fakeAd) pConnectBtn.setVisible(false);
        pControlBtn = new Button(Config.get("button.Controls"));
        pControlBtn.setFont(buttonFont);
        fakeAd = Config.get("ctrl.NoControls") == null ? false : true;
        if(fakeAd) pControlBtn.setVisible(false);
        pSurfBtn = new Button(Config.get("button.Surf"));
        pSurfBtn.setFont(buttonFont);
        fakeAd = Config.get("ctrl.NoSurf") == null ? false : true;
        if(fakeAd) pSurfBtn.setVisible(false);
        pFaqBtn = new Button(Config.get("button.Help"));
        pFaqBtn.setFont(buttonFont);
        fakeAd = Config.get("ctrl.NoHelp") == null ? false : true;
        if(fakeAd) pFaqBtn.setVisible(false);
        pBigWinBtn = new Button(Config.get("button.Float"));
        pBigWinBtn.setFont(buttonFont);
        fakeAd = Config.get("ctrl.NoFloat") == null ? false : true;
        if(fakeAd) pBigWinBtn.setVisible(false);
        Panel p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 2));
        p.add(pConnectBtn);
        p.add(pControlBtn);
        p.add(pSurfBtn);
        p.add(pFaqBtn);
        p.add(pBigWinBtn);
        return p;
    }



    /**
     * Who-is, Private and Ignore all start disabled and are enabled by enableUserControls after a
     * connect.
     */
    private Panel buildWestPanel() {
        Font buttonFont= new Font("Dialog", Font.BOLD, 11);
        pWhoisBtn = new Button(Config.get("button.UserInfo"));
        pWhoisBtn.setFont(buttonFont);
        pWhoisBtn.setEnabled(false);
        boolean noWhois = Config.get("ctrl.NoUserInfo") == null ? false : true;
        if(noWhois) pWhoisBtn.setVisible(false);
        privateButton = new Button(Config.get("button.Private"));
        privateButton.setFont(buttonFont);
        privateButton.disable();
        pIgnoreUser = new Button(Config.get("button.Ignore"));
        pIgnoreUser.setFont(buttonFont);
        pIgnoreUser.disable();
        Panel p2 = new Panel();
        // A 1-by-1 grid with two buttons would lay them out in two columns, so the row count is
        // raised to 2 to stack them when both are kept.
        GridLayout grid = new GridLayout(1,1);
        p2.setLayout(grid);
        int num = 0;
        if(Config.get("ctrl.NoPrivate") == null) {
            p2.add(privateButton);
            num++;
        }
        if(Config.get("ctrl.NoIgnore") == null) {
            p2.add(pIgnoreUser);
            num++;
        }
        if(num == 2) grid.setRows(num);

        Panel p = new Panel();
        p.setLayout(new BorderLayout(1,1));
        p.add("Center", pUsersBox);
        p.add("North", pWhoisBtn);
        p.add("South", p2);
        return p;
    }




    /**
     * Returns null when ctrl.TextAd is off or the ClickPanel class cannot be instantiated. The
     * loaded object is cast to Panel, so it must also be an AWT Panel.
     */
    private Panel buildTextLink() {
        boolean hasTextLink = Config.getBoolean("ctrl.TextAd");
        if(!hasTextLink) return null;
        CommonInter clickPanel;
        try {
            clickPanel = (CommonInter)Class.forName("ClickPanel").newInstance();
        } catch(Exception ex) {
            return null;
        }
        clickPanel.setPara(this);
        return (Panel)clickPanel;
    }

    private Panel buildSouthPanel() {
        AdCanvas ad;

        boolean bHasLowerAd = Config.getBoolean("ctrl.LowerAd");
        pLowerPanel = null;
        ad = null;
        if(bHasLowerAd) {
            // The per-channel lower script with a default fallback works the same way as the upper
            // ad; the logo ad below always uses one fixed script.
            String lowerADscript = "scripts/" + cronName() + "/start_lp.ups";
            if(!scriptExists(lowerADscript))
                lowerADscript = "scripts/default_lp.ups";
            ad = new AdCanvas(this, new Dimension(468,60), lowerADscript);
            lowerAd = ad;
            pLowerPanel = new Thread(ad);
        }

        boolean bHasLogoAd = Config.getBoolean("ctrl.LogoAd");
        pLogoAd = null;
        AdCanvas ad2 = null;
        if(bHasLogoAd) {
            ad2 = new AdCanvas(this, new Dimension(120,60), "scripts/button1.btn");
            pLogoAd = new Thread(ad2);
        }

        Panel textLinkPanel = null;
        try {
            // Anything buildTextLink throws, such as a failed setPara or cast, is swallowed, and
            // the south panel is built without the link.
            textLinkPanel = buildTextLink();
        } catch(Exception ex) { }

        Panel p = new Panel();
        p.setLayout(new BorderLayout(2,2));
        // A non-null thread field is how this method tells that the matching ad canvas was
        // created.
        if(pLowerPanel != null) p.add("Center", ad);
        if(pLogoAd != null) p.add("East", ad2);
        if(textLinkPanel != null) p.add("South", textLinkPanel);
        return p;
    }

    /**
     * Places the chat view and the login panel as two cards of one CardLayout; the chat card is
     * added first and so is shown first, until showLoginPanel or hideConnectionControls switch
     * cards.
     */
    private Panel buildCenterPanel() {
        Panel userPanel = buildUserInput();
        chatPanel = new Panel();
        chatPanel.setLayout(new BorderLayout(2, 2));
        chatPanel.add("Center", (Component)pChatText);
        chatPanel.add("South", userPanel);
        connectPanel = new ConnectPanel(this);
        centerCard = new CardLayout();
        Panel p = new Panel();
        p.setLayout(centerCard);
        p.add(CARD_CHAT, chatPanel);
        p.add(CARD_CONNECT, connectPanel);
        return p;
    }

    /**
     * Both input widgets are always created even though at most one is shown, because
     * getUserInputText, connectServer and other methods use them directly. With ctrl.NoInput an
     * empty panel is returned.
     */
    private Panel buildUserInput() {
        Font font = new Font("Dialog", Font.PLAIN, 11);
        pUserMultiLineInput = new TextArea(2, 50);
        pUserMultiLineInput.setFont(font);
        pUserMultiLineInput.setForeground(Color.red);
        pUserMultiLineInput.setBackground(Color.white);
        pUserInputEdit = new TextField("");
        pUserInputEdit.setFont(font);
        pUserInputEdit.setForeground(Color.red);
        pUserInputEdit.setBackground(Color.white);
        pUserInputEdit.addActionListener(this);
        // Starts the field with a prompt; connectServer selects all of it so the first keystroke
        // replaces it.
        pUserInputEdit.setText(Config.get("ui.TypeHere"));
        pSendBtn = new Button(Config.get("button.Send"));
        pSendBtn.setFont(new Font("Dialog",Font.BOLD,  11));
        boolean noSend = Config.get("ctrl.NoSend") == null ? false : true;
        boolean noInput = Config.get("ctrl.NoInput") == null ? false : true;
        Panel p = new Panel();
        p.setLayout(new BorderLayout());
        if(noInput) return p;
        if(!noSend) p.add("East", pSendBtn);

        bMultiLine = Config.get("ctrl.MultilineInput") == null ? false : true;
        if(bMultiLine)
            p.add("Center", pUserMultiLineInput);
        else
            p.add("Center", pUserInputEdit);

        return p;
    }




    /**
     * buildWestPanel needs pUsersBox, and buildCenterPanel needs pChatText; both are made in
     * buildGUI before this method runs.
     */
    private void buildLayout() {
        Panel pNorthPanel = buildNorthPanel();
        westPanel = buildWestPanel();
        Panel pSouthPanel = buildSouthPanel();
        centerPanel = buildCenterPanel();
        setFont(new Font("Dialog", Font.PLAIN, 12));

        // build position of basePanel
        basePanel = new Panel();
        basePanel.setLayout(new BorderLayout(2, 1));
        setLayout(new BorderLayout(1, 1));
        add("Center", basePanel);

        // The user list goes on the left unless ui.UsersLeft is turned off.
        boolean usersLeft = Config.getBoolean("ui.UsersLeft", true);

        // we have built 4 panels. add them directly
        basePanel.add("North", pNorthPanel);
        basePanel.add("Center", centerPanel);
        basePanel.add("South", pSouthPanel);
        if(usersLeft) {
            basePanel.add("West", westPanel);
        } else
            basePanel.add("East", westPanel);
    }

    /**
     * Layout managers asking this applet for its minimum size get a fixed 600 by 420.
     */
    public Dimension minimumSize() {
        return new Dimension(600, 420);
    }



    /**
     * Adds a single '#' unless the name is empty or already starts with one; "lobby" becomes
     * "#lobby".
     */
    private void fixChannelName() {
        if(channelName.length() == 0) return;
        if(channelName.charAt(0) == '#') return;
        channelName = "#" + channelName;
    }

    /**
     * Strips at most one '#', so "##x" gives "#x", unlike cronName.
     */
    public String channelSimpleName() {
        if(channelName == null) return null;
        if(channelName.length() == 0) return channelName;
        if(channelName.charAt(0) == '#') return channelName.substring(1);
        return channelName;
    }

    /**
     * Example: "##lobby" gives "lobby", and "###" gives "" because the loop stops once nothing is
     * left.
     */
    public String cronName() {
        // the channel name with all leading '#' characters stripped

        if(channelName == null)     return "";
        if(channelName.length() == 0) return "";
        String cName = channelName;
        while(cName.charAt(0) == '#') {
            cName = cName.substring(1);
            if(cName.length() == 0) break;
        }
        return cName;
    }


    /**
     * The field is cleared and focused before the line runs, so what the user typed is gone even
     * if it is dropped.
     */
    private void doSingleInput() {             // single input
        String thisString = pUserInputEdit.getText();
        pUserInputEdit.setText("");
        pUserInputEdit.requestFocus();
        executeLine(thisString);
    }

    protected void executeLine(String line) {

        // This method should allow sub-classes to modify the speech text.
        String line1 = line.trim();
        // A line is a directive when it starts with '%' followed by a character isAlphaNum
        // accepts: "%Foo a" runs handleDirective("Foo a"), but "%%" or "% x" is sent as chat. If
        // the directive is not handled, the line falls through and is spoken as chat.
        if(line1.length() > 1 && line1.charAt(0) == '%' && isAlphaNum(line1.charAt(1))) {
            ParaBugger.debug("directive: " + line1);
            boolean handled = handleDirective(line1.substring(1));
            if(handled) return;
        }

        // Without a session, ordinary input is dropped silently.
        if(session == null) return;

        // In a moderated room, lines the session does not accept as admin commands are echoed
        // locally with the own nick and submitted as questions; otherwise they are echoed and
        // spoken.
        if(isModerated && !session.legalAdminCommand(line1))
        {
            toUser(nickName + ": " + line1);
            session.userSubmitQuestion(line1);
            toUser(Config.get("msg.QuestionSubmitted"));
        }
        else
        {
            pChatText.appendLocalEcho(nickName, line1);
            session.userSaid(line1);
        }
    }

    /**
     * Sizes the window to three quarters of the screen; for example 1024x768 gives 768x576. If the
     * toolkit throws, 600x450 is used.
     */
    public void floatBigWin() {
        bigWin = new BigWindow(this, "ParaChat " + VERSION);
        bigWin.setBackground(bgColor);
        bigWin.setForeground(fgColor);
        Dimension bigDim;
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            bigDim = new Dimension(d.width * 3 / 4, d.height * 3 / 4);
        } catch(Exception ex) {
            bigDim = new Dimension(600, 450);
        }
        bigWin.setSize(bigDim);
        bigWin.show();
        pBigWinBtn.setLabel(Config.get("button.Unfloat"));
    }

    public boolean isFloating() {
        if(bigWin == null) return false;
        return true;
    }

    /**
     * After the floating window is closed, the button panel and applet are revalidated so the
     * relabelled button and the returned layout are redrawn.
     */
    public void unfloatBigWin() {
        if(bigWin == null) return;
        bigWin.unfloat();
        bigWin = null;
        pBigWinBtn.setLabel(Config.get("button.Float"));
        buttonPanel.validate();
        validate();
    }

    /**
     * A null URL is ignored; otherwise the page opens in a new browser window and any failure is
     * only logged.
     */
    public void cruiseTo(URL url) {
        String frameName = "_blank";

        String statustext;
        if(url == null) return;
        statustext = "ParaChat: " + url;
        showStatus(statustext);
        try {
            getAppletContext().showDocument(url, frameName);
            return;
        } catch(Exception ex) {
            System.out.println("failed to load, " + url);
        }
    }

    /**
     * Opens a URL from static code through staticApplet. A malformed string is ignored, and every
     * other exception, including a NullPointerException while staticApplet is unset, is swallowed.
     */
    public static void fireURL(String s) {
        URL url;
        try {
            url = new URL(s);
        } catch(MalformedURLException ex) {
            return;
        }
        try {
            staticApplet.getAppletContext().showDocument(url, "_blank");
        } catch(Exception ex) { }
    }


    /**
     * Uses the AWT 1.0 event model: returning true marks the event as handled, and false lets it
     * propagate. Who-is returns false while disconnected.
     */
    public boolean action(Event evt, Object what) {

        if(evt.target == pSendBtn) {
            if(!isConnected()) return true;
            if(!bMultiLine) {
                doSingleInput();
                return true;
            }
            // multi-Line input
            StringTokenizer st = new StringTokenizer(pUserMultiLineInput.getText(), "\n\r");
            pUserMultiLineInput.setText("");
            while(st.hasMoreTokens()) {
                executeLine(st.nextToken());
            }
            return true;
        }

        // The Connect button toggles: while connected it signs out; otherwise it logs in with the
        // configured nick or shows the login card.
        if(evt.target == pConnectBtn) {
            if(isConnected()) {
                disconnectChat(false);
                toUser(Config.get("msg.LoggOff"));
            } else {
                if(bAutoLogin)
                    autoConnect();
                else
                    showLoginPanel();
            }
            return true;
        }

        if(evt.target == pFaqBtn) {
            cruiseTo(faqURL);
            return true;
        }

        if(evt.target == pSurfBtn) {
            cruiseTo(detectedURL);
            return true;
        }

        if(evt.target == pBigWinBtn) {
            if(bigWin == null) {
                floatBigWin();
            } else {
                unfloatBigWin();
            }
            return true;
        }

        if(evt.target == pControlBtn) {
            fireControlPanel();
            return true;
        }

        if(evt.target == pIgnoreUser) {
            toggleIgnore(selectedUser());
            return true;
        }

        if(evt.target == privateButton) {
            doPrivateButton();
            return true;
        }

        if(evt.target == pWhoisBtn) {
            if(!isConnected()) return false;
            String uName;
            if((uName = selectedUser()) != null) {
                session.whois(uName);
            } else {
                toUser(Config.get("msg.SelectUser"));
            }
            return true;
        }

        return false;
    }



    /**
     * Passes true (connection lost), so private windows stay open even with closePrivate set. A
     * null reason suppresses the notice.
     */
    public void disconnectSession(String reason) {
        disconnectChat(true);
        if(reason == null) return;
        toUser(Config.get("msg.Disconnected") + " " + reason);
    }

    /**
     * Puts the client back in the disconnected state: private windows (only on a deliberate
     * disconnect with closePrivate), moderation, user list, controls and session.
     */
    public void disconnectChat(boolean lostCon) {
        if(privateManager != null && closePrivate && !lostCon) {
            privateManager.clearAll();
            privateManager = null;
        }

        if(modManager != null) {
            modManager.shutdown();
            modManager = null;
        }
        // The flags are cleared before undoModeratedEvent, which re-enables the buttons;
        // disableUserControls then disables them again until the next connect.
        isNormalUser = false;
        isModerated = false;
        undoModeratedEvent();
        clearUserNames();
        pUsersBox.refresh();
        disableUserControls();
        if(session != null) session.destroySession();
        session = null;
        pConnectBtn.setLabel(Config.get("button.Connect"));
        pConnectBtn.setEnabled(true);
    }




    /**
     * A script counts as present when urlGet returns a first line; an empty or unreachable file
     * counts as absent.
     */
    private boolean scriptExists(String s) {
        String temp = urlGet(applet.getCodeBase(), s);
        if(temp == null) return false;
        return true;
    }



    /**
     * Characters rejected in nicks and as the character after a directive's '%'.
     */
    final static private String disallowedChars = " \\/:*?|'\"!$%^&()[]{}<>;+`~,";

    /**
     * Any character not in disallowedChars passes, so '-', '_', '.', '#' and '@' are all accepted.
     */
    public static boolean isAlphaNum(char theChar) {
        boolean isBadChar = disallowedChars.indexOf(theChar) < 0 ? false : true;
        if(isBadChar) return false;

        return true;
    }

    /**
     * With Unicode nicks enabled every string passes, even an empty one. Otherwise the nick must
     * be non-empty and every character must pass isAlphaNum; no length limit is applied.
     */
    public boolean isShortAlphaNum(String a) {
        int aLen = a.length();
        // any nick is accepted when Unicode nick names are allowed
        if(bUnicodeNick) return true;

        for(int i=0; i<aLen; i++) {
            if(!isAlphaNum(a.charAt(i))) return false;
        }
        if(aLen <= 0) return false;
        return true;
    }



    /**
     * A null nick means nothing is selected, so the user is asked to select one.
     */
    public void toggleIgnore(String a) {
        if(a == null) {
            toUser(Config.get("msg.SelectUser"));
            return;
        }
        if(isUserIgnored(a)) {
            unIgnore(a);
            toUser(Config.get("msg.StopIgnoring") + " " + a);
        } else {
            ignore(a);
            toUser(Config.get("msg.Ignore") + " " + a);
        }
    }

    /**
     * Exact, case-sensitive match against the list items; returns -1 when the nick is not listed.
     */
    private int userRow(String a) {
        for(int i=0; i<pUsersBox.countItems(); i++)
            if(pUsersBox.getItem(i).equals(a)) return i;
        return -1;
    }

    /**
     * The nick is recorded even when it is not in the list, so ignoring still applies if that user
     * joins later; the row is marked and the button relabelled only when the nick is found.
     */
    public synchronized void ignore(String a) {
        if(a == null) return;
        ignoreList.put(a, a);
        int selItem = userRow(a);
        if(selItem < 0) return;
        pUsersBox.ignore(selItem);
        setIgnore(true);
    }

    public synchronized void unIgnore(String a) {
        if(a == null) return;
        ignoreList.remove(a);
        int selItem = userRow(a);
        if(selItem < 0) return;
        pUsersBox.stopIgnoring(selItem);
        setIgnore(false);
    }

    /**
     * Enumerates the keys of the live table, so later ignore calls can change what it returns.
     */
    public Enumeration getIgnoreList() {
        return ignoreList.keys();
    }


    protected boolean isUserIgnored(String a) {
        return ignoreList.containsKey(a);
    }

    /**
     * Enables the Surf button only while a URL is set, and shows the URL in the browser status
     * bar.
     */
    public void setSurfURL(URL newURL) {
        detectedURL = newURL;
        if(newURL != null) {
            pSurfBtn.setEnabled(true);
            String infoText = "ParaChat Surf: " + newURL;
            showStatus(infoText);
        } else {
            pSurfBtn.setEnabled(false);
        }
    }



    /* Handle a directive line.
     * A directive is a description of command to be executed in formation
     * Directives are separated with ';' or NL.
     */

    protected boolean handleDirective(String dir) {
        // A null or empty string counts as handled, so connectServer can pass an absent
        // ctrl.OnConnect value. "Foo a;Bar b" runs two directives and stops at the first one that
        // returns false.
        if(dir == null) return true;
        if(dir.length() == 0) return true;
        StringTokenizer st = new StringTokenizer(dir, ";\n");
        while(st.hasMoreTokens()) {
            if(!handleSingleDirective(st.nextToken())) return false;
        }
        return true;
    }

    protected boolean handleSingleDirective(String command) {
        // The first whitespace-separated token is the class name; the tokenizer, now positioned
        // after it, carries the arguments. A blank command returns false.
        StringTokenizer st = new StringTokenizer(command);
        String className = null;

        if(!st.hasMoreTokens()) return false;

        className = st.nextToken().trim();
        ParaBugger.debug("single directive:" + className);
        return handleSingleDirective(className, st, false);
    }

    protected boolean handleSingleDirective(String className, StringTokenizer st, boolean bQuiet) {
        // "moderate" in any case is built in. Any other name must be a class implementing
        // Executable with a no-argument constructor. A class that cannot be loaded returns false,
        // so executeLine sends the line as chat. An exception thrown by execute is reported but
        // still counts as handled. bQuiet hides user-facing messages only, and st may be null
        // (connectServer passes null for the heartbeat directive).
        if(className.equalsIgnoreCase("moderate")) {
            launchModeration();
            return true;
        }

        Executable cmd;
        try {
            cmd = (Executable)Class.forName(className).newInstance();
        } catch(Exception ex) {
            if(!bQuiet) {
                toUser(Config.get("msg.CouldNotLoadCode") + className + "\n" + ex);
            }
            System.out.println(Config.get("msg.CouldNotLoadCode") + " " + className);
            ex.printStackTrace();
            return false;
        }
        loadedCommands.put(className, className);
        try {
            cmd.execute(st, this);
        } catch(Exception e) {
            if(!bQuiet) {
                toUser(Config.get("msg.CommandExpection") + className + "\n" + e);
                System.out.println(Config.get("msg.CommandExpection") + className + "\n" + e);
            }
        }
        return true;
    }


    /**
     * A null sender gives the main renderer; otherwise the sender's private renderer, or null when
     * none is registered.
     */
    public ChatRenderer getChatText(String from) {
        if(from == null) return pChatText;
        return (ChatRenderer)renderers4From.get(from);
    }


    public TextComponent getUserInputText() { // return TextField or TextArea
        if(bMultiLine) return pUserMultiLineInput;
        return pUserInputEdit;
    }

    public boolean isConnected() {
        if(session == null) return false;
        return true;
    }


    /**
     * Normalises the new name to start with '#' and refreshes the room label.
     */
    public void setChannel(String channel) {
        channelName = channel;
        fixChannelName();
        ParaBugger.debug("set Channel," + channel);
        showUserCount();
    }







    /**
     * Besides enabling the buttons, switches back to the chat card and re-enables Connect.
     */
    private void enableUserControls() {
        privateButton.setEnabled(true);
        pIgnoreUser.setEnabled(true);
        pWhoisBtn.setEnabled(true);
        pSendBtn.setEnabled(true);
        hideConnectionControls();
    }

    protected void hideConnectionControls() {
        centerCard.show(centerPanel, CARD_CHAT);
        pConnectBtn.setEnabled(true);
    }

    /**
     * Does nothing under automatic login. Connect stays disabled while the card is shown, until
     * hideConnectionControls runs from loginPanelConnect.
     */
    private void showLoginPanel() {
        if(bAutoLogin) return;
        centerCard.show(centerPanel, CARD_CONNECT);
        pConnectBtn.setEnabled(false);
        connectPanel.display();
    }

    /**
     * Resolves name against the given base and returns the first line of the resource, or null
     * when the URL is malformed or the read fails (for example 404). Caching is turned off so
     * changed files are fetched fresh. DataInputStream.readLine turns each byte into one char
     * without a charset.
     */
    public static String urlGet(URL codeBaseURL, String name) {
        URL url;
        URLConnection conn;
        try {
            url = new URL(codeBaseURL, name);
            conn = url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            DataInputStream inputStream = new DataInputStream(conn.getInputStream());
            String lastLine = inputStream.readLine();
            inputStream.close();
            return lastLine;
        } catch(MalformedURLException ex) {
            System.out.println("Warning: \"" + name + "\" is not a URL");
            return null;
        } catch(IOException ex) {
            // not found usually. No output.
            return null;
        }
    }

    /**
     * Returns the cached manager or loads ModerationManager. If it cannot be instantiated, an
     * error is shown and null is stored, so the next call tries again.
     */
    public ModerateInter getModerator() {
        if(modManager != null) return modManager;
        ModerateInter theModerate = null;
        try {
            theModerate = (ModerateInter)Class.forName("ModerationManager").newInstance();
            theModerate.setPara(this, nickName);
        } catch(Exception ex) {
            toUser("Internal ERROR of moderation.\n");
        }
        modManager = theModerate;
        return theModerate;
    }


    /**
     * Opens the moderation window only for non-normal users while the room is moderated.
     */
    private void launchModeration() {
        if(isNormalUser || !isModerated) return;
        if(modManager == null) modManager = getModerator();
        if(modManager != null) modManager.show();
    }


    private void disableUserControls() {
        privateButton.setEnabled(false);
        pIgnoreUser.setEnabled(false);
        pWhoisBtn.setEnabled(false);
        pSendBtn.setEnabled(false);
    }





    /**
     * Switches the UI to its connected state: the controls are enabled, the chat card is shown,
     * and Connect is relabelled so the next click signs out.
     */
    public void msgConnect() {
        pConnectBtn.setEnabled(true);
        enableUserControls();
        pConnectBtn.setLabel(Config.get("button.SignOut"));
    }

    public void printSignup() {

        // Nothing is printed when no email address is known.
        if((emailAddr == null) || (emailAddr.length() <= 0)) return;

        toUser(Config.get("msg.EmailAlert") + " " + emailAddr);
    }

    private void signup() {

        if(Config.get("ctrl.Signup") == null) return;

        String parameters = "email=" + URLEncoder.encode(emailAddr) +
                            "&nick=" + URLEncoder.encode(nickName) +
                            "&url=" + URLEncoder.encode(getDocumentBase().toString()) +
                            "&channel=" + URLEncoder.encode(channelName);
        URL url;
        try {
            url = new URL("http://" + signupServerName + ":" + signupPort + "/");
        } catch(Exception ex) {
            System.out.println("Failed to construct signup URL.");
            return;
        }
        new Signup(this, url, "collect.cgi?" + parameters).start();
    }



    /**
     * true joins the channel as a private channel, false as a normal one.
     */
    public boolean roamConnect(boolean theBool) {
        boolean ret;
        ret = connectServer(theBool, nickName, realName, emailAddr, passwd);
        ParaBugger.debug("roaming login. is private? " + theBool);
        return ret;
    }

    public void autoConnect() {
        connectServer(false, nickName, realName, emailAddr, passwd);
        ParaBugger.debug("auto login.");
    }

    /**
     * The login card's values replace the stored identity only when connectServer returns true,
     * which includes an attempt ignored as a double click.
     */
    public void loginPanelConnect(String nick, String real, String email, String passwd1) {
        hideConnectionControls();
        if(connectServer(false, nick, real, email, passwd1)) {
            nickName = nick;
            realName = real;
            emailAddr = email;
            passwd = passwd1;
        }

        ParaBugger.debug("login from panel.");
    }

    /**
     * Time of the last connect attempt in milliseconds; 0 before the first one, which is when
     * ctrl.OnConnect runs.
     */
    private long lastConnect;

    public boolean connectServer(boolean theBool, String nick, String real, String email, String passwd1) {
        long now = System.currentTimeMillis();
        // A second call within 2000 ms is treated as a double click and returns true without
        // connecting; for example, calls at t=10000 and t=11500 connect only once.
        if(now - lastConnect < 2000) {
            System.out.println("Double click on Connect? Ignored.");
            return true;
        }
        if(nick == null || nick.length() == 0) return false;
        boolean success;
        ParaBugger.debug("to connect to Parachat.");

        // The encryption state is cleared so a previous connection's values are not reused;
        // setEncLevel refills them.
        encLevel = null;
        encString = null;
        if(lastConnect == 0) {
            handleDirective(Config.get("ctrl.OnConnect"));
        }
        // Set before the attempt, so a failed attempt also starts the 2-second window.
        lastConnect = now;
        if(session != null) {
            session.destroySession();
            session = null;
        }

        String userInfo = real + "[" + email + "] from " + getDocumentBase();
        session = new ChatSession();
        session.init(
            this,
            nick,
            passwd1,
            userInfo,
            connectAlg,
            getProperty("UNICODE") != null
        );
        boolean connected = false;
        try {
            // A non-numeric port throws NumberFormatException, which the catch below turns into a
            // failed connect.
            int PortNumber = Integer.parseInt(serverPort);
            int HttpPortNumber = Integer.parseInt(httpPort);
            connected = session.connect(
                            nick,
                            passwd1,
                            userInfo,
                            serverName,
                            PortNumber,
                            HttpPortNumber,
                            connectAlg,
                            getProperty("UNICODE") != null
                        );
            // A refused connect returns at once with the session cleared and no failure message.
            if(!connected) {
                session = null;
                return false;
            }
            session.setCreatorURL(getDocumentBase().toString());
            // don't join channel before I get here.

            session.enterChannel(channelName);
            sendBackInk(nick, channelName);


            if(session == null) return false;
            if(theBool) {         // private
                session.joinPrivateChannel(channelName);
            } else
                session.joinChannel(channelName);


        } catch(Exception e) {
            e.printStackTrace();
            connected = false;
            System.out.println("failed: " + serverName + " " + serverPort + "\n");
        }
        // Covers exceptions raised after the session was created: the session is destroyed, the
        // user is told, and false is returned.
        if(!connected) {
            ParaBugger.debug("cannot connect. terminate session...");
            session.destroySession();
            toUser(Config.get("msg.ConnectionFailed"));
            System.out.println("failed, " + serverName + " " + serverPort);
            session = null;
            return false;
        }

        success = true;

        // Runs quietly, so a missing heartbeat class produces no message in the chat.
        if(heartbeat && !beating)
            handleSingleDirective("heartbeat", null, true);


        pUserLabel.setText(nick);
        pUserLabel.invalidate();
        showUserCount();
        buttonPanel.validate();
        // Selects the prompt text so the user can type over it right away.
        pUserInputEdit.selectAll();
        pUserInputEdit.requestFocus();
        signup();


        return success;
    }


    public void addRenderer4From(String nick, ChatRenderer output) {
        // Replaces any earlier renderer registered for the same nick.
        renderers4From.put(nick, output);
    }

    public void removeRenderer4From(String nick, Object output) {
        // Removes the entry only if it is still this same object, so a closing window cannot
        // remove a newer renderer for that nick.
        if(renderers4From.get(nick) == output) renderers4From.remove(nick);
    }

    public void broadcast(String msg, boolean toSelf) {
        // The private-chat manager, if one exists, always receives the message; the main window
        // gets it only when toSelf is true.
        if(toSelf)
            toUser(msg);
        if(privateManager != null)
            privateManager.broadcast(msg);
    }

    public synchronized void toUser(String theString) {
        // Messages sent before the renderer exists are dropped.
        if(pChatText != null)
            toUser(pChatText, theString);
    }


    public synchronized void toUser(ChatRenderer output, String theString) {
        output.appendTextWithWrap(theString, true);
    }

    public synchronized void toUser(String from, String to, String theString) {
        ChatRenderer output = null;
        // A sender's private renderer is used only when the message is addressed to the own nick
        // (a case-sensitive match); otherwise the main renderer is used.
        if(to.equals(nickName)) output = (ChatRenderer)renderers4From.get(from);
        if(output == null) output = pChatText;
        output.appendTextWithWrap(from, to, theString, true);
    }

    public void uncoverURL(String s) {
        String lc = s.toLowerCase(); // must not modify s
        int startIndex, endIndex;
        String prefix = "", url;

        startIndex = lc.indexOf("http://");
        if(startIndex < 0) {
            startIndex = lc.indexOf("www.");
            prefix = "http://";
        }

        if(startIndex > 0 && s.charAt(startIndex - 1) == '[') {
            endIndex = s.indexOf(']', startIndex);
            if(endIndex > 0) {
                uncoverURL(s.substring(endIndex + 1));
                return;
            }
        }

        if(startIndex < 0) return;
        endIndex = s.indexOf(' ' , startIndex);
        int NLindex = s.indexOf('\n', startIndex);
        // The URL ends at the earliest space, newline or comma after its start, or at the end of
        // the text when none follows.
        if(NLindex > 0 && (endIndex < 0 || NLindex < endIndex)) endIndex = NLindex;
        int commaIndex = s.indexOf(',', startIndex);
        if(commaIndex > 0 && (endIndex < 0 || commaIndex < endIndex)) endIndex = commaIndex;
        if(endIndex < 0) url = prefix + s.substring(startIndex);
        else
            url = prefix + s.substring(startIndex, endIndex);
        try {
            setSurfURL(new URL(url.trim()));
        } catch(Exception ex) {
            return;
        }
    }

    public String selectedUser() {
        String selectedItem = pUsersBox.getSelectedItem();
        if(selectedItem == null) return null;
        // Strips one leading status mark from "@*+:", so "@alice" gives "alice"; names without a
        // mark are returned as they are.
        if("@*+:".indexOf(selectedItem.charAt(0)) < 0) return selectedItem;
        return selectedItem.substring(1);
    }

    public void clearUserNames() {
        // Deletes the items, then removes any that remain one by one, and refreshes the room
        // count.
        pUsersBox.delItems(0, pUsersBox.countItems() - 1);
        while(pUsersBox.countItems() > 0) pUsersBox.delItem(0);
        showUserCount();
    }

    /**
     * Rebuilds the list from a whitespace-separated list of nicks, skipping lone ":" tokens; each
     * addUser also refreshes the count.
     */
    public void setUserNames(String a) {
        ParaBugger.debug("set user names," + a);
        StringTokenizer st;
        String nick;
        st = new StringTokenizer(a);

        clearUserNames();

        while(st.hasMoreTokens()) {
            nick = st.nextToken();
            ParaBugger.debug("add user," + nick);
            if(!":".equals(nick))
                addUser(nick);
        }
    }

    public void refreshUsers() {
        pUsersBox.refresh();
    }

    public void addUser(String nick) {
        addToUserList(nick);
        showUserCount();
    }

    private int compareNoCase(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        return s1.compareTo(s2);
    }

    // inserts the nick in case-insensitive sorted order; own nick is added as dominant item
    private void addToUserList(String nick) {
        for(int i=0; i<pUsersBox.countItems(); i++) {
            // Stops at the first entry that sorts after the nick: with [amy, carl], "Bob" goes in
            // at index 1. An entry equal without regard to case, such as "bob" for "Bob", counts
            // as already present. The own nick goes in through addDominantItem, and -1 means at
            // the end.
            int compLevel = compareNoCase(pUsersBox.getItem(i), nick);
            if(compLevel < 0) continue;
            if(compLevel == 0) return;       // already in box
            if(compLevel > 0) {
                if(nick.equals(nickName))
                    pUsersBox.addDominantItem(nick, i);
                else
                    pUsersBox.addItem(nick, i);
                return;
            }
        }

        if(nick.equals(nickName))
            pUsersBox.addDominantItem(nick, -1);
        else
            pUsersBox.addItem(nick);
    }

    public void partUser(String nick) {
        removeFromUserList(nick);
        showUserCount();
    }

    /**
     * Removes only the first entry that matches exactly, case-sensitively; a nick that is not
     * listed changes nothing.
     */
    private void removeFromUserList(String nick) {
        int itemLength = pUsersBox.countItems();
        for(int i=0; i<itemLength; i++) {
            if(pUsersBox.getItem(i).compareTo(nick) == 0) {
                pUsersBox.delItem(i);
                break;
            }
        }
    }





    /**
     * Null or empty messages, and any message sent while disconnected, are dropped; the from
     * argument is not used.
     */
    public void sendPrivate(String from, String to, String msg) {
        if(msg == null) return;
        if(msg.length() == 0) return;
        if(session != null) {
            session.userSaid(to, msg);
        }
    }


    public void sendToServer(String s) {
        if(session == null) return;
        session.sendToServer(s);
    }


    /**
     * Returns "nick:password" built from the stored credentials.
     */
    public String getAuthInfo() {
        return nickName + ":" + passwd;
    }


    protected void doReceivedPrivate(String from, String to, String msg) {
        // Messages from ignored senders are dropped. Those not addressed to the own nick are shown
        // in the main window; only messages addressed to the own nick reach the private manager.
        if(isUserIgnored(from)) return;
        if(!to.equals(nickName)) {
            toUser(from, to, msg);
            return;
        }

        processReceivedPrivate(from, to, msg);
    }

    public void doze(int dozeTime) {
        try {
            // An interrupt ends the sleep early without being reported.
            Thread.sleep(dozeTime);
        } catch(InterruptedException ex) {}
    }

    private void processReceivedPrivate(String from, String to, String msg) {
        if(privateManager == null) privateManager = createPrivate();
        if(privateManager == null) return;
        privateManager.doReceivedPrivate(from, to, msg);
    }


    private void doPrivateButton() {
        String uName = selectedUser();
        if(uName == null || uName.length() == 0) {
            toUser(Config.get("msg.SelectUser"));
        } else {
            doPrivateChat(uName);
        }
    }

    /**
     * An existing control panel is restarted instead of being loaded again.
     */
    private void fireControlPanel() {
        if(controlPanel != null) {
            controlPanel.restart();
            return;
        }
        try {
            controlPanel = (CommonInter)Class.forName("ControlPanel").newInstance();
        } catch(Exception ex) {
            toUser("Internal error #783.\n");
            return;
        }
        controlPanel.setPara(this);
        controlPanel.restart();
    }

    private void firePopupBrowser() {
        // the popup is shown only once
        if(popupCounter > 0) return;
        // The counter is raised before the URL is checked, so the popup is tried only once per
        // instance even when ui.PopupURL is absent.
        popupCounter++;

        popupURL = Config.get("ui.PopupURL");
        // The popup waits ui.PopupDelay seconds, 5 by default.
        int delaySeconds = Config.getInt("ui.PopupDelay", 5);
        if(popupURL == null) return;
        URL url;
        try {
            url = new URL(popupURL);
        } catch(Exception ex) {
            return;
        }
        new PopAd(this, url, delaySeconds).start();
    }

    private PrivateInter createPrivate() {
        // Returns null when ctrl.NoPrivate is set, when private chat is not allowed, or when
        // PrivateManager cannot be instantiated.
        boolean NoPrivate = Config.get("ctrl.NoPrivate") == null ? false : true;
        if(NoPrivate) {
            System.out.println("Private chat disabled.");
            return null;
        }
        if(!allowPrivate)
            return null;

        PrivateInter thePrivate = null;
        try {
            thePrivate = (PrivateInter)Class.forName("PrivateManager").newInstance();
            thePrivate.setPara(this);
        } catch(Exception ex) {
            toUser("* Internal error of private chat.\n");
        }
        return thePrivate;
    }

    public void doPrivateChat(String uName) {
        if(uName == null || uName.length() == 0) {
            toUser(Config.get("msg.SelectUser"));
            return;
        }
        if(privateManager == null) privateManager = createPrivate();
        // Opens a private conversation between the own nick and the given user.
        if(privateManager != null) privateManager.addPrivate(nickName, uName);
    }

    /**
     * Returns the pack array itself, which is null until sendBackInk runs with a level other than
     * "chat".
     */
    public String[] getPack() {
        return inkPack;
    }

    private void sendBackInk(String nick, String channel) {
        // The level comes from ctrl.InkLevel with a default of "chat", and "chat" means nothing is
        // sent. connectServer clears encString first, so slot 1 holds only what setEncLevel has
        // supplied since then, and a later setEncLevel updates it.
        encLevel = Config.get("ctrl.InkLevel", "chat");
        if(encLevel.equalsIgnoreCase("chat")) return;    // we are sending nothing
        inkPack = new String[4];
        inkPack[0] = encLevel;
        inkPack[1] = encString;
        inkPack[2] = nick;
        inkPack[3] = channel;

        CommonInter data;
        try {
            // ChatSurf is loaded by name and given this applet, from which it can read the pack
            // through getPack.
            data = (CommonInter)Class.forName("ChatSurf").newInstance();
        } catch(Exception ex) {
            toUser("ERROR 892.\n");
            return;
        }
        data.setPara(this);
        data.restart();
    }










    public void actionPerformed(ActionEvent e) {
        // Enter in the single-line field sends the line the same way as the Send button.
        if(e.getSource() == pUserInputEdit) {
            doSingleInput();
            return;
        }
    }

    private void setUserInputFocus() {
        // Selects everything to find the end of the text, then collapses the selection so the
        // caret sits at the end.
        pUserInputEdit.selectAll();
        int start = pUserInputEdit.getSelectionEnd();
        pUserInputEdit.setSelectionStart(start);
        pUserInputEdit.setSelectionEnd(start);
        pUserInputEdit.requestFocus();
    }


    public void whois(String whoisNick) {
        // Requires a session; it is called with no connected check.
        session.whois(whoisNick);
    }



    private void showUserCount() {
        // While the room is moderated the count is not recomputed, so the label set through
        // setHeadCount stays.
        if(isModerated) return;
        int num = 0;
        if(pUsersBox != null)
            num = pUsersBox.countItems();
        displayCount(num);
    }

    /**
     * Always returns null.
     */
    public Image getClipArt(String s) {
        return null;
    }

    public void getSearchUserFromServer(String s) {

    }

    public void getChannelsFromServer(String s) {

    }

    public void getSiteRoomsFromServer(String s) {
        // A null or empty list leaves the previous room set unchanged.
        if(s == null) return;
        if(s.length() == 0) return;
        setSiteRooms(s);
    }

    /**
     * Example: "lobby #games" gives the set {"#lobby", "#games"}.
     */
    private void setSiteRooms(String s) {
        siteRooms = new Hashtable();
        StringTokenizer st = new StringTokenizer(s);
        String lc;
        while(st.hasMoreTokens()) {
            lc = st.nextToken();
            if(lc.charAt(0) != '#') lc = "#" + lc;
            siteRooms.put(lc, lc);
        }
    }


    /**
     * Splits net.PortPool on commas and spaces and picks one port using the current time modulo
     * the pool size. For example, with "7000, 7001,7002" and a time ending in 1235, 1235 % 3 = 2
     * picks "7002". With no key or an empty pool, the default port is returned.
     */
    private String getPool(String defaultPort) {
        String portList = Config.get("net.PortPool");
        if(portList == null) return defaultPort;
        Vector poolVector = new Vector(8);
        StringTokenizer st = new StringTokenizer(portList, ", ");
        while(st.hasMoreTokens()) {
            String tok = st.nextToken().trim();
            if(tok.length() != 0) poolVector.addElement(tok);
        }
        int size = poolVector.size();
        if(size == 0) return defaultPort;
        String whichPort = (String)poolVector.elementAt((int)(System.currentTimeMillis() % size));
        System.out.println("size," + size + ". Picked," + whichPort);
        return whichPort;
    }

    public boolean isMac()
    {
        // Checks whether os.name starts with "Mac".
        String name = System.getProperty("os.name");
        if(name.startsWith("Mac")) return true;
        return false;
    }
}
