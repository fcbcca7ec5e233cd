/*
 * Lets ScrollWrapper attach itself, compare content bounds with the visible bounds, and shift the
 * drawing origin.
 */
import java.awt.Point;
import java.awt.Rectangle;

public interface Scrollable
{
    void setScroller(ScrollWrapper scroller);
    Point getOrigin();
    void setOrigin(int x, int y);
    Rectangle getPreferredBounds();
    Rectangle bounds();
    int getVerticalMultiplier();
    int getHorizontalMultiplier();
}
