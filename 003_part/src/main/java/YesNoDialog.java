/*
 * Shows a modal message dialog with up to two buttons and reports the choice to an ActionYesNo
 * callback. It uses the older AWT event model: action handles button clicks and handleEvent
 * handles window closing. A button whose label is null is left out. Closing the window without
 * pressing a button disposes the dialog without calling the callback.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;

public class YesNoDialog extends Dialog
{
    private Button yesButton;
    private Button noButton;
    private ActionYesNo actionYN;

    public YesNoDialog(Frame owner, String title, String msg,String yes,String no, ActionYesNo action)
    {
        // The true flag makes the dialog modal, which blocks input to the owner frame while the
        // dialog is shown.
        super(owner,title,true);
        center(owner);
        actionYN = action;
        
        setLayout(new BorderLayout(15, 15));

        add("Center", new Label(msg, Label.CENTER));

        Panel buttons = new Panel();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));

        if(yes!=null)
        {
            yesButton = new Button(yes);
            buttons.add(yesButton);
        }
        
        if(no!=null)
        {
            noButton = new Button(no);
            buttons.add(noButton);
        }
        add("South", buttons);

        pack();
    }

    public boolean handleEvent(Event evt)
    {
        if(evt.id==Event.WINDOW_DESTROY)
        {
            setVisible(false);
            dispose();
        }
        return super.handleEvent(evt);
    }

    /**
     * Any button hides and disposes the dialog before the callback runs; returning false lets the
     * event continue to other handlers.
     */
    public boolean action(Event evt, Object arg)
    {
        if(evt.target instanceof Button)
        {
            hide();
            dispose();
           
            if(evt.target==yesButton)
                clickYes();

            else if (evt.target==noButton)
                clickNo();
        }
        return false;
    }

    private void center(Component comp)
    {
        pack();
        Point dLoc = comp.getLocation();
        Dimension dSize = comp.getSize();
        Dimension tSize = getSize();
        // Offsets the owner's top-left corner by half the size difference; for example, a 400x300
        // owner and a 200x100 dialog give an offset of (100, 100).
        dLoc.translate((dSize.width - tSize.width)/2, (dSize.height - tSize.height)/2);
        setLocation(dLoc);
    }

    private void clickYes()
    {
        if(actionYN!=null)
            actionYN.doIt(true);  
    }
    
    private void clickNo()
    {
        if(actionYN!=null)
            actionYN.doIt(false);   
    }
}
