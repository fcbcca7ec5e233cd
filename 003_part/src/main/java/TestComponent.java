/*
 * A 100x100 AWT canvas that paints a fixed greeting at (20,20) and, through the old event
 * callbacks, floods its current clip area black when the mouse enters and grey when it leaves.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

class TestComponent extends Canvas {


	public boolean mouseEmter (Event evt, int x, int y) {
	    Graphics gc = getGraphics();
	    Rectangle r = gc.getClipRect();
	    gc.setColor(new Color(0x000000));
	    gc.fillRect(r.x, r.y, r.width, r.height);
	    return true;
	}

	/**
	 * Entering delegates to mouseEmter, which does the black fill; returning true marks the event
	 * as handled.
	 */
	public boolean mouseEnter (Event evt, int x, int y) {
	    return mouseEmter(evt, x, y);
	}

	public boolean mouseExit (Event evt, int x, int y) {
	    Graphics gc = getGraphics();
	    Rectangle r = gc.getClipRect();
	    gc.setColor(new Color(0x808080));
	    gc.fillRect(r.x, r.y, r.width, r.height);
	    gc.dispose();
	    return true;
	}

	public void paint (Graphics g) {
	    g.drawString("hello, werld", 20, 20);
	}

    String name;
    Font font;
    FontMetrics fm;

    TestComponent(String name) {
	this.name = name;
    }

    public Dimension preferredSize() {
	return new Dimension(100, 100);
    }
}
