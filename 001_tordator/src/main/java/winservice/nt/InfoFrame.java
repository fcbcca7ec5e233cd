/*
 * Builds an AWT window with a read-only text area and a Hide button below it. append adds one line
 * at a time, and the button hides the window through the overridden setVisible.
 */
package winservice.nt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InfoFrame extends Frame implements ActionListener {
    TextArea textArea;
    Button hideButton;

    public InfoFrame() {
        super("SrvcDemo Information");
        textArea = new TextArea("");
        textArea.setEditable(false);
        hideButton = new Button("Hide");
        hideButton.addActionListener(this);
        add(textArea, BorderLayout.CENTER);
        add(hideButton, BorderLayout.SOUTH);
    }

    public void append(String s) {
        textArea.append(s + "\n");
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src.equals(hideButton)) {
            setVisible(false);
        }
    }

    public void setVisible(boolean b) {
        if (b) {
            // Each showing resets the window to 400 by 325 pixels at (20, 20), which undoes any
            // move or resize since the last show.
            setBounds(20, 20, 400, 325);
        }
        super.setVisible(b);
        if (b) {
            // Focus is requested only after the frame is shown, and only when showing.
            requestFocus();
        }
    }
}
