import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

/**
 * This class implements the ad-canvas control.
 * <p>
 * The ad-canvas control displays advertisements, in the form of images and text
 * links. This is a separate thread which will retreive the advertisement files,
 * and then display them.
 *
 */
public class AdCanvas extends Canvas implements Runnable, MouseListener {
    private Image currentImage;
    private Dimension preferD; //saves the preferred and then minimum dimensions
    private Applet currentApp; //the applet, for the getImage function
    private String scriptFile; //the url of the current script file
    private String currentScript; //the script text currently being used
    private String imageURL; //the URL of the image to display
    private String clickURL; //the URL your browser opens when you click the add
    private String delayTime; //amount of time, in seconds, to display the ad
    private String nextFile; //the URL of the next script-file to process
    /**
     * stop() only clears this flag. The loop checks it at the top of each pass, so a delay that is
     * already running finishes first.
     */
    private boolean isRunning = true;  //used to kill the current run

    /**
     * Constructor to initialize the ad-canvas control.
     * <p>
     * This sets up the internal variables, and adds a mouse event-listener.
     */
    public AdCanvas(Applet applet, Dimension prefer, String scrptfile) {
        currentImage = null;
        preferD = prefer;
        currentApp = applet;
        scriptFile = scrptfile;
        currentScript = null;
        addMouseListener(this);
    }
    public void stop() {
	    isRunning = false;
		}

    /** shows an ad at once: a script line ("img ... ct ..."), or the path of a script file */
    public void showItem(String item) {
        if (item.indexOf(' ') == -1) {
            scriptFile = item;
            loadScript();
        } else {
            currentScript = item;
        }
        processScript();
        repaint();
    }
    /**
     * Each pass loads and parses a script, waits, repaints, then shows the ad for its delay before
     * following the "next" script. A script without "next" ends the loop after one ad, and the
     * last image stays painted.
     */
    public void run() {
        int initialDelay, teh_picture_timer;
        // The first ad appears about 7 seconds after start. Later ads appear 500 ms after their
        // script is parsed.
        initialDelay = 7000; //~7sec initial delay before beginning retrieval.
        while (isRunning) {
            loadScript(); //gets the script file from the web server
            processScript(); //fills up the variables and loads the image
            doze(initialDelay); //waits for a bit before redisplaying
            repaint(); //tells the system that we need to paint
            initialDelay = 500; //one-half second delay between ads
            //loads the delay time, defaulting to 600 (seconds)
            if (delayTime == null) {
                delayTime = "600"; //10 minute default
            }
            try {
                teh_picture_timer = Integer.parseInt(delayTime);
            } catch (NumberFormatException exc) {
                // A non-numeric delay such as "abc" also falls back to 600 seconds.
                teh_picture_timer = 600; //donno what went wrong, just use the default
            }
            // Converts seconds to milliseconds, so "30" sleeps 30000 ms.
            doze(1000 * teh_picture_timer); //delayTime is in seconds
            // The next script path replaces scriptFile and is fetched at the top of the next pass.
            if (nextFile != null) {
                scriptFile = nextFile; //if there is a new script, then use it
            } else {
                //there is no new script file, so quit
                isRunning = false;
            }
        }
    }

