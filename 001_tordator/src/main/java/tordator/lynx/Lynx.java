/*
 * Serves a family of server-side page plugins and templated ".lhtml" pages, and drives the
 * server's installation forms. init reads the configuration and builds the membership stores, the
 * optional virtual-site manager, plugins, scanners, reserved-name tables, role table and the
 * macro-tag parser, in that order. service() wraps each hit in a LynxRequest and resolves its
 * site, then hands it to a direct module, a GET hook, a site servlet or a parsed page, whose parse
 * is cached by URL. Sites, sessions, auth managers and sign-in verifiers sit in shared hashtables
 * that are filled lazily under each table's own lock and trimmed by reap() on the thread made in
 * start(). Installation runs initInstallForm, parseInstallForm, checkInstallForm and then
 * completeInstall.
 */
package tordator.lynx;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.html.HTMLException;
import tordator.html.HTMLSegment;
import tordator.html.macro.PHDefineTag;
import tordator.html.macro.PHDoc;
import tordator.html.macro.PHIncludeTag;
import tordator.html.macro.PHLlistTag;
import tordator.html.macro.PHParser;
import tordator.html.macro.PHRepeatTag;
import tordator.html.macro.PHSubstTag;
import tordator.html.macro.PHSwitchTag;
import tordator.io.BufferedOutputStream2;
import tordator.io.CachedFile;
import tordator.io.LogContext;
import tordator.io.NestedLogContext;
import tordator.io.TraceLogSubContext;
import tordator.license.LicenseException;
import tordator.license.LicenseLynx;
import tordator.main.InstallLynx;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.main.ServerStatusLynx;
import tordator.stats.StatsCollector;
import tordator.util.EncodedFiles;
import tordator.util.PCTokenMachine;
import tordator.util.Reaper;
import tordator.util.ReaperThread;
import tordator.util.StringList;
import tordator.util.TokenMachine;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/** ParaLynx REgistered (RT) service
 */
public class Lynx implements REMember, LogContext, Reaper {

    // constants
    static public final String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
    static public final String rcsid = "$Id: Lynx.java,v 1.2 2002/07/02 08:09:01 builder Exp $";

    /**
     * Exact reserved user names, keyed and valued by the name itself; loadReservedNames replaces
     * this and the next three fields together with freshly loaded tables.
     */
    Hashtable reservedUserNames = null;
    Hashtable reservedSiteNames = null;
    /**
     * Prefix lists built from reserved-name lines ending in '*', with the '*' removed.
     */
    StringList reservedUserNamePrefixes = null;
    StringList reservedSiteNamePrefixes = null;
    /**
     * Membership stores by configured name; after init it always holds a "null" store next to the
     * stores that loaded.
     */
    Hashtable mshipStores = null;
    String adminEmail;
    String adminName;
    String adminHtml;
    String title;

    private File rootDir;
    /**
     * Name/value pairs from paralynx.vsite.exorcise, passed to exorciseParents on every virtual
     * site's properties; null when that key is absent.
     */
    TypedProperties exorcisedProps = null;
    /**
     * Property keys from paralynx.vsite.remove that getVirtualSiteProperties deletes from each
     * virtual site's properties.
     */
    String[] removeProps = null;
    public File license = null;

    ReaperThread reaperThread = null;
    /**
     * Every scanner registered through addScanner, in registration order; created on the first
     * registration.
     */
    Vector pins = null;
    Hashtable knownSites = new Hashtable();
    Hashtable knownAuthManagers = new Hashtable();
    Hashtable knownSignInVerifiers = new Hashtable();
    /**
     * Plugins by name; loadServicesFromConfig creates the table, so addLynx and findService need
     * that call first.
     */
    Hashtable knownServices;
    /**
     * Active sessions keyed by session ID; createLynxSession adds to it and reap removes those
     * whose keep() is false.
     */
    Hashtable knownSessions = new Hashtable();
    /**
     * Scanners by name, created by loadScannersFromConfig.
     */
    Hashtable knownScanners;  //the instances of lynx scanners
    ACList rootACL;
    ACList defaultACL;
    /* package */ String name;
    String rootPath;
    String externalRootPath;
    String longExternalRootPath;
    TypedProperties props;
    File serverLogFile = null;
    BufferedOutputStream2 serverLog = null;
    /**
     * Counter behind temporary file names; init sets it to 1000000 and getTmpFile increments it.
     */
    int tmpFileCount;
    boolean cacheTemplatesFlag = true;
    boolean siteAdminMayDeleteSite = true;
    String expiryDate = null;
    boolean cacheHttp = false;
    int reaperSleepMins = 1;
    LogContext sessionLC = null;
    TraceLogSubContext htmlLogContext = null;
    boolean htmlTraceFlag = false;
    PHParser parser = null;
    TokenMachine tokenMachine = null;
    public REContext context = null;
    /**
     * Key under which this member logs and counts through the context; init overwrites it, and
     * completeInstall sets it to "install".
     */
    private String identifier = "plynxd";
    StatsCollector pstats = null;
    VirtualSiteManager vSiteManager = null;
    /**
     * One table reused by getTemplateParams, which refreshes it in place and returns the same
     * object on every call.
     */
    Hashtable tparams = new Hashtable();
    protected boolean traceFlag = false;
    protected boolean aclTraceFlag = false;
    /**
     * Profiles loaded from the install resources by initInstallForm; checkInstallForm and
     * completeInstall write into them, so they need that call first.
     */
    TypedProperties adminUserProps = null;
    TypedProperties guestUserProps = null;
    TypedProperties adminSiteProps = null;
    /**
     * Locales built by getLocale, keyed by the exact name string they were built from.
     */
    Hashtable knownLocales = new Hashtable();
    Locale defaultLocale = null;
    static public final String featureName = "ParaLynx";
    static public final String versionName = "3.00.01";
    File siteQueueRoot = null;
    /**
     * An empty value selects path-scoped cookies in getAuthCookiePath; init sets a trimmed value.
     */
    String cookieDomain = "";
    Hashtable siteExtensionFactories = new Hashtable();
    File sessionInfoLogDir = null;
    /**
     * Parsed pages keyed by URL, created lazily by loadMacroDoc(File) and only touched while that
     * synchronized method holds this object's lock.
     */
    Hashtable macroDocCache = null;
    /**
     * Role number to role name (roleMap) and role name to number (rMap), both filled by
     * initRoleMap.
     */
    String[] roleMap = null;
    Hashtable rMap = null;

  public boolean getTrace() { return traceFlag; }
  public void setTrace(boolean b) { traceFlag = b; }

    /**
     * Loads the three install profiles once, guarded by adminUserProps being null, then pre-fills
     * form defaults. For "admin" the stored install password is copied into both confirmation
     * fields and a default email is built from the OS user and httpd.host; user "ops" with no host
     * set gives "ops@localhost". Any other form name only loads the profiles, which is how
     * completeInstall calls it with "".
     */
    public void initInstallForm(String form, TypedProperties props) {
	if (adminUserProps == null) {
	    adminUserProps = ParaServer.loadProperties
		(EncodedFiles.getBytes("install/adminuser.profile"));
	    guestUserProps = ParaServer.loadProperties
		(EncodedFiles.getBytes("install/guestuser.profile"));
	    adminSiteProps = ParaServer.loadProperties
		(EncodedFiles.getBytes("install/adminsite.profile"));
	}
	if (form.equals("admin")) {
	    props.put("pchatd.serveradmin","admin");
	    String passwd = props.getString("paralynx.password",""); //on install only
	    props.put("tmp.admin.passwd1", passwd);
	    props.put("tmp.admin.passwd2", passwd);
	    props.put("pchatd.serveradmin.email",System.getProperty("user.name") + "@" + props.getString("httpd.host","localhost"));
	    props.put("paralynx.mstore.names","fsbased");
	} else if (form.equals("serversite")) {
	    props.put("tmp.site.auth.anonymous","guest");
	    String rp = props.getString("paralynx.http.rootpath","/plynx/");
	    props.put("paralynx.http.rootpath",rp);
	    props.put("paralynx.http.extrootpath.short",rp);
	}
    }

    /**
     * Builds a Locale by splitting the name on '_' or '-': "fr_CA" gives language "fr", country
     * "CA" and an empty variant, and "de-AT-x" adds variant "x". Null, empty or "default" returns
     * defaultLocale, which stays null until init. The cache key is the raw string, so "fr_CA" and
     * "fr-CA" get separate entries.
     */
    public Locale getLocale(String name) {
	if (name == null || name.length() == 0 || name.equals("default")) return defaultLocale;
	Locale loc = (Locale) knownLocales.get(name);
	if (loc == null) {
	    StringTokenizer st = new StringTokenizer(name, "_-");
	    String lang = st.nextToken();
	    String country = st.hasMoreTokens() ? st.nextToken() : "";
	    String variant = st.hasMoreTokens() ? st.nextToken() : "";
	    loc = new Locale(lang, country, variant);
	    knownLocales.put(name, loc);
	}
	return loc;
    }

    
    /**
     * Copies the submitted fields of one install form into props and returns messages for problems
     * found while reading. Only the admin name is judged here; password, email and path rules are
     * left to checkInstallForm.
     */
    public Vector parseInstallForm(String form, LynxRequest req, TypedProperties props) {
	Vector msgs = new Vector();
	if (form.equals("admin")) {
	    String adminpwd1 = req.getReqString("tmp.admin.passwd1","");
	    String adminpwd2 = req.getReqString("tmp.admin.passwd2","");
	    props.put("tmp.admin.passwd1",adminpwd1);
	    props.put("tmp.admin.passwd2",adminpwd2);
	    String adminemail = req.getReqString("pchatd.serveradmin.email","");
	    props.put("pchatd.serveradmin.email",adminemail);
	    props.put("paralynx.admin.email",adminemail);

	    // A null default separates a missing field, which adds a message, from an empty one, which
	    // is stored trimmed and then reported as empty.
	    String adminname = req.getReqString("pchatd.serveradmin",null);
	    if (adminname == null) msgs.addElement(new String("No admin user was specified"));
	    else {
		adminname = adminname.trim();
		props.put("pchatd.serveradmin",adminname);
		props.put("paralynx.admin",adminname);
		if (adminname.length() == 0) msgs.addElement(new String("admin user name is empty"));
	    }
	} else if (form.equals("serversite")) {
	    String st = req.getReqString("tmp.site.title","");
	    props.put("tmp.site.title",st);
	    String rdu = req.getReqString("paralynx.nosite.redirect","");
	    props.put("paralynx.nosite.redirect", rdu);
	    String up = req.getReqString("pchatd.userprofiles","");
	    props.put("pchatd.userprofiles",up);
	    String au = req.getReqString("tmp.site.auth.anonymous","");
	    props.put("tmp.site.auth.anonymous",au);
	    // Both path fields get a leading and a trailing slash added where missing: " plynx "
	    // becomes "plynx", then "/plynx", then "/plynx/", and an empty value becomes "/".
	    String rp = req.getReqString("paralynx.http.rootpath","/plynx/");
	    rp = rp.trim();
	    if (!rp.startsWith("/")) rp = "/" + rp;
	    if (!rp.endsWith("/")) rp = rp + "/";
	    props.put("paralynx.http.rootpath",rp);
	    rp = req.getReqString("paralynx.http.extrootpath.short","/plynx/");
	    rp = rp.trim();
	    if (!rp.startsWith("/")) rp = "/" + rp;
	    if (!rp.endsWith("/")) rp = rp + "/";
	    props.put("paralynx.http.extrootpath.short",rp);
	    String cd = req.getReqString("paralynx.cookie.domain","");
	    props.put("paralynx.cookie.domain",cd);
	}
	return msgs;
    }
    
