import java.awt.Color;
import java.util.Hashtable;

/**
 * The colours offered by name (the colour choices and %chat), and colours written RRGGBB.
 */
public class ColorTable {
    private static Hashtable colors = new Hashtable();
    static {
        colors.put("white", Color.white);
        colors.put("black", Color.black);
        colors.put("red", Color.red);
        colors.put("green", Color.green);
        colors.put("blue", Color.blue);
        colors.put("gray", Color.gray);
        colors.put("yellow", Color.yellow);
        colors.put("magenta", Color.magenta);
        colors.put("cyan", Color.cyan);
        colors.put("violet", new Color(0xEE82EE));
    }

    public static Hashtable getColors() {
        return colors;
    }

    /** the colour of that name or RRGGBB value; null for neither */
    public static Color getColor(String name) {
        if (name == null) return null;
        Color c = (Color) colors.get(name.toLowerCase());
        if (c == null && name.length() == 6) {
            try {
                c = new Color(Integer.parseInt(name, 16));
            } catch (NumberFormatException e) {
            }
        }
        return c;
    }
}
