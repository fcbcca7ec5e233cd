/*
 * A Panel whose insets() and getInsets() both return one pixel on the left and right and zero on
 * the top and bottom.
 */
import java.awt.Insets;
import java.awt.Panel;

//##########  A Panel with insets (for margins)

public	class MarginPanel extends Panel {

	protected	Insets		insets;

	public MarginPanel() {

		this.insets = new Insets(0, 1, 0, 1);
	}

	public Insets insets() {

		return this.insets;
	}
	public Insets getInsets() {

		return this.insets;
	}

}