    /**
     * Validates values that parseInstallForm stored in props and returns one message for each
     * broken rule; an empty Vector means the form passed. The email check only looks for an '@',
     * so "a@b" passes.
     */
    public Vector checkInstallForm(String form, TypedProperties props) {
	Vector msgs = new Vector();
	if (form.equals("admin")) {
	    String adminpwd1 = props.getString("tmp.admin.passwd1",null);
	    String adminpwd2 = props.getString("tmp.admin.passwd2",null);
	    if (adminpwd1 != null && adminpwd2 != null) {
		if (adminpwd1.length() == 0) msgs.addElement
		 (new String("admin password is empty. This is the super user password, please enter a password. You can also update it later."));
		else if (!adminpwd2.equals(adminpwd1)) msgs.addElement(new String("admin user passwords are not identical"));
	    } else msgs.addElement(new String("One or both admin password fields are not set"));
	    String adminemail = props.getString("pchatd.serveradmin.email",null);
	    if (adminemail == null) msgs.addElement(new String("No admin email address was specified"));
	    else {
		adminemail = adminemail.trim();
		if (adminemail.length() == 0) msgs.addElement
			(new String("Admin email address is empty"));
		else if (adminemail.indexOf("@")  == -1)  msgs.addElement
			(new String("Admin email address \"" + adminemail + 
			 "\" does not look like a valid internet email address (should be name@someplace.somedomain ) (missing '@')"));
	    }
	    // Writes the trimmed email (null when missing) and the first password into the admin
	    // profile even when messages were added, so adminUserProps must already be loaded by
	    // initInstallForm.
	    adminUserProps.put("pchatd.email",adminemail);
	    adminUserProps.put("pchatd.password",adminpwd1);
	} else if (form.equals("serversite")) {
	    // parseInstallForm already adds the slashes, so these messages fire only for values that
	    // reached props some other way.
	    String rp = props.getString("paralynx.http.extrootpath.short",""); 
	    rp = rp.trim();
	    if (!rp.endsWith("/")) msgs.addElement(new String("external site path prefix must end with a '/'"));
	    rp = props.getString("paralynx.http.rootpath","");
	    rp = rp.trim();
	    if (!rp.startsWith("/")) msgs.addElement(new String("internal site path prefix must start with a '/'"));
	    if (!rp.endsWith("/")) msgs.addElement(new String("internal site path prefix must end with a '/'"));
	}
	return msgs;
    }

    /**
     * Finishes an install from the collected configuration: creates the server log directory and,
     * when enabled, the virtual-site root, creates the default auth manager in install mode, saves
     * the admin user and writes site.properties for the "Server" site. Failures are logged through
     * lc and returned as messages, not thrown, so the caller decides whether the install
     * succeeded.
     */
    public Vector completeInstall(REContext context, LogContext lc, TypedProperties newConfig) {
	Vector msgs = new Vector();
	// the profiles come with the admin form; load them when it never ran
	if (adminUserProps == null) initInstallForm("", newConfig);
	// Storing the context first matters because error() and count(), called from code reached
	// below, report through it.
	this.context = context;
	identifier = "install";
	File slogDir = new File(newConfig.getString("pchatd.slogdir","slogs"));
	if (!slogDir.exists()) {
	    lc.log("creating server log directory " + slogDir.getAbsolutePath());
	    slogDir.mkdirs();
	} else {
	    lc.log("server log directory " + 
				     slogDir.getAbsolutePath() + " already exists");
	}

	// Only the exact string "true" turns virtual sites on.
	boolean vsites = newConfig.getString("paralynx.virtualsites.enabled", "false").equals("true");
	if (vsites) {
	    String root = "vsites";
	    
	    String mgr = newConfig.getString("paralynx.vsite.manager","");
	    // The vsite manager's own rootDir wins when a manager is named: manager "db" reads
	    // paralynx.vsite.db.rootDir, still defaulting to "vsites".
	    if (mgr.length() > 0) root = 
				      newConfig.getString("paralynx.vsite." + mgr + ".rootDir",
							   "vsites");
	    
	    File vsiteDir = new File(root);
	    if (!vsiteDir.exists()) {
		lc.log("creating vsites root directory " + vsiteDir.getAbsolutePath());
		vsiteDir.mkdirs();
	    } else lc.log("vsites root directory " + vsiteDir.getAbsolutePath() + 
				     " already exists");
	}
	
	File root = context.getRootDir();
	
	String defAuthMgrName = newConfig.getString("paralynx.auth.default","profile");

	AuthManager am = null;
	try {
	    lc.log("creating auth mgr " + defAuthMgrName + " for the first time");
	    // Passing true makes createAuthManager run the manager's install step before init, and it
	    // also silences that method's trace logging.
	    am = createAuthManager(defAuthMgrName, newConfig, root, true);
	} catch (Exception ae){
	    msgs.addElement("Could not create an auth manager (named " + name +
			    ") because " + ae);
	    lc.error("Could not create an auth manager " + name, ae);
	}
	String err = null;

	String adminUserName = newConfig.getString("pchatd.serveradmin","admin");
	lc.log("creating admin user " + adminUserName);
	// The admin user takes the admin profile as its properties, including the email and password
	// written by checkInstallForm; the email is then set again from newConfig.
	User adminUser = new User(am, adminUserName, null);
	adminUser.setProperties(adminUserProps);
	try{
	    adminUser.setEmail(newConfig.getString("pchatd.serveradmin.email",""));
	}catch (AuthException ae) {
	    msgs.addElement("could not set admin user email: " + ae.getMessage());
	}
	try {
	    lc.log("saving admin user " + adminUserName + " using auth mgr " +
				     am.getName());
	    am.saveUser(adminUser);
	}catch (Exception e) {
	    lc.error("could not save admin user", e);
	    msgs.addElement("could not save admin user: " + e.getMessage());
	}

	// An empty guest name is turned into null, so no site.auth.anonymous entry is written and the
	// site gets no anonymous user from the install.
	String guestUserName = newConfig.getString("tmp.site.auth.anonymous","");
	if (guestUserName.equals("")) guestUserName = null;
	if (guestUserName != null) {
	    adminSiteProps.put("site.auth.anonymous",guestUserName);
	}
	String siteTitle = newConfig.getString("tmp.site.title","");
	if (!siteTitle.equals("")) adminSiteProps.put("site.title",siteTitle);
	adminSiteProps.put("site.admins",adminUserName);

	new Site();
	// The site properties go to the relative path "sites/Server", built from plain file names and
	// not from the context root directory.
	File adminSiteRoot = new File(new File("sites"),"Server");
	if ((err = InstallLynx.saveProps(adminSiteProps,adminSiteRoot.getPath(),"site.properties")) != null) {
	    msgs.addElement(err);
	}

	// The install-mode auth manager is shut down before returning because it is not declared in
	// knownAuthManagers and nothing else keeps it.
	try {
	    am.shutdown("install done");
	}catch (Exception e) {
	    lc.error("could not shutdown auth manager after install", e);
	    msgs.addElement("could not shutdown auth manager after install: " + e.getMessage());
	}
	return msgs;
    }

    /**
     * Each null string is stored as "" because Hashtable rejects null values; title has no such
     * guard and relies on init having set it. The file-cache figures are read from CachedFile's
     * static counters on every call, so the table shows current values.
     */
    public Hashtable getTemplateParams() {
	tparams.put("member.type","lynxd");
	tparams.put("member.name",identifier);
	tparams.put("member.feature",Lynx.featureName);
	tparams.put("member.version",Lynx.versionName);
	tparams.put("member.trace",(getTrace() ? "enabled" : "disabled"));
	tparams.put("title",title);
	if (adminHtml != null)tparams.put("admin.html",adminHtml);
	else tparams.put("admin.html","");
	if (adminEmail != null) tparams.put("admin.email",adminEmail);
	else tparams.put("admin.email","");
	if (adminName != null)tparams.put("admin.name",adminName);
	else tparams.put("admin.name","");
	if (rootPath != null)tparams.put("rootPath",rootPath);
	else tparams.put("rootPath","");
	if (knownSites != null)tparams.put("cache.sites",Integer.toString(knownSites.size()));
	else tparams.put("cache.sites","");
	if (knownServices != null) tparams.put("cache.services",Integer.toString(knownServices.size()));
	else tparams.put("cache.services","");
	tparams.put("templateCache.enabled",(cacheTemplatesFlag ? "enabled" : "disabled"));
	tparams.put("fileCache.files.entries",Integer.toString(CachedFile.getFilesCached()));
	tparams.put("fileCache.files.accesses",Integer.toString(CachedFile.getAccessCount()));
	tparams.put("fileCache.files.hits",Integer.toString(CachedFile.getHitCount()));
	tparams.put("fileCache.files.refreshs",Integer.toString(CachedFile.getRefreshCount()));
	return tparams;
    }


    /**
     * Requires init first, because htmlLogContext is created there. Site, auth manager and
     * verifier caches are emptied; the services stay.
     */
    public void loadProperties() {
	// Replaces the site, auth manager and verifier caches with empty tables instead of clearing
	// them, so a thread holding an old table can finish its work on it.
	props = context.getProperties();
	knownSites = new Hashtable();
	knownAuthManagers = new Hashtable();
	knownSignInVerifiers = new Hashtable();
	loadReservedNames();
	cacheTemplatesFlag =
	    props.getBoolean("paralynx.template.cache.enabled",true);
	htmlTraceFlag =
	    props.getBoolean("paralynx.html.trace",false);
	htmlLogContext.setTrace(htmlTraceFlag);
	// Refreshes tparams so templates report the template-cache flag just reread.
	getTemplateParams();
    }

    /**
     * Asks every cached auth manager, plugin and site to drop its own caches; unlike reap, nothing
     * is removed from the tables here.
     */
    public void clearCache() {
	if (getTrace()) log("clearing lynx cache");
	//clear the reserve name tables but not the files
	loadReservedNames();

	if (knownAuthManagers != null)
	    {
		Enumeration e = knownAuthManagers.elements();
		while (e.hasMoreElements()) {
		    AuthManager a = (AuthManager) e.nextElement();
		    if (getTrace()) log("flushing authmgr " + a);
		    a.clearCache();
		}
	    }

	if (knownServices != null)
	    {
		Enumeration e = knownServices.elements();
		while (e.hasMoreElements()) {
		    LynxPlugin l = (LynxPlugin) e.nextElement();
		    if (getTrace()) log("flushing lynx plugin " + l.getName());
		    l.clearCache();
		}
	    }		
	//copy vector to avoid deadlock
	if (knownSites != null) {
	    // The sites are copied under the knownSites lock and flushed after it is released, so
	    // Site.clearCache never runs while this lock is held.
	    Vector sites = new Vector();
	    synchronized (knownSites) {
		Enumeration e = knownSites.elements();
		while (e.hasMoreElements()) {
		    Site s = (Site) e.nextElement();
		    sites.addElement(s);
		}
	    }
	    Enumeration e = sites.elements();
	    while (e.hasMoreElements()) {
		Site s = (Site) e.nextElement();
		if (getTrace()) log("flushing site " + s.getName());
		s.clearCache();
	    }
	}
    }

