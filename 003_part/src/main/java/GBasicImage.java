/*
 * Wraps an image as a drawable item sized to that image, drawn with its top-left corner at the
 * given point.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class GBasicImage extends GBasicItem {
  public Image img;

  public GBasicImage(Image img, int x, int y) {
    super(Color.white);
    setPosition(x, y);
    this.img = img;
    width = this.img.getWidth(null);
    height = this.img.getHeight(null);
    setSize(width, height);
  }

  public void draw(Graphics g, int x, int y) {
    g.drawImage(img, x, y, null);
  }
}
