import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AWT label that word-wraps its text into lines and draws each line with a margin and a left,
 * centre or right alignment.
 */
public class MultiLineImp extends MultiLineLabel
{
	// Constants 
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	// Instance Variables 
	protected String[] lines;           // The lines of the label 
	protected int num_lines;            // How many lines are there? 
	protected int margin_width;         // Left and right margins 
	protected int margin_height;        // Top and bottom margins 
	protected int line_height;          // Total height of the font 
	protected int line_ascent;          // Font height above baseline 
	protected int[] line_widths;        // How wide each line is 
	protected int max_width;            // The width of the widest line 
	protected int alignment = LEFT;     // The alignment. 

	private String theLabel;

	/**
	 * Rebuilds lines from label, wrapped near 60 characters. line_widths is replaced by a zeroed
	 * array, so measure() must run again before the widths mean anything.
	 */
	protected void newLabel(String label)
	{
		String tempTheLabel = "";
		tempTheLabel = breakLines(label);

		StringTokenizer st = new StringTokenizer(tempTheLabel, "\n");
		num_lines = st.countTokens();
		lines = new String[num_lines];
		line_widths = new int[num_lines];   

		for(int i = 0; i < num_lines; i++)
			lines[i] = st.nextToken();
	}
	/**
	 * Needs a font and metrics. If the metrics are null, the previous heights and widths stay as
	 * they are.
	 */
	protected void measure()
	{
		// Obtain font metrics for the current font 
		FontMetrics fm = getFontMetrics( getFont() );
		if ( fm == null )
			return;
		line_height = fm.getHeight();
		line_ascent = fm.getAscent();

		max_width = 0;
		for(int i = 0; i < num_lines; i++)
		{
			// line_widths[i] matches lines[i], and max_width feeds preferredSize and minimumSize.
			line_widths[i] = fm.stringWidth( lines[i] );
			if ( line_widths[i] > max_width )
				max_width = line_widths[i];
		}
	}

	public MultiLineImp(String label, int margin_width, int margin_height, int alignment)
	{
		newLabel(label);
		this.theLabel = label;
		this.margin_width = margin_width;
		this.margin_height = margin_height;
		this.alignment = alignment;
	}

	public MultiLineImp(String label, int margin_width, int margin_height)
	{
		this(label, margin_width, margin_height, LEFT);
	}

	public MultiLineImp(String label, int alignment)
	{
		this(label, 10, 10, alignment);
	}

	public MultiLineImp(String label )
	{
		this(label, 10, 10, LEFT);
	}


	/**
	 * Leaves the label unset, so setInit supplies the text and margins.
	 */
	public MultiLineImp()
	{
	}

	/**
	 * Unlike setLabel, this neither measures nor repaints, and it resets alignment to LEFT.
	 */
	public void setInit(String label, int margin_width, int margin_height)
	{
		newLabel(label);
		this.theLabel = label;
		this.margin_width = margin_width;
		this.margin_height = margin_height;
		this.alignment = LEFT;
	}

	public void setLabel(String label)
	{
		this.theLabel = label;
		newLabel(label);
		// Must follow newLabel, which discards the old widths.
		measure();      // redisplay size always differs
		repaint();
	}

	public void setFont(Font f)
	{
		super.setFont(f);   // Tell my superclass about the change 
		measure();          // Font size has changed 
		repaint();
	}

	public void setForeground(Color c)
	{
		super.setForeground(c);   // Let my superclass do it 
		repaint();
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
		repaint();
	}

	public void setMarginWidth(int margin_width)
	{
		this.margin_width = margin_width;
		repaint();
	}

	public void setMarginHeight(int margin_height)
	{
		this.margin_height = margin_height;
		repaint();
	}

	public int getAlignment() {   return alignment; }
	public int getMarginWidth() { return margin_width; }
	public int getMarginHeight() { return margin_height; }

	public void addNotify()
	{
		super.addNotify();  // Pay attention to my own method. 
		// Font metrics depend on the peer created by super.addNotify, so measuring comes after it.
		measure();          // Calculate font-dependant display info. 
	}

	/**
	 * For example, max_width 200 with margins of 10 gives a width of 220, and 3 lines of height 15
	 * give 45 + 20 = 65.
	 */
	public Dimension preferredSize()
	{
		return new Dimension(max_width + 2*margin_width,
				num_lines * line_height + 2*margin_height);
	}


	public Dimension minimumSize()
	{
		return new Dimension(max_width, num_lines * line_height);
	}

