import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * StyleArray collects a sequence of styles over a character array.
 */

public class StyleArray
{
    /**
     * Starts as one segment of length characters in the default TextStyle. Element i of styles is
     * always the style of indexCache segment i.
     */
    public StyleArray(int length) {
        styles.addElement(new TextStyle());
        indexCache = new IndexCache();
        indexCache.append(length);
    }

    /**
     * Initialized before the constructor body runs, although it is declared after it.
     */
    private Vector styles = new Vector();
    private IndexCache indexCache;

    public int getStyleStart(int index) {
        return indexCache.getOffset(indexCache.getIndex(index));
    }

    /**
     * Splits at both edges so the range covers whole segments, then joins them into one segment
     * with newstyle. The edge styles are read before splitting, because each insert shifts later
     * elements. When a split adds a segment, its style is duplicated so both halves keep the old
     * style, and begin/end shift to match.
     */
    public void setStyle(TextStyle newstyle, int base, int length) {
        int begin = indexCache.getIndex(base);
        int end = indexCache.getIndex(base+length);
        Object beginStyle = styles.elementAt(begin);
        Object endStyle = styles.elementAt(end);

        if (indexCache.split(base)) {
            styles.insertElementAt(beginStyle, begin);
            begin ++;
            end ++;
        }
        if (indexCache.split(base + length)) {
            styles.insertElementAt(endStyle, end);
            end ++;
        }
        /* begin..end is our range.  replace with single style in newstyle. */
        indexCache.join(begin, end-begin);         /* join into one */
        // After the join, one segment remains for the range. Extra styles are removed from the
        // back so the indexes still to be removed don't shift.
        while (begin < --end) /* remove all but first */
            styles.removeElementAt(end);
        styles.setElementAt(newstyle, begin);
    }

    /**
     * Same splitting as setStyle, but the segments stay separate and each merges newstyle into its
     * own style.
     */
    public void mergeStyle(TextStyle newstyle, int base, int length) {
        int begin = indexCache.getIndex(base);
        int end = indexCache.getIndex(base+length);
        Object beginStyle = styles.elementAt(begin);
        Object endStyle = styles.elementAt(end);

        if (indexCache.split(base)) {
            styles.insertElementAt(beginStyle, begin);
            begin ++;
            end ++;
        }
        if (indexCache.split(base + length)) {
            styles.insertElementAt(endStyle, end);
            end ++;
        }
        for (int i = begin; i < end; i++) { //mutate a whole bunch
            TextStyle curstyle = (TextStyle) styles.elementAt(i);
            styles.setElementAt(newstyle.merge(curstyle), i);
        }
    }

    /*
     * Append, insert, and delete too!
     */

    public void append(char[] chars) { //use last style
        // Grows the last segment, so the new characters take its style.
        indexCache.growLast(chars.length);
    }

    public void append(char[] chars, TextStyle newstyle) {
        styles.addElement(newstyle);
        indexCache.append(chars.length);
    }

    /**
     * Grows the segment holding the character before index, so inserted text takes the preceding
     * style. At 0 the first segment grows.
     */
    public void insert(int index, char[] chars) { //use previous style, 0 --> 1
        index = (index > 0) ? index-1 : index;
        indexCache.grow(indexCache.getIndex(index), chars.length);
    }

    public void insert(int index, char[] chars, TextStyle newstyle) {
        insert(index, chars);
        setStyle(newstyle, index, chars.length);
    }

    /**
     * Removes length characters from index inside segment. Any excess is taken from the following
     * segments first, so segment stays valid when it is then emptied. For example, lengths 5,4 and
     * delete(0,3,4) leave 3,2. A segment reduced to zero loses its style entry too.
     */
    public void delete(int segment, int index, int length) {
        int avail = indexCache.getLength(segment) - index;
        int newlen;

        if (length <= avail) {
            newlen = indexCache.getLength(segment) - length;
        } else {
            newlen = index;
            delete(segment + 1, 0, length - avail);
        }
        if (newlen == 0) {
            indexCache.delete(segment);
            styles.removeElementAt(segment);
        } else {
            indexCache.setLength(segment, newlen);
        }
    }

    public void delete(int index, int length) {
        int segment = indexCache.getIndex(index);
        delete(segment, index - indexCache.getOffset(segment), length);
    }

    /**
     * Invoke measureCallback for each character in the range
     * described by (body, offset, length).  If
     * measureCallback returns true, return that offset.
     * If measureCallback never returns true, return -1
     * @return offset of the first breaking character or -1 if none breaks.
     */
    public int measure(TextFormatter callback,
                       StyleCache styleCache,
                       char[] body, int offset, int length) {
        // The range is clipped to the body.
        int end = Math.min(offset+length, body.length);

        /* First, find the segment that warrants the index offset */
        //XXX refactor seg/remain/widths into a small class
        int segment = indexCache.getIndex(offset);
        /* count from start of this segment */
        int base = indexCache.getOffset(segment); //count from zero
        int segmentLength = indexCache.getLength(segment);
        TextStyle style = (TextStyle) styles.elementAt(segment);
        /* Calculate chars remaining in segment from index is offset */
        int remain = segmentLength - (offset - base); //how many chars left?
        FontMetrics metrics = styleCache.get(style);
        int [] widths = metrics.getWidths();

        while (offset < end) {
            // When a segment runs out, the scan moves to the next one and loads its metrics.
            if (remain <= 0) {
                segment ++;
                style = (TextStyle) styles.elementAt(segment);
                remain = indexCache.getLength(segment);
                metrics = styleCache.get(style);
                widths = metrics.getWidths();
            }
            char c = body[offset];
            /* call with position & the width (don't fold in! callee does!) */
            if (callback.measureCallback(offset, c,
                    c < widths.length ? widths[c] : metrics.charWidth(c))) {
                return offset;
            }
            offset ++;
            remain --;
        }
        return -1;
    }

