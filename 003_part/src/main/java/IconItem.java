import java.awt.Image;

// private class to keep info about each icon
class IconItem {
  /**
   * Holds the same three fields as IconElement: icon name, file name and loaded image.
   */
  public String name;
  public String filename;
  public Image image;

  public IconItem() {
  }
}
