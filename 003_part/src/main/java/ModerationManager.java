/*
 * Shows a moderation window that lists incoming questions and sends moderation commands for them
 * to the server through paraGUI.sendToServer. Each question is one list row formatted as `id
 * "whom" msg`. handleEvent splits the selected row back into id, who and text before dispatching a
 * button, and the button handlers either send a "MODERATE ..." command or open a dialog. The
 * dialogs call back into the finish, doIt and askAgain methods with the user's input. setPara must
 * run first, because it builds the list, the buttons and the ignore list that every other method
 * uses.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/** The window to manage all the moderation
*/
public class ModerationManager extends Frame implements ActionYesNo, ModerateInter, ActionAskAgain, ActionListener
{
    /**
     * Default help address, used only when Config has no value for the key "ui.Mod.MenuHelp".
     */
    public static final String URL_HELP_MOD = "http://www.chat-vendor.example/documentation/400/help/chat/moderation.html";
    /**
     * Default FAQ address, used only when Config has no value for the key "ui.Mod.MenuFAQ".
     */
    public static final String URL_HELP_FAQ = "http://www.chat-vendor.example/faq/";

// user
    public ParaChat paraGUI;
    /**
     * Created in setPara and consulted by handleQuestion, so questions from gagged users are
     * dropped before they reach the list.
     */
    private ModerationIgnore moderationIgnore; // deal with ignored users case
    /**
     * Holds one row per question; the italic and strike-through flags on a row record that it was
     * answered or forwarded.
     */
    private ExListCanvas questionList; // the questions
    private Button forwardButton, deleteButton, editButton, answerButton, postButton; // moderation stuff
    private Button gagButton;
    private Label messageLabel;

    /**
     * The edit, answer and post dialogs are created lazily on first use and then reused; shutdown
     * nulls them, so the next click builds a new one.
     */
    private EditDialog editWindow; // edit windows
    private AnswerDialog answerWin; // answer window
    private PostDialog postWindow; // post window
    private YesNoDialog deleteAllDialog; // delete window
    private AskAgain askAgainDialog; // delete window
    private MenuItem pDeleteAnswered, pDeleteAllMenu, pQuitMenu; // menu items
    private MenuItem pHelpModMenu, pHelpFaqMenu; 
    private MenuItem  pDeleteForwarded, pViewIgnored; // menu items

    /**
     * Updated by askAgainAction from the confirmation dialog; once it is false, clickDelete
     * deletes without asking.
     */
    private boolean askMe = true; // ask for confirmation?

    
    /**
     * Builds the window and shows it, so it must be called before any question arrives. A null
     * selfID becomes an empty title suffix.
     */
    public void setPara( ParaChat ch, String selfID ) 
    {
        paraGUI = ch;
        moderationIgnore = new ModerationIgnore( this );
        buildGUI();
        setSize( 460, 400 );
        if( selfID == null )
        {
            selfID = "";
        }
        StringBuffer title = new StringBuffer( "ParaChat Moderation Console for User: ");
        title.append( selfID );
        setTitle( title.toString() );
        show();
    }

/** the event is turned off
*/
    public void eventOff()
    {
        // Opens a ModOffDialog with this as its listener; the user's choice comes back through
        // answerModOff.
        String caption = "This moderated event has been turned off by room admin.";
       String info = "All the questions are invalid." ;
       String hint = "Click \"Yes\" to clear all the questions. Click \"No\" if you want to clear them later(not recommended)."; 
       ModOffDialog dlog = new ModOffDialog( this, "Invalid Questions", caption, info, hint, "Yes", "No", this );
       dlog.show();
    }

/** callback
*/
    public void answerModOff( boolean clearAll )
    {
        // Only a Yes answer clears the list, and it clears only the local rows: no command is sent
        // to the server.
        ParaBugger.debug( new StringBuffer(" clear all because of Off,").append( clearAll ).toString() );
        if( !clearAll )
        {
            return;
        }
        // Locks the list as deleteAllQuestions does, so a clear cannot interleave with its
        // read-then-clear.
        synchronized(questionList)
        {
            questionList.clear();
        }
    }

/** clean up
* closes the child windows, then disposes this one
*/
    public void shutdown()
    {
        // Each child dialog is shut down only if it was ever created, because they are built
        // lazily.
        if( editWindow != null )
        {
            editWindow.shutdown();
        }
        if( answerWin != null )
        {
            answerWin.shutdown();
        }
        if( postWindow != null )
        {
            postWindow.shutdown();
        }
        if( moderationIgnore != null )
        {
            moderationIgnore.shutdown();
        }
        moderationIgnore = null;
        editWindow = null;
        answerWin = null;
        postWindow = null;
        this.setVisible( false );
        dispose();
    }

/**
 * replace '\r\n' with some other string
 * the second param is the delimiter
*/
    public static String replaceBreak( String str, String delimiter, String toString )
    {
        // Splits str on any of the characters in delimiter and appends toString after every token,
        // including the last one. Runs of delimiters collapse. For example, ("a\r\nb", "\r\n",
        // "<br>") gives "a<br>b<br>", and a string made only of delimiters gives "".
        StringBuffer buffer = new StringBuffer( 64 );
        StringTokenizer tok = new StringTokenizer( str, delimiter );
        while( tok.hasMoreTokens() )
        {
            buffer.append( tok.nextToken() );
            buffer.append( toString );
        }
        return buffer.toString();
    }
    
