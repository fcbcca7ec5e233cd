/*
 * Maps each TextStyle to the FontMetrics of that style applied to a base font. Metrics come from
 * the default Toolkit on the first request and are reused after that. Switching to a different
 * font with setFont discards every cached entry.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;

/**
 * Caches font metrics per text style, derived from a base font.
 */

public class StyleCache
{
    private final static Toolkit toolkit = Toolkit.getDefaultToolkit();
    private Font basefont;
    private Hashtable metrics;

    public StyleCache() {
        metrics = new Hashtable();
    }

    public StyleCache(Font font) {
        // basefont starts null, so setFont always builds the table here.
        setFont(font);
    }

    public void setFont(Font font) {
        if (basefont == null || !basefont.equals(font)) {
            basefont = font;
            metrics = new Hashtable();
        }
    }

    public Font getFont() {
        if (basefont == null) { // fall back to a default font
            basefont = new Font("Dialog", Font.PLAIN, 14);
        }
        return basefont;
    }

    public FontMetrics get(TextStyle style) {
        // Lookup uses TextStyle's equals and hashCode, so equal styles share one entry.
        FontMetrics mx = (FontMetrics) metrics.get(style);
        if (mx == null) {
            mx = toolkit.getFontMetrics(style.applyStyle(getFont()));
            metrics.put(style, mx);
        }
        return mx;
    }
}
