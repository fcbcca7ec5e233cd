import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A single string of text drawn in one font and color.
 */
public class GBasicText extends GBasicItem {
  public static final int REGULAR = 0;
  public int type;
  public String string;
  public Font font;

  /**
   * Sizes the item to the extent of the string in the given font.
   */
  public GBasicText(int type, String s, Color pcolor, Font f) {
    super(pcolor);
    // Width and height are fixed here, so later changes to string or font don't resize the item.
    width = calculateLength(f, s);
    height = calculateFontHeight(f);
    this.type = type;
    string = s;
    font = f;
  }

  public String toString() {
    return getBounds() + "string=" + string;
  }

  /**
   * drawString takes the baseline, so y is moved down from the item's top by the font's baseline.
   */
  public void draw(Graphics g, int x, int y) {
    g.setFont(font);
    g.setColor(pcolor);
    g.drawString(string, x, y + getBaseline(font));
  }
}