    /**
     * Called periodically by the ReaperThread made in start(). It retires sessions whose keep() is
     * false, clears every membership store's cache, flushes sites still referenced and shuts down
     * and forgets sites whose reference count has dropped to zero, counting each under
     * "site/retired". Each table is scanned under its own lock, but shutdowns and flushes run
     * after the lock is released.
     */
    public void reap() {
	if (knownSessions != null) {
	    Vector deadSessions = new Vector();
	    synchronized (knownSessions) {
		Enumeration e = knownSessions.elements();
		while (e.hasMoreElements()) {
		    LynxSession s = (LynxSession) e.nextElement();
		    if (s.keep() == false) deadSessions.addElement(s);
		}
		if (getTrace()) log("taking " + deadSessions.size() + " sessions out of the active session set");
		Enumeration e1 = deadSessions.elements();
		while (e1.hasMoreElements()) {
		    LynxSession s = (LynxSession) e1.nextElement();
		    // Sessions are removed from the table before being shut down, so findLynxSession can
		    // no longer hand out one that is being closed.
		    knownSessions.remove(s.getID());
		}
	    }

	    // now go through list of sessions that will not be able to
	    // sneak back in (from site session data) and shut them down

	    Enumeration e = deadSessions.elements();
	    while (e.hasMoreElements()) {
		LynxSession s = (LynxSession) e.nextElement();
		if (getTrace()) log("purging lynx session " + s.getID());
		s.shutdown("no active site sessions left");
	    }
	}

	//flush all the mshipstores
	synchronized (mshipStores) {
	    // This reads mshipStores without a null check, so reap needs init to have run.
	    Enumeration e = mshipStores.elements();
	    while (e.hasMoreElements()) {
		MShipStore ms = (MShipStore) e.nextElement();
		if (getTrace()) log("flushing mshipstore " + ms.getDescription());
		try {
		    ms.clearCache();
		} catch (MShipStoreException me) {
		    error("error while clearing cache for mship store " + ms.getDescription(), me);
		}
	    }
	}
	if (knownSites != null) {
	    // release lock in case something else (login thread prob)
	    // blocks while another sesion (the reaper here) is
	    // holding the knownsites lock and the ms lock

	    //put the idle site to dead site arrays
	    Vector deadSites = new Vector();
	    Vector liveSites = new Vector();
	    synchronized (knownSites) {
		Enumeration e = knownSites.elements();
		while (e.hasMoreElements()) {
		    Site s = (Site) e.nextElement();
		    // A site counts as live while its reference count is above zero; everything else is
		    // unloaded in the same pass.
		    if (s.getRefCount() > 0) {
			if (getTrace()) log("keeping site " + s.getName() +
							 " refcount " + s.getRefCount());
			liveSites.addElement(s);
		    } else {
			if (getTrace()) log("not keeping site " + s.getName());
			deadSites.addElement(s);
		    }
		}
		Enumeration e1 = deadSites.elements();
		while (e1.hasMoreElements()) {
		    Site s = (Site) e1.nextElement();
		    knownSites.remove(s.getName());
		}
	    }

	    if (getTrace()) log("flushing " + liveSites.size() + " live sites");
	    Enumeration e = liveSites.elements();
	    while (e.hasMoreElements()) {
		Site s = (Site) e.nextElement();
		if (getTrace()) log("flushing site " + s.getName());
		s.clearCache();
	    }
	    if (getTrace()) log("unloading " + deadSites.size() + " dead sites");
	    Enumeration e1 = deadSites.elements();
	    while (e1.hasMoreElements()) {
		Site s = (Site) e1.nextElement();
		if (getTrace()) log("flushing site " + s.getName());
		s.clearCache();
		if (getTrace()) log("unloading site " + s.getName());
		s.shutdown("idle");
		count("site/retired");
	    }
	}
    }

    public File getLicenseFile() { return(license); }

    public REContext getContext() { return(context); }
    public String getIdentifier() { return(identifier); }
    public TypedProperties getProperties() { return(props); }
    public String getProperty(String name, String deflt) { return(props.getString(name, deflt)); }

    /**
     * Marks a site for a named queue by creating an empty file named after the site: queue
     * "backup" for site "news" creates rootDir/squeue/backup/news with the default queue root. An
     * existing marker means the site is already queued, so the method returns without logging.
     */
    public void queueSite(Site site, String queueName) {
	File qd = new File(siteQueueRoot, queueName);
	if (!qd.exists()) {
	    if (!qd.mkdirs()) {
		error("no site queue directory -- ignored queue " + queueName + " for site " +
				   site.getName());
		return;
	    }
	}
	File qf = new File(qd, site.getName());
	if (qf.exists()) return;
	try {
	    FileOutputStream fos = new FileOutputStream(qf);
	    fos.close();
	} catch (Exception e) {
	    error("could not queue " + queueName + " for site " + site.getName());
	    return;
	}
	log("queued site " + site.getName() + " for " + queueName);
    }

    public void unqueueSite(Site site, String queueName) {
	File qd = new File(siteQueueRoot, queueName);
	// Removing the marker is the whole dequeue; an absent marker is not an error.
	File qf = new File(qd, site.getName());
	if (qf.exists()) qf.delete();
    }

    /**
     * Both error overloads add one to the "error/plynx" count before logging; warning() is logged
     * but not counted.
     */
    public void error(String what, Throwable t) {
	count("error/plynx");
	context.error(identifier, what, t);
    }
    public void error(String what) {
	count("error/plynx");
	context.error(identifier, what);
    }
    public void warning(String what) {
	context.log(identifier, "WARN *** " + what);
    }
    public void log(String what) {
	context.log(identifier, what);
    }
    public boolean cacheTemplates() { return cacheTemplatesFlag; }

    /**
     * Falls back to "localhost", with a warning, when the local host name cannot be resolved.
     */
    public String localHostName() {
	try {
	    return(InetAddress.getLocalHost().getHostName());
	} catch (Exception e) {
	    warning("cannot get local host name: " + e.getMessage());
	    return("localhost");
	}
    }

    /**
     * findService throws for a null, empty or unknown name, and every one of those cases is
     * reported here as false.
     */
    public boolean isValidServiceName(String name) {
	// todo: just look up in registry
	try {
	    LynxPlugin serv = findService(name);
	    if (serv == null) return(false);
	    return(true);
	} catch (Exception e) {
	    return(false);
	}
    }

    /**
     * An exact string match, so "/plynx" is not the root path "/plynx/".
     */
    public boolean isRootPath(String name) {
	if (name == null) return(false);
	if (name.equals(rootPath)) return(true);
	return(false);
    }

    public String getExternalRootPath() { return(externalRootPath); }
    public String getLongExternalRootPath() { return(longExternalRootPath); }
    public String getRootPath() { return(rootPath); }

    public File getRootDir() { return(rootDir); }
    public File getSiteRootDir() {
	return new File(rootDir,"sites");
    }

    /**
     * The method is synchronized so two callers never take the same counter value. Dropping the
     * first four digits of the seven-digit counter leaves three: count 1000042 gives suffix "042",
     * so prefix "up" names "up042" in the context's temporary directory. The file itself is not
     * created.
     */
    public synchronized File getTmpFile(String prefix) {
	File tmp = new File(context.getTmpDir(), prefix + Integer.toString(tmpFileCount++).substring(4));
	return(tmp);
    }

    public void start() {
	// Requires init, which sets sessionLC and reaperSleepMins; shutdown needs the thread made
	// here.
	reaperThread = new ReaperThread(this, sessionLC, reaperSleepMins);
    }

    public void stop() {
    }

    /**
     * Stops the reaper before shutting the membership stores down, so reap does not flush a store
     * while it closes. A store whose shutdown throws is logged and the loop moves on to the rest.
     */
    public void shutdown(String reason) {
	reaperThread.shutdown();
	log("shutting down mship stores: " + reason);
	synchronized (mshipStores) {
	    //flush all the mshipstores
	    Enumeration e = mshipStores.elements();
	    while (e.hasMoreElements()) {
		MShipStore mss = (MShipStore) e.nextElement();
		try {
		    mss.shutdown(reason);
		} catch (MShipStoreException me) {
                    error("error while clearing cache for mship store " + mss.getDescription(), me);
		}
	    }
	}
    }

    /** possibly returns null for bad URL name */
    public String getDefaultURL(String name) {
	// A name that is "#" or blank after trimming gives "", and a null name gives null. Any other
	// name is looked up as paralynx.defaulturl.<trimmed name>, with "#" as default: " help " reads
	// paralynx.defaulturl.help.
	if (name == null) return(null);
	if (name.trim().equals("#")) return("");
	if (name.trim().equals("")) return("");
	return(props.getString("paralynx.defaulturl." + name.trim(), "#"));
    }

    public MShipStore findMShipStore(String name) {
	// A miss is logged as an error and counted, so callers only need to handle the null.
	MShipStore mshipStore = (MShipStore) mshipStores.get(name); 
	if (mshipStore != null) return mshipStore;
	error("could not find requested mship store " + name);
	return null;
    }


