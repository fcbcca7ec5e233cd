/*
 * Shows a modal dialog with three lines of text and up to two buttons, then reports which button
 * was pressed to an ActionYesNo listener. The constructor lays out the labels and buttons, packs,
 * and centers the dialog over the given frame. A click on either button hides and disposes the
 * dialog first and only then calls answerModOff with true or false. Closing the window from its
 * title bar disposes it without calling the listener. Leaving a caption null leaves that button
 * out.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;

/** GUI Dialog */
public class ModOffDialog extends Dialog {

  // ---- Variables ----
  private ActionYesNo actionYN;
  
  // ---- GUI ----
  private Button yesButton;
  private Button noButton;

  // ---- Constructor ----
  public ModOffDialog (Frame frame,
                       String title,
                       String str1,
                       String str2,
                       String str3,
                       String yesCaption,
                       String noCaption,
                       ActionYesNo listener
                       ) {
    // The dialog is modal, so while it is showing, input to the owner frame is blocked until the
    // dialog is hidden or disposed.
    super(frame, title, true); 
    
    // listener
    actionYN = listener;

    // center dialog
    center(frame);

    // layout
    setLayout(new BorderLayout(15,15));
    
    Label l1 = new Label(str1, Label.LEFT);
    Label l2 = new Label(str2, Label.LEFT);
    Label l3 = new Label(str3, Label.LEFT);
    
    Panel label = new Panel();
    label.setLayout(new GridLayout(3,1,2,2));
    label.add(l1);
    label.add(l2);
    label.add(l3);
    add("Center",label);

    Panel panel = new Panel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));

    // Yes/No?
    if( yesCaption != null) {
      yesButton = new Button(yesCaption);
      panel.add(yesButton);
    }
    if( noCaption != null) {
      noButton = new Button(noCaption);
      panel.add(noButton);
    }
    add("South",panel);

    // Packs again now that labels and buttons exist, then centers using the packed size.
    pack();
    center(frame);
  }
  // ---- Shortcut-Keys and X-Button ----

  /** handle mouse clicked on X button */
  public boolean handleEvent(Event evt) {
    // Closing from the title bar disposes the dialog without calling clickYes or clickNo, so the
    // listener hears neither answer.
    if (evt.id == Event.WINDOW_DESTROY) {
      setVisible(false);
      dispose();
    }
    return super.handleEvent(evt);
  }



  // ---- Event Handler ----
  public boolean action (Event evt, Object arg) {
    // Hiding and disposing come before the callback, so the listener runs with the dialog already
    // gone. Returning false lets the event continue to the parent's handler.
    if (evt.target instanceof Button) {
      hide();
      dispose();

      if (evt.target == yesButton) {
        clickYes();
      }
      else if (evt.target == noButton) {
        clickNo();
      }
    }
    return false;
  }

  // ---- Implementation ----


  /** center dialog by inspecing the parent frame */
  private void center (Component pFrame) {
    pack();
    // current Frame
    Point frameLoc = pFrame.getLocation();
    Dimension frameSize = pFrame.getSize();
    // this Dialog
    Dimension size = size();

    // translate Dialog
    frameLoc.translate((frameSize.width  - size.width) /2,
  		   (frameSize.height - size.height) /2
  		   );
    move(frameLoc.x, frameLoc.y );
    return;
  }

  /** yes was clicked */
  private void clickYes() {
    // With no listener the click only closes the dialog.
    if( actionYN != null) actionYN.answerModOff(true);
    return;
  }
  /** no was clicked */
  private void clickNo() {
    if( actionYN != null) actionYN.answerModOff(false);
    return;
  }
}
