/**
 * Contract for line breaking and cursor placement over a Text and StyleCache, plus a per-character
 * callback taking a state, character and width.
 */
public interface TextFormatter {
public int getNextLineOffset(Text text, StyleCache sc, int offset,
    int lineOffset, int width);
public int getCursorOffset(Text text, StyleCache sc, int offset,
    int lineoffset, int xPosition);
public boolean measureCallback(int state, char c, int width);
}