    /**
     * Prepares the member from configuration. The order matters: the "null" membership store
     * exists before sites are set up, htmlLogContext exists before the parser, and plugins are
     * loaded from config before the built-in addLynx calls at the end, which need knownServices.
     */
    public void init(String identifier, int port, REContext context, TypedProperties dfltProps) throws LicenseException {
	this.identifier = identifier;
	if (context == null) {
	    context = ParaServer.createContext(null, this); //parasrvroot, parent
	}
	// Properties passed in take precedence, then the context's, then an empty set, so props is
	// never null after this.
	if (dfltProps != null) props = dfltProps;
	if (props == null) {
	    if (context != null) props = context.getProperties();
	}
	if (props == null) {
	    props = new TypedProperties();
	}
	this.context = context;
	license = context.getLicenseFile();
	// Starting at 1000000 keeps the counter at seven digits, which the suffix cut in getTmpFile
	// depends on.
	tmpFileCount = 1000000;
	rootDir = context.getRootDir();
	File aclDir = new File(rootDir, "acl");
	// Both default access lists live under rootDir/acl, in the files "default" and "root".
	defaultACL = new ACList(this, null, new File(aclDir, "default"));
	rootACL = new ACList(this, null, new File(aclDir, "root"));
	initRoleMap();

	siteAdminMayDeleteSite =
	    props.getBoolean("paralynx.site.allowadminkill", false);

	defaultLocale = new Locale(
				   props.getString("paralynx.locale.language","en"),
				   props.getString("paralynx.locale.country","US"),
				   props.getString("paralynx.locale.variant",""));

	siteQueueRoot = new File(rootDir, props.getString("paralynx.queue.root", "squeue"));

	//get all the mship stores
	String[] mssNames  = props.getStringArray("paralynx.mstore.names", null);
	// Missing store names only warn; init goes on with the "null" store alone.
	if (mssNames == null || mssNames.length == 0) warning("no membership stores specified -- please set paralynx.mstore.names");
	mshipStores = new Hashtable();
	// null mship store needed by site init
	NullMShipStore nullStore = new NullMShipStore();
	// The "null" store is created directly with empty properties, not through configuration.
	nullStore.init("null", new TypedProperties(), rootDir, this);
	mshipStores.put("null", nullStore);
	if (mssNames != null) {
	    for (int i = 0; i < mssNames.length; i++) {
		MShipStore mshipStore = null;
		String mssName = mssNames[i];
		// now create the mshipstores
		try {
		    String mssClassName = props.getString
			("paralynx.mstore.instance." + mssName + ".class", null);
		    // Each store's class comes from paralynx.mstore.instance.<name>.class; a missing key
		    // or a class that fails to load or init is logged, and that store is skipped.
		    Class cl = Class.forName(mssClassName);
		    mshipStore = (MShipStore) cl.newInstance();
		    //have to use stripped props
		    TypedProperties strippedProps = new TypedProperties();
		    // A store is given only the keys copied by copySelectedByPrefix under its own prefix,
		    // not the whole configuration.
		    strippedProps.copySelectedByPrefix("paralynx.mstore.instance." + mssName + ".", props);
		    mshipStore.init(mssName, strippedProps, context.getRootDir(), this);
		}catch (Exception e) {
		    error("Could not create a membership store " + mssName, e);
		}
		// Hashtable rejects null values
		if (mshipStore != null) mshipStores.put(mssName, mshipStore);
	    }
	}

	title = props.getString("paralynx.title", identifier);
	traceFlag = props.getBoolean("paralynx.trace", traceFlag);
	// The HTML, session and ACL trace flags default to the general trace flag read just above, so
	// turning on paralynx.trace turns them all on unless each is set.
	htmlTraceFlag = props.getBoolean("paralynx.html.trace", traceFlag);
	boolean sessionTraceFlag = props.getBoolean("paralynx.session.trace", traceFlag);
	aclTraceFlag = props.getBoolean("paralynx.acl.trace", traceFlag);
	sessionLC = new NestedLogContext("session", this, sessionTraceFlag);
	adminEmail = props.getString("paralynx.admin.email", "");
	adminName = props.getString("paralynx.admin.name", "unknown");
	adminHtml = props.getString("paralynx.admin.html", "unknown");
	reaperSleepMins = props.getInteger("paralynx.reaper.sleepmins", 1);

	// The exorcise value is a comma list of name=value pairs: "a=1,b=2" stores a as 1 and b as 2.
	String[] exorcisable = Utils.splitString(props.getString("paralynx.vsite.exorcise",null),",");
	if (getTrace()) log("Retrieving exorcisable properties: " + 
				     Utils.joinString(exorcisable, ","));
	exorcisedProps = null;
	if (exorcisable != null) {
	    exorcisedProps = new TypedProperties();
	    for (int i=0; i<exorcisable.length; i++) {
		String [] pair = Utils.splitString(exorcisable[i],"=");
		exorcisedProps.putValue(pair[0],pair[1]);
		if (getTrace()) log("Added exorcisable property name: " + pair[0] + " and value: " + pair[1]);
	    }
	}
	removeProps = Utils.splitString(props.getString("paralynx.vsite.remove",null),",");
	// htmlLogContext is created here, which loadProperties requires before it sets the HTML trace
	// flag.
	htmlLogContext = new TraceLogSubContext(this, htmlTraceFlag);
	expiryDate = props.getString("paralynx.header.expiry", null);
	cacheHttp = props.getBoolean("paralynx.header.cache", false);
	cacheTemplatesFlag = props.getBoolean("paralynx.template.cache.enabled",
						    true);
	
	// check / and among others allow user to change this (for when we
	// need to mount on top of some other server on the hard drive)
	// externalRootPath is the short external root path, which is a mount
	// point path only (short version of the path)
	// longExternalRootPath is a static path from the 
	// http server to a localize plynx root.
	// rootPath is the localized path that paralynx looks at continuously
	// for its configuration files
	rootPath = props.getString("paralynx.http.rootpath", "/plynx/");
	// Each external path falls back to the one before it: long to short, short to the internal
	// root path, and that to "/plynx/".
	externalRootPath = props.getString("paralynx.http.extrootpath.short", rootPath);
	longExternalRootPath = 
	    props.getString("paralynx.http.extrootpath.long", externalRootPath);
	log("server root path is " + rootPath);
	log("template caching is " + (cacheTemplatesFlag ? "enabled" : "disabled"));
	
	String vSiteManagerName = null;
	try {    //instantiate  vsite manager
	    vSiteManagerName = props.getString("paralynx.vsite.manager",null);
	    // The manager's class is read from paralynx.vsite.instance.<name>.class; any failure
	    // leaves vSiteManager null, which findSite treats as virtual sites being unsupported.
	    if (vSiteManagerName != null && vSiteManagerName.length() > 0) {
		// now create the site manager
		String vSiteManagerClassName = props.getString
		    ("paralynx.vsite.instance." + vSiteManagerName + ".class", null);
		Class cl = Class.forName(vSiteManagerClassName);
		vSiteManager = (VirtualSiteManager) cl.newInstance();
		
		//saved stripped props
		TypedProperties strippedProps = new TypedProperties();
		strippedProps.copySelectedByPrefix("paralynx.vsite.instance." + vSiteManagerName + ".", props);
		vSiteManager.init(this, strippedProps,context.getRootDir());  //give the site properties
	    }
	}catch (Exception e) {
	    error("Could not create a virtual site manager with name " + vSiteManagerName +
			       " because: " + e.getMessage());
	}
	getTemplateParams();
	// when we point to install, we need an install site
	if (context.getIdentifier().equals("install"))
	    {
		// Only a context whose identifier is "install" gets the install site, registered under the
		// key "install".
		try {
		    // so create the install site
		    InstallSite s = new InstallSite(this);
		    if (s == null) {
			error("COULD NOT CONFIGURE INSTALL SITE FOR PARALYNX INSTALL SERVER");
			return;
		    }
		    addInstallSite(s);
		}
		catch (Exception e) {
		    error("COULD NOT CONFIGUE PARALYNX INSTALL SERVER", e);
		}
	    }
	// Scanners and reserved names are loaded after the services; loadServicesFromConfig replaces
	// knownServices, so it must run before the built-in addLynx calls below.
	loadServicesFromConfig();
	loadScannersFromConfig();
	loadReservedNames();
	// The stats member is looked up by its identifier "pstats" in the context and may be absent.
	pstats = (StatsCollector) context.findMember("pstats");
	tokenMachine = new PCTokenMachine(); //may need to grab a token machine from the parent context (statics)
	cookieDomain = props.getString("paralynx.cookie.domain","").trim();
	if (!cookieDomain.equals("")) {
	    log("lynx cookie domain override is: " + cookieDomain);
	}
	// A configured session log directory that does not exist only warns; the field is still set,
	// and saveSessionInfo checks existence on every call, so a directory created later starts
	// receiving logs.
	String sild = props.getString("paralynx.session.logdir","").trim();
	if (!sild.equals("")) {
	    sessionInfoLogDir = new File(sild);
	    if (!sessionInfoLogDir.exists()) warning("session log directory " + 
					     sessionInfoLogDir.getPath() + " does not exists -- session logging disabled");
	    if (getTrace()) log("paralynx sesison logging turned ON, saving in " + sessionInfoLogDir.getAbsolutePath());
	} else sessionInfoLogDir = null;

	//here we define the global html custom tags
	parser = new PHParser(htmlLogContext);

	// The two boolean arguments are passed straight to PHParser; "include" and "incl" register the
	// same tag class under two names.
	parser.defineCustomTag("PLYNX", 
			       PHLynxTag.class, 
			       true,
			       true);

	parser.defineCustomTag("lynx", 
			       PHLynx3Tag.class, 
			       true,
			       false);

	parser.defineCustomTag("include", 
			       PHIncludeTag.class, 
			       true,
			       true);

	parser.defineCustomTag("incl", 
			       PHIncludeTag.class, 
			       true,
			       false);

	parser.defineCustomTag("define", 
			       PHDefineTag.class, 
			       true,
			       false);

	parser.defineCustomTag("subst", 
			       PHSubstTag.class, 
			       true,
			       false);

	parser.defineCustomTag("switch", 
			       PHSwitchTag.class, 
			       true,
			       false);

	parser.defineCustomTag("llist", 
			       PHLlistTag.class, 
			       true,
			       false);

	parser.defineCustomTag("repeat", 
			       PHRepeatTag.class, 
			       true,
			       false);


	// Session, auth manager and verifier caches start empty here; knownSites is not reset, so an
	// install site added above stays.
	knownSessions = new Hashtable();
	knownAuthManagers = new Hashtable();
	knownSignInVerifiers = new Hashtable();



	// todo: load these from props file
	addLynx("counter", new CounterLynx());
	// Each built-in plugin goes through addLynx, so it takes paralynx.plugin.<name>.* parameters
	// and replaces a configured plugin of the same name with a warning.
	addLynx("reset", new ResetLynx());
	addLynx("file", new FileLynx());
	addLynx("author", new AuthorLynx());
	addLynx("menu", new MenuLynx());
	addLynx("site", new SiteLynx());
	addLynx("ssi", new SSILynx());
	addLynx("uadmin", new UAdminLynx());
	addLynx("mpu", new MPULynx());
	addLynx("license", new LicenseLynx());
	addLynx("sstat", new ServerStatusLynx());

    }

    public PHParser getHTMLParser() {
        return parser;
    }

    public boolean getSiteAdminMayDeleteSite() {
	return(siteAdminMayDeleteSite);
    }

        /**
         * With a cookie domain set, every cookie is scoped to that domain with path "/":
         * "domain=<domain>; path=/;". Otherwise it is scoped to the request's site root, for
         * example "path=/plynx/news/;", or "path=/;" when the request has no site root path.
         */
        public String getAuthCookiePath(LynxRequest lreq) {
	//there are two modes: either cookie domain set or site set
	if (!cookieDomain.equals("")) {
	    return("domain=" + cookieDomain +
		   "; path=/;");
	}
	else {
	    String path = lreq.getSiteRootPath();
	    if (path == null) path = "/";
	    return("path=" + path +
				 ";");
	}
    }

    /**
     * Session cookies use exactly the same scope string as auth cookies.
     */
    public String getSessionCookiePath(LynxRequest lreq) {
	//there are two modes: either cookie domain set or site set
	return(getAuthCookiePath(lreq));
    }

    /**
     * Every count is filed under this member's identifier, so the same item name from another
     * member is counted apart.
     */
    public void count(String item) {
	context.count(identifier, item, 1);
    }

    public void count(String item, int n) {
	context.count(identifier, item, n);
    }

    public void userCreated() {
	count("createUser");
    }

    /**
     * A second factory registered under the same name replaces the first.
     */
    public void registerSiteExtensionFactory(String name, SiteExtensionFactory sef) {
	if (traceFlag) log("registered site extension factory for " + name + ":" + sef.toString());
	siteExtensionFactories.put(name, sef);
    }

    /**
     * Returns null both when no factory is registered for the name and when the factory throws;
     * only the second case is logged as an error.
     */
    public SiteExtension createSiteExtension(Site site, String name) {
	SiteExtensionFactory sef = (SiteExtensionFactory) siteExtensionFactories.get(name);
	if (sef == null) {
	    warning("could not find site extension factory for extension " + name);
	    return null;
	}
	try {
	    return sef.createSiteExtension(site, name);
	} catch (Exception e) {
	    error("could not create site extension " + name, e);
	    return null;
	}
    }

    public boolean getACLTrace() {
	return aclTraceFlag;
    }

