/*
 * Keeps a bounded in-memory queue of ad snippets that a background thread prefetches over HTTP,
 * and hands them out one per request through the "acad" handler it registers with lynx. init reads
 * the settings, builds the fetch URL and creates the empty queue. start launches the refiller
 * thread, which runs run(). getAd takes the head of the queue and wakes the refiller with
 * notifyAll on the shared Vector, which the refiller waits on while the queue is full. shutdown
 * stops the thread, clears the field so later getAd calls fall back to the default ad, and wakes
 * any waiter.
 */
package tordator.ad;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;
import tordator.license.LicenseException;
import tordator.lynx.GenericLynx;
import tordator.lynx.GenericServerModule;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.main.REContext;
import tordator.util.TypedProperties;
import tordator.util.Utils;

public final class AcAdQueue extends GenericServerModule implements Runnable
{

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: AcAdQueue.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void initInstallForm(String name, TypedProperties overrides) { }
    public Vector parseInstallForm(String name, LynxRequest req, TypedProperties overrides) { 
        Vector msgs = new Vector();
        return msgs;
    }
    public Vector checkInstallForm(String name, TypedProperties overrides) { 
	Vector msgs = new Vector();
	return msgs;
    }

    public void loadProperties() {
	super.loadProperties();
    }

    File rootDir = null;
    URL acURL = null;
    Vector adQ = null;
    /**
     * The refiller stops fetching once the queue holds this many ads, and resumes when getAd
     * removes one.
     */
    int adQSize = 0 ;
    /**
     * Returned by getAd whenever the queue is empty or gone; may be null, in which case the
     * handler writes nothing.
     */
    String defaultAd = null ;
    /**
     * Backoff bounds in seconds; run() starts at the minimum and doubles after each failed fetch
     * up to the maximum.
     */
    int errSleepSecondsStart = 0 ;
    int errSleepSecondsMax = 0 ;
    /**
     * Pause after each successful fetch, so with 100 ms and a queue size of 10 an empty queue
     * takes at least one second to refill, plus fetch time.
     */
    int fetchWaitMillis = 0 ;
    Thread adQthread = null ;
    boolean collectTiming = false ;

    public AcAdQueue()
    {
	identifier = "acadq";
    }

    /**
     * Request handler registered as "acad"; serves the next queued ad, or the fallback, to each
     * request whose command is "ad".
     */
    class AcAdLynx extends GenericLynx
    {
	String name;
	Lynx lynx;
	AcAdQueue aaq;

	public void clearCache() { }
	public String getName() { return name; }

	public AcAdLynx(AcAdQueue aaq)
	{
	    this.aaq = aaq;
	}

	public void init(Lynx lynx, String name, LynxParams initParams)
	{
	    this.name = name;
	    this.lynx = lynx;
	    lynx.log("acadq lynx initialized");
	}

	public void service(LynxRequest req, LynxResponse res)
	    throws IOException
	{
	    req.getSite();
	    // A request without a command parameter is treated as "ad"; any other command produces no
	    // output.
	    String command = req.getString("command", "ad");
	    if (command.equals("ad")) {
		String ad = aaq.getAd();
		// Null only when the queue is empty and no fallback is configured; the response is then
		// left empty.
		if (ad == null) return;
		BufferedOutputStream2 out = res.getOutputStream();
		out.write(ad);
	    }
	}
    }

    public void init(String identifier,
		     int port,
		     REContext context,
		     TypedProperties dfltProps)
	throws IOException, LicenseException
    {
	super.init(identifier, port, context, dfltProps);

	rootDir = new File(new File(lynx.getRootDir(), "services"), "acadq");
	if (!rootDir.exists()) {
	    warning("no root directory for acadq service, creating one: " + rootDir.getPath());
	    rootDir.mkdirs();
	}

	loadProperties();

	// Registered before the queue exists, so requests arriving before the end of init get
	// defaultAd through getAd's null check.
	lynx.addLynx("acad", new AcAdLynx(this));

	errSleepSecondsStart = props.getInteger(identifier + ".fetch.errsleep.min", 1);
	errSleepSecondsMax = props.getInteger(identifier + ".fetch.errsleep.max", 60);
	fetchWaitMillis = props.getInteger(identifier + ".fetch.waitms", 100);
	adQSize = props.getInteger(identifier + ".fetch.qsize", 10);
	defaultAd = props.getString(identifier + ".fetch.fallback", null);
	String acURLS = props.getString(identifier + ".fetch.url", null);
	acURL = null;
	// A missing or malformed URL is logged and leaves acURL null; each fetch in run() then fails
	// and goes through the error backoff.
	try {
	    acURL = new URL(acURLS);
	} catch (Exception e) {
	    error("invalid acadq URL (" + identifier + "): " + acURLS, e);
	}
	collectTiming = props.getBoolean(identifier + ".collect.timing", false);

	adQ = new Vector();

	if (getTrace()) {
	    log("  err sleep time is " + Integer.toString(errSleepSecondsStart) + "-" + Integer.toString(errSleepSecondsMax) + " seconds");
	    log("  fetch wait is " + Integer.toString(fetchWaitMillis) + "ms");
	    log("  queue size is " + Integer.toString(adQSize));
	    log("  timing is " + ((collectTiming) ? "on" : "off"));
	    log("  default ad is " + defaultAd);
	}
    }

