/*
 * Provides a modal dialog in which a moderator types an answer to a chatter's question and sends
 * it to the room. The ModerationManager opens it through doAnswer, which loads the question ID,
 * sender, text and index and shows the dialog; because it is modal, that call blocks until the
 * dialog is hidden. Submitting flattens line breaks and hands everything back to the manager's
 * finishAnswer; Cancel and the close box only hide the dialog, so one instance can be reused for
 * later questions.
 */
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

/**
 * AnswerDialog for fast question answering.
 *
 * This dialog pops up when a question needs to be answered.
 * 
 */
public class AnswerDialog extends java.awt.Dialog
{
private ModerationManager manager;
private Button			okButton;
private Button			cancelButton;
private TextField		questionField;
private TextArea		answerField;
private Label			textLabel;
private Label			infoLabel;

private String			questionID;
private String			questionChatter;
private String			questionText;
/**
 * Passed back unchanged to finishAnswer so the manager can match the answer to its question.
 */
private int				questionIndex;

/**
 * Time of the last accepted submit in milliseconds; starting at 0 means the first click always
 * passes the 1500 ms check.
 */
private long			lastAnswerTime;

public AnswerDialog(ModerationManager manager)
{
	// The manager is the owner frame, and the dialog is modal.
	super(manager,"",true);
	this.manager=manager;
	buildGUI();
	setSize(480,240);
	setTitle("ParaChat: Answering Chat Question");
	// The size must be set first, since center reads getSize() to offset from the owner's origin.
	center(manager);
}

public void shutdown()
{
	setVisible(false);
	dispose();
}

/**
 * Clears any previous answer so text from an earlier question isn't sent again.
 */
public void doAnswer(String question_id,String question_chatter,
						String question_text, int question_index)
	{
	this.questionID			=question_id;
	this.questionChatter	=question_chatter;
	this.questionText		=question_text;
	this.questionIndex		=question_index;
	this.textLabel.setText("Question ID: "+question_id+"  "+
							"From: "+question_chatter);
	this.questionField.setText(question_text);
	answerField.setText("");
	answerField.requestFocus();
	setVisible(true);
	};

public boolean handleEvent(Event event)
{
	if (event.id==Event.ACTION_EVENT)
		{
		if (event.target==okButton)
			clickOK();
		else if (event.target==cancelButton)
			clickCancel();
		return super.handleEvent(event);
		}
	else if (event.id==Event.WINDOW_DESTROY)
		clickClose();
	return super.handleEvent(event);
}

private void buildGUI()
{
	setLayout(new BorderLayout());
	answerField		=new TextArea("",5,49,TextArea.SCROLLBARS_VERTICAL_ONLY);
	this.add("Center",answerField);
	this.add("South", buildButtons());
	this.add("North", buildQuestion());
}	

private Panel buildQuestion()
{
	Panel panel;	
		panel=new Panel();
	panel.setLayout(new BorderLayout());
	questionField=new TextField("",35);
	questionField.setEditable(false);
	textLabel=new Label();
	infoLabel=new Label("This is a read-only question. Click Edit button to edit.");
	panel.add("North",infoLabel);
	panel.add("Center",questionField);
	panel.add("South",textLabel);
	return panel;
}
	
private void center(Component object)
{
Point origin;
Dimension objectSize;
Dimension mySize;

	origin=		object.getLocation();
	objectSize=	object.getSize();
	mySize=		getSize();
	origin.translate(	(objectSize.width-mySize.width)/2,
						(objectSize.height-mySize.height)/2);
	setLocation(origin);
}


private Panel buildButtons()
{
Panel	bb;

	bb=new Panel();
	okButton=new Button("Submit Text to Room");
	cancelButton=new Button("Cancel");

	bb.add(okButton);
	bb.add(cancelButton);

	return bb;
}

private void clickOK()
{
String	answer;
long	currentTime=System.currentTimeMillis();

	// Ignores repeat clicks inside 1500 ms: a click at 10000 accepted, a second at 11000 gives
	// 1000 and is dropped; only accepted clicks update lastAnswerTime.
	if (currentTime-lastAnswerTime<1500)
		{
		System.out.println("multiple click on answer dialog.");
		return;
		}
	lastAnswerTime=currentTime;
		
	answer =answerField.getText();
	ParaBugger.debug("## answer is:"+answer);
	// An empty answer closes the dialog without calling the manager.
	if (answer.length()==0)
		{
		setVisible(false);
		return;
		}
	
	// Replaces each platform line separator with a space so the answer reaches the room as one
	// line.
	String	newStringAnswer=
		ModerationManager.replaceBreak(answer,
									System.getProperty("line.separator"),
									" ");
	ParaBugger.debug("new answer:"+newStringAnswer);
	manager.finishAnswer(questionID,questionChatter,
							questionText,
							newStringAnswer,
							questionIndex);
	setVisible(false);
}

private void clickCancel()
{
	setVisible(false);
}

private void clickClose()
{
	setVisible(false);
}

} // end class AnswerDialog