    /**
     * userID has the form "user@authmgr", split at the first '@': "bob@profile" advises user "bob"
     * through auth manager "profile". An ID without '@' makes substring throw, and that is caught
     * and logged like any other failure.
     */
    public void adviseAuthor(String userID) {
	if (getTrace()) log("advising author for user " + userID);
	try {
	    if (userID != null) {
		int atPos = userID.indexOf("@");
		String uName = userID.substring(0, atPos);
		String aName = userID.substring(atPos+1);
		AuthManager amgr = findAuthManager(aName);
		Vector names = new Vector();
		names.addElement(uName);
		amgr.advise(names.elements());
	    }
	}catch (Exception e) {
	    error("could not advise for author " + userID, e);
	}
    }

    /**
     * Looks for the author in four steps: the user ID through its own auth manager, then the same
     * user name through the default auth manager when the first says the principal is unknown,
     * then parsing the from string, and last an anonymous author when from is null. Lookup errors
     * are logged and fall through to the from string.
     */
    public Author findAuthor(String userID, String from, String org) {
	if (getTrace()) log("finding author for user " + userID);
	// try from user name
	try {
	    if (userID != null) {
		int atPos = userID.indexOf("@");
		String uName = userID.substring(0, atPos);
		String aName = userID.substring(atPos+1);
		AuthManager amgr = findAuthManager(aName);
		try {
		    User u = (User) amgr.findPrincipal(uName);
		    if (u != null) {
			if (getTrace()) log("found user for author " + userID);
			return new Author(u);
		    }
		} catch (UnknownPrincipalException upe) {
		    // second chance... can mix internet email (auth via email)
		    // with system auth manager, this feeds in internet email
		    // addresses that are authed by the local system
		    String dan = props.getString("paralynx.auth.default", null);
		    if (dan != null) {
			amgr = findAuthManager(dan);
			User u = (User) amgr.findPrincipal(uName);
			if (u != null) {
			    if (getTrace())
			      log("found user for author " + 
					       userID + "via default auth mgr");
			    return new Author(u);
			}
		    }
		}
	    }
	}catch (Exception e) {
	    error("could not find author " + userID, e);
	}
	// now use name
	if (from == null) {
	    if (getTrace()) log("found user for anonymous author");
	    return (new Author("anonymous", null, null, null));
	}
	String name = null;
	String email = null;
	int obraPos = from.indexOf("(");
	int cbraPos = from.indexOf(")");
	if (obraPos != -1 && cbraPos != -1) {
	    email = from.substring(0, obraPos).trim();
	    name = from.substring(obraPos+1, cbraPos).trim();
	    if (getTrace()) log("found author from (name) " + name);
	    return (new Author(name, email, org, null));
	}
	obraPos = from.indexOf("<");
	cbraPos = from.indexOf(">");
	if (obraPos != -1 && cbraPos != -1) {
	    name = from.substring(0, obraPos).trim();
	    email = from.substring(obraPos+1, cbraPos).trim();
	    if (getTrace()) log("found author from name <name> " + name);
	    return new Author(name, email, org, null);
	}
	email = from;
	int atPos = email.indexOf("@");
	if (atPos != -1) name = email.substring(0, atPos);
	else name = email;
	if (getTrace()) log("found null author");
	return new Author(name, email, org, null);
    }

    public Author findAuthor(User user, String from, String org) {
	if (user != null) {
	    if (getTrace()) log("creating user author for user " + user);
	    return new Author(user);
	}
	// The cast picks the String overload, which with a null ID goes straight to parsing the from
	// string.
	return findAuthor((String)null, from, org);
    }

    /**
     * Collects the configuration entries under "paralynx.<code>.<servName>." with that prefix
     * removed: for "counter" and "plugin", key paralynx.plugin.counter.max becomes "max". The
     * ".class" key that names the class is included as "class".
     */
    LynxParams findInitParams(String servName, String code) {
	String prefix = "paralynx." + code + "." + servName + ".";
	LynxParams initParams = new LynxParams();
	Enumeration e = props.keys();
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    if (! key.startsWith(prefix)) continue;
	    initParams.put(key.substring(prefix.length()), (String) props.get(key));
	}
	if (traceFlag) log("init params for " + code + " " + servName + " are: " + initParams.toString());
	return initParams;
    }

    /**
     * Synchronized with the loaders below, so a plugin is never added while knownServices is being
     * rebuilt. An existing plugin with the same name is replaced and only a warning is logged.
     */
    public synchronized void addLynx(String name, LynxPlugin newLynx) {
	// set params
	LynxParams initParams = findInitParams(name, "plugin");
	if (knownServices.get(name) != null)
	    {
		warning("replacing existing Lynx service " + name);
	    }
	// init constructs an empty lynx service
	newLynx.init(this, name, initParams);
	// add it to the list
	knownServices.put(name, newLynx);
    }

    public synchronized void addScanner (String name, LynxScanner ls)
	throws LynxScannerException{
	// If the scanner's init throws, nothing is registered in knownScanners or pins.
	LynxParams initParams = findInitParams(name, "scanner");
	ls.init(this,name,initParams);
	knownScanners.put(name,ls);	

	if(pins == null)
	    pins = new Vector();
	pins.addElement(ls);
	
	if(traceFlag)
	    log("added lyns scanner " + name + ": " + ls.getDescription());
    }

    /**
     * Rebuilds the plugin table from the comma list in paralynx.plugins, with each class read from
     * paralynx.plugin.<name>.class. Names are not trimmed, so "a, b" looks up " b". A plugin that
     * fails to load or init is logged and left out, and since the whole table is replaced, plugins
     * added earlier by addLynx are lost on a reload.
     */
    public synchronized void loadServicesFromConfig() {
	knownServices = new Hashtable();
	String servNames = props.getProperty("paralynx.plugins", "");
	StringTokenizer tok = new StringTokenizer(servNames, ",");
	while (tok.hasMoreTokens()) {
	    String servName = tok.nextToken();
	    String className = props.getProperty("paralynx.plugin." +
						 servName + ".class");
	    log("creating service " + servName + ": " + className);
	    LynxParams initParams = findInitParams(servName, "plugin");
	    LynxPlugin serv = null;
	    try {
		Class cl = Class.forName(className);
		serv = (LynxPlugin) cl.newInstance();
		// init constructs an empty lynx service
		serv.init(this, servName, initParams);
	    } catch (Exception e) {
		// todo: errors
		error("failed to create service " + servName, e);
	    }
	    if (serv != null) knownServices.put(servName, serv);
	}
    }

    /**
     * Scanners are listed in paralynx.scanners and read their classes from
     * paralynx.scanner.<name>.class; registration, init parameters and the pins list all go
     * through addScanner.
     */
    public synchronized void loadScannersFromConfig() {
	knownScanners = new Hashtable();
	String servNames = props.getProperty("paralynx.scanners", "");
	StringTokenizer tok = new StringTokenizer(servNames, ",");
	while (tok.hasMoreTokens()) {
	    String servName = tok.nextToken();
	    String className = props.getProperty("paralynx.scanner." +
						 servName + ".class");
	    log("creating service " + servName + ": " + className);
	    LynxScanner serv = null;
	    try {
		Class cl = Class.forName(className);
		serv = (LynxScanner) cl.newInstance();
		// init and register the scanner
		addScanner(servName,serv);
	    } catch (Exception e) {
		// todo: errors
		error("failed to create scanner " + servName, e);
	    }
	}
    }

    /**
     * Unlike auth managers there is no default class: a missing
     * paralynx.sverify.instance.<name>.class, including the case of null props, throws. Each
     * failure to find or instantiate the class becomes a LynxServiceException carrying the reason.
     */
    protected SignInVerifier createSignInVerifier(String name, TypedProperties props) throws LynxServiceException {
	if (getTrace()) log("Creating signinverifier named " + name + 
				     " with properties: " + props);
	// Retrieve signinverifier class name and instantiate
	String svClass = null;
	if (props != null) 
	    svClass = props.getString(
					("paralynx.sverify.instance." + 
					 name + ".class"),
					null);
	Class cl = null;
	if (svClass == null) {
	    throw new LynxServiceException(
					"Could not create an signinverifier with name " + name +
					" because no class was specified");
	} else { 
	    SignInVerifier sv = null;
	    try{
		cl = Class.forName(svClass);
	    }catch (ClassNotFoundException e)
		{
		    throw new LynxServiceException(
						    "Could not create an signinverifier with name " + 
						    name + " because the class named " + svClass +
						    " does not exist.");
		}
	    try{
		sv = (SignInVerifier) cl.newInstance();
	    }catch (InstantiationException e)
		{
		    throw new LynxServiceException(
						"Could not create an signinverifier with name " + name +
						" because we cannot create the class named " + svClass +
						".");
		}
	    catch (IllegalAccessException e)
		{
		    throw new LynxServiceException(
						"Could not create an signinverifier with name " + name +
						" because we cannot create the class named " + svClass +
						" was illegally accessed (not of class SignInVerifier): " +
						e.getMessage());
		}
	    // sv init, passing props relevant to this signinverifier
	    TypedProperties strippedProps = new TypedProperties();
	    strippedProps.copySelectedByPrefix("paralynx.sverify.instance." + name + ".", props);
	    sv.init(this, name, strippedProps);
	    if (getTrace()) log("created new signinverifier " + name + " (" + sv.getVerifierInfo() + ") with props: " + strippedProps);
	    return sv;
	}
    }

    public AuthManager createAuthManager(String name, TypedProperties props, File rootDir) throws AuthException {
	return createAuthManager(name, props, rootDir, true);
    }


    /**
     * When no class is configured, the name "null" picks NullAuthManager and every other name
     * ProfileAuthManager. In install mode the manager's install step runs before init, and this
     * method's trace logging is skipped.
     */
    protected AuthManager createAuthManager(String name, TypedProperties props, File rootDir, boolean install) throws AuthException {
	if (!install && getTrace()) log("Creating auth manager named " + name);
	// Retrieve auth manager class name and instantiate
	String amClass = null;
	if (props != null) 
	    amClass = props.getString(
				      ("paralynx.auth.instance." + 
				       name + ".class"),
				      null);
	Class cl = null;
	if (amClass == null) {
	    if (name.equals("null")) amClass = "tordator.lynx.NullAuthManager";
	    else amClass = "tordator.lynx.ProfileAuthManager";
	}
	AuthManager am = null;
	try{
	    cl = Class.forName(amClass);
	}catch (ClassNotFoundException e)
	    {
		throw new AuthException(
					"Could not create an Auth Manager with name " + 
					name + " because the class named " + amClass +
					" does not exist.");
	    }
	try{
	    am = (AuthManager) cl.newInstance();
	}catch (InstantiationException e)
	    {
		throw new AuthException(
					"Could not create an Auth Manager with name " + name +
					" because we cannot create the class named " + amClass +
					".");
	    }
	catch (IllegalAccessException e)
	    {
		throw new AuthException(
					"Could not create an Auth Manager with name " + name +
					" because we cannot create the class named " + amClass +
					" was illegally accessed (not of class AuthManager): " +
					e.getMessage());
	    }
	// am init, passing props relevant to this authmanager
	TypedProperties strippedProps = new TypedProperties();
	strippedProps.copySelectedByPrefix("paralynx.auth.instance." + name + ".", props);
	if (install) am.install(this, name, strippedProps,rootDir);
        am.init(this, name, strippedProps, rootDir);
	if (!install && getTrace()) log("created new authmgr " + name + " using root dir " + getContext().getRootDir() + " with props: " + strippedProps);
	return am;
    }

    /**
     * Declaring a name again replaces the earlier manager without a warning.
     */
    public void declareAuthManager(String name, AuthManager authMgr) {
	if (getTrace()) log("declared authmgr \"" + name + "\"");
	knownAuthManagers.put(name, authMgr);
    }

    public void declareSignInVerifier(String name, SignInVerifier sv) {
	if (getTrace()) log("declared signinverifier \"" + name + "\"");
	knownSignInVerifiers.put(name, sv);
    }

    /**
     * An unlocked lookup serves the common case; on a miss the table is locked and checked again,
     * so concurrent first lookups create only one verifier. If creation fails, the "null" verifier
     * is tried and is declared under the requested name, so later lookups of that name keep
     * getting it.
     */
    public SignInVerifier findSignInVerifier(String name) 
	throws LynxServiceException{
	if (getTrace()) log("looking for signinverifier " + name);

	if (name == null || name.equals("")) throw new LynxServiceException("no signinverifier name");
	SignInVerifier sv = (SignInVerifier) knownSignInVerifiers.get(name);
	if (sv != null) return sv;
	// not found in cache, lock and see if sneaked in, if smell okay then cache the thing
	synchronized (knownSignInVerifiers) {
	    sv = (SignInVerifier) knownSignInVerifiers.get(name);
	    if (sv != null) return sv;
	    try{
		if (getTrace()) log("Creating signinverifier with name " + name);
		// this is for use in create verifier to denote that the name obeyed is a name
		if (name.startsWith("#")) name = name.substring(1);
		// By this point a leading '#' has been removed from name, so the class key and the
		// declared cache entry both use the stripped name.
		sv = createSignInVerifier(name, props);
	    }catch (LynxServiceException ae){
		error("could not create requested signinverifier " + name + 
		 ", trying default signinverifier instead", ae);
		try{
		    sv = createSignInVerifier("null", props);
		}catch (LynxServiceException ae2){
		    error("could not even create null signinverifier", ae2);
		}
	    }
	    if (sv == null) {
		throw new LynxServiceException("no such authmgr named " + name);
	    }
	    declareSignInVerifier(name, sv);
	}
	return sv;
    }

    /**
     * Uses the same unlocked lookup followed by a locked recheck as findSignInVerifier. A manager
     * that cannot be created is replaced by the "null" manager, cached under the requested name;
     * an AuthException is thrown only when even that fails.
     */
    public AuthManager findAuthManager(String name) 
	throws LynxServiceException, AuthException{
	if (getTrace()) log("looking for authmgr " + name);

	if (name == null || name.equals("")) throw new LynxServiceException("no authmgr name");
	AuthManager authMgr = (AuthManager) knownAuthManagers.get(name);
	if (authMgr != null) return authMgr;
	// not found in cache, lock and see if sneaked in, if smell okay then cache the thing
	synchronized (knownAuthManagers) {
	    authMgr = (AuthManager) knownAuthManagers.get(name);
	    if (authMgr != null) return authMgr;
	    try{
		if (getTrace()) log("Creating auth manager with name " + name);
		// this is for use in create verifier to denote that the name obeyed is a name
		if (name.startsWith("#")) name = name.substring(1);
		// Passing false skips the manager's install step, unlike completeInstall.
		authMgr = createAuthManager(name, props, getContext().getRootDir(),false);
	    }catch (AuthException ae){
		error("could not create requested auth manager " + name + 
		 ", trying null auth mgr instead", ae);
		try{
		    authMgr = createAuthManager("null", props, getContext().getRootDir(),false);
		}catch (AuthException ae2){
		    error("could not even create null auth manager", ae2);
		}
	    }
	    if (authMgr == null) {
		throw new AuthException("no such authmgr named " + name);
	    }
	    declareAuthManager(name, authMgr);
	}
	return authMgr;
    }

    /**
     * Plugins are never created on demand; an unknown name throws.
     */
    public LynxPlugin findService(String name) throws LynxServiceException {
	if (name == null || name.equals("")) throw new LynxServiceException("no service name");
	LynxPlugin serv = (LynxPlugin) knownServices.get(name);
	if (serv == null) {
	    throw new LynxServiceException("no such service named " + name);
	}
	return serv;
    }

 // insert a special site into the site hashtable which enables install management
