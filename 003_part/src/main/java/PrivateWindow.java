import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

//
// PrivateWindow displays a two-way private chat session with another chat
// member.
//

public class PrivateWindow extends Frame {
    private PrivateManager manager;    // chat session manager
    private String thisUser;           // name of this user
    private String otherUser;          // name of other user
    private URL lastURL;               // last URL sent or received

    // window controls
    private TextField inputField;      // chat input field
    private Button sendButton;         // send chat button
    private Choice sizeChoice;         // font size choice
    private Choice colorChoice;        // text color choice
    private Button viewButton;         // surf button
    private Button exitButton;         // exit button
    private DrawText chatArea;         // chat text area
    private Label titleLabel;          // title label belonging to private window
    

    /**
     * The window is only built and sized here, not shown; pickFocus shows it once a line is added.
     */
    public PrivateWindow(PrivateManager manager, String thisUser, String otherUser) {
        this.manager = manager;
        this.thisUser = thisUser;
        this.otherUser = otherUser;

        buildUserInterface();
        resize(400, 260);
        setTitle("ParaChat");
    }

    // partner joined or left
    public void partnerJoinLeave(String partner, boolean joined) {
        if (! otherUser.equals(partner)) {
            return;
        }

        String text;
        if(joined){
            text = ">> " + partner +" "+Config.get("msg.Joined");
        }
        else{
            text = ">> " + partner + " " + Config.get("msg.Left");
        }
        // add to user chat
        chatArea.appendTextWithWrap(text,true);
    }

    // received private text message. from applet
    public void displayText(String text) {
        addTextToChat(text, text);
    }
       

    // Picks focus to the private window that is the most recently used
    public void  pickFocus(){
        // Every added line runs this 200 ms pause on the calling thread before the focus check.
        doze(200);
        // isActive is kept by processWindowEvent; an active window only moves focus to the input
        // field, a hidden one is shown, and a visible but inactive one is left as it is.
        if(this.isActiveWindow()){
            ParaBugger.debug("already has focus in private");
            inputField.requestFocus();
        }
        else{
            // raise me to the top
            if(! this.isShowing()){
                this.show();
            }
        }
    }

    // handle UI events
    public boolean handleEvent(Event evt) {
        if (evt.id == Event.ACTION_EVENT) {
            if (evt.target == sendButton) {
                sendMessage();
            } else if (evt.target == viewButton) {
                viewWebPage();
            } else if (evt.target == exitButton) {
                closeWindow();
            } else if (evt.target == inputField) {
                sendMessage();
            } else if (evt.target == sizeChoice) {
                changeFont((String) evt.arg);
            } else if (evt.target == colorChoice) {
                changeColor((String) evt.arg);
            }
            return super.handleEvent(evt);
        } else if (evt.id == Event.WINDOW_DESTROY) {
            // Closing only hides the frame, so its chat history stays and a later show() brings it
            // back.
            closeWindow();
        }

        return super.handleEvent(evt);
    }


    // process window events
    public void processWindowEvent(WindowEvent e) {
        // Calling no superclass method here means registered WindowListeners never see these
        // events; closing is handled here by hiding.
        int eventID = e.getID();

        if (eventID == WindowEvent.WINDOW_ACTIVATED) {
            isActive = true;
            inputField.requestFocus();
        } else if (eventID == WindowEvent.WINDOW_DEACTIVATED) {
            isActive = false;
        } else  if (eventID == WindowEvent.WINDOW_CLOSING ) {
            closeWindow();
        }
    }

    // Receives an incoming chat message.
    public void receiveMessage(String user, String command, String text) {
        // The URL search uses the message body only, so the user name in front cannot be taken for
        // an address.
        addTextToChat(text, user + "> " + text);
    }


