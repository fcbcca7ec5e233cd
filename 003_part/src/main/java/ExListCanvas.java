/*
 * Draws a single-column list of text rows into an off-screen image and copies that image to the
 * screen in paint. Items are ListData records kept in a Vector in display order. Changes to items
 * or their styling call prepareImage, which sizes the buffer, clears it and redraws the rows;
 * repaint then shows the result. A mouse release selects the row under the pointer, clears other
 * selections and calls the registered SelectAction.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

public class ExListCanvas extends Canvas {
    /**
     * ListData records in display order; every index argument of the public methods refers to a
     * position in this Vector.
     */
    private Vector items;
    private int rows;
    private boolean multipleSelections;
    /**
     * Array handed out by getSelectedIndexes. It is rebuilt on each call and holds zero or one
     * index.
     */
    private int[] selected;
    private int visibleIndex;
    private Image imageBuffer;
    private int imageWidth;
    private int imageHeight;
    /**
     * Subtracted from the parent's width and height when sizing the buffer and the preferred size,
     * so a 400x340 parent gives 396x336.
     */
    private int marginH;
    private int marginV;

    /**
     * to be set when the canvas first paints its image.
     */
    private boolean isEffective;
    private SelectAction action;
    private static final int IMAGE_NORMAL_WIDTH = 92;
    private static final int IMAGE_NORMAL_HEIGHT = 40;

    public ExListCanvas() {
        this(0, false);
    }

    /**
     * rows and multipleSelections are only stored and reported back. Selection stays single either
     * way, because select and mouse clicks clear every other item first.
     */
    public ExListCanvas(int rows, boolean multipleSelections) {
        items = new Vector();
        selected = new int[0];
        visibleIndex = -1;
        marginH = 4;
        marginV = 4;
        isEffective = false;
        this.rows = rows;
        this.multipleSelections = multipleSelections;
    }

    public void addSelectAction(SelectAction actionObj) {
        this.action = actionObj;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Rebuilds the buffer before repainting. redrawContent only repaints the existing buffer, so a
     * canvas colour change made after the last prepareImage needs refresh to show.
     */
    public void refresh() {
        prepareImage();
        repaint();
    }

    public void redrawContent() {
        repaint();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        printDebug(" # in Canvas paint()");
        isEffective = true;
        // The buffer is null when the canvas had no parent or a zero size at the last
        // prepareImage. paint tries once more to build it and skips drawing if that fails.
        if (imageBuffer == null) prepareImage();
        if (imageBuffer == null) {
            System.out.println(" # error, list canvas image is null");
            return;
        }
        g.drawImage(imageBuffer, 0, 0, this);
        printDebug(" drawing... the number of items: " + items.size());
    }

    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.MOUSE_UP:
                handleMouseUp(event.x, event.y);
                // Returning false leaves the release unhandled in the AWT 1.0 event model, so the
                // container still receives it after the selection has changed.
                return false;
        }
        return super.handleEvent(event);
    }

    public synchronized void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        printDebug(" * canvas reshape. to call repaint()");
        // Only repaints; the buffer keeps its old size until the next prepareImage reads the
        // parent's current size.
        repaint();
    }

    public synchronized int countItems() {
        return items.size();
    }

    public synchronized String getItem(int i) {
        ListData data;
        // elementAt throws for an index outside 0..size-1, so the null check only covers a null
        // stored element.
        data = (ListData) items.elementAt(i);
        if (data == null) {
            return null;
        }
        return data.item;
    }

    public synchronized String[] getItems() {
        int size = items.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = ((ListData) items.elementAt(i)).item;
        }
        return result;
    }

    public synchronized void addItem(String item) {
        addItem(item, -1);
    }

    public synchronized void addItem(String item, int index) {
        ListData data;
        data = createNewData(item);
        // Any index below -1, or at or past the end, becomes -1, which means append. With three
        // items, index 3 or 7 appends and index 1 inserts before the second item.
        if (index < -1 || index >= items.size()) {
            index = -1;
        }
        if (index == -1) {
            items.addElement(data);
        } else {
            items.insertElementAt(data, index);
        }
        this.prepareImage();
        repaint();
    }

    /**
     * changes the string of the item at the given index. If index
     * is out of bounds, does nothing.
     */
    public synchronized void replaceItem(String newValue, int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Deleting then inserting at the same index keeps the position, even for the last item.
        // With three items and index 2, the delete leaves two, so addItem appends back at index 2.
        // The new record has the default colour, font and state and is unselected.
        delItem(index);
        addItem(newValue, index);
        prepareImage();
        repaint();
    }

    /**
     * resets the list.
     */
    public synchronized void clear() {
        items = new Vector();
        selected = new int[0];
        prepareImage();
        repaint();
    }

    public synchronized void delItem(int position) {
        delItems(position, position);
        prepareImage();
        repaint();
    }

    public synchronized void delItems(int start, int end) {
        // Both ends are inclusive, and removal runs from end down to start, so lower indexes still
        // to be removed are not shifted. A start greater than end removes nothing, and an index
        // past the end throws.
        for (int i = end; i >= start; i--) {
            items.removeElementAt(i);
        }
        prepareImage();
        repaint();
    }

    public synchronized int getSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (((ListData) items.elementAt(i)).isSelected) return i;
        }
        return -1;
    }

    public synchronized int[] getSelectedIndexes() {
        int index = getSelectedIndex();
        if (index >= 0) {
            selected = new int[1];
            selected[0] = index;
        } else {
            selected = new int[0];
        }
        return selected;
    }

    public synchronized String getSelectedItem() {
        int index = getSelectedIndex();
        if (index < 0) {
            return null;
        } else {
            return getItem(index);
        }
    }

    public synchronized String[] getSelectedItems() {
        int[] indexes = getSelectedIndexes();
        String[] result = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            result[i] = getItem(indexes[i]);
        }
        return result;
    }

    /**
     * Clearing the others first keeps at most one item selected. An out-of-range index throws from
     * elementAt before anything changes.
     */
    public synchronized void select(int index) {
        ListData data;
        data = (ListData) items.elementAt(index);
        if (data == null) return;
        deselectAllItems();
        data.isSelected = true;
        prepareImage();
        repaint();
    }

    public synchronized void deselect(int index) {
        ListData data;
        data = (ListData) items.elementAt(index);
        if (data == null) return;
        data.isSelected = false;
        prepareImage();
        repaint();
    }

    public synchronized boolean isSelected(int index) {
        ListData data;
        data = (ListData) items.elementAt(index);
        if (data == null) return false;
        return data.isSelected;
    }

    public int getRows() {
        return rows;
    }

    public boolean allowsMultipleSelections() {
        return multipleSelections;
    }

    public void setMultipleSelections(boolean multipleSelections) {
        if (multipleSelections == this.multipleSelections) {
            return;
        }
        this.multipleSelections = multipleSelections;
    }

    public int getVisibleIndex() {
        return visibleIndex;
    }

    public void makeVisible(int index) {
        visibleIndex = index;
    }

    /**
     * Out-of-range indexes report 1 (normal) instead of throwing. In range, it returns the state
     * that setStrikeThrough sets to 1 or 2.
     */
    public synchronized int getStatus(int index) {
        if (index >= items.size() || index < 0) {
            return 1; // normal
        }
        return ((ListData) items.elementAt(index)).state;
    }

    public synchronized boolean isItalic(int index) {
        if (index >= items.size() || index < 0) {
            return false;
        }
        ListData data = (ListData) items.elementAt(index);
        return data.isItalic;
    }

    public synchronized void setStrikeThrough(int index, boolean isStrike) {
        if (index >= items.size() || index < 0) return;

        ListData data = (ListData) items.elementAt(index);
        if (isStrike)
            data.state = 2; // struck through
        else
            data.state = 1; // normal
        prepareImage();
        repaint();
    }

    public synchronized void setItalic(int index, boolean isItalic) {
        if (index >= items.size() || index < 0) return;
        ListData data = (ListData) items.elementAt(index);
        Font f = data.font;
        // A record with a null font uses the canvas font as the base for the new style.
        if (f == null) f = getFont();

        // Font.ITALIC and Font.PLAIN replace the whole style, so a bold item loses its bold in
        // either direction. If the font already has the wanted style, the method returns without
        // redrawing.
        if (isItalic) { // make it italic
            if (f.isItalic()) return;
            data.isItalic = true;
            data.font = new Font(f.getName(), Font.ITALIC, f.getSize());
        } else { // make normal
            if (f.isPlain()) return;
            data.isItalic = false;
            data.font = new Font(f.getName(), Font.PLAIN, f.getSize());
        }
        prepareImage();
        repaint();
    }

    public synchronized void setItemColor(int index, Color color) {
        if (index >= items.size() || index < 0) return;
        ListData data = (ListData) items.elementAt(index);
        // A null colour makes the row fall back to the canvas foreground at the next draw.
        data.color = color;
        prepareImage();
        repaint();
    }

    /**
     * sets the background of a certain item.
     *
     * @param index : the index which we want to set its background.
     * @param color : the color to set.
     */
    public synchronized void setItemBackground(int index, Color color) {
        if (index >= items.size() || index < 0) return;
        ListData data = (ListData) items.elementAt(index);
        // A null colour restores the canvas background for this row.
        data.background = color;
        prepareImage();
        repaint();
    }

    /**
     * sets the font of a certain item.
     *
     * @param index : the index which we want to set its font.
     * @param font  : the font to set.
     */
    public synchronized void setItemFont(int index, Font font) {
        if (index >= items.size() || index < 0) return;
        ListData data = (ListData) items.elementAt(index);
        // A null font is replaced by the canvas font during the next calculatePositions.
        data.font = font;
        prepareImage();
        repaint();
    }

    /**
     * Before the first buffer exists, the preferred size is the parent's size minus the margins.
     * Afterwards it is the last buffer size, which is taller than the parent when the rows
     * overflow.
     */
    public synchronized Dimension getPreferredSize() {
        Image img = imageBuffer;
        if (img == null) {
            Dimension dim = getParent().getSize();
            int preferWidth = dim.width - marginH;
            int preferHeight = dim.height - marginV;
            return new Dimension(preferWidth, preferHeight);
        }
        int preferWidth = getImageWidth();
        int preferHeight = getImageHeight();
        return new Dimension(preferWidth, preferHeight);
    }

    public Dimension minimumSize(int numColumns) {
        return new Dimension(7, 7);
    }

    public Dimension getMinimumSize() {
        return new Dimension(7, 7);
    }

    protected String paramString() {
        return super.paramString() + ",selected=" + getSelectedItem();
    }

    boolean tabbable() {
        return true;
    }

    private Image calculateImageBuffer(Image image) {
        // Not placed in a container yet: the buffer waits for a parent to size it.
        if (getParent() == null) return image;
        // Row positions are recomputed here, so each prepareImage refreshes them while a parent
        // exists.
        Dimension dim = getParent().getSize();
        int preferWidth = dim.width - marginH;
        int preferHeight = dim.height - marginV;
        int virtualHeight = calculatePositions();
        int virtualWidth = 0; // currently not deciding it.

        // based on the calculated values, decide:
        imageWidth = preferWidth;
        if (virtualWidth > preferWidth) {
            imageWidth = virtualWidth;
        }
        imageHeight = preferHeight;
        // Because the height is replaced whenever it differs, it always ends up as the height from
        // calculatePositions before the floor below is applied.
        if (virtualHeight != preferHeight) {
            imageHeight = virtualHeight;
        }
        if (imageHeight < 1) {
            imageHeight = IMAGE_NORMAL_HEIGHT;
        }

        dim = getParent().getSize();
        preferWidth = dim.width - marginH;
        preferHeight = dim.height - marginV;
        // Parent size minus margins is the floor. A 400x340 parent with five 15-pixel rows gives a
        // virtual height of 94, raised to 336, so the buffer is 396x336. With thirty such rows the
        // height is 469.
        if (imageWidth < preferWidth)
            imageWidth = preferWidth;
        if (imageHeight < preferHeight)
            imageHeight = preferHeight;

        int width;
        int height;
        if (image == null) {
            width = 0;
            height = 0;
        } else {
            width = image.getWidth(null);
            height = image.getHeight(null);
        }
        // A new image is created only when the wanted size differs from the current buffer;
        // otherwise the same buffer is reused and later cleared. A zero width or height yields
        // null, and so does createImage while the canvas is not displayable.
        if (imageWidth != width || imageHeight != height) {
            if (imageWidth == 0 || imageHeight == 0) {
                return null;
            } else {
                printDebug("buffer width " + imageWidth);
                printDebug("buffer height " + imageHeight);
                return createImage(imageWidth, imageHeight);
            }
        }
        return image;
    }

    /**
     * Each new record copies the canvas font current at creation, so later canvas font changes do
     * not restyle existing items.
     */
    private ListData createNewData(String item) {
        ListData data = new ListData();
        data.item = item;
        data.color = null;
        data.background = null;
        data.state = 1; // normal
        data.isSelected = false;
        data.font = getFont(); // default font
        return data;
    }

    private void drawAllItems(Image image) {
        Graphics g;
        g = image.getGraphics();
        for (int i = 0; i < items.size(); i++) {
            drawOneItem(g, image, (ListData) items.elementAt(i));
        }
        g.dispose();
    }

    private void drawOneItem(Graphics graphics, Image image, ListData data) {
        graphics.setFont(data.font);
        Color fgColor;
        Color bgColor;
        fgColor = getForeground();
        bgColor = getBackground();
        if (data.color != null) {
            fgColor = data.color;
        }
        if (data.background != null) {
            bgColor = data.background;
        }
        // A selected row is drawn inverted: the foreground colour fills the row and the text uses
        // the background colour. The fill runs from startX to the full image width, over the row's
        // measured height.
        if (data.isSelected) {
            graphics.setColor(fgColor);
            graphics.fillRect(data.startX, data.startY, image.getWidth(null), data.endY - data.startY);
            graphics.setColor(bgColor);
        } else {
            graphics.setColor(bgColor);
            graphics.fillRect(data.startX, data.startY, image.getWidth(null), data.endY - data.startY);
            graphics.setColor(fgColor);
        }
        // baseline holds the font's maximum ascent, so adding startY places the text inside its
        // row.
        graphics.drawString(data.item, data.startX, data.baseline + data.startY);

        // The strike line crosses the row's vertical middle and spans the text width measured by
        // calculateLength.
        if (data.state == 2) { // struck through
            int linePos = (data.startY + data.endY) / 2;
            graphics.drawLine(data.startX, linePos,
                    data.startX + data.length, linePos);
        }
    }

    /**
     * to calculate the current positions of each of the items.
     * If any font is not yet set, set it.
     *
     * @return : the necessary height if all items are to be displayed
     * without clipping
     */
    private int calculatePositions() {
        ListData data;
        // Rows stack downward from y=1 and all start at x=2, because endX is set back to x on each
        // pass. Each row's height is ascent plus descent. With five 15-pixel rows, the last ends
        // at 76 and the method returns 76+2+16=94; an empty list returns 19.
        int x = 2;
        int y = 1;
        int endY = y;
        for (int i = 0; i < items.size(); i++) {
            data = (ListData) items.elementAt(i);
            data.startX = x;
            data.startY = y;
            if (data.font == null) {
                data.font = getFont();
            }
            data.baseline = getMaxBaseline(data.font);
            endY = data.startY + calculateFontHeight(data.font);
            data.length = calculateLength(data.font, data.item);
            data.endX = x;
            data.endY = endY;
            x = data.endX;
            y = data.endY;
        }
        return (y + 2 + 16);
    }

    /**
     * finds out the data for the given x,y coordinates
     *
     * @param x : x coord to search for
     * @param y : y coord to search for
     */
    private int findIndex(int x, int y) {
        ListData data;
        for (int i = 0; i < items.size(); i++) {
            data = (ListData) items.elementAt(i);
            // Only y is compared. startY is inclusive and endY exclusive, so a boundary pixel
            // belongs to the lower row. A y of 0, or one below the last row, gives -1.
            if (y >= data.startY && y < data.endY) {
                return i;
            }
        }
        return -1;
    }

    private void deselectAllItems() {
        ListData d;
        for (int i = 0; i < items.size(); i++) {
            d = (ListData) items.elementAt(i);
            d.isSelected = false;
        }
        // Redraws on its own, so callers that then set a new selection redraw a second time.
        prepareImage();
        repaint();
    }

    private int calculateLength(Font font, String text) {
        int length = 0;
        FontMetrics metrics;
        // Metrics come from the default toolkit rather than from a Graphics, so layout can be
        // computed before any image exists.
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        length = metrics.stringWidth(text);
        return length;
    }

    private int calculateFontHeight(Font font) {
        int height = 0;
        FontMetrics metrics;
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        height += metrics.getAscent() + metrics.getDescent();
        return height;
    }

    private int getMaxBaseline(Font font) {
        FontMetrics metrics;
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        if (metrics == null) {
            System.out.println("font metrics is null");
        }
        return metrics.getMaxAscent();
    }

    private void clearBuffer() {
        // Fills the whole buffer with the canvas background so that rows removed since the last
        // draw leave no trace; drawAllItems then paints over it.
        Graphics g = imageBuffer.getGraphics();
        int width = imageBuffer.getWidth(null);
        int height = imageBuffer.getHeight(null);
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        printDebug("clear width " + width);
        printDebug("clear height " + height);
        g.dispose();
    }

    private void prepareImage() {
        // Order matters: sizing also recomputes row positions, clearBuffer wipes the image, and
        // only then does drawAllItems paint at those positions. A null buffer stops the method
        // here.
        imageBuffer = calculateImageBuffer(imageBuffer);
        if (imageBuffer == null) return;

        int width = imageBuffer.getWidth(null);
        int height = imageBuffer.getHeight(null);
        printDebug(" xxx width " + width);
        printDebug(" xxx height " + height);
        clearBuffer();
        drawAllItems(imageBuffer);
    }

    private void draw3DFrame(Graphics g) {
        Dimension d = getSize();
        printDebug("corner x: 0");
        printDebug("corner y: 0");
        printDebug("size width: " + d.width);
        printDebug("size height: " + d.height);
        Graphics cg = imageBuffer.getGraphics();
        cg.setColor(Color.gray);
        cg.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
    }

    private void handleMouseUp(int x, int y) {
        synchronized (this) {
            int index = findIndex(x, y);
            // -1 means the click fell outside every row, so the existing selection is left
            // unchanged.
            if (index < 0) return; // not intending to select anything
            ListData data = (ListData) items.elementAt(index);
            deselectAllItems();
            printDebug("selected index " + index);
            printDebug("selected string: " + data.item);
            data.isSelected = true;
            prepareImage();
            repaint();
        }

        // The action runs after the synchronized block, once the new selection and image are in
        // place, so getSelectedItem called from inside it sees the clicked row.
        if (action != null) {
            action.clickAction();
        }
    }

    /**
     * a convenience function for debugging.
     */
    private void printDebug(String msg) {
        ParaBugger.debug(msg);
    }

    /**
     * Demonstration window. Items are added after the frame is shown, so the canvas has a sized
     * parent. The -1 and 32 strike-through calls hit the range guard and change nothing.
     */
    public static void main(String[] args) {
        Frame frame = new Frame();
        ExListCanvas canvas = new ExListCanvas();
        canvas.setForeground(Color.green);
        canvas.setBackground(Color.black);
        frame.setLayout(new BorderLayout());
        frame.add("Center", canvas);
        frame.setSize(400, 340);
        frame.setVisible(true);

        canvas.addItem("Testing testing testing 00");
        canvas.addItem("Testing testing testing 01");
        canvas.addItem("Testing testing testing 02");
        canvas.addItem("Testing testing testing 03");
        canvas.addItem("Testing testing testing 04");
        canvas.setStrikeThrough(3, true);
        canvas.setStrikeThrough(-1, true);
        canvas.setStrikeThrough(32, true);
        canvas.setItemColor(4, Color.red);
        canvas.setItemBackground(2, Color.blue);
        canvas.setItemFont(1, new Font("Dialog", Font.BOLD, 18));
        canvas.setItemFont(3, new Font("Dialog", Font.ITALIC, 16));
        canvas.addItem("Testing testing testing 05");
        canvas.addItem("Testing testing testing 06");
        canvas.addItem("Testing testing testing 07");
        canvas.addItem("Testing testing testing 08");
    }
}