    /** This will parse the contents of the currentScript variable */
    private void processScript() {
        // An invalid script is only logged. Any values parsed before the bad token are still used.
        if (doScript() == false) {
            System.out.println("not valid script," + currentScript);
        }
        // With no image given, the canvas paints nothing.
        if (imageURL == null) {
            currentImage = null;
            return;
        }
        // There is an associated image, so load it.
        currentImage = currentApp.getImage(currentApp.getCodeBase(), imageURL);
        // Blocks this thread until the image is loaded or has failed, so the following repaint
        // draws a complete image. An interrupt leaves no image.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(currentImage, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException exception) {
            currentImage = null;
            exception.printStackTrace();
        }

    }

    /** This will grab the script from the web-server. */
    private void loadScript() {
        // With no script path, the previous script text is parsed again.
        if (scriptFile == null) return;
        currentScript = ParaChat.urlGet(currentApp.getCodeBase(), scriptFile);
    }
    public Dimension getPreferredSize() {
        // The same size is reported as preferred and minimum, so layouts do not shrink the ad.
        return preferD;
    }
    public Dimension getMinimumSize() {
        return preferD;
    }
    /**
     * Paint routine for the ad-canvas.
     * <p>
     * This paints the ad-canvas at the top of the window.
     */
    public void paint(Graphics g) {
        if (currentImage != null) {
            // Drawn unscaled at the top-left. Passing this as observer lets the image repaint as
            // data arrives.
            g.drawImage(currentImage, 0, 0, this);
        }
    }
    /**
     * mouseclick event-trap routine for the ad-canvas.
     * <p>
     * This will redirect the browser to the specified URL. If there is no
     * specified URL to use, it will ignore.
     */
    public void mouseClicked(MouseEvent evt) {
        if (clickURL != null) ParaChat.fireURL(clickURL);
    }
    public void mousePressed(MouseEvent evt) {} //unimplimented event-routine

    public void mouseReleased(MouseEvent evt) {} //unimplimented event-routine
    /**
     * mouseentered event-trap routine for the ad-canvas.
     * <p>
     * This will change the cursor to a hand, when the mouse enters the ad-canvas.
     */
    public void mouseEntered(MouseEvent evt) {
        // The click URL is read on entry, so an ad with no link keeps the default cursor.
        if (clickURL == null) return; //no url to use, so the mouse-cursor should not change
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    /**
     * mouseexited event-trap routine for the ad-canvas.
     * <p>
     * This will change the cursor back to the default cursor, when the mouse leaves the ad-canvas.
     */
    public void mouseExited(MouseEvent evt) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    // Below are the local routines for doing associated work
    /**
     * Local routine to process a one-liner script.
     * This will load the values into the variables from the currentScript
     * variable. This function is called by processScript to use the written
     * script to load the image.
     */
    private boolean doScript() {
        // The script is space-separated keyword/value pairs, such as "img a.gif ct page.html del
        // 30 nxt b.txt". Keywords ignore case, and a repeated keyword keeps its last value.
        StringTokenizer stoken;
        String token;
        // Cleared first, so values from the previous script never carry over.
        imageURL = null;
        clickURL = null;
        delayTime = null;
        nextFile = null;
        // An empty script is valid and leaves every value null.
        if (currentScript == null) return true;
        stoken = new StringTokenizer(currentScript, " ");
        //loops through the tokenizer until it can't find any more tokens.
        while (stoken.hasMoreTokens()) {
            token = stoken.nextToken();
            if (token.equalsIgnoreCase("image") || token.equalsIgnoreCase("img")) {
                //it is an image URL coming up
                if (stoken.hasMoreTokens()) { //there actualy is an image file coming up
                    imageURL = stoken.nextToken();
                } else { //the tokenizer is out of tokens, so return as false...
                    return false;
                }
            } else if (token.equalsIgnoreCase("click") || token.equalsIgnoreCase("ct")) {
                //so, it is an associated click-URL
                if (stoken.hasMoreTokens()) { //there really is a click-url around
                    clickURL = stoken.nextToken();
                } else //out of tokens :(
                    return false;

            } else if (token.equalsIgnoreCase("delay") || token.equalsIgnoreCase("del")) {
                //since this is a delay time, grab the delay time over here
                if (stoken.hasMoreTokens()) { //there is actualy a delay time here
                    delayTime = stoken.nextToken();
                } else //out of tokens once again
                    return false;
            } else if (token.equalsIgnoreCase("next") || token.equalsIgnoreCase("nxt")) {
                //this holds the location of the next ad file
                if (stoken.hasMoreTokens()) nextFile = stoken.nextToken();
                else //out of tokens :P
                    return false;
            } else { //it is not a recognized command, skip its argument
                // Unknown keywords still consume one value, which keeps the pairs aligned.
                if (stoken.hasMoreTokens()) {
                    stoken.nextToken();
                } else { //there is no argument to skip
                    return false;
                }
            }
        } //end of the 'token' loop
        return true;
    }
    /**
     * Dozes the process for the specified time.
     *
     * @param itime  Amount of time to pause, in milliseconds.
     */
    private void doze(int itime) {
        try {
            // An interrupt only cuts this wait short. It does not end the loop.
            Thread.sleep(itime);
        } catch (InterruptedException e) {}
    }
} //end of AdCanvas