    public void start()
	throws IOException
    {
	// The thread is created before the superclass start and only started after it returns.
	adQthread = new Thread(this);
	adQthread.setName(identifier + "-refiller");

	super.start();

	adQthread.start();
    }

    public void shutdown(String reason)
    {
	// The refiller is stopped first. The field is cleared before notifyAll, using a local
	// reference to lock, so getAd sees null and returns the fallback, and any waiter in run()
	// finds null on its next loop and returns.
	adQthread.stop();
	super.shutdown(reason);

	Vector adQ = this.adQ;
	this.adQ = null;
	synchronized (adQ) {
	    adQ.notifyAll();
	}

	adQ = null;
    }

    public void clearCache() { }

    public void run()
    {
	log("acadq refiller starting");

	// Backoff in milliseconds. With min 1 and max 60 the sleeps run 1, 2, 4, 8, 16 and 32 seconds;
	// the next doubling gives 64, which is above 60, so the sleep is clamped to 60 seconds from
	// then on.
	int errSleep = errSleepSecondsStart * 1000;
	while (true) {
	    if (adQ == null) return;
	    // The size is checked once without the lock and again inside it. If getAd removed an ad
	    // between the two checks, the refiller skips the wait instead of sleeping through the
	    // notify it already missed.
	    if (adQ.size() >= adQSize) {
		synchronized (adQ) {
		    if (getTrace() == true) {
			log("waiting for ad queue event");
		    }
		    if (adQ.size() >= adQSize) {
			try {
			    adQ.wait();
			} catch (InterruptedException ie) {
			    error("aaq wait interrupted", ie);
			}
		    }
		}
		// After waking, the loop starts over, so a cleared queue ends the thread and a still-full
		// queue waits again.
		continue;
	    }
	
	    /* try to fetch ad */
	    String ad = null;
	    BufferedInputStream bis = null;
	    if (getTrace() == true) {
		log("fetching ad from " + acURL);
	    }
	    long t = 0;
	    try {
		t = System.currentTimeMillis();
		
		URLConnection uc = acURL.openConnection();
		bis = new BufferedInputStream(uc.getInputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole response body is read into memory before it is turned into a string with the
		// platform default charset.
		Utils.copyStream(bis, baos);
		try {
		    bis.close();
		} catch (Exception ignore) { }
		t = System.currentTimeMillis() - t;
		if (getTrace() == true || collectTiming == true) {
		    log("fetched acad in " + Long.toString(t) + "ms");
		}
		ad = baos.toString();
	    } catch (Exception e) {
		count("acadq.fetch.error");
		if (bis != null) {
		    try {
			bis.close();
		    } catch (Exception ignore) { }
		}
		error("failed to fetch ad -- retrying after " +
		      Integer.toString(errSleep / 1000) +
		      " seconds",
		      e);
		try {
		    Thread.sleep(errSleep);
		} catch (InterruptedException ie) {
		    error("sleep interrupted", ie);
		}
		errSleep *= 2;
		if (errSleep / 1000 > errSleepSecondsMax) {
		    errSleep = errSleepSecondsMax * 1000;
		}
	    }
	    // Only a successful fetch resets the backoff and adds to the queue. Nothing waits for an
	    // addition, because getAd never blocks, so no notify is needed here.
	    if (ad != null) {
		errSleep = errSleepSecondsStart * 1000;
		adQ.addElement(ad); 
		if (getTrace() == true) {
		    log("ad queue length is now " + Integer.toString(adQ.size()));
		}
		// Elapsed fetch time goes into one counter bucket; for example, t = 250 counts as
		// "acadq.fetch.100-1000", and t = 10 falls through to "acadq.fetch.0-10".
		if (t > 10000) count("acadq.fetch.10000+");
		else if (t > 1000) count("acadq.fetch.1000-10000");
		else if (t > 100) count("acadq.fetch.100-1000");
		else if (t > 10) count("acadq.fetch.10-100");
		else count("acadq.fetch.0-10");
		try {
		    Thread.sleep(fetchWaitMillis);
		} catch (InterruptedException ie) {
		    error("fetch sleep interrupted", ie);
		}
	    }
	}
    }

    /**
     * Reads the field into a local once, so a concurrent shutdown cannot clear it between the
     * checks. The unlocked empty test skips taking the lock, and it is repeated under the lock
     * because another request may have taken the last ad. Removing the head frees a slot, so
     * notifyAll wakes the refiller. Every fallback return counts "acadq.empty" and every real ad
     * counts "acadq.use".
     */
    String getAd()
    {
	Vector adQ = this.adQ;
	if (adQ == null) {
	    count("acadq.empty");
	    return defaultAd ;
	}
	if (adQ.size() == 0) {
	    count("acadq.empty");
	    return defaultAd ;
	}
	synchronized (adQ) {
	    if (adQ.size() == 0) {
		count("acadq.empty");
		return defaultAd ;
	    }
	    String ad = (String) adQ.elementAt(0);
	    adQ.removeElementAt(0);
	    adQ.notifyAll();
	    if (getTrace() == true) {
		log("using up ad: " + ad);
	    }
	    count("acadq.use");
	    return ad;
	}
    }
}
