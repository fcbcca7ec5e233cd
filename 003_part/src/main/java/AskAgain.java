/*
 * Shows a modal yes/no style prompt with a "Do not ask me again" checkbox and reports the choice
 * through an ActionAskAgain callback. Either button is left out when its label is null. Pressing a
 * button hides and disposes the dialog, then calls back with the question ID, which button it was
 * and whether to ask again, the inverse of the checkbox. Closing the window disposes it without
 * any callback.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;

public class AskAgain extends Dialog
{
private Button			yesButton;
private Button			noButton;
private ActionAskAgain actionYN;

private Checkbox		askMe;
private String 			question_id;

/**
 * id1 labels the yes button and id2 the no button; a is called after the choice and may be null.
 */
public AskAgain(	String question_id,Frame parent, String title,
					 String msg,
					String id1, String id2, ActionAskAgain a)
{
super(	parent, title, true);
this.question_id=question_id;
	// Centering runs before any components are added, so it uses the size pack gives at this
	// point.
	center(parent);
	actionYN=a;

	setLayout(new BorderLayout(15,15));

	add("Center",new Label(msg, Label.CENTER));

	Container buttonPanel=new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
	if (id1!=null)
	{
		yesButton=new Button(id1);
		buttonPanel.add(yesButton);
	}
	if (id2!=null)
	{
		noButton=new Button(id2);
		buttonPanel.add(noButton);
	}
	
	askMe=new Checkbox("Do not ask me again",false);
	Container askMePanel=new Panel(new FlowLayout(FlowLayout.CENTER));
	askMePanel.add("Center",askMe);

	Container southPanel=new Panel(new BorderLayout());
	southPanel.add("Center",buttonPanel);
	southPanel.add("South", askMePanel);
	add("South", southPanel);

	pack();

}

public boolean handleEvent(Event event)
{
	if (event.id==Event.WINDOW_DESTROY)
	{
		setVisible(false);
		dispose();
	}
	return super.handleEvent(event);
}

public boolean action(Event event, Object arg)
{

// must be a button press
if (event.target instanceof Button)
	{
	// hide & destroy this window
	setVisible(false);
	// The dialog is disposed before the callback runs, so the callback sees it already closed.
	dispose();

	if (event.target==yesButton)
		clickYes();
	else if (event.target==noButton)
		clickNo();
	}
 
// Returning false lets the event continue to other handlers.
return false;
}

private void center(Component parent)
{		
Point	 origin;
Dimension parentSize;
Dimension mySize;

	// get my size & position
	pack();
	origin				=parent.getLocation();
	parentSize		=parent.getSize();
	mySize			=this.getSize();

	origin.translate(	(parentSize.width-mySize.width)/2,
						(parentSize.height-mySize.height)/2);
	this.setLocation(origin);
}

private void clickYes()
{
	if(this.actionYN!=null)
		this.actionYN.askAgainAction(question_id,true,!askMe.getState());	
}	

private void clickNo()
{
	if(this.actionYN!=null)
		this.actionYN.askAgainAction(question_id,false,!askMe.getState());	
}

} // end class AskAgain
