/*
 * Word-wraps appended text into a list of TextPagerLine rows and paints a window of those rows
 * through an off-screen image. drawText splits the text on whitespace and tracks a running x
 * offset against a right margin taken from the parent's width. When a word would cross that
 * margin, it starts a new row. render draws rows from a start index through line+visible() and
 * then copies the image to the screen. metrics stays null until setMetrics runs, so visible()
 * depends on an earlier render or drawText call.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;
import java.util.Vector;

class TextPager {

    private static final int MARGIN = 20;

    private TextPanel parent;

    private Vector lines = new Vector();
    private TextPagerLine line;

    private int offset;
    private int leftMargin = MARGIN;
    private int rightMargin;
    private int spaceWidth;
    private FontMetrics metrics;

    protected TextPager(TextPanel parent) {
	this.parent = parent;
	// Starting with one empty row means drawText always has a current line to add words to.
	finishLine();
    }
    void setMetrics() {
	rightMargin = parent.availWidth() - MARGIN;
	metrics = parent.getFontMetrics(parent.getFont());
	spaceWidth = metrics.stringWidth(" ");
    }
    protected synchronized void render(Graphics g, int line) {
	setMetrics();
	int size = lines.size();
	int width = parent.availWidth();
	int height = parent.availHeight();

	if (width <= 0) return;

	Image img = parent.createImage(width, height);
	if (img == null) return;
	Graphics gc = img.getGraphics();
	gc.setColor(parent.getBackground());
	gc.setFont(parent.getFont());
	gc.fillRect(0, 0, width, height);
	gc.draw3DRect(0, 0, width, height, false);
	int stepY = metrics.getHeight();
	int last = line + visible();
	int y = metrics.getMaxAscent();
	for (int i = 0 ; i < size ; i++) {
	    if ((i >= line) && (i <= last)) {
		TextPagerLine pline =
		    (TextPagerLine)lines.elementAt(i);
		pline.draw(gc, y, leftMargin, spaceWidth, metrics);
		y += stepY;
	    }
	}
	gc.dispose();
	g.drawImage(img, 0, 0, null);
    }
    protected void finishLine() {
	line = new TextPagerLine();
	lines.addElement(line);
	offset = leftMargin;
    }

    public int min() {
	return 0;
    }
    public int max() {
	return lines.size();
    }
    public int visible() {
	return parent.availHeight() / metrics.getHeight();
    }

    protected synchronized void drawText(Color color, String text) {
	setMetrics();
	// When text continues an existing row, a space-width gap is added before its first word.
	if (offset > leftMargin) offset += spaceWidth;
        
	StringTokenizer st = new StringTokenizer(text);
	while (st.hasMoreTokens()) {
	    String word = st.nextToken();

	    int width = metrics.stringWidth(word);
	    int newOffset = offset + width;

	    // A word is moved to a new row only if the current row already holds something. A word
	    // wider than the whole row therefore stays on an empty row. finishLine resets offset to
	    // leftMargin, so newOffset is recomputed from there.
	    if (newOffset >= rightMargin && offset > leftMargin) {
		finishLine();
		newOffset = offset + width;
	    }
	    line.addWord(color, word);
	    offset = newOffset + spaceWidth;
	}
    }


}
