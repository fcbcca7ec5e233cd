/*
 * Maps lower-case icon names to GIF files under clipArt/ beside the given codebase, and fetches
 * all of them when constructed. The constructor fills the table through initItems, then
 * downloadIcons requests each image from the toolkit. While syncLoad is set, it blocks on a
 * MediaTracker for up to 11 seconds. Lookups afterwards read the cached images from the same
 * table. A failure to load is only printed, so entries can hold images that never finished
 * loading.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Use to retrieve an icon for display based on its name.  Can be used to
 * check if a particular icon is in the collection, and also tells you the
 * default size of any icon.
 */

public class IconCollection {
  public final static String ASPIRIN = "aspirin";
  public final static String AUTO = "auto";
  public final static String BEER = "beer";
  public final static String BIGMOUTH = "bigmouth";
  public final static String COFFEE = "coffee";
  public final static String COMPUTER = "computer";
  public final static String CRYSTALBALL = "crystalball";
  public final static String DERVISH = "dervish";
  public final static String DEVILISH = "devilish";
  public final static String DIE = "die";
  public final static String DRUNK = "drunk";
  public final static String FAMILY = "family";
  public final static String FLIRT = "flirt";
  public final static String HEART = "heart";
  public final static String HORSESHOE = "horseshoe";
  public final static String LIPS = "lips";
  public final static String MAD = "mad";
  public final static String MONEY = "money";
  public final static String PEACOCK = "peacock";
  public final static String PENCIL = "pencil";
  public final static String PUCKER = "pucker";
  public final static String PUNK = "punk";
  public final static String ROSE = "rose";
  public final static String SAD = "sad";
  public final static String SEALED = "sealed";
  public final static String SHOPPING = "shopping";
  public final static String SLEEPY = "sleepy";
  public final static String SMILEY = "smiley";
  public final static String SOCCER = "soccer";
  public final static String THUMBSDWN = "thumbsdwn";
  public final static String THUMBSUP = "thumbsup";
  public final static String TOWER = "tower";
  public final static String TV = "tv";
  public final static String VERYSAD = "verysad";
  public final static String WINE = "wine";
  public final static String WINK = "wink";
  public final static String YINGYANG = "yingyang";
  private static String FILE_EXT = ".gif";
  /**
   * Each row pairs an icon name with its file name, which is the name plus FILE_EXT, for example
   * wine and wine.gif.
   */
  private static final String imageNames[][] = {
      {ASPIRIN, ASPIRIN + FILE_EXT},
      {AUTO, AUTO + FILE_EXT},
      {BEER, BEER + FILE_EXT},
      {BIGMOUTH, BIGMOUTH + FILE_EXT},
      {COFFEE, COFFEE + FILE_EXT},
      {COMPUTER, COMPUTER + FILE_EXT},
      {CRYSTALBALL, CRYSTALBALL + FILE_EXT},
      {DERVISH, DERVISH + FILE_EXT},
      {DEVILISH, DEVILISH + FILE_EXT},
      {DIE, DIE + FILE_EXT},
      {DRUNK, DRUNK + FILE_EXT},
      {FAMILY, FAMILY + FILE_EXT},
      {FLIRT, FLIRT + FILE_EXT},
      {HEART, HEART + FILE_EXT},
      {HORSESHOE, HORSESHOE + FILE_EXT},
      {LIPS, LIPS + FILE_EXT},
      {MAD, MAD + FILE_EXT},
      {MONEY, MONEY + FILE_EXT},
      {PEACOCK, PEACOCK + FILE_EXT},
      {PENCIL, PENCIL + FILE_EXT},
      {PUCKER, PUCKER + FILE_EXT},
      {PUNK, PUNK + FILE_EXT},
      {ROSE, ROSE + FILE_EXT},
      {SAD, SAD + FILE_EXT},
      {SEALED, SEALED + FILE_EXT},
      {SHOPPING, SHOPPING + FILE_EXT},
      {SLEEPY, SLEEPY + FILE_EXT},
      {SMILEY, SMILEY + FILE_EXT},
      {SOCCER, SOCCER + FILE_EXT},
      {THUMBSDWN, THUMBSDWN + FILE_EXT},
      {THUMBSUP, THUMBSUP + FILE_EXT},
      {TOWER, TOWER + FILE_EXT},
      {TV, TV + FILE_EXT},
      {VERYSAD, VERYSAD + FILE_EXT},
      {WINE, WINE + FILE_EXT},
      {WINK, WINK + FILE_EXT},
      {YINGYANG, YINGYANG + FILE_EXT}
  };
  /**
   * Base URL against which iconDir plus each file name is resolved.
   */
  private URL classCodebase;
  private String iconDir = "clipArt/";
  private Hashtable imageTable;
  private int defaultWidth = 24;
  private int defaultHeight = 24;
  /**
   * When true, downloadIcons waits for the images before returning; when false, it only starts the
   * loads.
   */
  private boolean syncLoad = true;

