/*
 * Declares what a chat display must offer: wrapped text, messages with sender, target and optional
 * timestamp, local echo, typing text, a newline flag, colour and font access, and stop.
 */
import java.awt.Color;
import java.awt.Font;

/** Interface for a chat window renderer. */
public interface ChatRenderer {
	
	public String getSelectedText();
	
	public void appendTextWithWrap(String s, boolean eventcolor);
	
	public void appendTextWithWrap(String from, String to, String message, boolean timestamp);
	
	public void appendLocalEcho(String nick, String message);
    
	public void appendTypingText(String s);
	
	public void setApplet(ParaChat papplet);
	
	public void setnl(boolean nlflag);    
	public boolean getnl();
    
    
	public Color getBackground();
	
	public void setBackground(Color color);
	
	public Color getForeground();
	
	public void setForeground(Color color);
	
	public Font getFont();
	
	public void setFont(Font font);
	
	public void stop();
	
}
