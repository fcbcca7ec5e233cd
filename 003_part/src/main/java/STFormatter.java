/**
 * STFormatter implements TextFormatter using simple space breaking.
 */

public class STFormatter implements TextFormatter
{
    /**
     * Scratch state shared between a measure call and the callbacks it triggers. The entry points
     * are synchronized so two measurements cannot mix it.
     */
    int maxWidth;
    int width;
    int spaceOffset;
    boolean isForCursor;

    /**
     * Computed the offset of the next line break for the specified text.
     */

    synchronized public int getNextLineOffset(Text text, StyleCache styleCache,
                                int start, int maxOffset, int maxWidth) {
        /*
         * Scan from start until width is exceeded.  If we exceed it,
         * clip range to last space position.  If no space position exists,
         * break in the middle of the word.
         */
        this.maxWidth = maxWidth;
        width = 0;
        spaceOffset = -1;
        isForCursor = false;
        // A negative result means the whole range fit. After a space, the break goes one past it,
        // so the space stays on the current line.
        int breakspot = text.measure(this, styleCache, start, maxOffset);
        if (breakspot < 0)
            return start + maxOffset;
        else if (spaceOffset < 0)
            return breakspot;
        else
            return spaceOffset + 1;
    }

    /**
     * Computed the offset of the caret position for the given offset.
     */

    synchronized public int getCursorOffset(Text text, StyleCache styleCache,
                                int start, int maxOffset, int maxWidth) {
        this.maxWidth = maxWidth;
        width = 0;
        isForCursor = true;
        int cursorspot = text.measure(this, styleCache, start, maxOffset);
        // If no character stops the scan, the cursor goes on the last offset of the range.
        if (cursorspot < 0)
            return start + maxOffset - 1;
        else
            return cursorspot;
    }

    /**
     * Callback invoked by Text.measure for each character.
     * @return true to break now even if we could squeeze more in
     */
    public boolean measureCallback(int offset, char ch, int charWidth) {
        width += charWidth;
        if (isForCursor) {
            switch (ch) {
            case '\n':
                return true;    /* want this line break */

            default:
                /* make break closest to border more likely */
                return maxWidth < (width - charWidth/2);
            }
        } else {
            switch (ch) {
            case ' ':
                // Spaces never break. They only record the latest place a line may be broken.
                spaceOffset = offset;
                return false;   /* don't break here */

            default:
                return maxWidth < width;
            }
        }
    }
}
