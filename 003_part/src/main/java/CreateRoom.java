/*
 * Builds the room-creation tab: a public/private radio pair and an info label on top, with a
 * room-name field and a Create button below. Pressing Enter in the field and clicking Create both
 * end in clickedCreate. It reads the selected radio button, trims the name and hands it to the
 * owning ControlPanel's createNewRoom, which does the renaming and reconnecting.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CreateRoom extends Panel implements ActionListener {
    private ParaChat pChat;
    /**
     * Owner frame; room creation is delegated to it rather than done here.
     */
    private ControlPanel pControls;
    
    // left panel
    private CheckboxGroup pCheckBox;
    /**
     * Kept so clickedCreate can compare the group's selection by identity; any other selection
     * counts as public.
     */
    private Checkbox pPrivateBox;
    
    private Label pMsgLabel;
    
    private Button pCreateButton;
    private TextField pInputRoom;
    
    public CreateRoom( ParaChat parent, ControlPanel pControls ){
        this.pChat = parent;
        this.pControls = pControls;
        init();
    }
    
    public void actionPerformed( ActionEvent event ){
        if( event.getSource() == pCreateButton ){
            clickedCreate();
            return;
        }
        if( event.getSource() == pInputRoom ){
            clickedCreate();
            return;
        }
    }
    
    /**
     * Blank names stop here. Example: "  my room " is trimmed to "my room", which createNewRoom
     * turns into "#my_room" before roaming.
     */
    private void clickedCreate(){
        Checkbox checked = pCheckBox.getSelectedCheckbox();
        boolean isPrivate = false;
        if( checked==pPrivateBox ) isPrivate = true;
        String newRoom = pInputRoom.getText(); 
        
        System.out.println("input room:"+newRoom );
        System.out.println("private room?"+isPrivate);
        
        if( isEmpty( newRoom ) ) return; 
        
        // correct spaces in room name
        pControls.createNewRoom( isPrivate, newRoom.trim() );
    }
    
    private void init() {
        buildGUI();
    }
    
    /**
     * The two builders also assign the fields that actionPerformed and clickedCreate rely on, and
     * both run inside the constructor before any event can arrive.
     */
    private void buildGUI(){
        Panel panel = buildCenter();
        Panel pTop = buildTop();
        setLayout( new BorderLayout() );
        add( "Center", panel );
        add( "North", pTop );        
    }
    
    private Panel buildTop(){   
        CheckboxGroup checkBox = new CheckboxGroup();
        // Public starts selected, so a room is public unless the user picks Private.
        Checkbox pubBox = new Checkbox("Public Room", checkBox, true );
        Checkbox priBox = new Checkbox("Private", checkBox, false ); 
        
        Container pLeft = new Panel();        
        pLeft.setLayout( new FlowLayout( FlowLayout.LEFT ));
        pLeft.add( pubBox );    
        pLeft.add( priBox );
        
        Label lInfo = new Label("Infor and error message" );
        lInfo.setForeground( Color.blue );
        
        Panel panel = new Panel();
        panel.setLayout( new GridLayout(2,1) );
        panel.add( lInfo );
        panel.add( pLeft );
         
        pCheckBox = checkBox;
        pPrivateBox = priBox;
        pMsgLabel = lInfo;
        return panel;   
    }
    
    private Panel buildCenter() {
        Panel panel = new Panel();
        
        Label lLabel = new Label("Enter Room Name:");          
        
        TextField roomInput = new TextField(24); 
        roomInput.addActionListener( this );
        
        Button buttonCreate = new Button( "Create" );
        buttonCreate.setFont( new Font("Dialog", Font.BOLD,11));
        buttonCreate.addActionListener( this );
        
        panel.setLayout( new FlowLayout(FlowLayout.LEFT, 1, 1) );
        panel.add( lLabel );
        panel.add( roomInput );
        panel.add( buttonCreate );
        
        pCreateButton = buttonCreate;
        pInputRoom = roomInput;
        return panel;
    }
    
    public boolean isEmpty( String str ){
        if( str==null )
            return true;
        if( str.trim().length()==0 )
            return true;
        return false;
    }     
}
