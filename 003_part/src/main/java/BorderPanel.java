/*
 * Provides a panel that draws a one- or two-pixel frame around its children, raised, sunken or
 * etched, with an optional caption set into the etched line. The insets override gives layout
 * managers the 2-pixel margin, or one set with setInsets, so children are placed inside the frame.
 * Any type other than RAISED or SUNKEN is drawn as etched, and only the etched style shows the
 * caption.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class BorderPanel extends Panel {

public static final int	RAISED=	1;
public static final int	SUNKEN=	2;
public static final int	ETCHED=	3;

/**
 * Defaults to ETCHED; only the int constructor changes it.
 */
protected int		type=ETCHED;
protected Insets	insets;

protected String	caption;

public Insets insets()
{
	return insets;
}

public void setInsets(Insets b)
{
	insets=b;
}

public BorderPanel()
{
	insets=new Insets(2,2,2,2);
}

public BorderPanel(int b)
{
	this();
	type=b;
}

public BorderPanel(String label)
{
	this();
	type	=	ETCHED;
	caption	=	label;
}

	void setCaption(String s)
	{
	caption=s;
	}

public void paint(Graphics g)
{
int top=0;
int bottom=size().height-1;

int left=0;
int right=size().width-1;

	// Raised uses dark bottom and right edges and white top and left; sunken reverses the light
	// and shadow.
	if (type==RAISED)
		{
		g.setColor(Color.darkGray);
		g.drawLine(left,bottom,right-1,bottom);
		g.drawLine(right,top,right,bottom);
		g.setColor(Color.gray);
		g.drawLine(left+1,bottom-1,right-2,bottom-1);
		g.drawLine(right-1,top+1,right-1,bottom-1);
		
		g.setColor(Color.white);
		g.drawLine(left,top,left,bottom-1);
		g.drawLine(left,top,right-1,top);
		}
	else if (type==SUNKEN)
		{
    	g.setColor(Color.gray);
		g.drawLine(left, top, right-1, top);
		g.drawLine(left, top, left, bottom-1);
        g.setColor(Color.black);
		g.drawLine(left+1, top+1, right-2, top+1);
		g.drawLine(left+1, top+1, left+1, bottom-2);
		g.setColor(Color.white);
		g.drawLine(left, bottom, right, bottom);
		g.drawLine(left+1, bottom-1, right-1, bottom-1);
		g.drawLine(right, top, right, bottom);
		g.drawLine(right-1, top+1, right-1, bottom-1);
		}
	else
		{
		top=0;
		FontMetrics	metrics=g.getFontMetrics();
		int			captionHeight=0;
		// With a caption, the top line moves down to the caption's middle: ascent 11 and descent 3
		// give captionHeight 14 and top 4+7 = 11.
		if (caption!= null)
			{
			captionHeight=metrics.getAscent()+
						metrics.getDescent();
			top=4+(captionHeight/2);
			}

	    g.setColor(Color.gray);
		g.drawLine(left, top, left, bottom-1);

		g.drawLine(left, top, right-1, top);
	    g.setColor(Color.white);
		g.drawLine(left+1, top+1, left+1, bottom-2);
		g.drawLine(left+1, top+1, right-3, top+1);
	    g.setColor(Color.gray);
		g.drawLine(left, bottom-1, right-1, bottom-1);
		g.drawLine(right-1, top+2, right-1, bottom);

        g.setColor(Color.white);
		g.drawLine(left, bottom, right, bottom);
		g.drawLine(right, top, right, bottom);
		if (caption!=null)
			{
			// Erases the top line behind the caption from x 10 to 4 pixels past the text width,
			// then draws the text at baseline top+captionHeight/2, 18 in that example.
			g.clearRect(10,4, metrics.stringWidth(caption)+4, captionHeight);
			g.setColor(Color.black);
			g.drawString(caption, 12, top+(captionHeight/2));
			}
		}
	}

}