public void addInstallSite(Site iSite) {
    // The install site goes in under the fixed key "install" and bypasses declareNewSite, so it
    // silently replaces an existing entry.
    log("Lynx:added lynx install site"); 
    knownSites.put("install",iSite);
}

    public LynxSession findLynxSession(String sessionID) {
	if (knownSessions == null) {
	    error("no session table");
	    return null;
	}
	// A blank ID returns null without logging, while a missing table is reported as an error.
	if (sessionID == null || sessionID.trim().equals("")) return(null);
	if (getTrace()) log("looking for lynx session " + sessionID);
	return (LynxSession) knownSessions.get(sessionID);
    }

    public LynxSession createLynxSession(HttpServletRequest req) {
	if (knownSessions == null) {
	    error("no session table");
	    return null;
	}
	// The session is registered under its own ID; it stays until reap finds keep() false.
	LynxSession session = new LynxSession(this, sessionLC, req);
	knownSessions.put(session.getID(), session);
	if (sessionLC.getTrace()) sessionLC.log("created new lynx session " + session.getID());
	count("html/sessions/lynx");
	return session;
    }

    /**
     * Writes one file per session, named by the session ID, into the session log directory,
     * replacing any earlier file for that ID. Nothing is written when the directory is unset or
     * missing.
     */
    public void saveSessionInfo(LynxSession sess) {
	if (sessionInfoLogDir != null && 
	    sessionInfoLogDir.exists()) {
	    FileWriter out = null;
	    try {
		out = new FileWriter(new File(sessionInfoLogDir, sess.getID()));
		sess.writeSessionInfo(out);
		out.close();
	    } catch (IOException e) {
		error("could not save session info for LynxSession " + sess.getID());
		try {
		    out.close();
		} catch (Exception ignore) {}
	    }
	}
    }

    /**
     * Only checks the cache and never loads; an inactive cached site is reported as absent.
     */
    public Site findLoadedSite(String siteName) {
	Site site = (Site) knownSites.get(siteName);
	if (site != null && site.active) {
	    return(site);
	}
	return(null);
    }

    /**
     * Looks first in the cache without locking, then under the knownSites lock loads a template
     * site from disk or, failing that, a virtual site. A site found inactive in the cache is
     * logged, and the locked check then finds that same entry and returns it.
     */
    public Site findSite(String siteName) throws IOException, LynxServiceException, SiteNotFoundException {
	if (getTrace()) log("looking in cache for site " + siteName);

	if (siteName == null) throw new LynxServiceException("no site name");
	Site site = (Site) knownSites.get(siteName);
	if (site != null) {
	    if (site.active)
		return site;
	    else error("found inactive site in site cache " + site.getName() +
				    "... attempt to replace with new site foiled by bad code - please check out this error");
	}

	// don't want to double load and have multiple threads trying to
	// create the same site and failing to add it
	synchronized (knownSites) {
	    // Checking again under the lock stops two threads from loading the same site; the one that
	    // waited gets the first thread's site.
	    if ((site = (Site) knownSites.get(siteName)) == null) {
		// in here, can create a site and catch the thrown excpetion
		if (getTrace()) log("looking on disk site " + siteName);
		try{
		    // A SiteNotFoundException here is rethrown only when there is no virtual-site manager;
		    // otherwise site stays null and the virtual-site path below runs.
		    site = new Site(this, siteName);
		} catch (SiteNotFoundException e){
		    if (vSiteManager == null){
			warning("We do not support virtual sites and the site does not exist as a template site");
			throw e;
		    }
		    else if (getTrace()) log("looking for site " + siteName + " which must be a virtual site");
		} catch (AuthException e){
		    throw new LynxServiceException(e.getMessage());
		}
		//not template site, check vsite
		if (site == null) {
		    try{
			if (vSiteManager == null){
			    throw new SiteNotFoundException("We do not support virtual sites and the site does not exist as a template site");			
			}
			TypedProperties props = getVirtualSiteProperties(siteName);
			// Null properties from the manager mean the virtual site does not exist either.
			if (props == null) throw new SiteNotFoundException(siteName);
			site = new VirtualSite(this, siteName, props);
		    }catch (AuthException e){
			throw new LynxServiceException(e.getMessage());
		    }catch (IOException e){
			throw new LynxServiceException(e.getMessage());
		    }
		}
		// The site is registered before site.init(), so if init throws the uninitialised site
		// stays in the cache. declareNewSite takes the knownSites lock again, which this thread
		// already holds.
		declareNewSite(site);
		site.init();
	    }
	}
	return(site);
    }

    /**
     * A second site with the same name is refused with an exception, not replaced.
     */
    public void declareNewSite(Site site) throws LynxServiceException{
	synchronized (knownSites) {
	    Site oldSite = (Site) knownSites.get(site.getName());
	    if (oldSite != null) {
		throw new LynxServiceException("site " + site.getName() + " already exists");
	    }
	    knownSites.put(site.getName(), site);
	}
    }

    /**
     * Requires a virtual-site manager. The exorcised parents are applied first, then each
     * configured key is removed, so a key listed in both is absent from the result.
     */
    TypedProperties getVirtualSiteProperties(String name) throws IOException {
	TypedProperties props = vSiteManager.getSiteProperties(name);
	if (props != null) {
	    if (exorcisedProps != null) props.exorciseParents(exorcisedProps);
	    //remove these properties
	    if (removeProps != null) {
		for (int i=0; i<removeProps.length; i++) {
		    props.remove(removeProps[i]);
		}
	    }
	}
	return props;
    }

    /**
     * Saves the site's originalProps table, so changes must go into that table to be written.
     */
    void saveVirtualSiteProperties(Site site) throws IOException {
	count("sites/saved");
	vSiteManager.putSiteProperties(site.getName(), site.originalProps);
    }


    /**
     * Arguments are "-name value" pairs; "-site" names the site. A bare argument sets the path,
     * and the last one wins. A trailing "-name" with no value is dropped.
     */
    public static void main(String[] args) {

	// A command-line test driver: it loads config/pchatd.conf, creates the "lynxtest" context,
	// takes its "plynxd" member and serves one request, writing the body to standard output.
	ParaServer.loadProperties(new File("config","pchatd.conf"));
	REContext context = null;
	try {
	    context = ParaServer.createContext("lynxtest", null);
	} catch (Exception e) {
	    // todo
	    e.printStackTrace();
	    return;
	}
	Lynx lynx = (Lynx) context.findMember("plynxd");

	Hashtable argtab = new Hashtable();
	String path = null;
	int i = 0;
	while (i < args.length) {
	    if (! args[i].startsWith("-")) {
		path = args[i++];
		continue;
	    }
	    String name = args[i++].substring(1);
	    if (i >= args.length) break;
	    String value = args[i++];
	    argtab.put(name, value);
	}
	LynxResponse res = null;
	try {
	    // The request comes from the source address "main" with an empty root path and no session,
	    // servlet or user; the argument table is passed in as the request parameters.
	    res = lynx.service("main","", null, null, (String) argtab.get("site"), path, null, null, argtab, null, null);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// A non-OK code and its text are printed before any body.
	if (res.getRespCode() != LynxResponse.RC_OK) System.out.println(res.getRespCode() + " " + res.getRespString());
	InputStream is = res.getInputStream();
	if (is != null) {
	    try {
		BufferedOutputStream2 bos =  new BufferedOutputStream2(System.out);
		bos.write(is);
		bos.close();
	    } catch (Exception e) {
	    }
	}
    }

    // give me all the arguments I need to satisfy the request
    public LynxResponse service(String srcAddr, String rootPath, LynxHttpServlet lhs, LynxSession sess, String siteName,
					      String path, String userName, String passwd, Hashtable lp,
					      HttpServletRequest httpReq, HttpServletResponse httpRes) throws IOException {
	// Routing order: an invalid request is reported or redirected; a disabled site gets its
	// not-enabled page or NOT_FOUND; a top-level ".ls" path goes to a direct module; a GET may be
	// consumed by the site's hook; then a site servlet is tried, and last an ".lhtml" page is
	// parsed and rendered.
	count("hit/lhtml");
	if (traceFlag) log((sess == null ? "" : sess.getID()) + ": rootpath=" + rootPath + " site=" + siteName + " path=" + path + " args=" + lp);
	LynxRequest req = new LynxRequest(this, sess, lhs, srcAddr, siteName, userName, passwd, rootPath, path, lp, httpReq, httpRes);
	LynxResponse res = req.getResponse();
	if (req.isValid() == false) {
	    warning("invalid request: " + req.toString());

	    // For an invalid request, findSite is used only to tell a nonexistent site apart from
	    // other causes.
	    try {
		findSite(siteName);
	    } catch (SiteNotFoundException snf) {
		count("hit/nosite");
		String redirURL = props.getString("paralynx.nosite.redirect", null);
		if (redirURL != null) {
		    // In the redirect template "%s" is replaced with the site name: "/signup?site=%s" for
		    // site "news" gives "/signup?site=news".
		    redirURL = Utils.replace(redirURL, "%s", siteName);
		    log((sess == null ? "" : sess.getID()) + ": redirected request for nonexistent site " + path + " to " + redirURL);
		    res.setRespCode(LynxResponse.RC_REDIRECT, redirURL);
		    return res;
		}
		log((sess == null ? "" : sess.getID()) + ": received request for nonexistent site " + path);
	    } catch (LynxServiceException lse) {
		error("error processing request for " + path, lse);
	    }
	    error("error processing invalid request for " + path);
	    // A response code already set by the request is kept; REPORT_PROBLEM is only a fallback
	    // for one still unknown.
	    if (res.getRespCode() == LynxResponse.RC_UNKNOWN) res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "error processing request");
	    return res;
	}
	Site site = req.getSite();
	User user = req.getUser();

	if (!site.isEnabled()) {
	    // The output so far is discarded before serving the not-enabled page so the page is sent
	    // on its own.
	    File notEnabledDoc = site.getNotEnabledDoc();
	    if (notEnabledDoc != null) {
		// delete out any other stuff written to this OutputStream
		res.resetOutputStream();
		// serves page, adds encoded and decoded to template params
		serviceDoc(path, notEnabledDoc, user, req, res);
		return(res.setRespCode(LynxResponse.RC_OK));
	    }
	    return(res.setRespCode(LynxResponse.RC_NOT_FOUND));
	}

	if (traceFlag) log("request is valid");

	// this should never happen
	if (site == null) {
	    warning("request for invalid site named: " + siteName);
	    return(res.setRespCode(LynxResponse.RC_NOT_FOUND, "bad site"));
	}

	// check to see if there is a request for one of the direct lynx's
	// under way

	if (req.hasPath() && path.endsWith(".ls") &&
	    path.indexOf("/") == -1) {
	    // Only a path ending in ".ls" with no '/' reaches here: "stats.ls" qualifies,
	    // "admin/stats.ls" does not. When the site has no module for it, the request goes on down
	    // the normal route.
	    REMember m = null;
	    m = site.findLynxDirect(path);

	    // route these to direct services of this site (including
	    // internal ones)
	    if (m != null) {
		if (traceFlag) site.log("request for RT module PLynx " +
					m.getIdentifier() +
					" request for " + path);
		try {
		    m.service(req, res);
		    return res;
		}
		catch (Exception e) {
		    error("error during direct lynx request " + path, e);
		    return(res.setRespCode(LynxResponse.RC_SERVER_ERROR, e.getMessage()));
		}
	    }
        }
	
	// A null servlet request, as from main, is treated as a GET.
	if (httpReq == null || httpReq.getMethod().equalsIgnoreCase("get")) {
	    SiteHttpGetHook shh = site.getHttpGetHook();
	    if (shh != null) {
		int rc = 0;
		if (traceFlag) log("calling site http get hook");
		try {
		    rc = shh.processHttpGet(site, req, res);
		} catch (Exception e) {
		    error("problem in site http get hook for " + site.getName());
		}
		// A hook result of 8 ends the request with OK. Any other value goes on to the normal
		// route, including the 0 left when the hook throws.
		if (rc == 8) {
		    res.setRespCode(LynxResponse.RC_OK);
		    return res;
		}
	    }
	}

	File htdoc = null;
	if (req.hasPath()) {
	// first look for servlet request
	    SiteServlet servlet = site.findServlet("/" + path);
	    // Servlets are looked up by the path with a leading '/' added, while page files use the
	    // bare path.
	    if (servlet != null) {
		site.count("hit/servlet");
		try {
		    if (traceFlag) site.log("request for site servlet " +
					    servlet.getServletInfo() +
					    " for " + path);
		    servlet.service(req, res);
		    return res;
		}
		catch (Exception e) {
		    error("error during site servlet request " + path, e);
		    return(res.setRespCode(LynxResponse.RC_SERVER_ERROR, e.getMessage()));
		}
	    }

	    if (traceFlag) site.log("request for normal site doc " + path);
	// now see if a lhtml doc with path exists
	    htdoc = site.findHtDoc(path);
	    // A missing page falls back to the site's default document for the path, and any file not
	    // named ".lhtml" is answered NOT_FOUND even though it exists.
	    if (htdoc == null) htdoc = site.getDefaultDoc(path);
		if (htdoc == null)
			return (res.setRespCode(LynxResponse.RC_NOT_FOUND, path));
		else if (!htdoc.getName().endsWith(".lhtml")){
		 //check to see if the page ends with lhtml	
			return (res.setRespCode(LynxResponse.RC_NOT_FOUND, path));
		}	
	}

	return(serviceDoc(path, htdoc, user, req, res));
    }

	/**
	 * Makes sure the browser session has a session for this site, creating one with the site's
	 * HTTP timeout or updating its user, records the hit and renders the page. When rendering ends
	 * NOT_AUTHORIZED, the site's not-authorized page is rendered in its place by a recursive call.
	 */
	public LynxResponse serviceDoc(String path, File htdoc, User user, LynxRequest req,
		LynxResponse res) throws IOException {
		if (getTrace())
			log("serving site doc " + htdoc.getPath() + " for path " + path);

		LynxSession sess = req.getSession();
		Site site = req.getSite();

		// check if need new session and if so make one
		SiteSession ssess = null;
		if (sess != null) {
			ssess = sess.findSiteSession(site);
			if (ssess == null) {
				try {
					if (sessionLC.getTrace())
						sessionLC.log("creating new site session for session=" +
							sess.getID() + " user=" + user + " site=" + site.getName());
					ssess =
						new SiteSession(
							sess,
							site,
							user,
							site.getHTTPSessionTimeout());
					site.count("html/sessions/site");
				} catch (AuthException ae) {
					// A failure to create the site session is logged and the page is still served
					// without one.
					error(
						"could not create session for user " +
							user.getName() +
							" at site " +
							site.getName(),
						ae);
				}
			} else {
				ssess.setUser(user);
			}
		}

		if (ssess != null) ssess.hit(req.getHttpServletRequest());
		serviceMacroDoc(path, htdoc, user, req, res);
		
		if (res.getRespCode() == LynxResponse.RC_NOT_AUTHORIZED) {
			File notAuthDoc = site.getNotAuthDoc(path);
			// Comparing with the current page stops the recursion: if the not-authorized page
			// itself ends NOT_AUTHORIZED, the nested call finds the same file and only sets the
			// code.
			if (notAuthDoc != null && !notAuthDoc.equals(htdoc)) {
				res.resetOutputStream();
				serviceDoc(path, notAuthDoc, user, req, res);
			} else {
				res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
			}
		}
		return (res);
	}

    // loading external document
	public PHDoc loadMacroDoc(LynxRequest pc, HTMLSegment hseg) {
		// Parses a page from an HTML segment; this overload and the one taking a name bypass the
		// cache.
		return parser.load(pc, null, hseg);
	}
    // loading internal document
	public PHDoc loadMacroDoc(LynxRequest pc, String name)
	    throws IOException, FileNotFoundException {
		return parser.load(pc,name);
	}

    // add cache between between Lynx and parser
	public synchronized PHDoc loadMacroDoc(LynxRequest pc, File f)
	    throws IOException, FileNotFoundException {
		// Synchronized, so every file-based load, cache hit or parse, runs one at a time on this
		// object. The cache key is a URL built from the request URL's protocol and host plus the
		// file's path in HTTP form; after serviceMacroDoc has set a file URL, /srv/a.lhtml gets
		// the key "file:/srv/a.lhtml".
		if(getTrace()) {
		    log("in Lynx:loadMacrodoc, path " + f.getAbsolutePath());
		    log("in Lynx:loadMacrodoc, http path "+ Utils.filePathToHTTPPath(f.getAbsolutePath()));
		}	
		URL realURL = null;
		try {
		    String fullname = Utils.filePathToHTTPPath(f.getAbsolutePath());
		    if(fullname.charAt(0) != '/') {
			fullname = "/" + fullname;
		    }
		    realURL = new URL(pc.getURL().getProtocol(),
			pc.getURL().getHost(),
			fullname);
		} catch (MalformedURLException ex) {
		    error("Exception Lynx:loadMacrodoc, malformedURL ");
		    throw ex;
		}

		if(getTrace()) log("in Lynx:loadMacrodoc, real url " + realURL.toString());
	
		//check the cache firs if there is a cache;
		if(macroDocCache == null)
		    macroDocCache = new Hashtable();

		// A cached page is dropped when its file is gone or its modification time is later than
		// the page's creation time, and is then parsed again.
		PHDoc doc = (PHDoc)macroDocCache.get(realURL);
		if(doc != null) {
		    if(!f.exists()) {
			if(getTrace())
			    log("cached doc has been removed");
			doc = null; //if removed, clear it out
		    }
		    else if(f.lastModified() > doc.getCreated()) {
			if(getTrace())
			    log("disk doc has been modified: " + 
					f.lastModified() + ">" + doc.getCreated());			
			doc = null;
		    }
		}

		if(doc != null) {
		    if(getTrace()) 
			log("using cached doc " + f.getAbsolutePath());
		    return doc;
		}
		if(getTrace())
		    log("caching new macro doc " + f.getAbsolutePath());
		doc = parser.load(pc,realURL.toString());
		if(getTrace())
	    	    log("Lynx: parser loaded doc.");
		count("macroDocs/parsed");
		// The new parse replaces any stale entry under the same URL; entries for unchanged files
		// are never evicted.
		macroDocCache.put(realURL,doc);
		return doc;
    }



    /**
     * Sets the caching headers, points the request at the page's file URL and writes the rendered
     * page to the response writer. A missing or null file gives NOT_FOUND with the path as text.
     */
    public void serviceMacroDoc(String path, File htdoc, User user,
				LynxRequest req, LynxResponse res) throws IOException {
	Site site = req.getSite();
	if(getTrace()) site.log("Lynx:serviceMacroDoc(), processing path " + path);
	if (htdoc != null && htdoc.exists()) {
	    req.pathFile = htdoc;
	    // Expires comes from paralynx.header.expiry, and the no-cache headers are sent unless
	    // paralynx.header.cache is true; both are skipped when there is no servlet response.
	    if(expiryDate != null && res.getHttpServletResponse() != null)
		res.getHttpServletResponse().setHeader("Expires",expiryDate);
	    if(!cacheHttp && res.getHttpServletResponse() != null) {
		res.getHttpServletResponse().setHeader("Cache-Control","no-cache");
		res.getHttpServletResponse().setHeader("Pragma","no-cache");
	    }	
	    if(getTrace())
		log("Lynx:serviceMacroDoc(), doc path:"+ htdoc.getAbsolutePath());
	    String fullname = htdoc.getAbsolutePath();
	    // A path without a leading '/', such as "C:\web\a.lhtml", is prefixed with one, giving
	    // "file:/C:\web\a.lhtml".
	    if(fullname.charAt(0) != '/') {
		fullname = "/" + fullname;
	    }
	    URL docURL = new URL("file","",fullname);
	    req.setURL(docURL);
	    // OK is set before loading so that a load or render error below replaces it with
	    // SERVER_ERROR.
	    res.setRespCode(LynxResponse.RC_OK);
	    if(getTrace()) {
		log("Lynx:serviceMacroDoc(), docURL " + docURL.toString());
		// These two URL forms are built only for the trace log, for comparison, and are not used
		// to load anything.
		URL urln = new URL("file://" + htdoc.getAbsolutePath());
		URL urlk = new URL("file","",htdoc.getAbsolutePath());
		log("Lynx:serviceMacroDoc(), unix " + urln.toString());
		log("Lynx:serviceMacroDoc(), wind " + urlk.toString());
	    }
	    PHDoc doc = null;
	    try {
		doc = loadMacroDoc(req, htdoc);
	    } catch (Exception e) {
		error("error during doc load on " + path);
		e.printStackTrace();
		res.setRespCode(LynxResponse.RC_SERVER_ERROR, e.getMessage());
		return;
	    }
	    if (getTrace()) log("Lynx: loaded macro doc");
	    // write response
	    Writer w = res.getWriter();
	    try {
		doc.write(req, w);
		// A render error after part of the page was written leaves that output in place; the
		// writer is flushed in both cases.
		site.count("macroDocs/cached");
	    }
	    catch (HTMLException he) {
		error("HTML problem in doc " + path, he);
		res.setRespCode(LynxResponse.RC_SERVER_ERROR, he.getMessage());
	    }
	    w.flush();
	    if (getTrace())
		log(" -- Lynx.java: service returns");
	    return;
	}
	res.setRespCode(LynxResponse.RC_NOT_FOUND, path);
	return;
    }

    /**
     * Streams the site's members as tab-separated values, allowed to site admins only. The
     * template names come from the format: "tabbed" reads "tabbed.ul.begin.html" and
     * "tabbed.ul.end.html". The parameter array holds request parameters at index 1 and site
     * parameters at index 3, with 0 and 2 null, and is passed to both the lister and the begin and
     * end writes.
     */
    public void listSiteMembers(Site site, User user, String format,
				LynxRequest req, LynxResponse res) {
	if (site.isAdmin(user) == false) {
	    res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
	    return;
	}
	res.res.setContentType("text/tab-separated-values");
	res.res.setHeader("Content-Location",site.getName()+ ".dat");
	res.res.setHeader("Location",site.getName()+ ".dat");
	BufferedOutputStream2 out = res.getOutputStream();
	Hashtable map[] = new Hashtable[4];
	map[1] = req.getTemplateParams();
	map[2] = null;
	map[3] = site.getTemplateParams();
	UserIterator sul = new SiteUserLister(site, format, out, req, map, false);
	byte[] begin = site.getTBytes(req, format + ".ul.begin.html");
	byte[] end = site.getTBytes(req, format + ".ul.end.html");
	try {
	    out.write(begin, map);
	    site.listUsers(sul, null);
	    out.write(end, map);
	}
	catch (Exception e) {
	    site.error("could not list users", e);
	    res.setRespCode(LynxResponse.RC_SERVER_ERROR);
	    return;
	}
	// OK_BINARY marks the body as already written to the output stream.
	res.setRespCode(LynxResponse.RC_OK_BINARY);
    }


    /**
     * Handles direct requests addressed to this member; the only supported command is
     * getSiteMembers, with format defaulting to "tabbed". A missing user or command, or any other
     * command, gives NOT_FOUND.
     */
    public void service(LynxRequest req, LynxResponse res) {
	TypedProperties params = req.getParameters();
	String command = params.getString("command", null);
	User user = req.getUser();
	if (user == null) {
	    // todo: generate mkpswd page (nice)
	    warning("direct lynx request with null user");
	    res.setRespCode(LynxResponse.RC_NOT_FOUND);
	    return;
	}
	if (command == null) {
	    warning("direct lynx request without command");
	    res.setRespCode(LynxResponse.RC_NOT_FOUND);
	    return;
	}
	if (command.equals("getSiteMembers")) {
	    String format = params.getString("format", "tabbed");
	    listSiteMembers(req.getSite(), user, format, req, res);
	    return;
	}
	context.log(identifier, "no support for direct lynx request: " + req.toString());
	res.setRespCode(LynxResponse.RC_NOT_FOUND);
    }


    /**
     * A name is reserved when it is in the exact table or matched by the prefix list through
     * containsAsPrefix; before the first load both are null and nothing is reserved.
     */
    public boolean isReservedSiteName(String s) {
	if (reservedSiteNames != null && reservedSiteNames.get(s) != null) return(true);
	if (reservedSiteNamePrefixes != null && reservedSiteNamePrefixes.containsAsPrefix(s)) return(true);
	return(false);
    }

    public boolean isReservedUserName(String s) {
	if (reservedUserNames != null && reservedUserNames.get(s) != null) return(true);
	if (reservedUserNamePrefixes != null && reservedUserNamePrefixes.containsAsPrefix(s)) return(true);
	return(false);
    }

    public boolean isReservedUserNamePrefix(String s) {
	if (reservedUserNamePrefixes != null && reservedUserNamePrefixes.containsAsPrefix(s)) return(true);
	return(false);
    }

    /**
     * Reads one name per line, trimmed, skipping blank lines and lines starting with '#'. A line
     * ending in '*' adds a prefix: "admin*" adds prefix "admin", while "root" adds the exact name
     * "root". A missing file returns the table unchanged, and a read error keeps whatever was
     * loaded before it.
     */
    private Hashtable loadHashtable(Hashtable ht, StringList sl, File f) {
	if (f.exists() == false) return ht;
	DataInputStream dis = null;
	try {
	    dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
	    String line = dis.readLine();
	    while (line != null) {
		line = line.trim();
		if (!line.equals("") &&
		    !line.startsWith("#")) {
		    // todo: finish other possible wildcard stuff
		    if (line.endsWith("*")) {
			line = new String(line).substring(0, line.length()-1);
			sl.addElement(line);
			if (getTrace()) log("reserved name prefix "  +line);
		    }
		    else ht.put(new String(line), line);
		}
		line = dis.readLine();
	    }
	} catch (Exception e) {
	    error("error during hash table load for " + f.getPath(), e);
	} finally {
	    try {
		dis.close();
	    } catch (Exception ignore) {}
	}
	if (getTrace()) log("loaded reserved name list " + f.getName());
	return ht;
    }

    /**
     * Files in rootDir/reserved ending in ".ru" hold user names and ".rs" site names; other files
     * are ignored. New tables are filled locally and assigned to the fields only at the end, so
     * lookups keep using the old sets while files are read.
     */
    private void loadReservedNames() {
	// todo: member store support
	File reservedDir = new File(rootDir, "reserved");
	Hashtable reservedUserNames = new Hashtable();
	StringList reservedUserNamePrefixes = new StringList(true);
	Hashtable reservedSiteNames = new Hashtable();
	StringList reservedSiteNamePrefixes = new StringList(true);
	if (reservedDir.exists()) {
	    String[] files = reservedDir.list();
	    if (files != null) {
		for (int i = 0; i < files.length; i++) {
		    File f = new File(reservedDir, files[i]);
		    if (files[i].endsWith(".ru")) {
			loadHashtable(reservedUserNames, reservedUserNamePrefixes, f);
		    }
		    else if (files[i].endsWith(".rs")) {
			loadHashtable(reservedSiteNames, reservedSiteNamePrefixes, f);
		    }
		    else if (getTrace()) log("ignored reserved name directory file " + f.getName());
		}
	    } else if (getTrace()) log("no reserved name directory " + reservedDir.getName());
	}
	if (getTrace()) log("loaded " + reservedUserNames.size() + " reserved user names and " + reservedSiteNames.size() + " reserved site names");
	this.reservedUserNamePrefixes = reservedUserNamePrefixes;
	this.reservedSiteNamePrefixes = reservedSiteNamePrefixes;
	this.reservedUserNames = reservedUserNames;
	this.reservedSiteNames = reservedSiteNames;
    }


    // todo: move to File Based mship store, put in log method to lynx
    public void logEmail(String s) {
	// Appends one line, prefixed with the current date, to slogs/email.log under the context root,
	// creating the directory when needed. Seeking to the end keeps earlier lines.
	File logDir = new File(context.getRootDir(), "slogs");
	logDir.mkdirs();
	try {
	    RandomAccessFile logFile = new RandomAccessFile(new File(logDir, "email.log"), "rw");
	    logFile.seek(logFile.length());
	    logFile.writeBytes((new Date()).toString() + ": " + s + "\n");
	    logFile.close();
	} catch (Exception e) {
	    error("Failed to log email event " + s, e);
        }
    }


    // site roles: index is the role number, value the role name
    void initRoleMap() {
	// Eight slots, where 0 is "unknown", 1 "none", 3 "member", 5 "admin" and 7 "server"; slots 2,
	// 4 and 6 stay null.
	roleMap = new String[8];
	rMap = new Hashtable();

	for (int i = 0; i <= 7; i++)
	    roleMap[i] = null;
	roleMap[0] = "unknown";  //do not use none any more
	rMap.put(roleMap[0],
		 new Integer(0));
	roleMap[1] = "none"; //map to guest
	rMap.put(roleMap[1],
		 new Integer(1));
	roleMap[3] = "member";
	rMap.put(roleMap[3],
		 new Integer(3));
	roleMap[5] = "admin";
	rMap.put(roleMap[5],
		 new Integer(5));
	roleMap[7] = "server";
	rMap.put(roleMap[7],
		 new Integer(7));
	if (traceFlag) {
	    log("loading site role table: ");
	    for (int i = 0; i <= 7; i++)
		if (roleMap[i] != null)
		    log("  role " + Integer.toString(i) +
			": " + roleMap[i]);
	}
    }
    
    /**
     * Numbers outside 0 to 7 give "unknown", while an empty slot inside the range gives null:
     * encodeRole(9) is "unknown" and encodeRole(4) is null.
     */
    public String encodeRole(int r) {
	if (r < 0) return "unknown";
	if (r > 7) return "unknown";
	return roleMap[r];
    }
    
    /**
     * Null or an unknown name gives 0, the "unknown" role: decodeRole("member") is 3 and
     * decodeRole("owner") is 0.
     */
    public int decodeRole(String role) {
	if (role == null) return 0;
	Integer ri = (Integer) rMap.get(role);
	if (ri == null) {
	    return 0;
	}
	return ri.intValue();
    }


}
