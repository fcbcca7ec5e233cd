import java.awt.Color;
import java.awt.Font;

/**
 * One row of an ExListCanvas: its text, colours and font, its state (1 normal, 2 struck
 * through), whether it is selected or italic, and where it was last drawn.
 */
public class ListData {
    String item;
    Color color, background;
    int state = 1;
    boolean isSelected, isItalic;
    Font font;
    int startX, startY, endX, endY, baseline, length;
}