  public IconCollection(URL classCodebase) {
    this.classCodebase = classCodebase;
    imageTable = new Hashtable(40);
    // The table must be filled before downloadIcons runs, because that method walks its values.
    initItems();
    ParaBugger.debug("to download clip art.");
    downloadIcons();
  }

  public void downloadIcons() {
    // The tracker uses the applet component held in ParaChat.staticApplet.
    MediaTracker mtracker = new MediaTracker(ParaChat.staticApplet);
    int mediaID = 1;
    IconElement iconElem = null;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Enumeration enumeration = imageTable.elements();
    while (enumeration.hasMoreElements()) {
      iconElem = (IconElement) enumeration.nextElement();
      // constructURL returns null for a malformed name, and that null is what reaches getImage.
      URL x = constructURL(iconElem.filename);
      iconElem.image = toolkit.getImage(x);
      if (iconElem.image == null) {
        System.out.println("image was not downloaded.");
      } else {
        if (syncLoad) {
          // Each image gets its own ID, starting at 1, but waitForAll below waits on all IDs
          // together.
          mtracker.addImage(iconElem.image, mediaID);
          mediaID++;
        }
      }
    }
    ParaBugger.debug("to wait for clip if sync.");
    if (syncLoad) {
      int mediaCount = 0;
      boolean status = false;
      try {
        int timeout = 11000;
        // Waits at most 11000 ms; false means the timeout passed before every image finished, and
        // an interruption is treated the same way.
        status = mtracker.waitForAll(timeout);
      } catch (InterruptedException e) {
        status = false;
      }

      if (!status) {
        System.out.println("clip art incomplete.");
      }
    }
    // Printed even when loading was incomplete or was not waited on.
    System.out.println("clip art downloaded.");
  }

  public boolean isIconID(String id) {
    // Keys are stored in lower case, so this check ignores the case of id.
    id = id.toLowerCase();
    return imageTable.containsKey(id);
  }

  public String[] getAllIDs() {
    Enumeration enumeration = imageTable.keys();
    // The order follows the Hashtable's enumeration, not the order of imageNames.
    String[] idList = new String[imageTable.size()];
    int idx = 0;
    while (enumeration.hasMoreElements()) {
      idList[idx] = (String) enumeration.nextElement();
      idx++;
    }
    return idList;
  }

  public int getDefaultWidth() {
    return defaultWidth;
  }

  public int getDefaultHeight() {
    return defaultHeight;
  }

  /**
   * Returns null for an unknown ID. Unlike isIconID, it does not lower-case id, so "Wine" finds
   * nothing. The returned image may still be loading.
   */
  public Image getIconImage(String id) {
    // return icon directly
    IconElement iconElem = (IconElement) imageTable.get(id);

    if (iconElem == null)
      return null;

    return iconElem.image;
  }

  private URL constructURL(String name) {
    URL url = null;
    try {
      url = new URL(classCodebase, iconDir + name);
    } catch (MalformedURLException e) {
      // The failure is printed, and null is returned to the caller.
      e.printStackTrace();
    }
    return url;
  }

  private void initItems() {
    for (int i = 0; i < imageNames.length; i++) {
      IconElement iconElem = new IconElement();
      iconElem.name = imageNames[i][0];
      iconElem.filename = imageNames[i][1];
      // Lower-casing the key is what lets isIconID match names written in any case.
      iconElem.name = iconElem.name.toLowerCase();
      imageTable.put(iconElem.name, iconElem);
    }
  }
}
