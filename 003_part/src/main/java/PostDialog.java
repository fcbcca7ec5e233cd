import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is the PostDialog class.
 */
public class PostDialog  extends Dialog implements ActionListener
{
	private ModerationManager manager;
	private Button okButton;
	private Button cancelButton;
	private TextArea pTextArea;
	private Label textLabel;
	private TextField pSingleInput;

	// Whether single line input or multiple line input
	private boolean isSingle = true;
	// to cache the click system time
	// when click OK, check if it happened in 
	// some time slot
	private long lastTime;


	/**
	 * The dialog is modal and owned by mm.
	 */
	public PostDialog(ModerationManager mm)
	{
		super(mm, "", true);
		// Must be set before buildGUI, which picks the single-line or multi-line field from it.
		isSingle = true;
		this.manager = mm;
		buildGUI();
		// Must come before center, which uses this size.
		setSize(500, 200);

		setTitle("ParaChat: Post a Message to Room");
		// center PostDialog location based on 
		// the ModerationManager location
		this.center(mm);
	}

	public void shutdown()
	{
		this.setVisible(false);
		this.dispose();
	}	

	/**
	 * Method doPost.
	 * Shows the dialog for posting a message.
	 */
	public void doPost()
	{
		// focus on input area
		(isSingle ? (Component) pSingleInput : pTextArea).requestFocus();
		// show the dialog
		setVisible(true);
	}

	/**
	 * Method handleEvent.
	 * Handles button clicks and the window close event.
	 * @param e
	 * @return boolean
	 */
	public boolean handleEvent(Event e) 
    {
	if( e.id == Event.ACTION_EVENT)
	{
	    if ( e.target == okButton )
	    {
		clickOK();
	    }
	    else if (e.target == cancelButton)
	    {
		clickCancel();
	    }
	    return super.handleEvent(e);
	}
	else if(e.id == Event.WINDOW_DESTROY)
	    {
		clickClose();
	    }
	return super.handleEvent(e);

    }


	public void actionPerformed(ActionEvent ae)
	{
		// Pressing Enter in the single-line field posts directly, without the 1500 ms repeat check
		// that clickOK applies.
		if(ae.getSource() == pSingleInput)
		{
			handleSingleInput();
			return;
		}
	}

	private void buildGUI()
	{
		this.setLayout(new BorderLayout());

		pTextArea = new TextArea("", 5, 49, TextArea.SCROLLBARS_VERTICAL_ONLY);
		pTextArea.setEditable(true);

		pSingleInput = new TextField("", 49);
		pSingleInput.setEditable(true);
		pSingleInput.addActionListener(this);

		if(isSingle)
			this.add("Center", pSingleInput);
		else
			this.add("Center", pTextArea);

		this.add("South", buildButtons());
		textLabel = new Label("Post a message to this chat room");
		add("North", textLabel);
	}

	/**
	 * @param theHostCom
	 */
	private void center(Component theHostCom)
	{

		Point p = theHostCom.getLocation();
		Dimension ParentDim = theHostCom.getSize();
		Dimension theDialogDim = this.getSize();
		// For example, an 800x600 parent and a 500x200 dialog put the dialog 150 right and 200
		// down from the parent's corner.
		p.translate((ParentDim.width - theDialogDim.width)/2,
			    (ParentDim.height - theDialogDim.height)/2);

		this.setLocation(p);
	}	
	private Panel buildButtons()
	{
		Panel panel = new Panel();
		okButton = new Button("Post");
		cancelButton = new Button("Cancel");
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}
	
	/**
	 * Clicks within 1500 ms of the last accepted click are dropped. lastTime starts at 0, so the
	 * first click always passes.
	 */
	private void clickOK()
	{

		// first check system time 
		// to make sure this is not multiple click
		// in some time interval
		long currentTime = System.currentTimeMillis();
		// if click in whatever Milliseconds
		// then return
		if((currentTime - lastTime) < 1500)
		{
			System.out.println("multiple clicks on Post.");
			return;
		}
		lastTime = currentTime;

		if(isSingle)
		{
			handleSingleInput();
			return;
		}

		handleMultiInput();
	}

	private void handleSingleInput()
	{
		String theText = pSingleInput.getText();

		// Empty input is ignored and the dialog stays open.
		if(theText.length() == 0)
		{
			return;
		}
		else
		{
			ParaBugger.debug("## post:" + theText);
			manager.finishPost(theText);
			// clear out the text field
			pSingleInput.setText("");
		}
	}

	private void handleMultiInput()
	{
		String theText = pTextArea.getText();

		if(theText.length() == 0)
		{
			return;
		}
		else
		{
			ParaBugger.debug("## post:" + theText);
			// replace line separators with spaces
			String newStr = ModerationManager.replaceBreak(theText, System.getProperty("line.separator"), " ");
			// For example, "a" + line separator + "b" is posted as "a b".
			ParaBugger.debug("new post:" + newStr);
			manager.finishPost(newStr);
			// clear out the text field
			pTextArea.setText("");
		}
	}
		
	/**
	 * Method clickCancel.
	 * This method hides the dialogue window.
	 */
	private void clickCancel()
	{
		// Cancel and close only hide the dialog so it can be reused. shutdown disposes it.
		this.setVisible(false);
	}
		
	private void clickClose()
	{
		this.setVisible(false);
	}

}
