/*
 * Draws text split on newline characters as a stack of lines on a canvas. The text is cut into
 * lines once at construction; paint and preferredSize both place line i at baseline maxAscent + 1
 * + i*(ascent+descent+1), so the reported size matches what is drawn. Consecutive newlines give no
 * empty line, because StringTokenizer skips repeated delimiters. The main method is a small frame
 * demo.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Label composed of multiple lines.
 */
public class BlockLabel extends Canvas
{
private Vector	items;
private String	text;

public BlockLabel(String lab)
	{
	super();
	items=new Vector();
	parseString(lab);
	text=lab;
	}

public BlockLabel(String lab, int width, int height)
	{
	super();
	items=new Vector();
	parseString(lab);
	text=lab;
	resize(width,height);
	}

/**
 * Paints straight over the old image without clearing the background first.
 */
public void update(Graphics g)
{
    paint(g);
}

public void paint(Graphics g)
{
Font	font;
int	fh,bl;

	font =getFont();
	bl=getMaxBaseline(font);
	fh =calculateFontHeight(font);

	drawAllItems(g,bl,fh);

}

/**
 * Height is 1 + n*(fontHeight+1); three lines with ascent 12 and descent 3 give 1 + 3*16 = 49.
 * Width is the widest line, and empty text gives 0 by 1.
 */
public Dimension preferredSize()
{
Font		font;
int			base_line;
int			font_height;
int			w,rw;	// temporary variables
int			max_width;
int			h;
int			space;

	font =getFont();
	base_line=getMaxBaseline(font);
	font_height=	calculateFontHeight(font);

	max_width	=0;
	space		=0;
	h			=base_line+1;
	for (int i=0;i<items.size();i++)
		{
		w=calculateLength(font,(String)(items.elementAt(i)));
		if (w>max_width)
			max_width=w;
		h+=font_height+1;		
		}
	return new Dimension(max_width,h-base_line);
}

private int	calculateLength(Font f, String str)
{
int		width;
FontMetrics font_metrics;

	width=0;

	font_metrics=Toolkit.getDefaultToolkit().getFontMetrics(f);
	width=font_metrics.stringWidth(str);
	return width;
}

/**
 * The first line's baseline sits one pixel below the max ascent, and each later line moves down
 * the font height plus one.
 */
private void drawAllItems(	Graphics g, int baseline,int font_height)
{
int		 h;

	h=baseline+1;
	for (int i=0;i<items.size();i++)
		{
		g.drawString((String)items.elementAt(i),0,h);
		h+=font_height+1;
		}
}

private int	 calculateFontHeight(Font font)
{
FontMetrics font_metrics;
int			result;

	result=0;
	font_metrics=Toolkit.getDefaultToolkit().getFontMetrics(font);
	result+=font_metrics.getAscent();
	result+=font_metrics.getDescent();
	return result;
}

private int getMaxBaseline(Font font)
{
FontMetrics	metrics;

	metrics=Toolkit.getDefaultToolkit().getFontMetrics(font);
	if (metrics==null)
		{
		System.out.println("metrics is null");
		// Without metrics, 1 is used as the baseline so drawing can still go on.
		return 1;
		}
	return metrics.getMaxAscent();
}

private void parseString(String item)
{
StringTokenizer st;

	// Replaces the list, so any earlier lines are dropped.
	items =new Vector();
	st=new StringTokenizer(item,"\n");
	while (st.hasMoreTokens())
		items.addElement(st.nextToken());
}

public static void main(String arg[])
{
String text=		"* Type your email address here to receive special ChatSite.example Members-only \n"+
					"email offers from ChatSite.example and select ChatSite.example partners. You also get FREE\n"+
					" Chat, Email, Home Pages and more! If you prefer not to receive email\n"+
					" offers, please leave this space blank.";

Frame	frame=new Frame();
BlockLabel 	 label=new BlockLabel(text,100,60);
	frame.setLayout(new BorderLayout());
	frame.add("Center",label);
	frame.resize(400,340);
	frame.show();
}

}
