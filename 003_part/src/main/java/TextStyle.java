/*
 * A partial font style in which each attribute counts only while its flag bit is set, so an unset
 * attribute means "take it from elsewhere" rather than a default value. Setters store a value and
 * set its bit, and the has methods test the bit. applyStyle layers the flagged attributes over a
 * Font, and merge fills this style's gaps from another style. equals and hashCode look only at
 * flagged attributes, so leftover values behind cleared bits never affect comparison. drawChars
 * resolves the style to FontMetrics through a StyleCache and draws with it.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Class that represents the style of text in a document. Each component 
 * of style has an associated hasXXX() method and a corresponding
 * setXXX() method.
 */
public class TextStyle 
{
	/**
	 * Each attribute owns one bit: NAME 1, BOLD 2, ITALIC 4, SIZE 8, COLOR 16.
	 */
	static final int NAME 	= 1;
	static final int BOLD 	= 1<<1;
	static final int ITALIC	= 1<<2;
        static final int SIZE  	= 1<<3;
        static final int COLOR  = 1<<4;

	/**
	 * The bitmask of the attributes that are set. A value whose bit is clear is ignored by the
	 * getters, applyStyle, merge, equals, hashCode and toString.
	 */
	private int flags;

	private String fontName;
	boolean isBold;
	boolean isItalic;
	private int pointSize;
	private Color color;

	/**
	 * The result has only BOLD set, so applying or merging it leaves every other attribute to the
	 * other side.
	 */
	public static TextStyle getBold() 
	{
		TextStyle style = new TextStyle();
		style.setBold(true);
		return style;
	}

	public static TextStyle getItalic() 
	{
		TextStyle style = new TextStyle();
		style.setItalic(true);
		return style;
	}

	public TextStyle() 
	{
		this(0, null, false, false, 0, null);
	}

	/**
	 * Values are stored as given, but only those whose bits appear in flags take effect.
	 */
	public TextStyle(int flags, String name, boolean isBold, boolean isItalic, int pointSize, Color color) 
	{
		this.flags = flags;
		fontName = name;
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.pointSize = pointSize;
		this.color = color;
	}

	public TextStyle(TextStyle style) 
	{
		// Flags and values are copied. The String and Color references are shared.
		this(style.flags, style.fontName, style.isBold, style.isItalic, style.pointSize, style.color);
	}

	public final boolean hasFontName() 
	{
                if ((flags & NAME) == 0) {
			return false;
                }
                return true;
	}

	public String getFontName() 
	{
		// A name stored through the constructor without the NAME bit still reads as null here.
		if (hasFontName()) {
			return fontName;
                }
                return null;
	}

	public void setFontName(String name) 
	{
		fontName = name;
		flags |= NAME;
	}

        public final boolean hasBold() 
	{
                if ((flags & BOLD) == 0) {
			return false;
                }
                return true;
	}

	/**
	 * setBold(false) still sets the bit, meaning explicitly not bold; applyStyle then turns off
	 * bold even on a bold font.
	 */
	public void setBold(boolean b) 
	{
		isBold = b;
		flags |= BOLD;
	}

        public final boolean hasItalic() 
	{
                if ((flags & ITALIC) == 0) {
			return false;
                }
                return true;
	}

	public void setItalic(boolean b) 
	{
		isItalic = b;
		flags |= ITALIC;
	}

	public final boolean hasPointSize() 
	{
		if ((flags & SIZE) == 0) {
			return false;
                }
                return true;
	}

	public void setPointSize(int pts) 
	{
		pointSize = pts;
		flags |= SIZE;
	}

        public final boolean hasColor() 
	{
                if ((flags & COLOR) == 0) {
			return false;
                }
                return true;
	}

	public void setColor(Color c) 
	{
		color = c;
		flags |= COLOR;
	}

	public Color getColor() 
	{
		if (hasColor()) {
			return color;
                }
                return null;
	}

	/**
	 * Each attribute comes from this style when flagged, otherwise from f. For example, Courier
	 * bold 12 with only SIZE 20 flagged gives Courier bold 20, and with setBold(false) it gives
	 * Courier plain 12.
	 */
	public Font applyStyle(Font f) 
	{
		String name = hasFontName() ? fontName : f.getName();
                boolean bold = hasBold() ? isBold : f.isBold();
                boolean italic = hasItalic() ? isItalic : f.isItalic();
                int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
                int size = hasPointSize() ? pointSize : f.getSize();
                return new Font(name, style, size);
	}

