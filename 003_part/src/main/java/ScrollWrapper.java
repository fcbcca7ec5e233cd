import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;

/**
 *
 * Scrolling wrapper for a Scrollable component.
 *
 */

public class ScrollWrapper extends Panel
{
    private Scrollbar scrollbar;
    private int value;
    private Scrollable target;

    public ScrollWrapper(Scrollable target) {
        this.target = target;

        scrollbar = new Scrollbar(Scrollbar.VERTICAL);

        setLayout(new BorderLayout());
        add("East", scrollbar);
        add("Center", (Component)target);

        target.setScroller(this);
    }

    public boolean handleEvent(Event evt)
   {
		// Only this wrapper's own scrollbar moves the target.
		if((evt.target instanceof Scrollbar) &&
                   (evt.target == scrollbar)) {
            updateTarget();
        }
		return super.handleEvent(evt);
	}

    public void updateTarget()
    {
        // The scrollbar value is how far down the view is, so the target's origin moves up by that
        // amount.
        target.setOrigin(0, -scrollbar.getValue());
    }

    public void updateBounds()
    {
        Rectangle targetb = target.getPreferredBounds();
        Rectangle scrollb = target.bounds();

        int value = scrollbar.getValue();
        // The maximum is content height; the scrollbar takes off the visible height, so at the bottom
        // the last content just fits. One line step is one vertical unit, and one page is the visible height.
        scrollbar.setValues(value, scrollb.height, targetb.y, targetb.height);
        scrollbar.setLineIncrement(target.getVerticalMultiplier());
        scrollbar.setPageIncrement(scrollb.height);
    }

    public void show(Rectangle pos) {
        int sb_pos = scrollbar.getValue();
        int sb_size = scrollbar.getVisible();
        int viewfirst = pos.y;
        int viewlast = pos.y + pos.height;

        // Scrolls up so pos starts the view, rounded down to a line step. For example, y 30 with
        // step 12 gives 24.
        if (viewfirst < sb_pos) {
            scrollbar.setValue(viewfirst - viewfirst % scrollbar.getLineIncrement());
            updateTarget();
        } else if (sb_pos + sb_size < viewlast) {
            // Scrolls down at least far enough to show the bottom of pos. For example, off 30 with
            // step 12 gives 36.
            int off = viewlast - sb_size;
            scrollbar.setValue(off + off % scrollbar.getLineIncrement());
            updateTarget();
        }
    }
}