    /** adds a question as "id \"whom\" msg" unless the user is ignored
    */
    public void handleQuestion( String whom, int id, String msg )
    {
        // A gagged user's question is logged and discarded; it never enters the list.
        if( moderationIgnore.isIgnored( whom ) )
        {
            ParaBugger.debug( new StringBuffer( "ignored,").append( whom ).append(", ").append( msg ).toString() );
            return;
        }
        // The name is wrapped in quotes, which splitItem later strips, so a row looks like: 7
        // "ann" what time is it.
        String quotedWhom = new StringBuffer( "\"" ).append( whom ).append( "\"" ).toString();
        questionList.addItem( new StringBuffer(String.valueOf( id )).append(" ").append( quotedWhom ).append( " " ).append( msg ).toString() );
    }

    /**
     * Required by ModerateInter; speaker and moderator lists are not shown in this window.
     */
    public void addSpeakers( String toString ) {}
    public void addModerators( String toString ) {}

/** callback
*/
    public void finishEdit( String id, String who, String newMsg )
    {
        // The row to rewrite is the one currently selected, not a row looked up by id.
        int id2 = questionList.getSelectedIndex();
        if( id2 < 0 ) // impossible, just a check
        {
            return;
        }
        // The row is rebuilt from the callback's who, as id, who and text separated by spaces.
        String listItem = new StringBuffer(String.valueOf(id)).append(" ").append(who).append(" ").append(newMsg).toString();
/* --DEBUG--*/ ParaBugger.debug( new StringBuffer(" ## new string:").append( id2 ).append( listItem ).toString() ); 
        questionList.replaceItem( listItem, id2 );

        // Sends "MODERATE question update <id> <newMsg>" after the local row has been replaced.
        StringBuffer stringbuf = new StringBuffer( "MODERATE question update " );
        stringbuf.append( id );
        stringbuf.append( " ");
        stringbuf.append( newMsg );
        String str = stringbuf.toString();
        paraGUI.sendToServer( str );
    }

/** answer question callback
*/
    public void finishAnswer( String id, String who, String msg, String answer, int status )
    {
        // Sends "MODERATE question answer <id> <answer>". The question text msg is not sent.
        StringBuffer stringbuf = new StringBuffer( "MODERATE question answer " );
        stringbuf.append( id );
        stringbuf.append( " ");
        stringbuf.append( answer );
/*--DEBUG-- */ ParaBugger.debug( new StringBuffer(" ## finishAnswer:").append( stringbuf.toString() ).toString() ) ;
        String str = stringbuf.toString();
        paraGUI.sendToServer( str );
        // Uses status as the row index to italicize, which marks that row as answered for
        // clickedDeleteAnswered.
        setAnswerState( status );
    }

/** post command callback
*/
    public void finishPost( String msg )
    {
        // Sends the moderator's own message as "MODERATE post <msg>".
        StringBuffer stringbuf = new StringBuffer( "MODERATE post " );
        stringbuf.append( msg );
        String str = stringbuf.toString();
        paraGUI.sendToServer( str );
    }
    
/** delete all the questions
*/
    public void doIt( boolean yes )
    {
        if( yes == false )
        {
            return; // no
        }
        deleteAllQuestions();
    }

// call back
    public void askAgainAction( String id, boolean yes, boolean askAgain )
    {
        askMe = askAgain;
        if( yes == false )
        {
            return;
        }
        deleteQuestion( id );
    }

/** event handler
*/
    public boolean handleEvent( Event evt )
    {
        // Any event clears the status label first, so a message from an earlier click disappears
        // on the next event.
        setLabel( "" );
        int selected; // selected question
        String who = null, msg = null; // answer window
        String id = null;
        // The selection is parsed once, up front. When nothing is selected, id, who and msg stay
        // null, and each handler checks that.
        String st = questionList.getSelectedItem();
        selected = questionList.getSelectedIndex();
        if( st == null )
        {
            id = null;
        }
        else
        {
            String[] strs = splitItem( st );
            id = strs[0];
            who = strs[1];
            msg = strs[2];
        }

        // Old-style AWT dispatch: button presses arrive as ACTION_EVENT and are matched by the
        // target component.
        if ( evt.id == Event.ACTION_EVENT )
        {
            if( evt.target == forwardButton )
            {
                clickForward( id, who, msg, selected );
            }
            else if( evt.target == deleteButton )
            {
                clickDelete( id, who, msg );
            }
            else if( evt.target == editButton )
            {
                clickEdit( id, who, msg );
            }
            else if( evt.target == answerButton )
            {
                clickAnswer( id, who, msg, selected );
            }
            else if( evt.target == postButton )
            {
                clickPost( id, who, msg );
            }
            else if( evt.target == gagButton )
            {
                clickedGag( id, who, msg );
            }
            return super.handleEvent( evt );
        }

        // A destroy event only hides the window. Disposing it is left to shutdown.
        if( evt.id == Event.WINDOW_DESTROY )
        {
            clickClose();
        }
        return super.handleEvent( evt );
    }

