/*
 * Opens a window with a heading label, one text field and OK and Cancel buttons, and passes each
 * non-empty line the user submits to the ParaChat given at construction. The constructor builds
 * the layout, sizes and titles the frame, then makes it visible itself. handleEvent routes
 * window-close and button events to the click methods, and clickOK reads the field and sends its
 * text through pChat.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * This is the ParaInput class.
 */
public class ParaInput extends Frame
{
	private Button okButton;
	private Button cancelButton;
	private TextField textField;
	private Label textLabel;
	private ParaChat pChat;



	public ParaInput(ParaChat theChat)
	{
		super();
		pChat = theChat;
		buildGUI();
		setSize(540, 180);

		setTitle("ParaChat");

		show();
	}

	public void shutdown()
	{
		this.setVisible(false);
		this.dispose();
	}	
	/**
	 * Close and Cancel hide and dispose the frame, OK only hides it; it can still be shown again.
	 * Every event is still passed to the superclass.
	 */
	public boolean handleEvent(Event theEvent) 
    {
	if( theEvent.id == Event.WINDOW_DESTROY)
	{
	    clickClose();
	}
	else if (theEvent.id ==  Event.ACTION_EVENT)
	{
	    if ( theEvent.target == okButton)
	    {
		clickOK();		
	    }
	    else if (theEvent.target == cancelButton)
	    {
		clickCancel();
	    }
	    return super.handleEvent(theEvent);
	}
		
	return super.handleEvent(theEvent);
    }

private void buildGUI()
{
	this.setLayout(new BorderLayout());

	textField = new TextField("", 42);
	textField.setEditable(true);
	this.add("Center", textField);

	this.add("South", buildButtons());
	textLabel = new Label("ParaChat");
	add("North", textLabel);
}

	private Panel buildButtons()
	{
		Panel panel = new Panel();
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}
	
	private void clickOK()
	{
		String theText = textField.getText();
		// Empty text only hides the frame without sending; non-empty text is sent and the field
		// cleared, so the frame stays open for the next line.
		if(theText.length() == 0)
		{
			this.setVisible(false);
		}
		else
		{
			pChat.sendToServer(theText);
			// clear out the text field
			textField.setText("");
		}
	}

	private void clickCancel()
	{
		this.setVisible(false);
		this.dispose();
	}
		
	private void clickClose()
	{
		this.setVisible(false);
		this.dispose();
	}
}
