/*
 * A scrolling text view: appendText and newLine feed text to a TextPager that is created on first
 * use, and paint asks that pager to render from the scroll offset kept in start. doRefresh
 * recomputes the scrollbar range from the pager and then scrolls to the pager's maximum. Scrollbar
 * events update start. A thumb drag also sets isSliderMoved, so the next doRefresh shows the
 * dragged spot for two seconds before jumping to the end. appendText or newLine must run before
 * doRefresh or updateBounds, because those two use pager without a null check.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

public class TextPanel extends Panel
{
	private int start;

	public boolean handleEvent(Event e)
	{
		if (e.target == scrollbar) {
			setStart(scrollbar.getValue());
			// Only a thumb drag sets the flag; line and page clicks just move start.
			if (e.id == (600+5)) { //SCROLL_ABSOLUTE
				show(scrollbar.getValue(), scrollbar.getValue());
				isSliderMoved = true;
			}
		}
		return super.handleEvent(e);
	}

	public TextPanel()
	{
		setLayout(new BorderLayout());
		add("East", scrollbar);
	}
	private Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);
	private TextPager pager;

	private boolean isSliderMoved;

	public void newLine()
	{
		if (pager == null) {
			pager = new TextPager(this);
		}
		pager.finishLine();
	}

	public void doRefresh()
	{
		updateBounds();
		if (isSliderMoved) {
			show(scrollbar.getValue(), scrollbar.getValue());
	
			try {
				// This sleeps on the calling thread. If it is interrupted, the flag stays set and
				// the next refresh pauses again.
				Thread.sleep(2000L);
				isSliderMoved = false;
			} catch (InterruptedException ie) {
			}
		}
		
		show(pager.max(), pager.max());
		repaint();
	}

	public void appendText(Color c, String s)
	{
		if (pager == null) {
			pager = new TextPager(this);
		}
		if (c == null) {
			c = getForeground();
		}
		pager.drawText(c, s);
	}

	public void updateBounds()
	{
		pager.max();
		int visible = pager.visible();
		int value = scrollbar.getValue();
		// The current value is kept. The range and the visible amount come from the pager.
		scrollbar.setValues(value, visible, pager.min(), pager.max());
		// Half a page per line step; for example, visible 40 gives a line step of 20 and a page
		// step of 40.
		scrollbar.setLineIncrement(visible / 2);
		scrollbar.setPageIncrement(visible);
	}

	public void show(int first, int last)
	{
		int top = scrollbar.getValue();
		int visible = scrollbar.getVisible();
		if (first <= top) {
			// This snaps down to a multiple of the line step: first 45 with step 20 gives a top of
			// 40.
			scrollbar.setValue(first-(first % scrollbar.getLineIncrement()));
		} else if ((top + visible) < last) {
			int newTop = last - visible;
			int incr = scrollbar.getLineIncrement();
			// This rounds newTop up to a multiple of the step: last 130, visible 40 and step 20
			// give newTop 90, then 90 + (20 - 10) % 20 = 100.
			scrollbar.setValue(newTop + ((incr - (newTop % incr)) % incr));
		}
		setStart(scrollbar.getValue());
	}

	public void setStart(int s)
	{
		start = s;
		repaint();
	}

	public int availWidth()
	{
		// The scrollbar sits in the East region, so its width is not available for text.
		return size().width - scrollbar.size().width;
	}

	public int availHeight()
	{ 
		return size().height;
	}

	public synchronized void paint(Graphics g)
	{
		g.setColor(getBackground());
		if (pager == null) {
			// Without a pager, only the area left of the scrollbar is cleared.
			g.fillRect(0, 0, size().width - scrollbar.size().width, size().height);
			return;
		}
		pager.render(g, start);
	}

	/**
	 * Calling paint directly skips AWT's default background clear before painting.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
}