    /**
     * Receives window events because buildMenu calls enableEvents with WINDOW_EVENT_MASK. Closing
     * hides the frame instead of disposing it.
     */
    public void processWindowEvent( WindowEvent evt )
    {
        if( evt.getID() == WindowEvent.WINDOW_CLOSING )
        {
            super.processWindowEvent( evt );

            clickClose();
            return;
        }
        else
        {
            super.processWindowEvent( evt );
        }
    }

/** menu items handler
*/
    public void actionPerformed( ActionEvent evt )
    {
        // Menu items register this as their ActionListener in buildMenu and are told apart by
        // identity against the stored fields.
        if( evt.getSource() == pDeleteAnswered )
        {
            clickedDeleteAnswered();
        }
        else if( evt.getSource() == pDeleteAllMenu )
        {
            clickDeleteAll();
        }
        else if( evt.getSource() == pQuitMenu )
        {
            clickClose();
        }
        else if( evt.getSource() == pDeleteForwarded )
        {
            clickedDeleteForwarded();
        }
        else if( evt.getSource() == pViewIgnored )
        {
            clickedViewIgnored();
        }
        else if( evt.getSource() == pHelpModMenu )
        {
            clickedHelpModeration();
        }
        else if( evt.getSource() == pHelpFaqMenu )
        {
            clickedHelpFaq();
        }
        return;
    }

/** internal
*/
    private void buildGUI()
    {
        buildMenu();
        Panel quesPane = new Panel();
        quesPane.setLayout( new BorderLayout() );
        ScrollPane scrollPane = new ScrollPane();
        // The list canvas sits inside a ScrollPane in the center, and the button panel goes south.
        // questionList is assigned only after both are added.
        ExListCanvas canvas = new ExListCanvas( 0, false );
        scrollPane.add( canvas );
        add( "Center", scrollPane );

        Panel buttenPanel = buildButtons();
        add( "South", buttenPanel );
        questionList = canvas;
    }

/** build up the menu bar
*/
    private void buildMenu()
    {
        MenuItem deleteAnswered = new MenuItem( "Delete Local Copy of Answered Questions" );
        MenuItem deleteForwarded = new MenuItem( "Delete Local Copy of Forwarded Questions" );
        MenuItem deleteAll = new MenuItem( "Delete All(Local and Server)" );
        MenuItem viewIgnored = new MenuItem( "View Ignored Users" );
        MenuItem quits = new MenuItem( "Quit" );
        deleteAnswered.addActionListener( this );
        deleteForwarded.addActionListener( this );
        deleteAll.addActionListener( this );
        viewIgnored.addActionListener( this );
        quits.addActionListener( this );

        Menu eventMenu = new Menu( "Action", true );
        eventMenu.add( deleteAnswered );
        eventMenu.add( deleteForwarded );
        eventMenu.add( deleteAll );
        eventMenu.addSeparator();
        eventMenu.add( viewIgnored );
        eventMenu.addSeparator();
        eventMenu.add( quits );

/* help menus, add items here if needed*/
        MenuItem helpMod = new MenuItem( "ParaChat Moderation Online" );
        MenuItem helpFaq = new MenuItem( "ParaChat FAQ" );
        helpMod.addActionListener( this );
        helpFaq.addActionListener( this );
        Menu helpMenu = new Menu( "Help", true );
        helpMenu.add( helpMod );
        helpMenu.add( helpFaq );

        MenuBar mb = new MenuBar();
        mb.add( eventMenu );
        mb.add( helpMenu );
        // Registering the Help menu as the help menu lets the platform place it at the right end
        // of the menu bar.
        mb.setHelpMenu( helpMenu );
        setMenuBar( mb );
        // Without this call, processWindowEvent would not see WINDOW_CLOSING.
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
        pDeleteAnswered = deleteAnswered;
        pDeleteForwarded = deleteForwarded;
        pDeleteAllMenu = deleteAll;
        pViewIgnored = viewIgnored;
        pQuitMenu = quits;
        pHelpModMenu = helpMod;
        pHelpFaqMenu = helpFaq;
    }

/** construct the buttons
*/
    private Panel buildButtons()
    {
        Panel retPanel = new Panel();
        // Button captions come from Config keys, except Gag, which is fixed. The buttons are added
        // to the panel in the order answer, edit, forward, post, gag, delete.
        Button forward = new Button( Config.get( "button.Forward" ) );
        Button answer = new Button( Config.get( "button.Answer" ) );
        Button edit = new Button( Config.get( "button.Edit" ) );
        Button delete = new Button( Config.get( "button.Delete" ) );
        Button post = new Button( Config.get( "button.Post" ) );
        Button gag = new Button( "Gag" );
        retPanel.add( answer );
        retPanel.add( edit );
        retPanel.add( forward );
        retPanel.add( post );
        retPanel.add( gag );
        retPanel.add( delete );
        // Shows blue status and error text under the buttons through setLabel and clearLabel.
        messageLabel = new Label( "" );
        messageLabel.setForeground( Color.blue );
        Panel finalPanel = new Panel( new BorderLayout() );
        finalPanel.add( "Center", (Component)retPanel );
        finalPanel.add( "South", messageLabel );

        forwardButton = forward;
        deleteButton = delete;
        editButton = edit;
        answerButton = answer;
        postButton = post;
        gagButton = gag;
        return finalPanel;
    }

//----------------------------------------------------------------

/** center the window
*/
    private void center( Component comp )
    {
        // Moves this window so its center matches comp's center. For example, comp at (100,100)
        // with size 600x400 and this window at 460x400 gives (170,100).
        Point compPoint = comp.getLocation();
        Dimension compDim = comp.getSize();
        Dimension thisSize = this.getSize();
        
        compPoint.translate((compDim.width - thisSize.width)/2, ( compDim.height - thisSize.height)/2 );
        this.setLocation( compPoint );
    }

/** forward button callback
*/
    private synchronized void clickForward( String id, String who, String msg, int selected )
    {
/*--DEBUG--*/ ParaBugger.debug( "forward to callback" );
        clearLabel();
        // A null id means no row was selected, so a prompt is shown instead of sending a command.
        if( id == null )
        {
            setLabel( "Please select a question from the list." );
            return;
        }
        // Sends "MODERATE question forward <id>" and then strikes the row through. The row is
        // kept, so clickedDeleteForwarded can remove it later.
        StringBuffer stringbuf = new StringBuffer( "MODERATE question forward " );
        stringbuf.append( id );
        String str = stringbuf.toString();
        paraGUI.sendToServer( str );
        if( selected >= 0 )
        {
            setForwardState( selected );
        }
    }

/** delete button callback
*/
    private void clickDelete( String id, String who, String msg )
    {
        clearLabel();
        if( id == null )
        {
            setLabel( "Please select a question from the list." );
            return;
        }
        // The confirmation dialog calls askAgainAction, which reaches deleteQuestion only on Yes.
        if( askMe )
        {
            askAgainDialog = new AskAgain( id, this, "Confirm to Delete", "Are you sure to delete this questions?", "Yes", "No", this );
            askAgainDialog.show();
        }
        else
        {
            deleteQuestion( id );
        }
    }

//------------------------
// delete the question with this id
    private void deleteQuestion( String id )
    {
        if( id == null )
        {
            return;
        }
        // The server gets the id, but the local row removed is whichever row is currently
        // selected. With no selection, only the server copy is deleted.
        StringBuffer stringbuf = new StringBuffer( "MODERATE question delete " );
        stringbuf.append( id );
        String str = stringbuf.toString();
        paraGUI.sendToServer( str );
        int selected = questionList.getSelectedIndex();
        if( selected < 0 )
        {
            return;
        }
        questionList.delItem( selected );
    }
    
/** edit button callback
*/
    private void clickEdit( String id, String who, String msg )
    {
        clearLabel();
        if( id == null )
        {
            setLabel( "Please select a question from the list." );
            return;
        }
        // The dialog is reused across edits; doEdit loads the chosen question into it, and the
        // result comes back through finishEdit.
        if( editWindow == null )
        {
            editWindow = new EditDialog( this );
        }
        editWindow.doEdit( id, who, msg );
    }

/** answer button callback
*/
    private void clickAnswer( String id, String who, String msg, int selected )
    {
        clearLabel();
        if( id == null )
        {
            setLabel( "Please select a question from the list." );
            return;
        }
        if( answerWin == null )
        {
            // The selected row index is passed along with the question, and the dialog hands a row
            // value back as finishAnswer's status.
            answerWin = new AnswerDialog( this );
        }
        answerWin.doAnswer( id, who, msg, selected );
    }
    
/** user wants to delete all the questions
*/
    private void clickDeleteAll()
    {
        clearLabel();
        // Only asks. The delete happens in doIt when the user answers Yes.
        deleteAllDialog = new YesNoDialog( this, "Confirm to Delete", "Are you sure to delete all the questions?", "Yes", "No", this );
        deleteAllDialog.show();
    }

/** clicked the post button
*/
    private void clickPost( String id, String who, String msg )
    {
        clearLabel();
        // Posting needs no selected question, so the id, who and msg arguments are ignored.
        if( postWindow == null )
        {
            postWindow = new PostDialog( this );
        }
        postWindow.doPost();
    }
    
//------------------------------------------------------------
/** clicked the gag button
*/
    private void clickedGag( String id, String who, String msg )
    {
        // who is null when no row was selected.
        if( who == null )
        {
            // bad user, impossible
            return;
        }
        // report it to the label
        StringBuffer buffer = new StringBuffer( "User \"" );
        buffer.append( who );
        buffer.append( "\" has been ignored." );
        buffer.append( " Questions from this user will not display." );
        setLabel( buffer.toString() );
        // Only later questions are filtered. Rows already in the list from this user stay.
        moderationIgnore.add( who );
    }

//------------------------------------------------------------
/** menu callbacks
*/
// delete the questions that are answered
    private synchronized void clickedDeleteAnswered()
    {
/*--DEBUG--*/ ParaBugger.debug( "del answered" );
        // Walks from the last row to the first so that removing a row does not shift the indices
        // still to be visited. Rows italicized by setAnswerState count as answered.
        int c = questionList.countItems() - 1;
        for( int i = c; i >= 0; i -- )
        {
            if( questionList.isItalic( i ) )
            {
                questionList.delItem( i );
            }
        }
    }

/** menu callback, open a browser
*/
    private void clickedHelpModeration()
    {
/*--DEBUG--*/ ParaBugger.debug( "help mod" );
        // A configured address takes precedence over the built-in default.
        String hmod = Config.get( "ui.Mod.MenuHelp",  URL_HELP_MOD);
        ParaChat.fireURL( hmod );
    }

/** menu callback, open a browser
*/
    private void clickedHelpFaq()
    {
/*--DEBUG--*/ ParaBugger.debug( "help FAQ" );
        String faq = Config.get( "ui.Mod.MenuFAQ", URL_HELP_FAQ );
        ParaChat.fireURL( faq );
    }

/** delete those which have been forwarded
*/
    private void clickedDeleteForwarded()
    {
/*--DEBUG--*/ ParaBugger.debug( " del forwarded" );
        int c = questionList.countItems() - 1;
        for( int i = c; i >= 0; i -- )
        {
            // Walks backwards for the same reason as clickedDeleteAnswered, and removes rows whose
            // status is 2.
            if( questionList.getStatus( i ) == 2 )
            {
                questionList.delItem( i );
            }
        }
    }

/** view the ignored users' name
*/
    private void clickedViewIgnored()
    {
/*--DEBUG--*/ ParaBugger.debug( "view ignored." );
        // Opens the ignore list's own window through ModerationIgnore.
        moderationIgnore.popup();
    }

    
//----------------------------------------------------------------
    private synchronized void deleteAllQuestions() // delete all the questions
    {
        // Holding the list lock between reading the items and clearing them keeps rows added in
        // between from being cleared without their ids reaching the server.
        synchronized( questionList )
        {
            String[] items = questionList.getItems();
            deleteIDs( items );
            questionList.clear();
        }
    }

// send the ids of the given list items to the server,
// at most 20 ids per delete command
    private void deleteIDs( String[] ids )
    {
        // Each new id is put in front of the previous ones, so ids 1, 2, 3 become "3 2 1 ". Every
        // 20 ids are flushed as one command; for example, 45 rows produce commands with 20, 20 and
        // 5 ids.
        String deleteString = ""; // id's
        int count = 0; // count id's
        for( int i = 0; i < ids.length; i ++ )
        {
            String id = getID( ids[i] );
/*--DEBUG--*/ ParaBugger.debug( new StringBuffer("one id:").append( id ).toString() );
            deleteString = new StringBuffer(String.valueOf(id)).append(" ").append( deleteString ).toString();
            count = count + 1;
            if( count >= 20 )
            {
                count = 0; // reset the idss
                deleteTheseQuestions( deleteString );
                deleteString = "";
            }
        }
        // Sends the remaining partial batch. An empty list sends nothing.
        if( deleteString.length() > 0 )
        {
            deleteTheseQuestions( deleteString );
        }
    }
    
// to delete these questions
    private void deleteTheseQuestions( String deleteString )
    {
        if( deleteString == null )
        {
            return;
        }
        if( deleteString.length() <= 0 )
        {
            return;
        }
        // Sends "MODERATE question deleteAll " followed by the space-separated ids.
        StringBuffer strbuf = new StringBuffer( "MODERATE question deleteAll " );
        strbuf.append( deleteString );
        String str = strbuf.toString();
        paraGUI.sendToServer( str );
    }
    
