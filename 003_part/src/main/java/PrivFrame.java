/*
 * Opens a separate window for a private conversation with one nickname, with a chat renderer in
 * the centre and an input field below it. The constructor builds the layout, sizes and shows the
 * window, then registers the renderer with the applet under that nickname. Closing the window
 * removes that registration before disposing. Pressing Enter in the field either turns a "*chat"
 * line into an applet directive or echoes the text and sends it to the nickname through the
 * applet's session.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Toolkit;

//
// A NEW private window for individual nicknames
//
public class PrivFrame extends Frame 
{

    private ParaChat applet;

    ChatRenderer renderer;   // window that displays the chat text

    String nick;     // nickname of other party

    TextField pInput    ;

    

    PrivFrame(ParaChat applet, String nick) {
        super("PRIVATE: " + nick);
        this.nick = nick;
        this.applet = applet;

        try{
             // The renderer is a new instance of the same class as the applet's own chat view, so
             // that class needs a usable no-argument constructor. Any exception in this block ends
             // up in the catch below, which only prints it and can leave the window half built.
             renderer = (ChatRenderer)this.applet.pChatText.getClass().newInstance();
            pInput = new TextField("");
            pInput.setFont(new Font("Dialog", Font.PLAIN, 12));
            pInput.setForeground(Color.red);
            pInput.setBackground(Color.white);

            renderer.setApplet(this.applet);
            setBackground(Color.lightGray);
      
            setLayout(new BorderLayout());
            add("Center", (Component) renderer);
            add("South", pInput);
              
    
            // compute a window size that is not too large
            Dimension rsize = null;
            try{
                Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                // A 1920x1080 screen gives a 640x360 window. If the screen size cannot be read,
                // the fixed 600x450 size is used instead.
                rsize = new Dimension(size.width/3, size.height/3);
            }catch(Exception ee){
                rsize = new Dimension(600,450);
           
            }    
            resize(rsize);
            show();
    
            invalidate();
            validate();
            repaint();
    
            pInput.requestFocus();

            // we must add self as rendered of a user. It will be removed on dispose
            this.applet.addRenderer4From(this.nick,renderer);
        }catch(Exception ex){
            System.out.println("**FATAL ERROR :" + ex +" while setting up private for " + this.nick);

        }
    }

    // handle events
    public boolean handleEvent(Event evt) {

        // window destroy event - exit
        if(evt.id == Event.WINDOW_DESTROY) {
            // This undoes the registration made in the constructor, using the same nickname and
            // renderer pair.
            applet.removeRenderer4From(this.nick,renderer);
            dispose();
            return true;
        }

        // text input
        else if (evt.target == pInput) {
            if(evt.id == Event.KEY_PRESS){
                // Either a carriage return (13) or a line feed (10) counts as Enter.
                if(evt.key ==13 || evt.key == 10){
                    String text = pInput.getText();
                    if(text.startsWith("*chat")){
                        // special command encountered
                        String command = "chat -win "+this.nick+text.substring(5);
                        renderer.appendTextWithWrap("executing command: "+command,true);
                        this.applet.handleDirective(command);
                    }
                    else{
                        // send it out
                        renderer.appendTextWithWrap(applet.nickName+"> "+text,true);
                        try{
                            applet.session.userSaid(this.nick,text);
                        }catch(Exception ex){
                            renderer.appendTextWithWrap("message not delivered: " + ex,true);
                        }
                    }
                    // The field is cleared after both commands and plain messages, including
                    // messages that failed to send.
                    pInput.setText("");
                    evt.key = 32;
                    return super.handleEvent(evt);
                }
            }
            return super.handleEvent(evt);
        }
        
        else{
            return super.handleEvent(evt);
        }
    }

}