    /**
     * getWidth determines the width of all of the characters in the
     * provided range, returned as an integer.
     */

    public int getWidth(StyleCache styleCache,
                        char [] body,
                        int offset, int length) {
        int width = 0;
        int end = offset + length;

        /* see if this is a per-segment performance win
           and refactor with measure */

        int segment = indexCache.getIndex(offset);
        /* count from start of this segment */
        int base = indexCache.getOffset(segment); //count from zero
        int segmentLength = indexCache.getLength(segment);
        TextStyle style = (TextStyle) styles.elementAt(segment);
        /* Calculate chars remaining in segment from index is offset */
        int remain = segmentLength - (offset - base); //how many chars left?
        FontMetrics metrics = styleCache.get(style);
        int[] widths = metrics.getWidths();

        while (offset < end) {
            if (remain <= 0) {
                segment ++;
                style = (TextStyle) styles.elementAt(segment);
                remain = indexCache.getLength(segment);
                metrics = styleCache.get(style);
                widths = metrics.getWidths();
            }
            char c = body[offset++];
            width += c < widths.length ? widths[c] : metrics.charWidth(c);
            remain --;
        }
        return width;
    }

    /**
     * getHeight determines the max height of all of the characters
     * in the provided range, returned as an integer.
     */

    public int getHeight(StyleCache styleCache,
                         char [] body,
                         int offset, int length) {
        // Takes the maximum over every segment the range touches. end is counted from the start of
        // the first segment, so whole segments are added until the range is covered. For example,
        // a segment starting at 5 of length 4, with offset 7 and length 6, gives end 8, so two
        // segments are read.
        int maxHeight = 0;

        int index = indexCache.getIndex(offset);
        int base = indexCache.getOffset(index);
        int end = offset + length - base;

        int count = 0;
        while (count < end) {
            TextStyle style = (TextStyle) styles.elementAt(index);
            FontMetrics metrics = styleCache.get(style);
            maxHeight = Math.max(maxHeight, metrics.getHeight());
            count += indexCache.getLength(index);
            index ++;
        }
        return maxHeight;
    }

    public int getMaxAscent(StyleCache styleCache,
                         char [] body,
                         int offset, int length) {
        int maxAscent = 0;

        int index = indexCache.getIndex(offset);
        int base = indexCache.getOffset(index);
        int end = offset + length - base;

        int count = 0;
        while (count < end) {
            TextStyle style = (TextStyle) styles.elementAt(index);
            FontMetrics metrics = styleCache.get(style);
            maxAscent = Math.max(maxAscent, metrics.getMaxAscent());
            count += indexCache.getLength(index);
            index ++;
        }

        return maxAscent;

    }

    /**
     * Draws one run per segment, advancing x by the width each style reports.
     */
    public void drawChars(Graphics g, Color color,
                          StyleCache styleCache, char[] body,
                          int offset, int length,
                          int xpos, int ypos) {
        int end = offset + length;
        int segment = indexCache.getIndex(offset);
        int base = indexCache.getOffset(segment);
        /* if measuring, remain needs to be computed here. */
        int lenleft = indexCache.getLength(segment) - (offset - base);

        TextStyle curstyle = (TextStyle) styles.elementAt(segment);
        while (offset < end) { //already clipped to max length for seg > end chk
            int drawlen = Math.min(lenleft, end - offset);
            xpos += curstyle.drawChars(g, styleCache, color,
                                       body,
                                       offset, drawlen,
                                       xpos, ypos);
            // On the last run offset may pass end, which ends the loop.
            offset += lenleft;
            if (offset < end) {
                /* This is inelegant, but that's OK for now */
                segment ++;
                curstyle = (TextStyle) styles.elementAt(segment);
                lenleft = indexCache.getLength(segment);
            }
        }
    }

    /**
     * Fills alternating yellow and white boxes, one per character. Each box is 20 pixels tall,
     * starting 15 above ypos.
     */
    public void drawRectangles(Graphics g,
                               StyleCache styleCache, char[] body,
                               int offset, int length,
                               int xpos, int ypos) {
        int end = offset + length;
        int segment = indexCache.getIndex(offset);
        int base = indexCache.getOffset(segment);
        /* if measuring, remain needs to be computed here. */
        int lenleft = indexCache.getLength(segment) - (offset - base);

        int width, widths[];
        boolean toggle = false;

        TextStyle curstyle = (TextStyle) styles.elementAt(segment);
        FontMetrics metrics = styleCache.get(curstyle);
        widths = metrics.getWidths();
        while (offset < end) { //already clipped to max length for seg > end chk
            if (lenleft <= 0) {
                segment ++;
                curstyle = (TextStyle) styles.elementAt(segment);
                lenleft = indexCache.getLength(segment);
                metrics = styleCache.get(curstyle);
                widths = metrics.getWidths();
            }
            char c = body[offset++];
            width = c < widths.length ? widths[c] : metrics.charWidth(c);
            g.setColor(toggle ? Color.yellow : Color.white);
            g.fillRect(xpos, ypos-15, width, 20);       //unportable sized box
            toggle = !toggle;
            xpos += width;
            lenleft --;
        }
    }
}
