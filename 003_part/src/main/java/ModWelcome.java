/*
 * Paints a fixed two-line welcome banner in green on a black panel, with the second line in a
 * larger, non-italic font.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class ModWelcome extends BorderPanel {
    ParaChat gui; // the top-level object
    Font fgFont;

    public ModWelcome (ParaChat gui) {
        this.gui = gui;
        setBackground (Color.black);
        fgFont = new Font ("Dialog", Font.BOLD | Font.ITALIC, 18);
        setFont (fgFont);
    }

    public void paint (Graphics g) {
        g.setFont (fgFont);
        g.setColor (Color.green);
        g.drawString ("Welcome to the", 20, 100);
        // The larger heading font is created anew on every paint, and fgFont is set back before
        // super.paint runs.
        g.setFont (new Font ("Dialog", Font.BOLD, 24));
        g.drawString ("ParaChat Admin Console", 20, 160 );
        g.setFont (fgFont);
        super.paint(g);
    }
}
