package tordator.ad;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.FileStore;
import tordator.io.MLHashFileDirector;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/** AdOracle oversees the ad providers and their daemons, and hands out
 * ads from them.
 *
* @version    1.1
 */
public class AdOracle
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID
     */
    public final static String rcsid = "$Id: AdOracle.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /**
     * returns the version number.
     *
     * @return the version number.
     */
    String getVersion()
    {
        // Returned by getVersion only; it is not read from the rcsid string above.
        return "1.1";
    }

    /**
     * print an error message.
     *
     * @param what the error message
     * @param t    the exception that causes this error
     */
    public void error(String what, Throwable t)
    {
        System.out.println("ERROR ***  " + what);
        // t must not be null. The message goes to standard output but the stack trace goes to
        // standard error, so the two may appear out of order.
        t.printStackTrace();
    }


    /**
     * print an error message.
     *
     * @param what the error message
     */
    public void error(String what)
    {
        System.out.println("ERROR ***  " + what);
    }


    /**
     * print a warning message.
     *
     * @param what the warning message
     */
    public void warning(String what)
    {
        System.out.println("WARNING ***  " + what);
    }


    /**
     * print a log message.
     *
     * @param what the log message
     */
    public void log(String what)
    {
        System.out.println(what);
    }

    public boolean getTrace()
    {
        // Set from PARADE_TRACE on every loadConfig, so it can change on restart.
        return traceFlag;
    }

    /** the property file suffix.        */
    public final static String propFileSuffix = ".properties";


    /** prefix string for all the config properties. */
    public static final String configPrefix = "parade.";

    /** the default servlet path to go with the host. */
    public final static String CLIENT_SERVLET_PATH = "/pchat/parade/adnet";

    /** the remote servlet path to go with the host. */
    public final static String REMOTE_SERVLET_PATH = "/pchat/parade/rad";

    /** property: name of this slave. Must match the name used
     * by the host to report clicks back to us */
    public final static String PARADE_MYID = configPrefix + "slave.id";

    /** the default slave name. */
    public final static String PARADE_MYID_DEFAULT = "slave";

    /** property: IP name (or address) of the host running AdHoard. */
    public final static String PARADE_HOST = configPrefix + "host";

    /** property: how often we should rotate logs, in minutes. */
    public final static String PARADE_UPDATE = configPrefix + "rotate";

    /** property: how long we think an average session lasts, in minutes. */
    public final static String PARADE_SESSION_LENGTH = configPrefix + "session.length";

    /** property: how much lenient to be about web access delays when managing
     * sessions, in milliseconds per session/time unit. */
    public final static String PARADE_SESSION_THROTTLE = configPrefix + "session.throttle";

    /** property: initial load estimate, in requests/unit time. */
    public final static String PARADE_SESSION_INITIAL = configPrefix + "session.initial";

    /** property: base URL to  get to images. */
    public final static String PARADE_IMAGE_EXTERNAL = configPrefix + "image.url";

    /** property: where to store images in this runlet. */
    public final static String PARADE_IMAGE_CACHE = configPrefix + "image.cache";

    /** property: URL of the client servlet. */
    public final static String PARADE_SERVLET_URL = configPrefix + "servlet.url";

    /** property: if true, enable tracing. */
    public final static String PARADE_TRACE = configPrefix + "trace";

    /** property: the list of known slaves, each optionally of the form name=url. */
    public final static String PARADE_SLAVES = configPrefix + "slaves";

    /** property: a list of providers to load. */
    public final static String PARADE_PROVIDERS = configPrefix + "providers";


    /** number of log daemons created so far, used for thread names. */
    static int logDaemonCount = 0;

    /** number of session daemons created so far, used for thread names. */
    static int asmCount = 0;

    /** the daemon that will take care of log rotation, etc. */
    AdOracleLogDaemon logDaemon = null;

    /** the daemon that will take care of session statistics. */
    AdOracleSessionDaemon asm = null;

    /** log rotation interval in minutes. */
    int update = 0 * 60 + 2;

    /** How many milliseconds we should induce delay into the web per ad session.
     */
    int throttleFactor = 0;

    /** Initial estimate of the number of ad sessions. */
    int initialSessionEst = 5 * 1000;

    /** Estimated average session length. */
    int avgSessionLength = 10;

    /** local path for the image cache. */
    String cachePath = "";

    /** prefix for image URLs that need to be serviced by us.
    */
    String imageBaseURL = "";

    /**
     * URL of the client servlet, from PARADE_SERVLET_URL on each loadConfig; empty when not
     * configured.
     */
    String clientServletURL;

    /** info for known (slave) hosts.
     */
    Hashtable slaves;


    /** array of slave names permitted.
     */
    String slaveNames[];

    /** if true, write a lot of stuff to the log.
     */
    boolean traceFlag = false;


    /** Our image cache. */
    volatile FileStore fileStore = null;
    /**
     * Length of the cache root's absolute path, used to cut that root off cached file paths when
     * building image URLs.
     */
    int fileStorePathLength = 0;

    /** Returns our cache. */
    public FileStore getImageCache()
    {
        // The store is created lazily on first use. newFileStore checks again under its lock, so
        // only one store is ever built.
        if (fileStore == null)
            newFileStore();
        return fileStore;
    }

    public String[] getSlaveNames()
    {
        // Returns the configured array itself, not a copy; null when PARADE_SLAVES is not set.
        return slaveNames;
    }

    /** Returns the full URL of our known clien servlet base. */
    String getClientServletURL()
    {
        return clientServletURL;
    }

    /** Map a provider image URL to a local image URL, copying the image when necessary.
     */
    URL getLocalImageURL(String url) throws IOException
    {
        // Returns null for a null url, and also when the cache produced no file.
        if (url == null)
            return null;
        URL curl = null;
        getImageCache();
        if (traceFlag)
            log("proxy-fetching " + url.toString());
        File f = null;
        // "parade:" is 7 characters long. The rest is an HTTP-style path under imageDir, which is
        // copied into the cache instead of being fetched.
        if (url.startsWith("parade:")) {
            f = fileStore.copy(new File(imageDir, Utils.HTTPPathToFilePath(url.substring(7))));
        }
        else {
            // Any other string must parse as a URL; a malformed one fails with an IOException.
            f = fileStore.proxyFetch(new URL(url));
        }
        if (f != null && f.exists()) {
            // Example: with a cache root of /c (length 2), the file /c/ab/x.gif gives "ab/x.gif",
            // since the +1 skips the separator. That is appended to imageBaseURL, which loadConfig
            // makes end in "/". This relies on the file lying under the cache root.
            curl = new URL(imageBaseURL +
               Utils.filePathToHTTPPath(f.getAbsolutePath().substring(fileStorePathLength + 1)));
        }
        return curl;
    }

    /**
     * Synchronized, with the null check repeated inside, so concurrent first callers create only
     * one FileStore.
     */
    private synchronized void newFileStore()
    {
        if (fileStore == null) {
            File cacheDir = null;
            // An empty or blank path falls back to httpd/adimages/cache, resolved against the
            // working directory.
            if (cachePath == null || cachePath.trim().equals("")) {
                cacheDir = new File(new File(new File("httpd"), "adimages"), "cache");
            }
            else
                cacheDir = new File(cachePath);
            FileStore fs = new FileStore(cacheDir, new MLHashFileDirector(cacheDir,
                        true, 2, true));
            // cachePath is replaced by the absolute path that is actually in use.
            cachePath = cacheDir.getAbsolutePath();
            fileStorePathLength = fs.getRootDir().getAbsolutePath().length();
            fileStore = fs;
        }
    }

    /**
     * Creates the cache on demand like getImageCache. The url is handed to the store unchanged.
     */
    BufferedInputStream getPrefetchedImageStream(String url)
               throws FileNotFoundException, IOException
    {
        if (fileStore == null)
            newFileStore();
        return fileStore.get(url);
    }

    /** known (locally configured) ad providers. */
    Hashtable knownProviders = new Hashtable();

    /** our ad providers. */
    AdProvider providers[];

    /** configuration property set. */
    TypedProperties props;


    /** the root directory.  */
	File rootDir;

    /** the image fileStore directory, relative to rootDir. */
    File imageDir;

    File getRootDir()
    {
        return rootDir;
    }


    /**
     * Retrieves the list of ad providers.
     *
     * @return a vector of ad providers; this is a copy of the providers list.
     */
    Vector getProviders()
    {
        // Builds a new Vector on every call, skipping empty slots, so callers can change it
        // freely.
        Vector v = new Vector();
        for(int i = 0; i < providers.length; i++) 
            if (providers[i] != null) 
                v.addElement(providers[i]);
        return v;
    }

    /**
     * Daemon thread calls this function to rotate the logs of all providers.
     */
    public void rotateLogs() {
        // Runs on the log daemon thread and reads the current providers array, which loadConfig
        // may replace at any time.
        AdProvider[] currentProviders = providers;
        for(int i = 0; i < currentProviders.length; i++) 
            if (currentProviders[i] != null) 
                currentProviders[i].startNewLog();
    }

    /**
     * findProvider looks for an ad provider in our list; if not known yet,
     * it is created from its configuration file.
     *
     * @param name the name of the provider
     * @return the ad provider with the given name
     * @throws AdProviderException if failed to find the provider
     */
    AdProvider findProvider(String name) throws AdProviderException {
        // This is the unsynchronized fast path for providers already created. Misses go to
        // findProviderS, which looks up the table again under the lock.
        if (name == null) {
            throw new AdProviderException("null provider name"); // XXX: language
        }
		AdProvider ap = (AdProvider) knownProviders.get(name);
        if (ap != null) {
            return ap;
        }
        return findProviderS(name);
    }

    /** returns the properties file for a provider name. */
	protected File getProviderPropFile(String name)
    {
        // The file is <rootDir>/config/<name>.properties. For example, "foo" maps to
        // config/foo.properties.
        File propFile = new File(new File(rootDir, "config"),
                              name + propFileSuffix);
        return propFile;
    }

    /** returns the configuration properties. */
	protected TypedProperties getProperties()
    {
        return props;
    }

    /**
     * Synchronized, so two threads asking for the same new name create and init only one provider.
     */
    synchronized AdProvider findProviderS(String name) throws AdProviderException {
        if (name == null) {
			throw new AdProviderException("null provider name"); // XXX: language
        }
		AdProvider ap = (AdProvider) knownProviders.get(name);
        if (ap != null) {
            return ap;
        }
        // Rejects names such as "../x" that would resolve outside the config directory. The check
        // runs before any file is touched.
        if (!isWithinConfigDir(name))
            throw new AdProviderException("invalid ad provider name \""
                                            + name + "\""); // XXX: language
        File propFile = getProviderPropFile(name);
		if (!propFile.exists())
            throw new AdProviderException("no config file for ad provider \""
                                            + name + "\": " + propFile.getName()); // XXX: language
        // Each provider gets its own property set, created from the global one and then loaded
        // from its file.
        TypedProperties pprops = new TypedProperties(props);
        try {
            pprops.load(propFile);
            // The class needs a public no-argument constructor, because newInstance is used, and
            // must implement AdProvider.
            String className = pprops.getString("parade.provider.class",
						    "tordator.ad.GenericAdProvider").trim();
            Class cl = Class.forName(className);
            ap = (AdProvider) cl.newInstance();
            ap.init(this, name);
        } catch (Exception e) {
            // Every failure (load, class lookup, cast, init) becomes an AdProviderException. The
            // cause survives only in its message and in the printed trace.
            e.printStackTrace();
			throw new AdProviderException("failed to create ad provider \"" +
										name + "\"" + ": " + e.getMessage());
        }
        if (ap != null) {
			// Only providers whose init succeeded are cached. A failed name is tried again on the
			// next request.
			knownProviders.put(name, ap);
            if (traceFlag)
                log("created new provider " + name + ": " + ap.getTemplateParams());
            return ap;
        }
		throw new AdProviderException("no such ad provider \"" + name + "\"");
    }

    /** returns true if the properties file for a provider name lies inside
     * the config directory. */
    private boolean isWithinConfigDir(String name)
    {
        // Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
        // such as "config2" from passing as "config".
        try {
            File configDir = new File(rootDir, "config");
            String base = configDir.getCanonicalPath();
            String path = new File(configDir, name + propFileSuffix).getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /** deallocates and frees resources.
     */
    public void shutdown(String reason)
    {
        shutdownProviders();
    }

    /** stops and deallocates providers and the daemons. */
    public void shutdownProviders()
    {
        // An exception from one provider is logged and skipped, so the remaining providers and
        // both daemons are still stopped.
        if (knownProviders != null) {
            Enumeration e = knownProviders.elements();
            while (e.hasMoreElements()) {
                AdProvider ap = (AdProvider)e.nextElement();
                try {
                    ap.shutdown();
                }
                catch (Exception exc) {
                    error("exception during ad provider shutdown, ignored", exc);
                }
            }
        }
        if (logDaemon != null) {
            log("stopping log daemon"); // XXX: language
            logDaemon.stop();
        }
        if (asm != null) {
            log("stopping session stats daemon"); // XXX: language
            asm.stop();
        }
    }


    /**
     * creates providers and the daemon.
     *
     * @throws AdProviderException if we couldn't find a provider.
     */
    synchronized void loadConfig() throws AdProviderException
    {
        // Settings are read first. The old providers are then shut down before knownProviders is
        // replaced, since they would be unreachable afterwards.
        traceFlag = props.getBoolean(PARADE_TRACE, false);

        cachePath = props.getString(PARADE_IMAGE_CACHE, "");
        imageBaseURL = props.getString(PARADE_IMAGE_EXTERNAL, "");
        // Guarantees a trailing slash for getLocalImageURL. An empty setting becomes "/".
        if (!imageBaseURL.endsWith("/"))
            imageBaseURL = imageBaseURL + "/";
        clientServletURL = props.getString(PARADE_SERVLET_URL, "");

        shutdownProviders();
        providers = new AdProvider[0];

        knownProviders = new Hashtable();
        // Find out list of all providers from our directory.
        String [] defaultProviderNames = null;
        {
            // An explicit PARADE_PROVIDERS list takes precedence over scanning the config
            // directory.
            String configList = props.getString(PARADE_PROVIDERS, null);
            if (configList != null) {
                defaultProviderNames = Utils.splitString(configList);
            }
            if (defaultProviderNames == null) {
                File configDir = new File(rootDir, "config");
                // Requires rootDir/config to be a readable directory; File.list returns null
                // otherwise.
                String [] names = configDir.list();
                int n = 0;
                // Two passes: the first counts the matching files so the second can fill an array
                // of exactly that size.
                for(int i = 0; i < names.length; i++)
                    if (names[i].endsWith(propFileSuffix))
                        n++;
                if (n == 0)
			        throw new AdProviderException("no ad provider configuration found: "
                                        + configDir.getPath() + File.separator + "*" +
                                         propFileSuffix); // XXX: language
                defaultProviderNames = new String[n];
                n = 0;
                for(int i = 0; i < names.length; i++)
                    if (names[i].endsWith(propFileSuffix))
                        defaultProviderNames[n++] =
                                names[i].substring(0, names[i].indexOf(propFileSuffix));
            }
        }

        AdProvider [] nproviders = new AdProvider[defaultProviderNames.length];
        int n = 0;
        for(int i = 0; i < defaultProviderNames.length; i++) {
            // findProvider throws rather than returning null, so one bad provider aborts the whole
            // load. The providers array keeps the list order, which becomes the initial try order
            // in getAdInfo.
            nproviders[i] = findProvider(defaultProviderNames[i]);
            if (nproviders[i] != null)
                n++;
        }
        // Compacts the result so the providers array holds no null slots.
        AdProvider [] n2providers = new AdProvider[n];
        n = 0;
        for(int i = 0; i < defaultProviderNames.length; i++) {
            if (nproviders[i] != null)
                n2providers[n++] = nproviders[i];
        }

        // Slave info
        slaveNames = props.getStringArray(PARADE_SLAVES, null);
        // Keys are the "<hostID>@<ip>" part of each entry, and slaveNames keeps that part too. When
        // PARADE_SLAVES is absent, the previous table is left as it was.
        if (slaveNames != null) {
            slaves = new Hashtable();
            for(int i = 0; i < slaveNames.length; i++) {
                String sln = slaveNames[i];
                String urls = null;
                int epos = sln.indexOf("=");
                if (epos != -1) {
                    urls = sln.substring(epos + 1);
                    sln = sln.substring(0, epos);
                }
                slaveNames[i] = sln;
                slaves.put(sln, new AdSlave(sln, urls));
            }
        }

        // Defaults to 360 minutes. The log daemon divides by this value, so it must be positive.
        update = props.getInteger(PARADE_UPDATE, 360);
        // Replaced by a single reference assignment. Readers that copied the old reference keep
        // using the old array.
        providers = n2providers;

        if (logDaemon != null)
            logDaemon.stop();
        logDaemon = new AdOracleLogDaemon(this, update);
        logDaemon.setName("logRotator-" + Integer.toString(++logDaemonCount));
        // Daemon threads do not keep the JVM alive on exit.
        logDaemon.setDaemon(true);
        logDaemon.start();

        avgSessionLength = props.getInteger(PARADE_SESSION_LENGTH, 10);
        throttleFactor = props.getInteger(PARADE_SESSION_THROTTLE, 0);
        // When the property is absent, the previous estimate is kept; the first load uses the
        // field's 5000.
        initialSessionEst = props.getInteger(PARADE_SESSION_INITIAL, initialSessionEst);

        if (asm != null)
            asm.stop();
        // A new session daemon starts with empty statistics. estimateSessions returns
        // initialSessionEst until its first tick.
        asm = new AdOracleSessionDaemon(this, avgSessionLength, initialSessionEst);
        asm.setName("sessionStats-" + Integer.toString(++asmCount));
        asm.setDaemon(true);
        asm.start();

        log("assumed average session length is " + Integer.toString(avgSessionLength));
        log("ad throttle factor is " + Integer.toString(throttleFactor));
        log("image base URL is " + imageBaseURL);
    }

    /** returns the given delay, increased according to the number of ad
     * sessions we believe we are servicing.
     */
    public int suggestDelay(int d)
    {
        // If traffic to the providers is extreme, slow down fiddling with
        // sessions by throttling the user.
        // The added delay is a function of how many sessions we think
        // we have (which we get through an ad session daemon).
        // The delay is in milliseconds.
        return d + (asm.estimateSessions() / 100) * throttleFactor;
    }

    /**
     * Rebuilds everything from the same props object, so changes made to it take effect here.
     */
    public void restart() throws AdProviderException
    {
        loadConfig();
    }

    /**
     * creates an AdOracle from the given configuration and root directory.
     */
    public AdOracle(TypedProperties config, File rootDir) throws AdProviderException {
        /* Set the base root and images root directories. */
        this.props = config;
        // props and rootDir must be set before loadConfig, which reads both.
        this.rootDir = rootDir;
        this.imageDir = new File(rootDir, "images");

        loadConfig();
    }

    /**
     * props, rootDir, providers and both daemons stay null with this constructor.
     */
    public AdOracle() {

    }

    /**
     * getAdList retrieves the ad list for provider. Throw
     * if not found or on no ads.
     *
     * @exception AdProviderException if the provider is not found, or it has no ads.
     */
    Vector getAdList(String provider, String hostID) throws AdProviderException {
        AdProvider ap;

        // findProvider throws for an unknown name, so ap is never null here.
        ap = findProvider(provider);
        return ap.getAdList(hostID);
    }

    void reportBulkClickThrus(String provider, String hostID,
                String sessionID, int cnt)
                throws AdProviderException {
        AdProvider ap;

        ap = findProvider(provider);
        ap.reportBulkClickThrus(hostID, sessionID, cnt);
    }


    void reportBulkImpressions(String provider, String hostID,
                        String sessionID, int cnt)
                throws AdProviderException {
        AdProvider ap;
        ap = findProvider(provider);
        ap.reportBulkImpressions(hostID, sessionID, cnt);
    }


    /** finds a slave's info.
     *
     * @param id host name and IP, of the form &lt;hid&gt;@&lt;ip&gt;
     */
    AdSlave findSlave(String id)
    {
        // Returns null when no slaves are configured or id is null.
        if (slaves == null)
            return null;
        if (id == null)
            return null;
        AdSlave asl = (AdSlave)slaves.get(id);
        return asl;
    }

    /** finds a slave's info.
     *
     * @param ip the slave's IP address
     * @param hostID the slave's host ID, if any
     */
    AdSlave findSlave(String ip, String hostID)
    {
        if (traceFlag)
            log("looking for slave " + hostID + " from ip " + ip);
        if (slaves == null) {
            if (traceFlag)
                log("no slaves defined");
            return null;
        }
        if (ip == null || hostID == null)
            return null;
        // Lookup key is "<hostID>@<ip>".
        AdSlave asl = (AdSlave)slaves.get(hostID + "@" + ip);
        return asl;
    }

    /** returns our current number of estimated ad sessions.
     */
    public int estimateSessions()
    {
        // Reads the daemon created by loadConfig.
        return asm.estimateSessions();
    }

    /** returns an array of impression counts as computed by the sesion stats daemon.
     * Each array entry represents a time interval.
     */
    public int [][] getImpStatsCount()
    {
        // Returns the daemon's live array, not a copy. Index 0 is the current interval, and
        // entries shift on every tick.
        return asm.getStats();
    }

    /** returns an array of dates for the instant each time interval in the
     * impression count histogram started.
     */
    public Date [] getImpStatsDates()
    {
        return asm.getDates();
    }

    /**
     * getAdInfo gets an ad info structure for the next ad from our providers.
     *
     * @exception AdProviderException if no provider has an ad.
     */
    AdInfo getAdInfo(String prefProvider, String conIP, String sessionID,
                     int seqNo, int conCategory, int conAcceptCategories)
                     throws AdProviderException {
        AdInfo ai = new AdInfo(sessionID, seqNo, conIP, conCategory, conAcceptCategories);
        boolean haveAd = false;
        // The request is counted even if no ad is found afterwards.
        asm.noteRequest(conIP, seqNo);
        if (prefProvider != null)
        {
            AdProvider ap = null;
            // A failing or unknown preferred provider is ignored, and the search falls through to
            // the ordered list.
            try {ap = findProvider(prefProvider);} catch (AdProviderException no) {}
            if (ap != null) {
                try {haveAd = ap.suggestAd(ai);} catch (AdProviderException nh) {}
            }
        }
        // An ad from the preferred provider does not change any scores.
        if (haveAd == false) {
            // Try providers in order until one suggests an ad.
            AdProvider[]      currentProviders = providers;

            // Iterates over a local copy of the array reference, so a concurrent reload cannot
            // swap the array in mid-loop.
            for(int i = 0; i < currentProviders.length; i++) {
                try {haveAd = currentProviders[i].suggestAd(ai);} catch (AdProviderException nh) {}
                if (haveAd) {
                    // Reorders currentProviders in place, which is the shared providers array
                    // unless a reload has replaced it.
                    fixStats(currentProviders, i, ai.getWeight());
                    break;
                }
            }
        }
        if (haveAd == false) {
			throw new AdProviderException("no ads found"); // XXX: language
        }
        // Log impression here.
        ai.getProvider().reportImpression(conIP, sessionID, seqNo, ai.getID());
        return ai;
    }

    /**
     * Locks both this and the array, so concurrent picks cannot interleave their shifts.
     */
    public synchronized void fixStats(AdProvider[] providerList,
                                 int pick, float weight)
    {

        // Raise the score of the pick and move it down the list past all
        // providers with a lower score, so the list stays sorted by score.
        synchronized (providerList) {
            // Example: weight 0.5 and priority 4 give a delta of 0.75. Because 1.0 is a double,
            // priority 0 gives an infinite delta rather than an exception.
            float delta = (float) (weight + 1.0 / providerList[pick].getPriority());
            providerList[pick].upScore(delta);
            AdProvider mypick = providerList[pick++];
            // The list is kept in ascending score order, and getAdInfo tries it from index 0.
            // Example: scores [1,2,3] with pick 0 raised to 3.5 become [2,3,3.5]. Equal scores
            // stop the move.
            while(pick < providerList.length && providerList[pick].getScore() < mypick.getScore()) {
                providerList[pick - 1] = providerList[pick];
                pick++;
            }
            providerList[pick - 1] = mypick;
        }
    }

    /**
     * Log a click-through
     */
    public void reportClickThrough(String provider, String ip, String session, int seqNo,
                            String id) throws AdProviderException
    {
        // Throws for an unknown provider instead of returning quietly.
        AdProvider ap = findProvider(provider);
        ap.reportClickThru(ip, session, seqNo, id);
    }

    /**
     * Log loss of an impression. We *know* this happens -- sometimes we get
     * the AdInfo but never get to send the ad. This happens on dropped
     * connections, hangups, etc.
     */
    public void reportImpressionLoss(String provider, String ip, String session, int seqNo,
                            String id) throws AdProviderException
    {
        AdProvider ap = findProvider(provider);
        ap.reportImpressionLoss(ip, session, seqNo, id);
    }
}