	public void paint(Graphics g)
	{

		newLabel(theLabel);
		measure();

		int x, y;
		Dimension d = size();
		// Centres the block vertically. With a height of 100 and 3 lines of 15, the first baseline
		// sits at 27 + line_ascent.
		y = line_ascent + (d.height - num_lines*line_height)/2;

		// Now loop through all the lines and display them  
		for(int i = 0; i < num_lines; i++) 
		{
			// Figure out where the line goes horizontally 
			switch (alignment) 
			{
			case LEFT:
				x = margin_width;
				break;    // Simple       
			case RIGHT:
				// For example, a width of 300, a margin of 10 and a line 80 wide gives x = 210.
				x = d.width - margin_width - line_widths[i];
				break;
			case CENTER:
			default: // default is to center    
				// Ignores the margins. A width of 300 and a line 80 wide gives x = 110.
				x = (d.width - line_widths[i])/2;
				break;
			}

			// Draw the line and increment the y position.      
			g.drawString(lines[i], x, y);
			y += line_height;
		}
	}

	/**
	 * Splits on whitespace and closes a line once the word characters so far, spaces not counted,
	 * exceed 60. The word that crosses the limit stays on that line, and the last word always
	 * closes one. Every line starts with a space and ends with "\n". Empty or blank input yields
	 * "".
	 */
	private String breakLines(String input)
	{
		StringTokenizer st1;

		// BREAK WHATEVER INTO WORDS
		st1 = new StringTokenizer(input);
		int totalCount1 = st1.countTokens();

		// CHOP INTO ONE ENTRY ONE WORD STRING ARRAY
		String[] entries1 = new String[totalCount1];
		for(int i = 0; i < totalCount1; i++)
			entries1[i] = st1.nextToken();

		// BREAK INTO LINES WITH NUMBER OF WORDS PER LINE
		Vector lines1 = new Vector();
		String oneLine = "";
		int maxCharCountPerLine = 60;
		int lengthChecker = 0;

		for(int i = 0; i < totalCount1; i++)
		{
			lengthChecker += entries1[i].length();
			// For example, words of 30, 25 and 10 characters reach 65 on the third word, so all
			// three share one line.
			if ( lengthChecker > maxCharCountPerLine || i == (totalCount1 -1))
			{
				lengthChecker = 0;
				oneLine +=  (" " + entries1[i]);
				ParaBugger.debug("xd out one line:" + oneLine);
				lines1.addElement(oneLine);
				oneLine = "";
			}
			else
				oneLine +=  (" " + entries1[i]);
		}

		// transfer string element to string, separated with "\n"
		String out = "";
		for(int i = 0; i < lines1.size(); i++)
		{
			out += (String)lines1.elementAt(i) + "\n";
		}
		return out;
	}		


	/**
	 * Feeds each "\n"-separated line to breakOneLine and joins the results. Every collected piece
	 * already ends in "\n".
	 */
	private String breakLongLines(String input)
	{
		StringTokenizer st1;
		st1 = new StringTokenizer(input, "\n");
		int totalCount = st1.countTokens();

		String[] entry = new String[totalCount];

		for(int i = 0; i < totalCount; i++)
			entry[i] = st1.nextToken();

		Vector otherLines = new Vector();

		for(int i1 = 0; i1 < totalCount; i1++)
		{
			// for each line check if it is too long to be fit
			// into one line of screen
			breakOneLine(otherLines, entry[i1]);
		}

		String out="";
		for(int i2 = 0; i2 < otherLines.size(); i2++)
		{
			out += (String)otherLines.elementAt(i2);
		}
		return out;
	}

	/**
	 * @param otherLines
	 * @param oneline
	 */
	private void breakOneLine(Vector otherLines, String oneline)
	{
		// Empty lines, a null font and null metrics all add nothing. The width limit is the
		// component's current width.
		if(oneline.length() < 1)
		{
			return;
		}
		System.out.println(" xdxd### oneline:" + oneline);

		Font f = getFont();
		if( f == null )
		{
			return;
		}
		FontMetrics fm = getFontMetrics(f);
		if ( fm == null )
		{
			return;
		}
		Dimension d = size();
		int allowedWidth = d.width;

		System.out.println("dimension size width:" + allowedWidth);

		// BREAK THE ONLINE INTO WORDS
		StringTokenizer st1;
		st1 = new StringTokenizer(oneline);
		int totalCount1 = st1.countTokens();

		// CHOP INTO ONE ENTRY ONE WORD STRING ARRAY
		String[] entries1 = new String[totalCount1];
		for(int i = 0; i < totalCount1; i++)
			entries1[i] = st1.nextToken();

		char carr[] = new char[margin_width*2];
		for(int i = 0; i < carr.length; i++)
		{
			carr[i] = ' ';
		}
		// filled starting charc
		String xdentry0 = new String(carr);

		// START TO TYPE THE WORDS, UNTIL LINE IS FULL
		String oneLine = "";
		oneLine += entries1[0];
		// SKIPPING FIRST
		for(int i = 1; i < totalCount1; i++)
		{
			System.out.println("one word:" + entries1[i]);
			if( (fm.stringWidth(oneLine + margin_width + " " + entries1[i])
			> allowedWidth) || i == (totalCount1 -1))
			{
				otherLines.addElement(oneLine + "\n");
				System.out.println(" xdxd # one line found:" + oneLine);
				oneLine = entries1[i];
			}
			else
				oneLine +=  ( " " + entries1[i]);
		}
		return;
	}

}
