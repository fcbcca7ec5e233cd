/*
 * Holds an item's place, size and colour within a line of text, and gives subclasses string
 * widths, font height and baseline from the default toolkit's FontMetrics; each subclass draws
 * itself.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * An item drawn in a line of text (an image or a string): its place, size and colour.
 */
public abstract class GBasicItem {
    int x, y, width, height;
    Color pcolor;

    public GBasicItem(Color pcolor) {
        this.pcolor = pcolor;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    private FontMetrics metrics(Font f) {
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public int calculateLength(Font f, String s) {
        return metrics(f).stringWidth(s);
    }

    public int calculateFontHeight(Font f) {
        FontMetrics fm = metrics(f);
        // Height is ascent plus descent, without leading.
        return fm.getAscent() + fm.getDescent();
    }

    public int getBaseline(Font f) {
        // Uses the maximum ascent, which can exceed the ascent that calculateFontHeight adds.
        return metrics(f).getMaxAscent();
    }

    public abstract void draw(Graphics g, int x, int y);
}