    private void playAlert() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        ParaBugger.debug("playing beep....");
    }


    // has focus?
    private boolean isActive = false;
    private boolean isActiveWindow() {
        return isActive;
    }


    // Adds text to the chat area. Enables the surf button if
    // a URL is found within the text.
    private void addTextToChat(String text, String full) {
        // Only the last URL seen is kept, and once enabled the surf button stays enabled for every
        // later line.
        URL url = containsURL(text);
        if (url != null) {
            lastURL = url;
            viewButton.enable();
        }
        chatArea.appendTextWithWrap(full,true);
        this.pickFocus();
    }


    private static final String FONT_SMALL   = "Small";
    private static final String FONT_MEDIUM  = "Medium";
    private static final String FONT_LARGE   = "Large";
    private static final String FONT_XLARGE = "Extra Large";


    // Fills in the window with the user interface.
    private void buildUserInterface() {
        Panel topPanel = buildTitlePanel();
        Panel textPanel = buildTextPanel();
        Panel sendPanel = buildSendPanel();
        Panel optionPanel = buildOptionPanel();

        Panel southPanel = new Panel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add("North", sendPanel);
        southPanel.add("South", optionPanel);

        setLayout(new BorderLayout());
        add("North", topPanel);
        add("Center", textPanel);
        add("South", southPanel);

        // initialize the chat text input field
        viewButton.disable();
        inputField.requestFocus();
        // The prompt is selected so the first keystroke replaces it instead of being appended to
        // it.
        inputField.setText(Config.get("ui.TypeHere"));
        inputField.selectAll();
    }


    // The title panel contains a label naming both chat partners.
    private Panel buildTitlePanel() {
        // allocated the components
        Label topicField = new Label(" ");

        // build the panels for representation
        Panel titlePanel = new Panel();
        titlePanel.setLayout(new BorderLayout());
        titlePanel.add("Center", topicField);

        // initialize the text
        String cmdmsg = Config.get("ui.PrivateChatTo");
        topicField.setText(" " + thisUser
            + " " + cmdmsg + " " + otherUser);

        // also save the topic field
        titleLabel = topicField;

        return titlePanel;
    }


    // The text panel contains the chat text area.
    private Panel buildTextPanel() {
        // allocate the components
        Panel textPanel = new Panel();
        DrawText chatText = new DrawText();
        manager.setAppletVar(chatText);

        // build the panels for representation
        textPanel.setLayout(new BorderLayout());
        textPanel.add("Center", chatText);

        // initialize components
        chatArea = chatText;

        return textPanel;
    }


    // The send panel contains two user controls. One contains the
    // text input field while the other contains a send button.
    private Panel buildSendPanel() {
        // allocate components
        TextField inputField = new TextField("");
        inputField.setFont(new Font("Dialog", Font.PLAIN, 11));
        inputField.setForeground(Color.blue);
        inputField.setBackground(Color.white);
        Button sendButton = new Button(Config.get("button.Send"));
        sendButton.setFont(new Font("Dialog", Font.BOLD, 11));

        // build the panel
        Panel sendPanel = new Panel();
        sendPanel.setLayout(new BorderLayout());
        sendPanel.add("East", sendButton);
        sendPanel.add("Center", inputField);

        // save controls
        this.sendButton = sendButton;
        this.inputField = inputField;

        return sendPanel;
    }


    // The option panel is organized into two sub-panels to separate
    // the font and color choices from the surf and exit buttons.
    private Panel buildOptionPanel() {
        // allocate components
        Label fontLabel = new Label(Config.get("label.TextFont"));
        fontLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        Choice fontChoice = new Choice();
        // changeFont compares against these same Config keys; the labels map to sizes 10, 12, 14
        // and 16.
        fontChoice.addItem(Config.get("label.FontSmall"));
        fontChoice.addItem(Config.get("label.FontMedium"));
        fontChoice.addItem(Config.get("label.FontLarge"));
        fontChoice.addItem(Config.get("label.FontXlarge"));

        Choice colorChoice = buildColorChoice();

        Panel labelPanel = new Panel();
        labelPanel.setLayout(new FlowLayout());
        labelPanel.add(fontLabel);
        labelPanel.add(fontChoice);
        labelPanel.add(colorChoice);

        Button viewButton = new Button(Config.get("button.Surf"));
        Button exitButton = new Button(Config.get("button.ExitPrivate"));

        Panel userPanel = new Panel();
        userPanel.setLayout(new FlowLayout());
        userPanel.add(viewButton);
        userPanel.add(exitButton);

        // build the panel
        Panel optionPanel = new Panel();
        optionPanel.setLayout(new BorderLayout());
        optionPanel.add("West", labelPanel);
        optionPanel.add("East", userPanel);

        // save controls
        this.sizeChoice = fontChoice;
        this.viewButton = viewButton;
        this.exitButton = exitButton;
        this.colorChoice = colorChoice;

        return optionPanel;
    }


    // The common color choice
    private Choice buildColorChoice() {
        Choice cl = new Choice();
        // changeColor compares the selected label against these same Config keys, so the two lists
        // must change together.
        cl.addItem(Config.get("label.Black"));
        cl.addItem(Config.get("label.Red"));
        cl.addItem(Config.get("label.Green"));
        cl.addItem(Config.get("label.Blue"));
        cl.addItem(Config.get("label.Gray"));
        cl.addItem(Config.get("label.Yellow"));
        cl.addItem(Config.get("label.Magenta"));
        cl.addItem(Config.get("label.Cyan"));
        cl.addItem(Config.get("label.Violet"));

        return cl;
    }


    // Sends a chat message given the text in the text field.
    private void sendMessage() {
        String text = inputField.getText();
        // Null, empty or blank-only input is ignored and the field is left as it is.
        if (text == null || text.trim().length() == 0) {
            return;
        }

        // send message
        if (! manager.isConnected()) {
            // The typed text stays in the field, so it can be sent again once connected.
            addTextToChat("Not Connected to Chat Room.",
                "Not Connected to Chat Room.");
            return;
        }
        // The line is echoed locally and the field cleared before it goes to the manager.
        addTextToChat(text, thisUser + "> " + text);
        inputField.setText("");
        manager.sendPrivate(thisUser, otherUser, text);
        this.pickFocus();
    }


    // Views the web page using the URL address found within text.
    private void viewWebPage() {
        if (lastURL == null) {
            System.out.println("No web page found in text");
            return;
        }

        manager.surfWebPage(lastURL);
    }


    // Closes window of private chat
    private void closeWindow() {
        hide();
    }


    // Changes the font of the chat text based upon the user 
    // selection of small, medium, large or extra large.
    private void changeFont(String label) {
        // -1 marks a label that matches no size; the font is then left unchanged. Otherwise only
        // the size changes and name and style are kept.
        int size = -1;

        if (label.equals(Config.get("label.FontSmall"))) {
            size = 10;
        } else if (label.equals(Config.get("label.FontMedium"))) {
            size = 12;
        } else if (label.equals(Config.get("label.FontLarge"))) {
            size = 14;
        } else if (label.equals(Config.get("label.FontXlarge"))) {
            size = 16;
        }
        if (size < 0) {
            return;
        }

        // apply to chat panel
        Font font = chatArea.getFont();
        String name = font.getName();
        int style = font.getStyle();
        Font newFont = new Font(name, style, size);
        chatArea.setFont(newFont);
    }
    
    // Changes the text foreground color of the chat text area field.
    private void changeColor(String label) {
        // A label that matches none falls back to black; if ColorTable gives null for the name,
        // the color is left unchanged.
        String color = "black";

        if (label.equals(Config.get("label.Black"))) {
            color = "black";
        } else if (label.equals(Config.get("label.Red"))) {
            color = "red";
        } else if (label.equals(Config.get("label.Green"))) {
            color = "green";
        } else if (label.equals(Config.get("label.Blue"))) {
            color = "blue";
        } else if (label.equals(Config.get("label.Gray"))) {
            color = "gray";
        } else if (label.equals(Config.get("label.Yellow"))) {
            color = "yellow";
        } else if (label.equals(Config.get("label.Magenta"))) {
            color = "magenta";
        } else if (label.equals(Config.get("label.Cyan"))) {
            color = "cyan";
        } else if (label.equals(Config.get("label.Violet"))) {
            color = "violet";
        }

        new ColorTable();
        Color fg = ColorTable.getColor(color);
        if (fg == null) {
            return;
        }
        chatArea.setForeground(fg);
    }


    // Confirms whether or not the text contains a URL. If so, a URL
    // object representing the site is returned.
    private URL containsURL(String text) {
        String str = findStringURL(text);
        if (str == null) {
            return null;
        }

        URL url = null;
        try {
            // A malformed address gives null, so the surf button is not enabled for it.
            url = new URL(str);
        } catch (MalformedURLException e) {
            url = null;
        }
        return url;
    }


    // Returns a string representing the first URL address found within the text.
    // The text can be of form such as:
    //     "I went to the site http://www.adobe.com," yesterday
    //
    // The URL ends at the first space, newline or comma after it.
    // Addresses starting with "www." get "http://" prepended.
    private String findStringURL(String text) {
        // The lower-cased copy is only used to find the start; the address itself is cut from the
        // original text, so its case is kept.
        String textUC = text.toLowerCase();
        String url = "";
        int offset = textUC.indexOf("http://");
        if (offset < 0) {
            offset = textUC.indexOf("www.");
            url = "http://";
        }
        
        // skip an address enclosed in brackets and search the rest of the text
        if (offset>0 && text.charAt(offset-1)=='[') {
            int offset2 = text.indexOf(']', offset);
            if (offset2>0) {
                return findStringURL(text.substring(offset2+1));
            }
        }

        if (offset >= 0) {
            // found possible URL, trim tokens so we
            // get the smallest size possible
            int end = text.indexOf(' ', offset);
            int end2 = text.indexOf('\n', offset);
            if (end2 > 0 && (end < 0 || end2 < end)) {
                end = end2;
            }
            end2 = text.indexOf(',', offset);
            if (end2 > 0 && (end < 0 || end2 < end)) {
                end = end2;
            }

            // no-more delimiters, use rest of string
            if (end < 0) {
                url += text.substring(offset);
            } else {
                // use string up to delimeter
                url += text.substring(offset, end);
            }
        }

        // did a string show up?
        if (url.trim().equals("http://")) {
            url = null;
        }

        return url;
    }

    private void doze(int time) {
        try {
            // An interrupt ends the pause early, and the caller goes on as usual.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            return;
        }
    }
    
    }
