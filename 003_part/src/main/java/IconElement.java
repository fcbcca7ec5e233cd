import java.awt.Image;

/**
 * Private class to keep info about each icon
 */
class IconElement {
  /**
   * Table key, lower-cased by IconCollection.initItems; image is filled in by downloadIcons.
   */
  public String name;
  public String filename;
  public Image image;

  public IconElement() {
  }
}
