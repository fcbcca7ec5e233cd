import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*   A Layout Manager that allows you to lay out components using Win dialog units.
*/
public class LogFontLayout implements LayoutManager{

    /**
     * Each component's description is "x, y, width, height", split on spaces or commas. A token
     * starting with 'a' is taken as pixels; others are dialog units.
     */
    Container dad;
    Vector comps=new Vector();
    Vector locs=new Vector();
    int _dux, _duy;
    static Font defaultfont = new Font("Dialog", Font.PLAIN, 12);
    protected static Rectangle rr = null;
    protected final static String aveChString = 
    "ABCDEFGHIJLKMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    
    
    /**
     *  du (dialog units) converts to pixels.
     *  Different windows calculate dialog units
     *    their own way; we do as follows:
     *    General form:  in_pix = valx * _dux / 4;
     *    in_pix = valy * _duy /  8;
     *  By convention, most tokens that represent
     *  dialog units are passed to du.
     */
    public Point du(int ix, int iy){
	return new Point(duX(ix),duY(iy));
    }
    
    protected int duX(int x){
	long tmpresult;
	tmpresult = _dux;
	// Measured once from the container font (Dialog 12 when none is set) and kept in _dux. If no
	// metrics are available it stays 0 and every result is 0.
	if(_dux == 0){
	    FontMetrics fm;
	    if(dad.getFont() != null)
		fm = dad.getFontMetrics(dad.getFont());
	    else
		fm = dad.getFontMetrics(defaultfont);
	    if(fm != null){
		long temp;
		temp = fm.stringWidth(aveChString);
		// Average letter width over the 52 letters, rounded to nearest: 364 px gives 7. Then x=10
		// gives 70/4 = 17.5, rounded to 18 px.
		tmpresult = temp / 52;
		if(temp % 52 >= 26) tmpresult++;
		_dux = (int)tmpresult;
	    }
	}
	tmpresult *= x ; // Scale by the times *this one.
	int u = (int)(tmpresult/4);
	if(tmpresult%4 >=2) u++;
	return u;
    }
    protected int duY(int y){
	long tmpresult;
	tmpresult = _duy;
	if(_duy == 0){
	    FontMetrics fm;
	    if(dad.getFont() != null)
		fm = dad.getFontMetrics(dad.getFont());
	    else
		fm = dad.getFontMetrics(defaultfont);
	    // Uses the full line height: height 16 and y 8 give 128/8 = 16 px, with halves rounded up.
	    tmpresult = (long)fm.getHeight() * y;
	}
	int u = (int)(tmpresult/8);
	if(tmpresult%8 >= 4) u++;
	return u;
    }

    
    /** LayoutManager interface - constructor.
     *  @param dad is a Container for us to use as a reference to its size.
     */
    public LogFontLayout(Container dad){
	super();
	this.dad = dad;
    }
    
    /** LayoutManager Interface - adds component to layout
     *  system.  Store internally; don't layout now.
     */
    public void addLayoutComponent(String desc, Component comp){
	comps.addElement(comp);
	locs.addElement(desc);
    }
    
    /** LayoutManager Interface - removes component from layout set
     */
    public void removeLayoutComponent(Component comp){
	int i = comps.indexOf(comp);
	if(i >= 0){
	    comps.removeElementAt(i);
	    locs.removeElementAt(i);
	}
    }

    /**  LayoutManager Interface - compute the miniumum size of this container.
     *   For this pane, that's just the insets.
     */
    public Dimension minimumLayoutSize(Container dad){
	// Counts only the insets, never the components.
	Dimension dim = new Dimension(0,0);
	Insets insets = dad.insets();
	dim.width += insets.left + insets.right;
	dim.height += insets.top + insets.bottom;
	return dim;
    }

    /**  LayoutManager interface - the minimum size seems good for us.
     */
    public Dimension preferredLayoutSize(Container dad){
	return minimumLayoutSize(dad);
    }

    /**  LayoutManager interface for location of components -
     *   depends on info stored 
     *   in comps and locs vector.
     *   Set x, y, width, height.
     */
    
    public void layoutContainer(Container dad){
	Insets ins = dad.insets();
	int x=ins.left, y=ins.top;
	Dimension prefsize = new Dimension();
	int nc = comps.size();
	
	for(int ic = 0; ic < nc; ic++){
	    Component c = (Component)comps.elementAt(ic);
	    String desc = (String)locs.elementAt(ic);
	    // Each description holds x, y, width, height; a leading 'a' marks pixels.
	    int loc[] = new int[5];
	    StringTokenizer st = 
		    new StringTokenizer(desc," ,");
	    int i=0;
	    // Only the first four tokens are read; missing ones stay 0, and a non-numeric token throws
	    // NumberFormatException.
	    for(; st.hasMoreTokens() && i < 4; i++){
		String tmp = st.nextToken();
		if(tmp.charAt(0) == 'a')
		    loc[i] = (Integer.valueOf(tmp.substring(1))).intValue();
		else if(i==0 || i==2) // Is this an x position or dim?
		    loc[i] = duX((Integer.valueOf(tmp)).intValue());
		else // This is a y coord or dim
		    loc[i] = duY((Integer.valueOf(tmp)).intValue());
	    }
	    // A TextArea gets exactly the given size; other components get at least their minimum
	    // size.
	    if(c instanceof TextArea){
	      prefsize.width = loc[2];
	      prefsize.height = loc[3];
	    }
	    else{
	      prefsize.width=Math.max(loc[2],c.minimumSize().width);
	      prefsize.height=Math.max(loc[3],c.minimumSize().height);
	    }
	    // Positions are relative to the container's top-left insets.
	    c.reshape(x+loc[0],y+loc[1],prefsize.width,prefsize.height);	
	}
    }

    public String toString(){
      return getClass().getName();
    }
}