    private String getID( String listItem )
    {
        String retStr = "";
        // The id is the text before the first space. A row with no space, or one starting with a
        // space, yields an empty id.
        int index = listItem.indexOf( ' '); // the string formatted first by ids
        if( index <= 0 )
        {
            return retStr; // impossible
        }
        return listItem.substring( 0, index );
    }
//------------------------------------------------------------------
/** close button
*/
    private void clickClose()
    {
        hide();
    }

/** application logic
*/
    private void setForwardState( int id )
    {
        // The int is a row index in questionList, not a question id.
        questionList.setStrikeThrough( id, true );
    }

    private void setAnswerState( int id )
    {
        questionList.setItalic( id, true );
    }
    
    private void setLabel( String label )
    {
        messageLabel.setText(label );
    }

    private void clearLabel()
    {
        messageLabel.setText( "" );
    }

/** split the ExListCanvas item to the original three parts
// (id who text)
*/
    private String[] splitItem( String listItem )
    {
        // All three entries stay null when the row does not match the expected form, so callers
        // treat that like no selection.
        String[] retStr = new String[3];
        retStr[0] = null;
        retStr[1] = null;
        retStr[2] = null;
        String id, who, text;
        String passStr = listItem;
        int index = passStr.indexOf( ' ' );
        if( index <= 0 ) 
        {
            return retStr; // impossible
        }
        id = passStr.substring( 0, index );
        try
        {
            passStr = passStr.substring( index+1 ); // skip the space
        }
        catch( StringIndexOutOfBoundsException stringOut )
        {
            return retStr; // impossible
        }
        index = passStr.indexOf( ' ' );
        if( index <= 0 ) 
        {
            return retStr; // impossible
        }
        // who is the second space-separated field, so a row like 12 "bob" hi there gives "12",
        // "bob" and "hi there".
        who = passStr.substring( 0, index );
        try
        {
            text = passStr.substring( index + 1 );
        }
        catch( StringIndexOutOfBoundsException stringOut )
        {
            return retStr; // impossible
        }
        // Turns the surrounding quotes into spaces and trims them, which undoes the quoting done
        // in handleQuestion.
        who = who.replace( '"', ' ' );
        who = who.trim();
        retStr[0] = id;
        retStr[1] = who;
        retStr[2] = text;
        return retStr;
    }
}
