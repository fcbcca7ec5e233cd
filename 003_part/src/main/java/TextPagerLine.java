/*
 * One wrapped row, kept as parallel vectors of words and colours. Words are drawn left to right,
 * starting one space width past the left margin with one space width between them, each in its own
 * colour.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

class TextPagerLine {
    private Vector colors = new Vector();
    private Vector words = new Vector();
    private int count = 0;

    protected void addWord(Color color, String word) {
	colors.addElement(color);
	words.addElement(word);
	count++;
    }

    protected void draw(Graphics gc, int y, int leftMargin,
			int spaceWidth, FontMetrics metrics) {
	int x = leftMargin + spaceWidth;

	for (int i = 0 ; i < count ; i++) {
	    String word = (String)words.elementAt(i);
	    gc.setColor((Color)colors.elementAt(i));
	    gc.drawString(word, x, y);
	    x += (spaceWidth + metrics.stringWidth(word));
	}
    }

}
