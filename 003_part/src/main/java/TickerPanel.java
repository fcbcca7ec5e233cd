import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

public class TickerPanel extends Panel implements Runnable 
{	
    int x_MouseDown, y_MouseDown;

    protected Thread thisThread;   // thread used to call repaint (move characters)

    protected int    delayScroll;      // the ticker delay time (between calls to repaint)

    protected Image     bgImage;        // the Image used to draw in (for double buffering)
    protected Graphics  bgGraphics;     // the Graphics object used to draw in (for double buffering)
    protected String    tx;             // the current text to display

    protected int    yoffset;        // the position of the next character to draw, in the y axis
    
    protected Color  bgColor;        // the current (Background) Color
    protected Color  fgColor;        // the current Foreground Color

    protected boolean vertcenter;    // Flag for centering font vertically

    // Members for storing and manipulating fonts
    protected Font        font;
    protected FontMetrics fontmetrics;

    protected int        width;        // text width in pixels
    protected int        height;       // text height in pixels
    protected int        ascent;       // pixels above baseline
    protected int        descent;      // pixels below baseline

    int                 cur_xoffset;   // the current x offset
    int                 move_dist;     // the distance to move each iteration
    int                 num_copies;    // number of copies of the scroll string to make across panel
    boolean             thread_suspended;      // flag to indicate scrolling is suspended

    // flags to determine scroll direction
    boolean             forward         = true; 
    boolean             doFrame         = true; 

    private String retrieveIfURL(String str)  // TODO: make this retrieve it
    {
	return(str);
    }

    void waitForImage(Component c, Image i) 
    {
	MediaTracker tracker = new MediaTracker (c);     
	try {
	    tracker.addImage (i, 0);
	    tracker.waitForID(0);
	} catch (InterruptedException e) { 
	}
    }




    public TickerPanel(Applet applet, String text)
    {
	Dimension d = size();
	
	// Get textstring variable
	this.tx = text;
	
	// bgImage will do the double buffering
	resize(d.width,d.height);
	
	// bgImage is replaced in paint whenever the panel size changes, and every frame is drawn into
	// it before being copied to the screen.
	bgImage     = applet.createImage(Math.max(d.width, 1), Math.max(d.height, 1));

waitForImage( this, bgImage );

	bgGraphics = bgImage.getGraphics();
	
	// Defaults:
	bgColor    = null;
	// Both colors start null, so the checks below always adopt the panel's own background and
	// foreground.
	fgColor    = null;
	vertcenter = true;
	delayScroll    = 10;
	
	// Define the default font
	Font font = new Font("Courier", Font.BOLD, 20);
	setFont(font);
	bgGraphics.setFont(font);
	fontmetrics = bgGraphics.getFontMetrics();
	
	// Set the colors 
	if (bgColor != null) {
	    setBackground(bgColor);
	}
	else {
	    bgColor = getBackground();
	}

	
	if (fgColor != null) {
	    setForeground(fgColor);
	}
	else {
	    fgColor = getForeground();
	}
	
	move_dist = 1;
	forward = true;
	doFrame = true;
	
	setTextParms();
    }	    			    

    void setTextParms()
    {
	tx = retrieveIfURL(tx);
	// One trailing space separates consecutive copies of the text, and width includes it.
	tx = new String(tx.trim()+" ");
 	// -1 tells paint to compute the baseline on its first call when vertcenter is off.
 	yoffset = -1;  // signifies it is to be set in paint
 	
 	// Init text string pixel offset (e.g. this is where to begin drawing)
 	cur_xoffset = 0;
 	
 	// Set text string width, height, and ascent
 	width  = fontmetrics.stringWidth(tx);
 	height = fontmetrics.getHeight();
 	ascent = fontmetrics.getMaxAscent();
 	descent = fontmetrics.getDescent();	

	// Determine needed number of copies of
	// the string to be at least size of the frame
	num_copies = ((size().width / width)) + 2;
    }

    /**
     * The panel's update method. Instead of clearing the rectangle before
     * each paint we overwrite using the frame rectangle. This avoids lots
     * of flickering.
     */

    public void update(Graphics g) 
    {
	// Simply call paint method
    paint(g);
    }

    /**
     * Paint the panel.
     */

