/*
 * Reads a local list of ads into a Vector and hands them out in turn through suggestAd, while
 * counting the impressions, click-throughs and losses that clients report and writing each one to
 * a common-format log. init must run first: it lays the provider's settings over the oracle's,
 * loads the list, opens the log and starts the daemon that keeps calling bgTask to reload the
 * list. The stats table is the lock for every counter and for the rotation cursor. The ads field
 * is only ever replaced whole, so readers copy it into a local before they use it.
 */
package tordator.ad;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.CLFLogger;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * The default ad provider: serves the ads of a local list file, and is the base of the HTTP,
 * merged and AdForce providers. Its settings are the oracle's properties with
 * config/&lt;name&gt;.properties laid over them: parade.provider.priority (1),
 * parade.provider.update (minutes between background runs, 10) and parade.provider.list.file
 * (lists/&lt;name&gt;.list under the oracle's root). It counts impressions, click-throughs and
 * losses, and logs each in logs/&lt;name&gt;.log.&lt;stamp&gt; under the oracle's root.
 */
public class GenericAdProvider implements AdProvider {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    AdOracle oracle;
    String name;
    Date created = new Date();
    /**
     * Set by start and cleared by stop; suggestAd refuses to serve while it is false.
     */
    boolean running = false;
    TypedProperties props;
    String propPrefix = "parade.provider.";
    /**
     * Replaced whole by each reload. It stays null when the first read of the list fails, and
     * suggestAd and getTemplateParams both allow for that.
     */
    Vector ads;
    /** ad id -> AdStats; also the lock of the counters */
    Hashtable stats = new Hashtable();
    int priority = 1;
    int updateMins = 10;
    File listFile;
    float score = 0;
    /**
     * Totals since the provider was created; the matching ...T fields count only since startNewLog
     * last ran.
     */
    int impressionCount, clickThruCount, lossCount;
    int impressionCountT, clickThruCountT, lossCountT;
    /**
     * Reset together with the ...T counts; getUptimeT measures from it.
     */
    long logStarted = System.currentTimeMillis();
    CLFLogger logfile;
    AdProviderDaemon daemon;
    /**
     * Rotation cursor for suggestAd, read and advanced only under the stats lock.
     */
    int next = 0;

    public void init(AdOracle target, String name) throws AdProviderException {
	oracle = target;
	this.name = name;
	// The oracle's properties serve as defaults, and the provider's own file is loaded over them,
	// so a key set in that file wins.
	props = new TypedProperties(oracle.getProperties());
	try {
	    props.load(oracle.getProviderPropFile(name));
	} catch (IOException e) {
	    throw new AdProviderException("could not read the settings of ad provider " + name + ": " + e.getMessage());
	}
	// Order matters: loadConfig sets listFile, which loadAds reads, and the log is opened before
	// the daemon can start reloading the list.
	loadConfig();
	ads = loadAds();
	startNewLog();
	start();
    }

    protected void loadConfig() throws AdProviderException {
	priority = props.getInteger(propPrefix + "priority", 1);
	// Zero or a negative priority aborts init.
	if (priority <= 0)
	    throw new AdProviderException("the priority of ad provider " + name + " must be above 0");
	updateMins = props.getInteger(propPrefix + "update", 10);
	String lf = props.getString(propPrefix + "list.file", null);
	// With no list.file set, a provider named "banner" reads <root>/lists/banner.list.
	listFile = lf != null ? new File(lf) : new File(new File(oracle.getRootDir(), "lists"), name + ".list");
    }

    /** the ads of the list file; on a read error the current list stays */
    protected Vector loadAds() {
	try {
	    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(listFile)));
	    try {
		return loadAdsListFromStream(dis);
	    } finally {
		dis.close();
	    }
	} catch (IOException e) {
	    error("could not read the ad list " + listFile.getPath(), e);
	    // Keeps the current list when a reload fails; during init this leaves ads null.
	    return ads;
	}
    }

    /**
     * Reads lines of AdInfo.toListFormat: id,image url,size,click-through url,restrict,weight.
     * Blank and '#' lines and the "--" framing of a master are skipped; a "--*" line is the
     * master's error. A bad ad line is left out.
     */
    protected Vector loadAdsListFromStream(DataInputStream dis) throws IOException {
	Vector v = new Vector();
	String line;
	while ((line = dis.readLine()) != null) {
	    line = line.trim();
	    if (line.length() == 0 || line.startsWith("#"))
		continue;
	    // This test must come before the plain "--" skip, because "--*" also starts with "--".
	    if (line.startsWith("--*"))
		throw new IOException("ad list error: " + line);
	    if (line.startsWith("--"))
		continue;
	    String f[] = Utils.splitString(line, ",");
	    // Any exception from this line's fields, such as too few of them or a size that is not a
	    // number, drops only this line.
	    try {
		// An empty size field becomes -1.
		int size = f[2].length() > 0 ? Integer.parseInt(f[2]) : -1;
		AdInfo ai = new AdInfo(f[1], f[3].length() > 0 ? f[3] : null, 0, 0, f[0], this, size);
		// An empty, absent or "*" weight leaves the AdInfo's own default weight.
		if (f.length > 5 && f[5].length() > 0 && !f[5].equals("*"))
		    ai.setWeight(Float.valueOf(f[5]).floatValue());
		v.addElement(ai);
	    } catch (Exception e) {
		oracle.warning(name + ": bad ad list line left out: " + line);
	    }
	}
	return v;
    }

    /** run by the provider's daemon every update minutes */
    protected void bgTask() {
	ads = loadAds();
    }

    /** the next ad of the list, in turn, whose image can be served from the cache */
    public boolean suggestAd(AdInfo ai) throws AdProviderException {
	if (!running)
	    throw new AdProviderException(name + " is stopped");
	// A local copy, because bgTask may swap the list while this loop runs.
	Vector v = ads;
	if (v == null)
	    return false;
	// At most one full turn: each ad is tried once per call, and the method returns false if none
	// prefetches.
	for (int i = 0; i < v.size(); i++) {
	    int idx;
	    synchronized (stats) {
		idx = next;
		// The mask keeps the cursor non-negative after it overflows, so idx % size never goes
		// negative: Integer.MAX_VALUE advances to 0.
		next = (next + 1) & Integer.MAX_VALUE;
	    }
	    // With 3 ads and a cursor of 4, the candidate is ad 4 % 3 = 1.
	    AdInfo cand = (AdInfo) v.elementAt(idx % v.size());
	    if (cand.prefetch()) {
		// Copies the candidate into the caller's AdInfo, and copies size and weight on their own.
		ai.set(cand);
		ai.setSize(cand.getSize());
		ai.setWeight(cand.getWeight());
		return true;
	    }
	}
	return false;
    }

    /**
     * These codes index LOGPATH, so the order of the two must match.
     */
    static final int IMPRESSION = 0, CLICKTHRU = 1, LOSS = 2;
    static final String LOGPATH[] = { "/adimage/", "/adlink/", "/adloss/" };

    /**
     * Adds n to both the running total and the per-log count. Losses get no per-ad AdStats entry.
     * The log write happens outside the lock, on a local copy, because stop can null the log at
     * any time.
     */
    void count(int what, String who, String id, int n) {
	synchronized (stats) {
	    if (what == IMPRESSION) {
		impressionCount += n;
		impressionCountT += n;
		getStats(id).addImpressions(n);
	    } else if (what == CLICKTHRU) {
		clickThruCount += n;
		clickThruCountT += n;
		getStats(id).addClickThrus(n);
	    } else {
		lossCount += n;
		lossCountT += n;
	    }
	}
	CLFLogger l = logfile;
	if (l != null)
	    l.log(who, null, "GET " + LOGPATH[what] + id, n, null);
    }

    /**
     * Creates the ad's entry on first use. Calling it from count is fine even though count already
     * holds the same monitor, because Java locks are reentrant.
     */
    AdStats getStats(String id) {
	synchronized (stats) {
	    AdStats as = (AdStats) stats.get(id);
	    if (as == null) {
		as = new AdStats(id);
		stats.put(id, as);
	    }
	    return as;
	}
    }

    public void reportImpression(String ip, String session, int seqNo, String id) throws AdProviderException {
	count(IMPRESSION, ip, id, 1);
    }

    public void reportClickThru(String ip, String session, int seqNo, String id) throws AdProviderException {
	count(CLICKTHRU, ip, id, 1);
    }

    public void reportImpressionLoss(String ip, String session, int seqNo, String id) throws AdProviderException {
	count(LOSS, ip, id, 1);
    }

    public void reportBulkImpressions(String hostID, String id, int count) throws AdProviderException {
	count(IMPRESSION, hostID, id, count);
    }

    public void reportBulkClickThrus(String hostID, String id, int count) throws AdProviderException {
	count(CLICKTHRU, hostID, id, count);
    }

    public void logData(String hostID, String session, String ip, String provider, String data, int seqNo, int view) {
	CLFLogger l = logfile;
	if (l != null)
	    l.log(ip, hostID, "GET /addata/" + provider + "/" + data, seqNo, session);
    }

    public Vector getAdList(String hostID) throws AdProviderException {
	return ads;
    }

    /** opens the provider's log, or rotates it, and restarts the logged counts */
    public void startNewLog() {
	// The first call opens the log. Later calls rotate it. If the open fails, logfile stays null,
	// logging is skipped, and the next call tries to open it again.
	if (logfile == null) {
	    File dir = new File(oracle.getRootDir(), "logs");
	    dir.mkdirs();
	    CLFLogger l = new CLFLogger(dir, name + ".log", "common");
	    try {
		l.openlog();
		logfile = l;
	    } catch (IOException e) {
		error("could not open the log of ad provider " + name, e);
	    }
	} else {
	    logfile.rotate();
	}
	synchronized (stats) {
	    // Only the per-log counts restart; the totals keep running.
	    impressionCountT = clickThruCountT = lossCountT = 0;
	    logStarted = System.currentTimeMillis();
	}
    }

    public void start() {
	running = true;
	daemon = new AdProviderDaemon(this, updateMins);
	// A daemon thread, so it does not keep the JVM alive.
	daemon.setDaemon(true);
	daemon.setName("adprovider-" + name);
	daemon.start();
    }

    public void stop() {
	running = false;
	if (daemon != null)
	    daemon.stop();
	daemon = null;
	try {
	    if (logfile != null)
		logfile.closelog();
	} catch (IOException e) {
	    error("could not close the log of ad provider " + name, e);
	}
	// Cleared so that count and logData stop logging and a later startNewLog opens a fresh log.
	logfile = null;
    }

    public void shutdown() {
	stop();
    }

    public Hashtable getTemplateParams() {
	Hashtable ht = new Hashtable();
	Vector v = ads;
	ht.put("adprovider.name", name);
	ht.put("adprovider.type", getType());
	ht.put("adprovider.nutshell", getNutShell());
	ht.put("adprovider.running", running ? "running" : "stopped");
	ht.put("adprovider.priority", Integer.toString(priority));
	ht.put("adprovider.score", Float.toString(score));
	ht.put("adprovider.created", created.toString());
	ht.put("adprovider.uptime", Long.toString(getUptime() / 1000));
	ht.put("adprovider.update", Integer.toString(updateMins));
	// Shows 0 while no list has ever loaded.
	ht.put("adprovider.ads", Integer.toString(v == null ? 0 : v.size()));
	ht.put("adprovider.impressions", Integer.toString(impressionCount));
	ht.put("adprovider.impressions.log", Integer.toString(impressionCountT));
	ht.put("adprovider.clickthrus", Integer.toString(clickThruCount));
	ht.put("adprovider.clickthrus.log", Integer.toString(clickThruCountT));
	ht.put("adprovider.losses", Integer.toString(lossCount));
	ht.put("adprovider.losses.log", Integer.toString(lossCountT));
	return ht;
    }

    public void upScore(float delta) { score += delta; }
    public float getScore() { return score; }
    public int getPriority() { return priority; }
    public long getUptime() { return System.currentTimeMillis() - created.getTime(); }
    public long getUptimeT() { return System.currentTimeMillis() - logStarted; }
    public int getImpressionCount() { return impressionCount; }
    public int getImpressionCountT() { return impressionCountT; }
    public int getClickThruCount() { return clickThruCount; }
    public int getClickThruCountT() { return clickThruCountT; }
    public int getImpressionLossCount() { return lossCount; }
    public int getImpressionLossCountT() { return lossCountT; }
    public String getName() { return name; }
    /**
     * Uses the platform's default encoding.
     */
    public String getURLEncodedName() { return URLEncoder.encode(name); }
    public String getType() { return "generic"; }
    public String getNutShell() { return listFile == null ? "" : listFile.getPath(); }
    public AdOracle getOracle() { return oracle; }
    public String toString() { return name; }

    boolean getTrace() { return oracle.getTrace(); }
    void log(String what) { oracle.log(name + ": " + what); }
    void error(String what, Throwable t) { oracle.error(name + ": " + what, t); }
}