	// Returns a copy of this style extended by those attributes of the
	// given style that this style does not set itself.
	// Where both styles set an attribute, this style's value is kept.
	public TextStyle merge(TextStyle style) 
	{
		TextStyle result = new TextStyle(this);
		// This keeps the bits set only in the other style. For example, flags BOLD|SIZE (10) and
		// other SIZE|COLOR (24) give 10 ^ 24 = 18, and 18 & 24 = 16, so only COLOR is copied.
		int availableFlags = (flags ^ style.flags) & style.flags;
		if ((availableFlags & NAME) != 0) {
			result.setFontName(style.fontName);
                }
                if ((availableFlags & BOLD) != 0) {
			result.setBold(style.isBold);
                }
                if ((availableFlags & ITALIC) != 0) {
			result.setItalic(style.isItalic);
                }
                if ((availableFlags & SIZE) != 0) {
			result.setPointSize(style.pointSize);
                }
                if ((availableFlags & COLOR) != 0) {
			result.setColor(style.color);
                }
		return result;
	}

        public int hashCode() 
	{
                // The hash starts from the mask and adds only flagged values, matching what equals
                // compares.
                int code = flags;
		if (hasBold()) {
			code += isBold ? 1 : 0;
                }
                if (hasItalic()) {
			code += isItalic ? 2 : 0;
                }
                if (hasPointSize()) {
			code += pointSize * 4;
                }
                // A flagged null color adds nothing to the hash.
                if (hasColor() && color != null) {
			code -= color.hashCode();
                }
                if (hasFontName()) {
			code += fontName.hashCode();
                }
                return code;
	}

	public boolean equals(Object obj) 
	{
		if (!(obj instanceof TextStyle)) {
			return false;
		}
		TextStyle style = (TextStyle)obj;
		// Differing masks mean unequal, even if the stored values happen to match.
		if (flags != style.flags) {
			return false;
		}
		if (hasBold() && (isBold != style.isBold)) {
			return false;
                }
                if (hasItalic() && (isItalic != style.isItalic)) {
			return false;
                }
                if (hasPointSize() && (pointSize != style.pointSize)) {
			return false;
                }
                // A null color equals only another null color.
                if (hasColor() && (color == null ? style.color != null : !color.equals(style.color))) {
			return false;
                }
                if (hasFontName() && !fontName.equals(style.fontName)) {
			return false;
                }
		return true;
	}

	/**
	 * Draws n chars of text starting at pos, with the baseline at ypos. The style's color is used
	 * when flagged, otherwise fg. The return value is the pixel width from charsWidth, so the
	 * caller can advance xpos by it.
	 */
	public int drawChars(Graphics g, StyleCache c, Color fg, char[] text, int pos, int n, int xpos, int ypos) 
	{
		FontMetrics fm = c.get(this);
                g.setFont(fm.getFont());
                if (hasColor()) {
			g.setColor(color);
		} else {
			g.setColor(fg);
                }
                g.drawChars(text, pos, n, xpos, ypos);
                return fm.charsWidth(text, pos, n);
	}

	public String toString()
	{
		// This case is needed because the final step overwrites the last char, which would be the
		// '[' when no attribute is set.
		if (flags == 0) {
			return "TextStyle []";
		}
		StringBuffer result = new StringBuffer("TextStyle [");
		if ((flags & NAME) != 0) {
			result.append("name=\"").append(fontName).append("\" ");
                }
                if ((flags & BOLD) != 0) {
			result.append("bold=").append(isBold).append(' ');
                }
                if ((flags & ITALIC) != 0) {
			result.append("italic=").append(isItalic).append(' ');
                }
                if ((flags & SIZE) != 0) {
			result.append("size=").append(pointSize).append(' ');
                }
                if ((flags & COLOR) != 0) {
			result.append("color=").append(color).append(' ');
                }
                // This turns the trailing space into the closing bracket, giving for example
                // "TextStyle [bold=true size=12]".
                result.setCharAt(result.length()-1, ']');
		return result.toString();
	}
}