    public synchronized void paint(Graphics g) 
    {
	// Define size
	Dimension d = size();

	if (d.width > 0 && d.height > 0
	    && (bgImage.getWidth(this) != d.width || bgImage.getHeight(this) != d.height)) {
	    bgImage = createImage(d.width, d.height);
	    bgGraphics = bgImage.getGraphics();
	    bgGraphics.setFont(getFont());
	}
	num_copies = ((d.width / width)) + 2;

	// Check for any text size changes
	if (vertcenter) {
	     // Baseline at half the height plus a third of the ascent, for example height 40 and
	     // ascent 18 gives 26.
	     yoffset = d.height/2 + ascent/3;
	}
	else if ( yoffset == -1 ) {
	yoffset = height - descent;
	}	

	
	// Draw background in frame (double buffer)
	bgGraphics.setColor(bgColor);
	// The fill is inset by one pixel on each side, so the outer pixel ring of bgImage is never
	// repainted here.
	bgGraphics.fillRect(1, 1, size().width-2, size().height-2);
	bgGraphics.setColor(fgColor);

	// Adjust text offset for motion of next frame
	if (forward) {
	    cur_xoffset -= move_dist;
	    // Copies are exactly width apart, so shifting by width looks identical and the loop is
	    // seamless: with width 120 the offset runs 0 to -120 and then resets to 0.
	    if ( cur_xoffset < - width )
		cur_xoffset = 0 ;
	}
	else {
	    cur_xoffset += move_dist;
	    // Backward motion wraps the other way, jumping to -width once the offset reaches 0.
	    if ( cur_xoffset >= 0 )
		cur_xoffset = - width;
	}

	
	// Draw new frame
	for ( int i=0; i < num_copies; i++ ) {
		bgGraphics.drawString( tx, cur_xoffset + width*i, yoffset );
	}
	
	// Repaint the bgImage
	g.drawImage(bgImage, 0, 0, this);

    }


    /**
     * Start the ticker thread.
     */
    public void start() 
    { 
	if (thisThread == null){
	    thisThread = new Thread(this);
	    thisThread.start();
	}
    }

    /**
     * Stop the ticker thread.
     */
    public void stop() 
    { 
	if (thisThread != null) {
	    thaw();
	    thisThread.interrupt();
	}
	thisThread = null;
    }

    /**
     * Run the runnable portion of the panel. This is used to
     * animate the ticker.
     */
    public void run()
    {
	cur_xoffset = 0;
	thread_suspended = false;
	// stop() nulls thisThread, which ends this loop after the current sleep.
	while (thisThread != null) {
	    try { 
		// Keep window drawing time low
		Thread.sleep(delayScroll);
	    } catch (InterruptedException e) {  
	    }	    
	    repaint();
	}
    }

    private void freeze()
    {
	if (thread_suspended) return;
	// thread_suspended keeps suspend and resume paired, so repeated mouse events never suspend or
	// resume twice.
	thisThread.suspend();
	thread_suspended = true;
    }

    private void thaw()
    {
	if (!thread_suspended) return;
	thisThread.resume();
	thread_suspended = false;
    }

    private void toggleFreeze()
    {
	if (thread_suspended) {
	    thaw();
	} else {
	    freeze();
	}
    }
    
    
    //----------------------------------------------
    //                  Mouse events                
    //----------------------------------------------

    public boolean mouseDown(Event evt, int x, int y) 
{
	x_MouseDown = x;
	y_MouseDown = y;

	// Pressing pauses the ticker, dragging moves the text by hand and releasing resumes it.
	freeze();
	return true;
}

    public boolean mouseDrag(Event evt, int x, int y) 
{
 	// The drag direction also becomes the scroll direction after release; moving from x=50 to x=58
 	// sets backward motion and adds 8 to the offset.
 	int dx = Math.abs( x_MouseDown - x );
 	if ( x > x_MouseDown ) {
		forward = false;
		cur_xoffset += dx;
	}
 	else if ( x < x_MouseDown ) {
		forward = true;
		cur_xoffset -= dx;
	}
 	// Storing the latest position makes each drag event move only by its own step.
 	x_MouseDown = x;
 	y_MouseDown = y;
	repaint();
	return true;
}

    public boolean mouseUp(Event evt, int x, int y) 
{
	thaw();
	return true;
}
}
