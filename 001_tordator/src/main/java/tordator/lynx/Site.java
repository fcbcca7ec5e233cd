/*
 * Holds one site's configuration and runtime state and rebuilds them from layered properties.
 * examineProperties starts from server-level properties selected by the "site." prefix, then
 * copies in the default site's effective properties, then the site's own profile. From the result
 * it sets up servlets, extensions, logging, the auth manager, the MShipStore and the special
 * groups. Both constructors run initPart1, load or copy the properties, then call
 * examineProperties and initPart2; setProperty and copyProperties re-run examineProperties and
 * init after every change. Lookups for documents, templates, ACLs, themes, servlets and prop
 * verifiers try this site first and then fall back along the defaultSite chain. Sessions and
 * references are counted under the siteSessions lock, and shutdown refuses to proceed while any
 * remain.
 */
package tordator.lynx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import tordator.anexa.Anexa;
import tordator.io.BufferedOutputStream2;
import tordator.io.CachedFile;
import tordator.io.LogContext;
import tordator.main.REMember;
import tordator.stats.StatsTable;
import tordator.util.HTreeMap;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * A Site holds the properties, servlets, extensions, sessions and membership
 * information of one logical site.
 *
 * The root of a Site's directory has a set of conventional
 * subdirectories and files:
 *
 * <pre>
 *	slogs -- site logs
 *	acl -- acl files for the site
 *	services -- service specific site files (templates)
 *  htdocs -- documents of the normal site document tree
 *  themes -- theme property files
 *	site.properties -- the site profile
 * </pre>
 */

public class Site implements AuthListener, LogContext {
    public static final String copyright = "Copyright (C) 2001 Example Corp.  All rights reserved.";
    public static final String rcsid = "$Id: Site.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    /**
     * This property contains the set of servlets defined for the site in the site
     * profile; it is a comma separated list of "URL CLASS" entries.
     */

    public static final String SITE_SERVLETS = "site.servlets";

    /**
     * findGroup matches these "$" names before it asks the auth manager, and maps each to one of
     * the group fields built by examineProperties and findAdmins.
     */
    public static final String SERVER_ADMIN_GROUP = "$server";
    public static final String ADMIN_GROUP = "$admin";
    public static final String MEMBER_GROUP = "$member";
    public static final String FOREIGN_GROUP = "$foreign";
    public static final String ANONYMOUS_GROUP = "$anonymous";

    public static final String SIGNIN_USER_PARAM = "lname";
    public static final String SIGNIN_PASSWD_PARAM = "lvrfy";

    /**
     * examineProperties uses this when site.http.session.timeout is absent. The value is in
     * minutes and is converted there to milliseconds, so 60 becomes 3,600,000.
     */
    public static final int DEFAULT_SITE_SESSION_TIMEOUT = 60; // mins

    /**
     * effective site properties
     */

    TypedProperties props;

    /**
     * Holds only the site's own profile, without server or default-site values. setProperty and
     * copyProperties change this object, saveProperties writes it to disk, and examineProperties
     * copies it last into props so that it takes effect over the inherited values.
     */
    TypedProperties originalProps;

    /**
     * adminEmail, adminName and adminHtml are filled by updateAdminInfo from the first member of
     * adminGroup, or set to empty strings when the group has none, and are then published into
     * tparams.
     */
    String adminEmail;

    String adminName;

    String adminHtml;

    /**
     * notFound, notAuth and notEnabled are used directly as file names. The other constants only
     * seed the document name fields below, which examineProperties can override from the
     * site.doc.* properties.
     */
    public static final String DEFAULT_NOT_FOUND_DOC_NAME = "notFound.lhtml";

    public static final String DEFAULT_NOT_AUTH_DOC_NAME = "notAuth.lhtml";

    public static final String DEFAULT_NOT_ENABLED_DOC_NAME = "notEnabled.lhtml";

    public static final String DEFAULT_GOOD_SIGNIN_DOC_NAME = "signInGood.lhtml";

    public static final String DEFAULT_BAD_SIGNIN_DOC_NAME = "signInBad.lhtml";

    public static final String DEFAULT_ERROR_SIGNIN_DOC_NAME = "signInError.lhtml";

    public static final String DEFAULT_DISABLED_JOIN_DOC_NAME = "joinDisabled.lhtml";

    public static final String DEFAULT_EMAIL_JOIN_DOC_NAME = "joinSubmitted.lhtml";

    public static final String DEFAULT_GOOD_JOIN_DOC_NAME = "joinGood.lhtml";

    public static final String DEFAULT_BAD_JOIN_DOC_NAME = "joinBad.lhtml";

    public static final String DEFAULT_ERROR_JOIN_DOC_NAME = "joinError.lhtml";

    public static final String DEFAULT_GOOD_SIGNOUT_DOC_NAME = "signOut.lhtml";

    public static final String DEFAULT_ERROR_SIGNOUT_DOC_NAME = "signOutError.lhtml";

    /**
     * examineProperties reassigns each of these on every run, taking the value from props or
     * falling back to the matching DEFAULT_ constant, so an assignment made from outside lasts
     * only until the next rebuild.
     */
    String goodSignOutDocName = DEFAULT_GOOD_SIGNOUT_DOC_NAME;

    String errorSignOutDocName = DEFAULT_ERROR_SIGNOUT_DOC_NAME;

    String emailJoinDocName = DEFAULT_EMAIL_JOIN_DOC_NAME;

    String disabledJoinDocName = DEFAULT_DISABLED_JOIN_DOC_NAME;

    String errorJoinDocName = DEFAULT_ERROR_JOIN_DOC_NAME;

    String goodJoinDocName = DEFAULT_GOOD_JOIN_DOC_NAME;

    String badJoinDocName = DEFAULT_BAD_JOIN_DOC_NAME;

    String errorSignInDocName = DEFAULT_ERROR_SIGNIN_DOC_NAME;

    String goodSignInDocName = DEFAULT_GOOD_SIGNIN_DOC_NAME;

    String badSignInDocName = DEFAULT_BAD_SIGNIN_DOC_NAME;

    /**
     * examineProperties rebuilds each of these as a fresh Vector from the site.props.* properties.
     * Once it has run, the getAdminPropNames family can enumerate them without a null check.
     */
    Vector adminPropNames = null;

    Vector memberPropNames = null;

    Vector memberBlankPropNames = null;

    Vector adminBlankPropNames = null;

    /**
     * site.enabled property
     */
    boolean enabled = true;

    /**
     * site.serveDirectory property
     */
    boolean serveDirectory = false;;

    /**
     * site.deleteme property
     */
    boolean queuedForDeletion = false;;

    /**
     * site.closed.reason property
     */
    String closedReason = null;

    /**
     * site.closed.url property
     */
    String closedURL = null;;

    /**
     * When true, getConcreteName returns the default site's concrete name, and findAdmins and
     * updateAdminInfo warn when no admins are found.
     */
    boolean isVirtual = false;;

    /**
     * site.abstract property
     */
    boolean isAbstract = false;;

    /**
     * True when Site is ready for use
     */
    boolean active = false;;

    /**
     * examineProperties picks this from site.sverify, falling back to the server's
     * paralynx.sverify.default setting and then to "default".
     */
    SignInVerifier signInVerifier;

    /**
     * Site extensions in ascending priority value, rebuilt on each examineProperties.
     * extensionTable indexes by name only those whose initSiteExtension call succeeded.
     */
    Vector extensions = null;

    Hashtable extensionTable = null;;

    /**
     * Keyed by site name, this store supplies the roles, join dates, visibility and pending
     * requests used by the membership methods. It is chosen in examineProperties and released in
     * shutdown.
     */
    MShipStore mshipStore = null;

    String magic = null;

    /**
     * Sets site enabled property.
     * @return previous value
     */

    public boolean setEnabled(boolean b) {
        boolean oldVal = enabled;
        enabled = b;
        // The field is assigned before fixTemplateParams so that site.status reflects the new
        // value. setProperty then stores site.enabled in originalProps and rebuilds the site, and
        // examineProperties reads the same value back into enabled.
        fixTemplateParams();
        if (b) {
            this.setProperty("site.enabled", "true");
        } else {
            this.setProperty("site.enabled", "false");
        }
        return oldVal;
    }

    /**
     * @return site enabled property
     */

    public boolean isEnabled() {
        return enabled;
    }

    public SignInVerifier getSignInVerifier() {
        return signInVerifier;
    }

    /**
     * Writes the properties as one zip entry named by relPath, and adds nothing when props is
     * null. The caller keeps ownership of the stream and must close it.
     */
    public void archive(ZipOutputStream zos, Properties props, File relPath) throws IOException {
        if (props == null) return;
        ZipEntry ze = new ZipEntry(relPath.getPath());
        zos.putNextEntry(ze);
        props.save(zos, null);
        zos.closeEntry();
    }

    /**
     * Recursively adds a file or a directory tree. Directories get no entry of their own; only
     * their files do, each named by its path relative to the starting point. With a null relPath
     * the top directory's children become entries named by their bare names, so archiving a "site"
     * directory holding "htdocs/index.html" yields the entry "htdocs/index.html".
     */
    public void archive(ZipOutputStream zos, File archMe, File relPath) throws IOException,
            FileNotFoundException {
        if (!archMe.exists()) return; // archive only existing files
        if (archMe.isDirectory()) {
            String[] flist = archMe.list();
            for (int i = 0; i < flist.length; i++) {
                if (relPath == null)
                    archive(zos, new File(archMe, flist[i]), new File(flist[i]));
                else
                    archive(zos, new File(archMe, flist[i]), new File(relPath, flist[i]));
            }
            return;
        }
        // Only plain files reach this point, and relPath names the entry, so relPath must be
        // non-null for a plain file.
        ZipEntry ze = new ZipEntry(relPath.getPath());
        zos.putNextEntry(ze);
        // The finally block closes the input even if the copy fails, but the zip entry is closed
        // only after a successful copy.
        FileInputStream fis = new FileInputStream(archMe);
        try {
            Utils.copyStream(fis, zos);
        } finally {
            fis.close();
        }
        zos.closeEntry();
    }

    public void setClosedURL(String s) {
        closedURL = s;
        // A null argument clears the field but leaves any stored site.closed.url in place. The
        // next examineProperties then restores the stored value, or "#" if none is stored.
        if (s != null) {
            this.setProperty("site.closed.url", s);
        }
        fixTemplateParams();
    }

    /**
     * @return site.closed.url property - user is sent here if he accesses a closed
     *         site
     */

    String getClosedURL() {
        return closedURL;
    }

    /**
     * @return site serveDirectory property
     */

    boolean getServeDirectory() {
        return serveDirectory;
    }

    /**
     * Queues or unqueues the site for deletion; the site is closed either way.
     * @return previous value
     */

    boolean setQueuedForDeletion(boolean b) {
        boolean oldVal = queuedForDeletion;
        if (b) {
            lynx.queueSite(this, "delete");
            this.setProperty("site.deleteme", "true");
        } else {
            lynx.unqueueSite(this, "delete");
            this.setProperty("site.deleteme", "false");
        }
        // The site is disabled in both branches, and queuedForDeletion is assigned last, after the
        // setProperty calls inside this method have already reloaded it from site.deleteme.
        this.setEnabled(false); // also close the site
        queuedForDeletion = b;
        fixTemplateParams();
        return oldVal;
    }

    /**
     * @return site closed reason
     */

    public String getCloseReason() {
        return closedReason;
    }

    /**
     * @return site status string, which can be "open",
     *         "closed" or "queuedForDeletion"
     */
    public String getSiteStatusString() {
        // Deletion takes precedence over the enabled flag, so a site queued for deletion reports
        // "queuedForDeletion" even while it is enabled.
        if (queuedForDeletion) return "queuedForDeletion";
        if (enabled) return "open";
        return "closed";
    }

    /**
     * Sets closed reason for a site
     */

    public void setClosedReason(String reason) {
        closedReason = reason;
        // As with setClosedURL, a null reason clears the field only until examineProperties
        // reloads site.closed.reason.
        if (reason != null) {
            this.setProperty("site.closed.reason", reason);
        }
        fixTemplateParams();
    }

    /**
     * @return site queuedForDeletion property, true if site is scheduled to be
     *         deleted
     */
    boolean isQueuedForDeletion() {
        return queuedForDeletion;
    }

    /**
     * The server object that owns this site. It supplies server-level properties, other sites,
     * auth managers, stores, verifiers, default URLs, logging and counters.
     */
    Lynx lynx;

    /**
     * Replaced on each examineProperties from site.auth.manager. The site unregisters itself as an
     * AuthListener from the old manager before it registers with the new one, so only one manager
     * reports to it.
     */
    AuthManager authManager = null;

    /**
     * Null when site.slogs is unset, or when the log file could not be opened or written. warning,
     * error and log test it to choose between the site log and the server log.
     */
    BufferedOutputStream2 siteLog;

    File siteLogFile;

    /**
     * default email domain for the site
     */

    String defaultEmailDomain;

    /**
     * local ACList for site
     */
    ACList defaultACL;

    /**
     * local ACList for site
     */
    ACList rootACL;

    /**
     * Stays -1 until examineProperties runs. After that it holds milliseconds, or the configured
     * value unchanged when that value is zero or negative.
     */
    long httpSessionTimeout = -1; // in millisecs

    /**
     * Created lazily by getMenuManager from lynx, and dropped by shutdown.
     */
    MenuManager menuMan = null;

    public MenuManager getMenuManager() {
        if (menuMan == null) menuMan = new SimpleMenuManager(lynx);
        return menuMan;
    }

    Locale getLocale(String name) {
        return lynx.getLocale(name);
    }

    public long getHTTPSessionTimeout() {
        return httpSessionTimeout;
    }

    /**
     * Read from site.email.validate; userNeedsValidEmail consults it through needsValidEmail.
     */
    boolean validEmailRequired = false;

    /**
     * Read from site.trace, defaulting to the server's trace setting. It gates the verbose log
     * messages throughout the class, and when it is on log copies every site message to the server
     * log.
     */
    boolean traceFlag = false;

    public boolean getTrace() {
        return traceFlag;
    }

    public boolean needsValidEmail() {
        return validEmailRequired;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    /**
     * isValidName and isValidSiteName use this as an upper bound, and uniquifySiteName uses it to
     * truncate.
     */
    public static final int MAX_SITE_NAME_LENGTH = 32;

    /**
     * @param which
     *            property numeric statistic to be incremented
     */

    public void incr(String which, int n) {
        // Delegates to the StatsTable created in the constructor.
        stats.incr(which, n);
    }

    /**
     * AuthListener callbacks from the site's auth manager, which examineProperties registered.
     * They only log the event when tracing is on.
     */
    public void userDeleted(AuthEvent sae) {
        sae.getUser();
        if (getTrace()) {
            log(sae.toString());
        }
    }

    public void userChanged(AuthEvent sae) {
        if (getTrace()) {
            log(sae.toString());
        }
    }

    public void userCreated(AuthEvent sae) {
        if (getTrace()) {
            log(sae.toString());
        }
    }

    public Enumeration getSupportedUserProps() {
        return authManager.getSupportedUserProps();
    }

    /**
     * Conventions: null, "", things without @ signs are invalid; a @ sign with
     * nothing on the left or right is not valid; two @ signs are not valid;
     * spaces are not valid
     */
    public static boolean isValidEmailAddress(String email) {
        // Surrounding spaces are removed by trim before the checks, so only inner spaces cause a
        // rejection; "a b@c" is rejected whatever the split gives.
        if (email == null) return false;
        email = email.trim();
        if (email.equals("")) return false;
        String atParts[] = Utils.splitString(email, "@");
        if (atParts.length != 2) return false;
        if (atParts[0].trim().length() == 0) return false;
        if (atParts[1].trim().length() == 0) return false;
        if (email.indexOf(" ") != -1) return false;
        return true;
    }

    /**
     * Stricter than isValidName because uppercase letters are also rejected: "abc1" passes, while
     * "Abc1", "a-b" and any name over 32 characters fail. Letters and digits from any script are
     * accepted, since Character.isLetterOrDigit is Unicode-aware.
     */
    public static boolean isValidSiteName(String name) {
        if (name == null) return false;
        if (name.trim().equals("")) return false;
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) return false;
            if (Character.isUpperCase(name.charAt(i))) return false;
        }
        if (name.length() > MAX_SITE_NAME_LENGTH) return false;
        return true;
    }

    /**
     * Copies the request parameters whose names start with prefix into props,
     * with the prefix stripped from the names.
     */

    public static void extractUserPropsFromLynxRequest(LynxRequest req, TypedProperties props,
            String prefix) {
        // With the prefix "u.", the parameter "u.email" is stored as "email"; parameters without
        // the prefix are ignored. The value comes from req.getString with a null default.
        Enumeration keys = req.getParameters().keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(prefix)) {
                String val = req.getString(key, null);
                props.put(key.substring(prefix.length()), val);
            }
        }
    }

    /**
     * This generates a site name from a base name, yielding foo, foo1, etc. until an
     * unused site name is found
     */
    public String uniquifySiteName(String newName) throws IOException, LynxServiceException {
        if (getTrace()) this.log("uniquifying \"" + newName + "\"");
        // Scans backwards over trailing digits and accumulates their value. For "foo12", '2' gives
        // count 2, '1' adds 10 to give 12, and 'o' stops the scan with x at 2.
        int x = newName.length() - 1;
        int factor = 1, count = 0;
        // extract base name + ending number if present
        while (x >= 0) {
            char c = newName.charAt(x);
            if (!Character.isDigit(c)) break;
            count += Character.digit(c, 10) * factor;
            factor *= 10;
            x--;
        }
        // After the increment, "foo12" gives x = 3, the index of "12". An all-digit name such as
        // "123" leaves x at 0, and a name with no trailing digits leaves x equal to its length.
        x++; // x is now the start of the trailing number
        // now see if truncation is necessary
        if (newName.length() > MAX_SITE_NAME_LENGTH) newName = newName.substring(0,
                MAX_SITE_NAME_LENGTH);
        String baseNewName = newName;

        // No trailing number: counting starts at 1, so "foo" is tried first and then "foo2",
        // "foo3" and so on. An all-digit name gets an empty base, so "123" continues as "124".
        // Otherwise "foo12" keeps its base "foo" and continues as "foo13".
        if (x >= newName.length())
            count = 1;
        else if (x <= 0)
            baseNewName = "";
        else
            baseNewName = newName.substring(0, x);
        if (getTrace()) this.log("base name is \"" + newName + "\", count is " + count);
        // Loops until a name is both unused, which findSite signals by throwing
        // SiteNotFoundException, and not reserved. A reserved but unused name also advances the
        // count.
        for (;;) {
            // test existence of siteName
            try {
                lynx.findSite(newName);
                if (getTrace()) this.log("site name \"" + newName + "\" already in use");
                // we didn't get an exception, so there's already a site with this
                // name
            } catch (SiteNotFoundException itWorked) {
                if (getTrace()) this.log("found unused site name \"" + newName + "\"");
                if (!lynx.isReservedSiteName(newName)) { return newName; }
            }
            newName = baseNewName + Integer.toString(++count);
        }
    }

    /**
     * base site name on title
     */
    public String pickSiteNameFromTitle(String title) throws LynxServiceException, IOException {
        // A null title is treated as the literal title "null".
        if (title == null) title = "null";
        title = title.trim();
        String newName = "";
        if (getTrace()) this.log("pick site name from title \"" + title + "\"");
        int x = 0;
        // Keeps only letters and digits and lowercases uppercase ones, so "My Site 2!" becomes
        // "mysite2". uniquifySiteName then reads the trailing "2" as a count, and the next
        // candidate after "mysite2" is "mysite3".
        while (x < title.length()) {
            char c = title.charAt(x++);
            if (Character.isUpperCase(c))
                newName = newName + Character.toLowerCase(c);
            else if (Character.isLetter(c) || Character.isDigit(c)) newName = newName + c;
        }
        if (getTrace()) this.log("sanitized title is \"" + newName + "\"");
        // A title with no letters or digits, such as "!!!", falls back to "noname".
        if (newName.equals("")) newName = "noname";
        return uniquifySiteName(newName);
    }

    /**
     * Suggests two alternative user names that are not yet taken.
     */

    public String[] suggestAlternateUserNames(String un, String fn, String ln) {
        String[] altNames = new String[2];
        int i = 2;
        String tn = un;
        // A name with a reserved prefix is replaced by site.member.title, or "member", but the
        // numbered retries below still append to un. With "bob" taken, the retries are "bob2",
        // then "bob3".
        if (lynx.isReservedUserNamePrefix(un)) {
            tn = props.getString("site.member.title", "member");
        }
        // fn and ln must be non-null, because they are trimmed below without a check.
        while (userNameIsTaken(tn)) {
            tn = un + Integer.toString(i++);
        }
        try {
            // Either slot stays null when the auth manager rejects the candidate, so callers must
            // expect null entries.
            altNames[0] = authManager.sanitizeUserName(tn);
        } catch (AuthException ae) {
            // okay, altNames stays blank
        }
        i = 2;
        // Falls back from the first name to the last name, then to the member title, then to
        // "user". The comparison with un is case-sensitive: for un "bob" and fn "Bob", "Bob" is
        // kept as the candidate and only sanitizeUserName may change its case.
        tn = fn.trim();
        if (tn.equals("") || tn.equals(un)) {
            tn = ln.trim();
        }
        if (tn.equals("") || tn.equals(un)) {
            tn = props.getString("site.member.title", "member");
        }
        if (tn.equals("")) {
            tn = ln.trim();
        }
        if (tn.equals("")) {
            tn = "user";
        }
        String fnBase = tn;
        while (userNameIsTaken(tn)) {
            tn = fnBase + Integer.toString(i++);
        }
        try {
            altNames[1] = authManager.sanitizeUserName(tn);
        } catch (AuthException ae) {
            // okay, altNames stays blank
        }
        return altNames;
    }

    /**
     * Try to see if a user is registered
     * @param uname
     *            handle to search for
     * @return true if handle is taken; false if it is free or the lookup failed.
     */

    public boolean userNameIsTaken(String uname) {
        // Any exception from findPrincipal, including an unknown site after an "@", counts as not
        // taken, so a failed lookup can suggest a name that may still be in use.
        try {
            Principal u = findPrincipal(uname);
            if (u != null) return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Looks up a member directly by path.
     * @param path
     *            member path; a trailing .ls is stripped
     */

    REMember findLynxDirect(String path) {
        if (path == null) return null;
        // "docs/page.ls" is looked up as "docs/page"; the result is whatever
        // lynx.context.findMember returns, including null.
        if (path.endsWith(".ls")) {
            path = path.substring(0, path.length() - 3);
        }
        if (getTrace()) this.log("direct request for " + path);
        return lynx.context.findMember(path);
    }

    /**
     * Saves user info through the site's auth manager.
     */

    public void saveUser(User user) throws AuthException {
        // The null checks turn missing inputs into AuthException before anything is logged or
        // saved.
        if (user == null) throw new AuthException("attempt to save null user object");
        if (authManager == null) throw new AuthException("no auth manager for this site");
        this.log("saving new user info for " + user.getName());
        authManager.saveUser(user);
    }

    /**
     * reset all template, ACL and prop verifier caches.
     */
    public void clearCache() {
        this.log("clearing cache");
        // Each cache is rebuilt lazily: getACL and getTBytes recreate their tables, and
        // getPropValueVerifier its table, on their next call.
        knownACLs = null;
        knownTemplates = null;
        propVerifiers = null;
    }

    /**
     * Compares by name. It takes a Site rather than an Object, so it is chosen only when the
     * argument's static type is Site; calls through Object use Object.equals. other must be
     * non-null.
     */
    public boolean equals(Site other) {
        return other.name.equals(name);
    }

    String getDefaultEmailDomain() {
        return defaultEmailDomain;
    }

    /**
     * site logging
     * @return site log File, Site maintains it in its logDir.
     */
    public File getSiteLogFile() {
        return siteLogFile;
    }

    /**
     * @return name of Site.
     */
    public String toString() {
        return name;
    }

    /**
     * @return name of Site. Same as <code>toString()</code>.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the specific identifying name of this site, will look up parents in
     *         the case of virtual sites
     */
    public String getConcreteName() {
        // Follows the defaultSite chain while each site is virtual and returns the name of the
        // first site that is not.
        if (isVirtual)
            return defaultSite.getConcreteName();
        else
            return getName();
    }

    /**
     * @return the name of this site used by the auth system.
     */
    public String getAuthName() {
        // For the site "chat" this returns "Site:chat".
        return "Site:" + getName();
    }

    /**
     * @return true if name is a reasonably formatted site name
     */
    public static boolean isValidName(String name) {
        // Unlike isValidSiteName this accepts uppercase letters. initPart1 uses it to reject a bad
        // name before any directory is derived from it.
        if (name == null) return false;
        if (name.trim().equals("")) return false;
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) return false;
        }
        if (name.length() > MAX_SITE_NAME_LENGTH) return false;
        return true;
    }

    /**
     * Print a warning message attributed to this site. If site has a working site
     * log, this is used. Otherwise Lynx context is used.
     */

    public void warning(String s) {
        // When the site log is open, the message goes through log, which also copies it to the
        // server log when tracing is on. Otherwise it goes straight to lynx with a "site NAME:"
        // prefix.
        if (siteLog != null) {
            this.log("WARNING: " + s);
            return;
        }
        lynx.warning("site " + name + ": " + s);
    }

    /**
     * Print an error message attributed to this site. If site has a working site
     * log, this is used. Otherwise Lynx context is used.
     */

    public void error(String s) {
        if (siteLog != null) {
            this.log("ERROR: " + s);
            return;
        }
        lynx.error("site " + name + ": " + s);
    }

    /**
     * Print an error message attributed to this site. If site has a working site
     * log, this is used. Otherwise Lynx context is used.
     */

    public void error(String s, Throwable t) {
        // Only the throwable's message reaches the site log, while the server path receives the
        // throwable itself.
        if (siteLog != null) {
            this.log("ERROR: " + s + ": " + t.getMessage());
            return;
        }
        lynx.error("site " + name + ": " + s, t);
    }

    /**
     * Print a log message into site log.
     */

    public void log(String s) {
        // Each line starts with the local date and time and is flushed at once, so the file is
        // current even if the process stops.
        if (siteLog != null) {
            try {
                siteLog.write((new Date()).toLocaleString());
                siteLog.write(" ");
                siteLog.writeln(s);
                siteLog.flush();
            } catch (Exception e) {
                // After a write failure the site log is dropped until startSiteLog opens a new
                // one, so later warnings and errors go to the server.
                lynx.error("could not write to site " + name + " log file ");
                siteLog = null;
            }
        }
        // With tracing on, every message is also copied to the server log, whether or not the site
        // log worked.
        if (getTrace()) lynx.log("site " + name + ": " + s);
    }

    void startSiteLog() {
        // The previous stream is closed first, so each rebuild switches to a new file without
        // leaving the old one open.
        if (siteLog != null) {
            try {
                siteLog.close();
            } catch (Exception e) {}
            // ignore
        }
        Date now = new Date();
        // The name is six two-digit fields, year of century, month, day, hours, minutes and
        // seconds, written as YYMMDD_HHMMSS.ll, with each field split into its tens and units
        // digits. The leading "" makes every "+" a string concatenation, so the digits are joined
        // rather than added.
        siteLogFile = new File(logDir, "" + // silly String addition casts
                now.getYear() % 100 / 10 + now.getYear() % 10 + (now.getMonth() + 1) / 10 + (now.getMonth() + 1) % 10
                + now.getDate() / 10 + now.getDate() % 10 + "_" + now.getHours() / 10
                + now.getHours() % 10 + now.getMinutes() / 10 + now.getMinutes() % 10
                + now.getSeconds() / 10 + now.getSeconds() % 10 + ".ll");
        try {
            // The file is opened in append mode, so two rebuilds in the same second write to the
            // same file.
            FileOutputStream fos = new FileOutputStream(siteLogFile, true);
            siteLog = new BufferedOutputStream2(fos);
            siteLog.writeln(now.toLocaleString() + " new log started");
        } catch (Exception e) {
            lynx.error("could not open site log file " + siteLogFile.getAbsolutePath());
            siteLog = null;
        }
    }

    /**
     * @return true if this site needs validated email and the user has not
     *         validated it yet.
     */

    public boolean userNeedsValidEmail(User user) {
        // A null user, or a site that does not require validation, never needs validated email.
        if (!needsValidEmail()) return false;
        if (user == null) return false;
        if (user.hasValidatedEmail()) return false;
        return true;
    }

    public File getRootDir() {
        return siteRootDir;
    }

    public Site() {
        // Leaves lynx, name and props null, so methods that use them fail until those fields are
        // assigned.
        stats = new StatsTable(this);
    }

    public void saveProperties() throws IOException {
        count("sites/saved");
        if (!getRootDir().exists()) {
            getRootDir().mkdir();
        }
        // Writes to site.properties.tmp and then renames it over site.properties. File.renameTo
        // can fail when the target exists, so in that case the old file is deleted and the rename
        // is tried again. Only the last directory level is created, through mkdir.
        File configFileTmp = new File(siteRootDir, "site.properties.tmp");
        File configFile = new File(siteRootDir, "site.properties");
        try {
            OutputStream fos = new FileOutputStream(configFileTmp);
            try {
                originalProps.save(fos, "site properties");
            } finally {
                fos.close();
            }
            if (!configFileTmp.renameTo(configFile)) {
                configFile.delete();
                configFileTmp.renameTo(configFile);
            }
        } catch (IOException e) {
            // IOExceptions propagate to the caller; any other exception is logged through error
            // and swallowed.
            throw e;
        } catch (Exception e) {
            error("could not save site profile", e);
        }
    }

    public void copyProperties(TypedProperties from) {
        // Merges into originalProps and rebuilds everything, first examineProperties and then init
        // to find the admins again. Each call restarts the extensions and, when site.slogs is set,
        // opens a new site log file. Failures are logged rather than thrown, and originalProps
        // keeps the new values even when the rebuild fails.
        originalProps.copy(from);
        try {
            examineProperties();
            init();
        } catch (Exception e) {
            error("problem copying properties");
        }
    }

    public void setProperty(String key, String val) {
        // Same rebuild as copyProperties for one key. setEnabled, setClosedURL, setClosedReason
        // and setQueuedForDeletion each call this, so every such change rebuilds the whole site.
        originalProps.put(key, val);
        try {
            examineProperties();
            init();
        } catch (Exception e) {
            error("problem setting property " + key + " with value " + val);
        }
    }

    /**
     * define servlet from servlet class name
     */

    public void defineServlet(String id, String className, Hashtable params) {
        if (getTrace()) this.log("defining Servlet " + id + ", class=" + className + ", params="
                + params);
        SiteServlet servlet = null;
        try {
            // Instantiates through the public no-arg constructor. Any failure is logged and
            // nothing is defined, so an existing servlet with the same id stays in place.
            Class servletClass = Class.forName(className);
            servlet = (SiteServlet) servletClass.newInstance();
        } catch (ClassNotFoundException e) {
            error("servlet class not found: " + className);
        } catch (ClassCastException e) {
            error("class cast problem: " + e.getMessage());
        } catch (InstantiationException e) {
            error("instantiation problem: " + e.getMessage());
        } catch (IllegalAccessException e) {
            error("illegal class access: " + e.getMessage());
        } catch (Exception e) {
            error("unexpected problem creating servlet: ", e);
        }
        // Reached with null only when instantiation failed.
        if (servlet == null) return;
        defineServlet(id, servlet, params);
    }

    /**
     * define servlet from servlet object
     */

    public void defineServlet(String id, SiteServlet newServlet, Hashtable params) {
        if (getTrace()) this.log("defining Servlet " + id + " (" + newServlet.getServletInfo()
                + ") params=" + params);
        // An existing servlet under this id is destroyed before the new one is initialized. Even
        // if init throws, the new servlet is still stored under the id.
        SiteServlet servlet = (SiteServlet) servlets.get(id);
        try {
            if (servlet != null) {
                if (getTrace()) log("replacing existing servlet " + id);
                servlet.destroy();
            }
            newServlet.init(this, params);
        } catch (Exception e) {
            error("unexpected problem creating servlet: ", e);
        }
        servlets.put(id, newServlet);
    }

    public void useServlet(String urlPat, String id) {
        if (urlPat == null) {
            error("no URL pattern for servlet");
            return;
        }
        // The servlet must already have been defined under id through defineServlet. The pattern
        // is added to the HTreeMap created in initPart1, which is not cleared by
        // examineProperties, so patterns from earlier rebuilds stay registered.
        SiteServlet servlet = (SiteServlet) servlets.get(id);
        if (servlet == null) {
            error("trying to register null servlet for " + urlPat);
            return;
        }
        if (registry == null) {
            error("no http servlet registry");
            return;
        }
        registry.put(urlPat, servlet);
        if (getTrace()) this.log("use site servlet \"" + id + "\" (" + servlet.getServletInfo()
                + ") for " + urlPat);
    }

    // site sessions indexed by session id

    Hashtable siteSessions = new Hashtable();

    /**
     * Per-site statistics, fed through incr.
     */
    StatsTable stats = null;

    /**
     * These groups are returned by findGroup for the "$" names. examineProperties recreates the
     * foreign, anonymous and member groups, while findAdmins creates the admin and server admin
     * groups.
     */
    ServerAdminGroup serverAdminGroup = null;

    AdminGroup adminGroup = null;

    MemberGroup memberGroup = null;

    AnonymousGroup anonymousGroup = null;

    ForeignGroup foreignGroup = null;

    /**
     * return enumeration of SiteSession elements
     */

    public Enumeration getSiteSessionElements() {
        // Enumerates a clone, so sessions can be added or removed while the caller iterates
        // without disturbing it.
        return ((Hashtable) siteSessions.clone()).elements();
    }

    /**
     * Register a new site session with a particular Site.
     */

    public void addSession(SiteSession ss) throws AuthException {
        // Abstract sites throw. A duplicate id or a session belonging to another Site is logged
        // and ignored, and no reference is added for it.
        if (isAbstract) throw new AuthException("sessions not permitted for abstract sites");
        String id = ss.getID();
        synchronized (siteSessions) {
            if (siteSessions.get(id) != null) {
                error("attempt to add dup site session " + id);
                return;
            }
            // Ownership is checked by identity against ss.getSite().
            if (ss.getSite() != this) {
                error("attempt to add foreign site session " + id);
                return;
            }
            siteSessions.put(id, ss);
            if (getTrace()) this.log("started new session " + id);
        }
        // One reference is held per registered session. It is taken and extensions are notified
        // after the lock is released, so listeners do not run while the lock is held.
        this.addRef();
        notifySiteExtensions(new SiteSessionAddEvent(this, ss, "adding session"));
    }

    public void addSiteRef() {
        this.addRef();
    }

    public void removeSiteRef() {
        this.removeRef();
    }

    /**
     * Counts the sessions plus the sites that name this one as defaultSite; shutdown refuses while
     * it is positive. It is guarded by the siteSessions monitor.
     */
    int refCount = 0;

    public void addRef() {
        synchronized (siteSessions) { // piggyback on one of these guys's
            // lock
            refCount++;
        }
    }

    public void removeRef() {
        synchronized (siteSessions) {
            refCount--;
        }
    }

    public int getRefCount() {
        return refCount;
    }

    /**
     * Remove a site session from a Site.
     */

    public void removeSession(SiteSession ss) {
        // Mirrors addSession: unknown or foreign sessions are logged and ignored, and only a
        // successful removal drops the reference and notifies extensions.
        String id = ss.getID();
        synchronized (siteSessions) {
            if (siteSessions.get(id) == null) {
                error("attempt to remove unknown site session " + id);
                return;
            }
            if (ss.getSite() != this) {
                error("attempt to remove foreign site session " + id);
                return;
            }
            siteSessions.remove(id);
        }
        this.removeRef();
        notifySiteExtensions(new SiteSessionRemoveEvent(this, ss, "removing session"));
    }

    Site defaultSite;

    public Site getDefaultSite() {
        return defaultSite;
    }

    public void setDefaultSite(Site site) {
        // Setting the same site again changes nothing, which keeps the reference counts balanced
        // when examineProperties reruns.
        if (site == defaultSite) return;
        if (defaultSite != null) {
            defaultSite.removeSiteRef();
        }
        // The old default site loses one reference and the new one gains one, so a site cannot be
        // shut down while another site inherits from it.
        if (site != null) site.addSiteRef();
        defaultSite = site;
    }

    private void shutdownSiteExtensions() {
        if (extensions != null) {
            // Walks the list from last to first, the reverse of the priority order used at
            // start-up. A failing extension is logged and does not stop the rest, and the list
            // itself is left in place.
            for (int i = extensions.size() - 1; i >= 0; i--) {
                SiteExtension se = (SiteExtension) extensions.elementAt(i);
                if (traceFlag) this.log("shutting down site extension "
                        + se.getSiteExtensionName());
                try {
                    se.shutdownSiteExtension();
                } catch (Exception e) {
                    this.error("error while shutting down site extension "
                            + se.getSiteExtensionName(), e);
                }
            }
        }
    }

    SiteExtension getSiteExtension(String name) {
        // Only extensions whose initSiteExtension succeeded are found; returns null before the
        // first examineProperties.
        if (extensionTable == null) return null;
        return (SiteExtension) extensionTable.get(name);
    }

    public SiteFeature findFeature(String name) {
        if (extensions != null) {
            // Asks the extensions in priority order and returns the first non-null feature, so a
            // lower priority value wins when two extensions offer the same name.
            for (Enumeration e = extensions.elements(); e.hasMoreElements();) {
                SiteExtension se = (SiteExtension) e.nextElement();
                SiteFeature sf = se.getSiteFeature(name);
                if (sf != null) {
                    if (traceFlag) this.log("found site feature " + name
                            + " in site extension " + se.getSiteExtensionName());
                    return sf;
                }
            }
        }
        return null;
    }

    private void initSiteExtensions() {
        // The table is replaced even when there are no extensions, so entries from an earlier
        // rebuild do not survive.
        extensionTable = new Hashtable();
        if (extensions != null) {
            for (Enumeration e = extensions.elements(); e.hasMoreElements();) {
                SiteExtension se = (SiteExtension) e.nextElement();
                if (traceFlag) this.log("initializing site extension " + se.getSiteExtensionName());
                try {
                    se.initSiteExtension();
                    extensionTable.put(se.getSiteExtensionName(), se);
                } catch (Exception ee) {
                    this.error("error while initializing site extension "
                            + se.getSiteExtensionName(), ee);
                }
            }
        }
    }

    /**
     * Rebuilds the effective site properties from server defaults, the default
     * site and the site profile, and sets up everything the site needs to
     * operate: servlets, extensions, logging, auth manager, membership store,
     * groups and canonical property values.
     */

    synchronized void examineProperties() throws IOException, SiteNotFoundException,
            LynxServiceException, AuthException {
        // first shut down old extensions
        shutdownSiteExtensions();
        // Read from the old props before they are replaced, so tracing during the rebuild follows
        // the previous settings; the value is read again from the new props further down.
        traceFlag = props.getBoolean("site.trace", lynx.getTrace());
        // reset props from properties set at server level
        props = new TypedProperties();
        // The sources are copied in the order server values, then the default site, then the site
        // profile.
        props.copyByPrefix("site.", lynx.getProperties());
        if (getTrace()) this.log("server defaults: " + props);
        // now set any properties based on sites
        String defaultSiteName = originalProps.getString("site.default", null);
        // A value like "@name" is replaced by the server property called "name", so the default
        // site can be chosen in the server configuration.
        if (defaultSiteName != null && defaultSiteName.startsWith("@")) {
            defaultSiteName = lynx.getProperties().getString(defaultSiteName.substring(1), null);
        }
        if (defaultSiteName != null) {
            // findSite throws when the site does not exist, which aborts the whole rebuild.
            setDefaultSite(lynx.findSite(defaultSiteName));
            if (defaultSite.isVirtual) lynx.error("site " + name
                    + " inherits from virtual site " + defaultSiteName);
            // this is just a checking test
            TypedProperties defaultProps = new TypedProperties();
            // The default site's props are already merged with its own defaults, so inheritance is
            // transitive along the chain.
            defaultProps.copy(defaultSite.getProperties());
            defaultProps.remove("site.abstract");
            // insure that abstract status is not inherited
            props.copy(defaultProps);
            if (getTrace()) this.log("using defaults from " + defaultSite + ": "
                    + defaultSite.getProperties());
        } else setDefaultSite(null);
        // now set any properties by site
        if (getTrace()) this.log("site specific: " + originalProps);
        props.copy(originalProps);
        // The keys are spelled "singout" and "singin" exactly as written here, and a profile must
        // use the same spelling to override these names.
        goodSignOutDocName = props.getString("site.doc.singout.good",
                DEFAULT_GOOD_SIGNOUT_DOC_NAME);
        errorSignOutDocName = props.getString("site.doc.singout.error",
                DEFAULT_ERROR_SIGNOUT_DOC_NAME);
        emailJoinDocName = props.getString("site.doc.join.submitted",
                DEFAULT_EMAIL_JOIN_DOC_NAME);
        disabledJoinDocName = props.getString("site.doc.join.disabled",
                DEFAULT_DISABLED_JOIN_DOC_NAME);
        errorJoinDocName = props.getString("site.doc.join.error", DEFAULT_ERROR_JOIN_DOC_NAME);
        goodJoinDocName = props.getString("site.doc.join.good", DEFAULT_GOOD_JOIN_DOC_NAME);
        badJoinDocName = props.getString("site.doc.join.bad", DEFAULT_BAD_JOIN_DOC_NAME);
        errorSignInDocName = props.getString("site.doc.singin.error",
                DEFAULT_ERROR_SIGNIN_DOC_NAME);
        goodSignInDocName = props.getString("site.doc.singin.good", DEFAULT_GOOD_SIGNIN_DOC_NAME);
        badSignInDocName = props.getString("site.doc.singin.bad", DEFAULT_BAD_SIGNIN_DOC_NAME);
        isAbstract = props.getBoolean("site.abstract", false);
        // Each comma separated entry is "URL CLASS". The text before the first space is the
        // pattern, and everything after it is the class name, which also serves as the servlet id.
        // For example "/a/ some.Cls" registers pattern "/a/" for id and class "some.Cls".
        String s = props.getString(SITE_SERVLETS, null);
        if (s != null) {
            StringTokenizer t = new StringTokenizer(s, ",");
            while (t.hasMoreTokens()) {
                String directive = t.nextToken();
                directive = directive.trim();
                if (directive.equals("")) {
                    warning("empty entry in comma separated list of servlets (" + SITE_SERVLETS
                            + ")");
                    continue;
                }
                // An entry with no space has no pattern, so it is skipped with a warning.
                int cpos = directive.indexOf(' ');
                if (cpos == -1) {
                    warning("bad entry in list of servlets (" + SITE_SERVLETS
                            + "), should be \"URL CLASS\", got \"" + directive + "\"");
                    continue;
                }
                String pattern = directive.substring(0, cpos);
                String servlet = directive.substring(pattern.length() + 1);
                // Because the servlet table survives rebuilds, redefining an id destroys the
                // previous instance before the new one is installed.
                defineServlet(servlet, servlet, null);
                useServlet(pattern, servlet);
            }
        }
        // When tracing, dumps the servlet registry after the site.servlets entries are applied.
        if (getTrace()) registry.dump(4);
        // now the site extensions
        String[] extNames = props.getStringArray("site.xlist", null);
        if (extNames != null) {
            // Insertion sort: each new extension goes before the first one with a strictly larger
            // priority value, so equal values keep their listed order. Listed priorities 5, 1, 5
            // end up as 1, then the first 5, then the second 5.
            extensions = new Vector(extNames.length);
            for (int i = 0; i < extNames.length; i++) {
                SiteExtension se = null;
                try {
                    // A failed creation is logged and the name is skipped, so the list can be
                    // shorter than site.xlist.
                    se = lynx.createSiteExtension(this, extNames[i]);
                } catch (Exception e) {
                    error("could not create site extension " + extNames[i]);
                }
                if (se != null) { // This is in order from first defined to last
                    int sep = se.getSiteExtensionPriority();
                    int k = 0;
                    for (; k < extensions.size(); k++) {
                        SiteExtension ser = (SiteExtension) extensions.elementAt(k);
                        if (sep < ser.getSiteExtensionPriority()) { // smaller
                            //
                            // priority
                            // values
                            // go
                            // first
                            break;
                        }
                    }
                    extensions.insertElementAt(se, k);
                }
            }
        } else {
            extensions = new Vector(0);
        }
        // These fields are refreshed from props on every run, which is how the setters'
        // setProperty calls take effect.
        serveDirectory = props.getBoolean("site.serveDirectory", false);
        enabled = props.getBoolean("site.enabled", true);
        queuedForDeletion = props.getBoolean("site.deleteme", false);
        magic = props.getString("site.magic", "");
        closedURL = props.getString("site.closed.url", "#");
        closedReason = props.getString("site.closed.reason", null);
        title = props.getString("site.title", name);
        traceFlag = props.getBoolean("site.trace", lynx.getTrace());
        validEmailRequired = props.getBoolean("site.email.validate", false);
        httpSessionTimeout = props.getInteger("site.http.session.timeout",
                DEFAULT_SITE_SESSION_TIMEOUT);
        // 60 becomes 3,600,000 milliseconds, while zero or negative values pass through unchanged.
        if (httpSessionTimeout > 0) httpSessionTimeout *= 60 * 1000; // already in minutes
        // Only the presence of the property is tested, so even the value "false" turns site logs
        // on.
        s = props.getString("site.slogs", null); // a nonnull string gets site logs
        if (s != null) {
            logDir = new File(siteRootDir, "slogs");
        } else {
            logDir = null;
        }
        if (logDir != null) {
            if (!logDir.exists()) {
                try {
                    logDir.mkdir();
                    log("created server log directory for site " + name);
                } catch (Exception e) {
                    lynx.error("could not create server log directory for site " + name + ": "
                            + e.toString());
                }
            }
            // startSiteLog runs on every rebuild while logging is on, so each rebuild starts a new
            // timestamped log file.
            startSiteLog();
        }
        if (getTrace()) log("props are " + props);
        // The listener registration moves with the manager; without the removal, an old manager
        // would keep calling this site.
        if (authManager != null) {
            authManager.removeAuthListener(this);
        }
        // The auth manager comes from site.auth.manager, else the server's paralynx.auth.default,
        // else "profile".
        String defaultAuthMgr = lynx.getProperty("paralynx.auth.default", "profile");
        authManager = lynx.findAuthManager(props.getString("site.auth.manager", defaultAuthMgr));
        authManager.addAuthListener(this);
        String defaultSignInVerifier = lynx.getProperty("paralynx.sverify.default", "default");
        signInVerifier = lynx.findSignInVerifier(props.getString("site.sverify",
                defaultSignInVerifier));
        // The store comes from site.mstore, else paralynx.mstore.default, else "file".
        mshipStore = lynx.findMShipStore(props.getString("site.mstore", lynx.getProperty(
                "paralynx.mstore.default", "file")));
        // The groups are recreated on each rebuild, so references to the old group objects go
        // stale.
        foreignGroup = new ForeignGroup(this);
        anonymousGroup = new AnonymousGroup(this);
        memberGroup = new MemberGroup(this);
        adminUserNames = props.getStringArray("site.admins", null);
        // adminGroup stays null until findAdmins, which init calls, builds it again. Until then
        // isAdmin returns false for everyone but root, and findGroup returns null for "$admin".
        adminGroup = null;
        defaultEmailDomain = props.getString("site.edomain", "unknown");
        // Each list starts empty, so a missing property yields an empty enumeration rather than
        // null.
        adminPropNames = new Vector();
        String[] apNames = props.getStringArray("site.props.admin", null);
        if (apNames != null) {
            for (int apx = 0; apx < apNames.length; apx++)
                adminPropNames.addElement(apNames[apx]);
        }
        memberPropNames = new Vector();
        String[] mpNames = props.getStringArray("site.props.member", null);
        if (mpNames != null) {
            for (int mpx = 0; mpx < mpNames.length; mpx++)
                memberPropNames.addElement(mpNames[mpx]);
        }
        memberBlankPropNames = new Vector();
        String[] mpBlankNames = props.getStringArray("site.props.member.blank", null);
        if (mpBlankNames != null) {
            for (int mpx = 0; mpx < mpBlankNames.length; mpx++)
                memberBlankPropNames.addElement(mpBlankNames[mpx]);
        }
        adminBlankPropNames = new Vector();
        String[] apBlankNames = props.getStringArray("site.props.admin.blank", null);
        if (apBlankNames != null) {
            for (int mpx = 0; mpx < apBlankNames.length; mpx++)
                adminBlankPropNames.addElement(apBlankNames[mpx]);
        }
        // ensure that all site boolean props become "true" or "false"
        // so that they are canonical
        for (int i = 0; i < boolProps.length; i++) {
            // Only properties that are present are rewritten, as the literal "true" or "false"
            // according to getBoolean.
            if (props.get(boolProps[i]) != null) {
                boolean b = props.getBoolean(boolProps[i], false);
                props.put(boolProps[i], b ? "true" : "false");
            }
        }
        // urlProps and urlPropDefaults are matched by index. A blank value, or one that
        // java.net.URL rejects as malformed (a relative path, for example), is replaced by
        // lynx.getDefaultURL for the default at the same index, and the replacement itself is not
        // checked again.
        for (int i = 0; i < urlProps.length; i++) {
            if (props.get(urlProps[i]) != null) {
                String us = props.getString(urlProps[i], "").trim();
                this.log("site url " + urlProps[i] + " is " + us);
                if (us.equals("")) {
                    if (getTrace()) this.log("replacing empty " + urlProps[i] + " url "
                            + "\" with \"" + lynx.getDefaultURL(urlPropDefaults[i]) + "\"");
                    us = lynx.getDefaultURL(urlPropDefaults[i]);
                }
                try {
                    // Passing the value through java.net.URL also normalizes it to the string form
                    // that URL produces.
                    URL u = new URL(us); // this ensure URL is properly formed
                    // for HTML
                    us = u.toString();
                } catch (Exception e) {
                    if (getTrace()) this.log("replacing bogus " + urlProps[i] + " url " + "\""
                            + us + "\" with \"" + urlPropDefaults[i] + "\"");
                    us = lynx.getDefaultURL(urlPropDefaults[i]);
                }
                this.log("site url " + urlProps[i] + " canonized to " + us);
                props.put(urlProps[i], us);
            }
        }
        // Extensions are started only after all site state is set, and the template parameters are
        // built last so that the extensions can contribute to them.
        initSiteExtensions();
        fixTemplateParams();
    }

    /**
     * Rebuilds the template parameters from the site properties and the site
     * extensions.
     */

    public void fixTemplateParams() {
        // Starts from a fresh copy of props, so values put straight into tparams, such as the
        // admin details from updateAdminInfo and the counts from getTemplateParams, are lost until
        // those methods run again.
        tparams = new TypedProperties();
        tparams.copy(props);
        // site.default holds the Site object itself rather than its name.
        if (defaultSite != null) tparams.put("site.default", defaultSite);
        tparams.put("site.title", title);
        tparams.put("site.name", name);
        tparams.put("site.root", getRootURL());
        tparams.put("site.extroot.short", getExternalRootURL());
        tparams.put("site.extroot.long", getLongExternalRootURL());
        tparams.put("site.extsroot.short", lynx.getExternalRootPath());
        tparams.put("site.extsroot.long", lynx.getLongExternalRootPath());
        tparams.put("site.rootdir", siteRootDir.getAbsolutePath());
        tparams.put("site.status", this.getSiteStatusString());
        if (closedURL != null) tparams.put("site.closed.url", closedURL);
        if (closedReason != null) {
            tparams.put("site.closed.reason", closedReason);
        }
        if (extensions != null) {
            for (Enumeration e = extensions.elements(); e.hasMoreElements();) {
                SiteExtension se = (SiteExtension) e.nextElement();
                try {
                    // Extensions add their parameters last, so they may replace site values. A
                    // failure is logged and the remaining extensions still run.
                    se.addSiteExtensionTemplateParams(tparams);
                } catch (Exception ee) {
                    this.error("error while collecting site extension template params for "
                            + se.getSiteExtensionName(), ee);
                }
            }
        }
    }

    /**
     * pass event to all extensions of this site; an exception thrown by one
     * extension is logged and does not stop the others
     */

    public void notifySiteExtensions(SiteEvent sev) {
        if (extensions != null) {
            if (traceFlag) this.log("sending event to site extensions: " + sev.toString());
            // Events are delivered in the same priority order as the extensions list.
            for (Enumeration e = extensions.elements(); e.hasMoreElements();) {
                SiteExtension se = (SiteExtension) e.nextElement();
                if (traceFlag) this.log("notifying site extension " + se.getSiteExtensionName());
                try {
                    se.notifySiteExtension(sev);
                } catch (Exception ee) {
                    this.error("error while notifying site extension " + se.getSiteExtensionName(),
                            ee);
                }
            }
        }
    }

    public String getRootURL() {
        // These URLs are concatenations: with a root path "/s/" and the name "chat" the result is
        // "/s/chat/", so lynx's root paths are expected to end with "/".
        return lynx.getRootPath() + name + "/";
    }

    public String getLongExternalRootURL() {
        return lynx.getLongExternalRootPath() + name + "/";
    }

    public String getExternalRootURL() {
        return lynx.getExternalRootPath() + name + "/";
    }

    public Lynx getLynx() {
        return lynx;
    }

    public synchronized void updateAdminInfo() {
        // adminGroup and tparams must both be non-null. The first member supplies the published
        // details, and findAdmins puts local admins before inherited ones.
        Vector admins = adminGroup.getMembers();
        if (admins == null || admins.size() == 0) {
            if (isVirtual) this.warning("no valid admin users for site");
            adminEmail = "";
            adminName = "";
            adminHtml = "";
        } else {
            User firstAdmin = (User) admins.elementAt(0);
            adminEmail = firstAdmin.getEmail();
            adminName = firstAdmin.getName();
            adminHtml = firstAdmin.getHTML();
        }
        tparams.put("site.admin.email", adminEmail);
        tparams.put("site.admin.name", adminName);
        tparams.put("site.admin.html", adminHtml);
    }

    protected synchronized void findAdmins() {
        if (getTrace()) this.log("looking up site admins");
        // Names from site.admins are lowercased before lookup. A name that fails or resolves to
        // nothing is logged and skipped, so the group may hold fewer users than are listed.
        Vector admins = new Vector();
        if (adminUserNames != null) {
            for (int i = 0; i < adminUserNames.length; i++) {
                User admin = null;
                try {
                    // A principal that is not a User makes the cast throw, and that is caught and
                    // logged like any other lookup failure.
                    admin = (User) findPrincipal(adminUserNames[i].toLowerCase());
                } catch (Exception e) {
                    error("cannot find admin user " + adminUserNames[i], e);
                    continue;
                }
                if (admin == null) {
                    error("cannot find admin user " + adminUserNames[i]);
                } else {
                    if (getTrace()) this.log("next site admin is " + admin);
                    admins.addElement(admin);
                }
            }
        } else if (isVirtual) {
            this.warning("no site.admins in properties");
        }
        // The default site's admins are appended after the local ones, so a user listed in both
        // appears twice. The default site's adminGroup must be non-null here.
        if (defaultSite != null) {
            for (Enumeration ae = defaultSite.adminGroup.getMembers().elements(); ae
                    .hasMoreElements();) {
                User admin = (User) ae.nextElement();
                if (getTrace()) this.log("next iniherited site admin is " + admin);
                admins.addElement(admin);
            }
        }
        // Both admin groups are built from the same pchatd.site and pchatd.name properties.
        TypedProperties adminProps = new TypedProperties();
        adminProps.put("pchatd.site", name);
        adminProps.put("pchatd.name", "admin users");
        try {
            adminGroup = new AdminGroup(this, adminProps, admins);
            serverAdminGroup = new ServerAdminGroup(this, adminProps);
        } catch (Exception e) {
            error("could not create admin user group", e);
        }
        if (adminGroup != null) updateAdminInfo();
        File aclDir = new File(siteRootDir, "acl");
        File acDefault = new File(aclDir, "default");
        File acRoot = new File(aclDir, "root");
        // A local acl/default file takes priority. Otherwise the default site's ACL is inherited:
        // a virtual one is shared, and any other is copied so that this site holds its own
        // instance.
        if (acDefault.exists()) {
            defaultACL = new ACList(lynx, this, acDefault);
        } else {
            if (defaultSite != null && defaultSite.defaultACL != null) {
                // virtual ACLs are shared, others are copied
                if (defaultSite.defaultACL.isVirtual())
                    defaultACL = defaultSite.defaultACL;
                else
                    defaultACL = new ACList(lynx, this, defaultSite.defaultACL);
            } else
                defaultACL = null;
        }
        // The root ACL follows the same rules as the default ACL, using the file acl/root.
        if (acRoot.exists()) {
            rootACL = new ACList(lynx, this, acRoot);
        } else {
            if (defaultSite != null && defaultSite.rootACL != null) {
                // virtual ACLs are shared, others are copied
                if (defaultSite.rootACL.isVirtual())
                    rootACL = defaultSite.rootACL;
                else
                    rootACL = new ACList(lynx, this, defaultSite.rootACL);
            } else
                rootACL = null;
        }
    }

    /**
     * Read from site.admins by examineProperties and resolved by findAdmins.
     */
    String[] adminUserNames;

    String name;

    /**
     * Read from site.title, defaulting to the site name.
     */
    String title;

    /**
     * examineProperties rewrites each of these, when present, to the literal "true" or "false".
     */
    private static final String[] boolProps = {"site.chat.public.leavejoinmsg",
            "site.chat.public.private", "site.chat.public.surf", "site.chat.member.surf",
            "site.chat.member.private", "site.closed", "site.serveDirectory"};

    /**
     * Rewritten by examineProperties into well-formed URLs, with fallbacks taken from
     * urlPropDefaults at the same index.
     */
    private static final String[] urlProps = {"site.chat.public.faqurl",
            "site.chat.member.faqurl", "site.home.url", "site.home.picture", "site.logo.url",
            "site.closed.url"};

    /**
     * Each entry is a key for lynx.getDefaultURL; a bad site.logo.url, for example, falls back to
     * getDefaultURL("logo").
     */
    private static final String[] urlPropDefaults = {"faq", "faq", "#", "", "logo", "anexa"};

    File logDir;

    /**
     * The server root directory, used for the server-wide htdocs and acl fallbacks.
     */
    File rootDir;

    /**
     * lynx's site root directory plus the site name. It holds site.properties, htdocs, acl,
     * themes, services and slogs.
     */
    protected File siteRootDir;

    /**
     * Template parameters rebuilt by fixTemplateParams and returned by getTemplateParams.
     */
    TypedProperties tparams;

    /**
     * knownACLs, knownTemplates and propVerifiers are lazily created caches that clearCache and
     * shutdown reset to null.
     */
    Hashtable knownACLs;

    Hashtable knownTemplates;

    Hashtable propVerifiers = null;

    /**
     * Maps URL patterns to servlets and is created once in initPart1, so registrations survive
     * property rebuilds.
     */
    HTreeMap registry = null;

    /**
     * Servlets by id, created in initPart1 and kept across rebuilds.
     */
    Hashtable servlets = null; // defined servlets by id

    MShipStore ms = null;

    private void initPart1() throws SiteNotFoundException {
        // The name is validated before it is used to derive siteRootDir.
        if (!isValidName(name)) throw new SiteNotFoundException("bad site name: " + name);
        siteLog = null;
        siteLogFile = null;
        rootDir = lynx.getRootDir();
        knownACLs = null;
        knownTemplates = null;
        propVerifiers = null;
        // The registry and servlet table are created here and not in examineProperties, so each
        // rebuild adds to them rather than starting empty.
        registry = new HTreeMap(null, "/", this);
        servlets = new Hashtable();
        siteRootDir = Site.findSiteRootDir(lynx, name);
    }

    /**
     * site root directory is the server's site root directory plus the site name
     */
    public static File findSiteRootDir(Lynx lynx, String name) {
        return new File(lynx.getSiteRootDir(), name);
    }

    /**
     * reset site admins.
     */
    public void init() throws SiteNotFoundException {
        // Rebuilds the admin groups and ACLs. It must follow examineProperties, which clears
        // adminGroup and selects the authManager that findAdmins uses.
        findAdmins();
    }

    /**
     * Shut the site down; refused while references or sessions remain.
     */

    public synchronized void shutdown(String reason) {
        // active is cleared even when the shutdown is refused below.
        active = false;
        // Refused while sessions or inheriting sites still hold references; the caller must
        // release them and call again.
        if (this.refCount > 0) {
            this.error("shutdown requested on site with refCount " + Integer.toString(refCount));
            return;
        }
        if (this.siteSessions.size() > 0) {
            this.error("shutdown requested on site with "
                    + Integer.toString(this.siteSessions.size()) + " active sessions");
            return;
        }
        // Extensions hear SiteShutdownEvent before they are shut down in reverse order.
        this.notifySiteExtensions(new SiteShutdownEvent(this, reason));
        shutdownSiteExtensions();
        if (mshipStore != null) {
            mshipStore.unloadSite(name);
            mshipStore = null;
        }
        if (this.authManager != null) {
            authManager.removeAuthListener(this);
            this.authManager = null;
        }
        // Releases this site's reference on its default site so that the parent can shut down in
        // turn.
        setDefaultSite(null);
        this.props = null;
        this.originalProps = null;
        this.registry = null;
        this.servlets = null;
        this.siteSessions = null;
        this.knownACLs = null;
        this.knownTemplates = null;
        this.propVerifiers = null;
        this.serverAdminGroup = null;
        this.adminGroup = null;
        this.memberGroup = null;
        this.foreignGroup = null;
        this.defaultACL = null;
        this.rootACL = null;
        this.menuMan = null;
        // siteLog is not cleared, so this final message can still reach the site log, but most
        // other methods fail after shutdown because their fields are now null.
        this.log("site shutdown (" + reason + ")");
    }

    private void initPart2() {
        // Marks the site ready. It runs after examineProperties in both constructors.
        active = true;
        if (authManager == null) {
            warning("no auth manager");
        }
        this.log("loaded new site " + name);
    }

    private File getConfigFile() {
        return new File(siteRootDir, "site.properties");
    }

    /**
     * Construct a new site from a set of props
     */
    public Site(Lynx lynx, String name, TypedProperties props) throws LynxServiceException,
            AuthException, IOException, SiteNotFoundException {
        this.name = name;
        this.lynx = lynx;
        // props is kept as given and copied into originalProps, so the caller's object serves as
        // this site's props until examineProperties replaces it with a new merged instance.
        // Nothing is written to disk; saveProperties does that.
        this.props = props;
        this.stats = new StatsTable(this);
        initPart1();
        this.log("creating new site " + name);
        this.props = props;
        originalProps = new TypedProperties();
        originalProps.copy(props);
        examineProperties();
        initPart2();
        count("sites/created");
    }

    public Site(Lynx lynx, String name) throws SiteNotFoundException, LynxServiceException,
            AuthException, IOException {
        this.name = name;
        this.lynx = lynx;
        this.stats = new StatsTable(this);
        initPart1();
        if (lynx.getTrace()) lynx.log("loading configuration for site " + name);
        props = new TypedProperties();
        try {
            // A missing site.properties becomes SiteNotFoundException; other IO errors from
            // loading propagate.
            props.load(getConfigFile());
            originalProps = new TypedProperties();
            originalProps.copy(props);
        } catch (FileNotFoundException e) {
            throw new SiteNotFoundException(name);
        }
        examineProperties();
        initPart2();
        count("sites/created");
    }

    /**
     * @return true if the named user is a member (or admin) of this site
     */

    public boolean isMember(String name) {
        try {
            return isMember((User) findPrincipal(name));
        } catch (AuthException se) {
            // A lookup failure returns false. Whether it is logged as an error or only traced
            // depends on site.findmember.error, which defaults to true.
            if (this.props.getBoolean("site.findmember.error", true)) {
                this.error("Could not determine if user " + name + " is a member", se);
            } else if (getTrace()) {
                this.log("Could not determine if user " + name + " is a member because: "
                        + se.getMessage());
            }
            return false;
        }
    }

    public boolean isMember(User user) {
        // Checks run in order: null and anonymous users fail, root passes, and then the stored
        // role must decode to R_MEMBER. Failing that, admins still count as members.
        if (user == null) {
            if (traceFlag) {
                log("null user: not a member");
            }
            return false;
        }
        if (user.isAnonymous()) {
            if (traceFlag) {
                log(user.getName() + " is anonymous: not a member");
            }
            return false;
        }
        if (user.isRoot()) {
            if (traceFlag) {
                log("root is always a member");
            }
            return true;
        }
        // A store error is logged and falls through to the admin test rather than deciding the
        // answer.
        try {
            int role = lynx.decodeRole(mshipStore.getRole(name, user.getName()));
            if (traceFlag) {
                log("role is: " + lynx.encodeRole(role));
            }
            if (role == R_MEMBER) return true;
        } catch (MShipStoreException me) {
            error("could not establish membersip, assuming non-member", me);
        }
        return isAdmin(user);
    }

    public String getUserLevelString(User user) {
        // user must be non-null. The first matching level is returned, in the order server,
        // hostadmin, site, member, and then foreign or guest depending on whether the user is
        // anonymous.
        if (user.isRoot()) {
            return "server";
        }
        if (user.isHostadmin()) {
            return "hostadmin";
        }
        // Unlike isAdmin this tests only adminGroup, since root and hostadmin were handled above.
        if (adminGroup != null && adminGroup.contains(user)) {
            return "site";
        }
        try {
            if (mshipStore != null) {
                int role = lynx.decodeRole(mshipStore.getRole(this.getName(), user.getName()));
                if (role == R_MEMBER) return "member";
            }
        } catch (MShipStoreException me) {
            error("could not establish membersip, assuming non-member", me);
        }
        // Any non-anonymous user with no role here is reported as "foreign".
        if (!user.isAnonymous()) {
            return "foreign";
        } else {
            return "guest";
        }
    }

    public boolean isAdmin(User user) {
        if (user == null) {
            return false;
        }
        if (user.isAnonymous()) {
            return false;
        }
        if (user.isRoot()) {
            return true;
        }
        // Before findAdmins has run, only root passes.
        if (adminGroup == null) {
            return false;
        }
        return adminGroup.contains(user);
    }

    /**
     * @return true if this site shares its authentication domain with the
     *         other site.
     */

    public boolean sharesAuthDomainWith(Site other) {
        // Sites share a domain when their auth managers are equal by equals; authManager must be
        // non-null.
        return authManager.equals(other.authManager);
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public User getAnonymousUser() {
        return authManager.getAnonymousUser();
    }

    String getAnonymousUserName() {
        return authManager.getAnonymousUserName();
    }

    public TypedProperties getProperties() {
        return props;
    }

    public TypedProperties getExtensionProperties(SiteExtension se) {
        TypedProperties modProps = new TypedProperties();
        // Selects the props whose names start with "site.x.NAME."; for an extension named "chat"
        // that prefix is "site.x.chat.".
        modProps.copySelectedByPrefix("site.x." + se.getSiteExtensionName() + ".", props);
        return modProps;
    }

    public TypedProperties getFeatureProperties(SiteFeature sf) {
        TypedProperties modProps = new TypedProperties();
        // Same selection for a feature, with the prefix "site.feature.NAME.".
        modProps.copySelectedByPrefix("site.feature." + sf.getSiteFeatureName() + ".", props);
        return modProps;
    }

    public File getSiteRootDir() {
        return siteRootDir;
    }

    public String getTitle() {
        return title;
    }

    public String getMagic() {
        return magic;
    }

    /**
     * @return the principal for a name of the form <user> or <user>@<site>; in the
     *         latter case the principal is looked up in the named site.
     */

    public Principal findPrincipal(String name) throws AuthException {
        name = name.trim();
        int atPos = name.indexOf("@");
        // A plain name is sanitized by this site's auth manager before lookup.
        if (atPos == -1) return authManager.findPrincipal(authManager.sanitizeUserName(name));
        // The name is split at the first "@": the text before it is the user and the rest is the
        // site name, and the lookup recurses into that site with its own auth manager.
        String siteName = name.substring(atPos + 1);
        name = name.substring(0, atPos);
        Site site = null;
        try {
            site = lynx.findSite(siteName);
        } catch (Exception e) {
            throw new AuthException("error processing site name for " + name);
        }
        if (site == null) throw new AuthException("error processing site name for " + name);
        return site.findPrincipal(name);
    }

    Group findGroup(String name) throws AuthException {
        // first deal with the special $ type names
        name = name.trim();
        // The special names never reach the auth manager, and they return null when the group has
        // not been built yet.
        if (name.equals(MEMBER_GROUP)) return memberGroup;
        if (name.equals(FOREIGN_GROUP)) return foreignGroup;
        if (name.equals(ANONYMOUS_GROUP)) return anonymousGroup;
        if (name.equals(ADMIN_GROUP)) return adminGroup;
        if (name.equals(SERVER_ADMIN_GROUP)) return serverAdminGroup;
        // otherwise have to find by name
        Principal skinner = authManager.findPrincipal(name);
        // Null both when no principal has the name and when the principal is not a group.
        if (skinner == null) return null;
        if (!skinner.isGroup()) return null;
        return (Group) skinner;
    }

    /**
     * Delete user; deletion occurs in associated auth object.
     */
    public void deleteUser(User user) throws AuthException {
        this.log("deleting user " + user.getName());
        authManager.deleteUser(user); // delete associated auth object
    }

    public void addMshipRequest(User user) throws AuthException {
        try {
            // Stores the role string "requested" for the user; acceptReqm and rejectReqm resolve
            // it later.
            mshipStore.setRole(name, user.getName(), "requested");
        } catch (MShipStoreException me) {
            this.error("could not add mship request", me);
            throw new AuthException(me.getMessage());
        }
    }

    public void deleteMshipRequest(User user) throws AuthException {
        try {
            String role = mshipStore.getRole(name, user.getName());
            // Only a pending "requested" role is cleared. Any other role is written back
            // unchanged, so calling this for an existing member leaves the membership intact.
            if (role != null && role.equals("requested")) role = null;
            mshipStore.setRole(name, user.getName(), role);
        } catch (MShipStoreException me) {
            this.error("could not remove mship request", me);
            throw new AuthException(me.getMessage());
        }
    }

    /**
     * Grant membership of user to site.
     * @param user
     *            user handle granting membership to
     */

    public void grantMembership(User user) throws AuthException {
        grantMembership(user, R_MEMBER);
    }

    public void grantMembership(User user, int role) throws AuthException {
        this.log("granting membership for " + user.getName());
        try {
            // The store update must succeed; otherwise AuthException is thrown and nothing else
            // happens.
            mshipStore.setRole(name, user.getName(), lynx.encodeRole(role));
        } catch (MShipStoreException me) {
            this.error("could not grant mship", me);
            throw new AuthException(me.getMessage());
        }
        // now notify user object to memorialize membership
        try {
            // The user-side record and its save are best-effort, and a failure is only logged, so
            // the store and the user object can disagree afterwards.
            user.grantMembership(this);
            user.save();
        } catch (Exception ue) {
            this.error("error granting mship to user " + user.getName() + ", ignored", ue);
        }
        // Extensions are notified only after both steps have been attempted.
        notifySiteExtensions(new SiteJoinEvent(this, user));
    }

    /**
     * Revoke membership of user to site.
     * @param user
     *            user handle revoking membership from
     */

    public void revokeMembership(User user) throws AuthException {
        this.log("revoking membership for user " + user.getName());
        try {
            // Writing a null role removes the user's entry for this site.
            mshipStore.setRole(name, user.getName(), null);
        } catch (MShipStoreException me) {
            this.error("could not revoke mship", me);
            throw new AuthException(me.getMessage());
        }
        // now notify user object to memorialize demembership
        try {
            // As with granting, the user-side update is best-effort and extensions are told
            // afterwards.
            user.revokeMembership(this);
            user.save();
        } catch (Exception ue) {
            this.error("could not revoke mship to user " + user.getName() + ", ignored", ue);
        }
        notifySiteExtensions(new SiteUnJoinEvent(this, user));
    }

    /**
     * Create new user handle given a user name.
     * @return user handle created
     */

    public User createUser(String uname) throws AuthException {
        this.log("creating new user " + uname);
        User u = authManager.createUser(uname);
        // Stamps the new user with pchatd.user and the creation time in pchatd.created, and tells
        // lynx that a user was created.
        u.setProperty("pchatd.user", uname);
        u.setProperty("pchatd.created", new Date().toString());
        lynx.userCreated();
        return u;
    }

    // visits each member of the site once; stops when the iterator returns false

    public boolean listUsers(UserIterator sui, Object udata) throws MShipStoreException,
            AuthException {
        if (getTrace()) log("listing all users");
        // Each name from the store is checked again with isMember, so entries whose role is not
        // R_MEMBER are skipped unless the user is an admin.
        Hashtable duplicates = new Hashtable();
        for (Enumeration e = mshipStore.getMembers(name); e.hasMoreElements();) {
            String uname = (String) e.nextElement();
            boolean isMember = false;
            try {
                // An exception while checking one user is logged, and that user is treated as a
                // non-member.
                isMember = isMember(uname);
            } catch (Exception ee) {
                error("Exception (ignored) could not determine if user " + uname + " is a member",
                        ee);
            }
            if (isMember) {
                // A name that occurs twice in the store is visited once, and the repeat is logged.
                if (!duplicates.containsKey(uname)) {
                    duplicates.put(uname, uname);
                    if (!sui.visit(uname, udata)) return false;
                } else
                    error("mshipstore for site " + name + " contained duplicate entry for user "
                            + uname);
            }
        }
        // Returns false as soon as a visit returns false, and true after a complete pass.
        return true;
    }

    public void count(String what, int count) {
        // Each count is recorded twice: for site "chat" and "sites/saved" the keys are
        // "bysite/chat/sites/saved" and "sites/saved".
        lynx.count("bysite/" + name + "/" + what, count);
        lynx.count(what, count);
    }

    public void count(String what) {
        this.count(what, 1);
    }

    public User findUser(String name, String passwd) throws AuthException {
        count("sites/finduser");
        if (getTrace()) this.log("verifying username and passwd for " + name);
        name = name.trim();
        int atPos = name.indexOf("@");
        if (atPos == -1) {
            // Like findPrincipal, a plain name is sanitized and checked here, while "user@site" is
            // sent to the named site, which checks the password itself.
            return authManager.findUser(authManager.sanitizeUserName(name), passwd);
        }
        String siteName = name.substring(atPos + 1);
        name = name.substring(0, atPos);
        Site site = null;
        try {
            site = lynx.findSite(siteName);
        } catch (Exception e) {
            throw new AuthException("error processing site name for " + name);
        }
        if (site == null) throw new AuthException("error processing site name for " + name);
        if (getTrace()) this.log("dispatched authentication to site " + siteName);
        return site.findUser(name, passwd);
    }

    public boolean verifyPassword(User user, String passwd) {
        return authManager.verifyPasswd(user, passwd);
    }

    public synchronized PropValueVerifier getPropValueVerifier(String propName) {
        if (getTrace()) this.log("looking for verifier for prop " + propName);
        // The table is created on first use and checked before any class is loaded.
        if (propVerifiers == null) {
            propVerifiers = new Hashtable();
        }
        PropValueVerifier pvv = (PropValueVerifier) propVerifiers.get(propName);
        if (pvv != null) { return pvv; }
        // The verifier class is named by the property "verify." plus the property name, for
        // example "verify.email".
        String className = props.getString("verify." + propName, null);
        if (className == null) {
            // With no class configured here, the default site is asked, recursively along the
            // chain.
            if (defaultSite != null) return defaultSite.getPropValueVerifier(propName);
            return null;
        }
        try {
            // Created through the public no-arg constructor. Any failure is logged and null is
            // returned.
            Class pvvClass = Class.forName(className);
            pvv = (PropValueVerifier) pvvClass.newInstance();
        } catch (ClassNotFoundException e) {
            error("propverifier class not found: " + className);
        } catch (ClassCastException e) {
            error("propverifier cast problem: " + e.getMessage());
        } catch (InstantiationException e) {
            error("propverifier instantiation problem: " + e.getMessage());
        } catch (IllegalAccessException e) {
            error("propverifier illegal class access: " + e.getMessage());
        } catch (Exception e) {
            error("unexpected problem creating propverifier: ", e);
        }
        return pvv;
    }

    public ACList getACL(String name) {
        // The check is repeated inside the lock, so threads that race on the first call end up
        // sharing one table.
        if (knownACLs == null) {
            synchronized (this) {
                if (knownACLs == null) {
                    knownACLs = new Hashtable();
                }
            }
        }
        ACList acl = (ACList) knownACLs.get(name);
        if (acl != null) return acl;
        // first look at local site
        File aclFile = new File(new File(siteRootDir, "acl"), name);
        // The search order is the cached entry, this site's acl directory, the default site, and
        // then the server's acl directory. Found ACLs are cached and misses are not, so a missing
        // name is searched again on every call.
        if (aclFile.exists()) {
            acl = new ACList(lynx, this, aclFile);
            knownACLs.put(name, acl);
            if (getTrace()) this.log("loaded local ACL " + name + ": " + acl.toString());
            return acl;
        }
        // now do inheritance
        if (defaultSite != null) {
            // Non-virtual ACLs from the default site are copied, so each site holds its own
            // instance, while virtual ones are shared.
            acl = defaultSite.getACL(name);
            if (acl != null) {
                if (getTrace()) this.log("got ACL " + name + " from default site: "
                        + acl.toString());
                if (!acl.isVirtual()) {
                    acl = new ACList(lynx, this, acl);
                }
                knownACLs.put(name, acl);
                return acl;
            }
        }
        // finally try global config
        aclFile = new File(new File(lynx.getRootDir(), "acl"), name);
        // A server-wide ACL is loaded with this site as its owner.
        if (aclFile.exists()) {
            acl = new ACList(lynx, this, aclFile);
            knownACLs.put(name, acl);
            if (getTrace()) this.log("loaded global ACL " + name + ": " + acl.toString());
            return acl;
        }
        if (getTrace()) this.log("ACL " + name + " not found");
        return null;
    }

    // return site log dir

    public File getLogDir() {
        return logDir;
    }

    public TypedProperties findThemeProperties(String name) throws IOException {
        // A null or empty name returns null without touching the file system.
        if ((name == null) || name.equals("")) return null;
        String path = Utils.HTTPPathToFilePath(name + ".properties");
        if (getTrace()) this.log("looking for site theme: " + path);
        // The file is themes/NAME.properties after Utils.HTTPPathToFilePath converts the path; if
        // it is absent the default site is asked.
        File doc = new File(new File(siteRootDir, "themes"), path);
        if (doc.exists()) {
            TypedProperties themeProps = new TypedProperties();
            themeProps.load(doc);
            return themeProps;
        }
        if (defaultSite != null) { return defaultSite.findThemeProperties(name); }
        return null;
    }

    /**
     * Search for document: first in the site's htdocs directory (also trying
     * ".html" for a ".htm" path), then in the server's htdocs directory, then in
     * the default site.
     *
     * @param path
     *            HTML path name, either like "index.html" or "x/y/z.html"
     * @return html document by path name, or null
     */

    public File findHtDoc(String path) {
        if ((path == null) || path.equals("")) { return null; }
        if (getTrace()) this.log("looking for normal site file: " + path);
        File siteDocDir = new File(siteRootDir, "htdocs");
        File doc = new File(siteDocDir, path);
        // isWithinDir rejects paths whose canonical form lies outside htdocs, so a path such as
        // "../site.properties" is not served.
        if (doc.exists() && isWithinDir(siteDocDir, doc)) {
            if (getTrace()) this.log("found normal site file: " + path);
            return doc;
        }
        // For "a.htm" a missing file leads to a try with "a.html", and that ".html" path is the
        // one carried on to the server htdocs and the default site.
        if (path.endsWith(".htm")) {
            path = path + "l";
            doc = new File(siteDocDir, path);
            if (doc.exists() && isWithinDir(siteDocDir, doc)) return doc;
        }
        // The server-wide htdocs is checked before the default site, so a server document takes
        // precedence over an inherited site document.
        File serverDocDir = new File(rootDir, "htdocs");
        doc = new File(serverDocDir, path);
        if (doc.exists() && isWithinDir(serverDocDir, doc)) { return doc; }
        if (defaultSite != null) {
            if (getTrace()) this.log("looking for normal site file in default site "
                    + defaultSite.getName());
            return defaultSite.findHtDoc(path);
        }
        return null;
    }

    private static boolean isWithinDir(File base, File f) {
        try {
            // Compares canonical paths, which resolve ".." and symbolic links. Appending the
            // separator stops a sibling such as "htdocs2" from matching "htdocs", and it also
            // means the base directory itself does not match.
            String b = base.getCanonicalPath();
            String p = f.getCanonicalPath();
            if (!b.endsWith(File.separator)) b = b + File.separator;
            return p.startsWith(b);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Find servlet from path
     * @return servlet object, null if there is none.
     */

    SiteServlet findServlet(String path) {
        if (getTrace()) this.log("looking for servlet " + path);
        // How a path matches a registered pattern is decided by registry.get; if nothing matches,
        // the default site is asked.
        SiteServlet servlet = (SiteServlet) registry.get(path);
        if (servlet != null) return servlet;
        if (defaultSite != null) return defaultSite.findServlet(path);
        return null;
    }

    /**
     * this function handles run-time URL replacements: %l becomes the long external
     * root URL, %e the external root URL and %s the encoded site name.
     */

    public String translateURL(String path) {
        if (path == null) return null;
        // "%l" is replaced before "%e". With external root "/x/" and the name "chat",
        // "%eindex.html" becomes "/x/chat/index.html".
        path = Utils.replace(path, "%l", this.getLongExternalRootURL());
        path = Utils.replace(path, "%e", this.getExternalRootURL());
        // URLEncoder.encode(String) uses the platform default encoding.
        path = Utils.replace(path, "%s", URLEncoder.encode(name));
        return path;
    }

    public String getTopIndexURL() {
        // Returns null when site.topindex is unset; otherwise the value after translateURL.
        String tiURL = props.getString("site.topindex", null);
        if (tiURL == null) return null;
        tiURL = this.translateURL(tiURL);
        return tiURL;
    }

    /**
     * @return the site's default non-found URL
     * @param path
     *            the requested path, which will be URL encoded.
     */

    public String getNotFoundURL(String path) {
        String notFoundURL = props.getString("site.notfound", null);
        if (notFoundURL == null) return null;
        notFoundURL = this.translateURL(notFoundURL);
        // "%p" is replaced after the site placeholders with the URL-encoded requested path, so
        // path must be non-null.
        notFoundURL = Utils.replace(notFoundURL, "%p", URLEncoder.encode(path));
        return notFoundURL;
    }

    /**
     * @return the error sign out doc for the sign out operation, to appear in the
     *         site hierarchy, eg. <em>normalRoot/siteName/htdocs/
     *         signOutError.lhtml</em>..
     */
    public File getErrorSignOutDoc() {
        if (getTrace()) this.log("looking for error-signOut doc");
        // Each of these document getters checks htdocs for the configured name in this site and
        // then asks the default site, so the first site along the chain that has the file wins.
        File docRootDir = new File(siteRootDir, "htdocs");
        File bld = new File(docRootDir, errorSignOutDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getErrorSignOutDoc(); }
        return null;
    }

    /**
     * @return the error sign in doc for the sign in operation, to appear in the
     *         site hierarchy, eg. <em>normalRoot/siteName/htdocs/
     *         signInError.lhtml</em>..
     */
    public File getErrorSignInDoc() {
        if (getTrace()) this.log("looking for error-signIn doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.singin.error, or signInError.lhtml when that is unset.
        File bld = new File(docRootDir, errorSignInDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getErrorSignInDoc(); }
        return null;
    }

    /**
     * @return bad join doc for the join operation, to appear in the site hierarchy,
     *         eg. <em>normalRoot/siteName/htdocs/ joinBad.lhtml</em>..
     */
    public File getBadJoinDoc() {
        if (getTrace()) this.log("looking for bad-join doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.join.bad, or joinBad.lhtml when that is unset.
        File bld = new File(docRootDir, badJoinDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getBadJoinDoc(); }
        return null;
    }

    /**
     * @return disabled join doc for the join operation, to appear in the site
     *         hierarchy, eg. <em>normalRoot/siteName/htdocs/
     *         joinDisabled.lhtml</em>..
     */
    public File getDisabledJoinDoc() {
        if (getTrace()) this.log("looking for disabled-join doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.join.disabled, or joinDisabled.lhtml when that is unset.
        File bld = new File(docRootDir, disabledJoinDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getDisabledJoinDoc(); }
        return null;
    }

    /**
     * @return the email join doc for the join operation, to appear in
     *         the site hierarchy, eg. <em>normalRoot/siteName/htdocs/
     *         joinSubmitted.lhtml</em>..
     */
    public File getEmailJoinDoc() {
        if (getTrace()) this.log("looking for email-join doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.join.submitted, or joinSubmitted.lhtml when that is unset.
        File bld = new File(docRootDir, emailJoinDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getEmailJoinDoc(); }
        return null;
    }

    /**
     * @return the error join doc for the join operation, to appear in the site
     *         hierarchy, eg. <em>normalRoot/siteName/htdocs/ joinError.lhtml</em>
     *         ..
     */
    public File getErrorJoinDoc() {
        if (getTrace()) this.log("looking for error-join doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.join.error, or joinError.lhtml when that is unset.
        File bld = new File(docRootDir, errorJoinDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getErrorJoinDoc(); }
        return null;
    }

    /**
     * @return the bad sign in doc for the site, to appear in the site hierarchy, eg.
     *         <em>normalRoot/siteName/htdocs/ signInBad.lhtml</em>..
     */

    public File getBadSignInDoc() {
        if (getTrace()) this.log("looking for bad-signIn doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.singin.bad, or signInBad.lhtml when that is unset.
        File bld = new File(docRootDir, badSignInDocName);
        if (bld.exists()) return bld;
        if (defaultSite != null) { return defaultSite.getBadSignInDoc(); }
        return null;
    }

    /**
     * Specific <em>signOut</em> doc for the site, to appear in the site hierarchy,
     * eg. <em>normalRoot/ siteName/htdocs/signOut.lhtml</em>.
     *
     * If there is no specified signOut doc, and the site has no default site, returns null
     *
     * @return the sign out doc for the site;
     */

    public File getGoodSignOutDoc() {
        if (getTrace()) this.log("looking for signOut doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.singout.good, or signOut.lhtml when that is unset.
        File gld = new File(docRootDir, goodSignOutDocName);
        if (gld.exists()) return gld;
        if (defaultSite != null) { return defaultSite.getGoodSignOutDoc(); }
        return null;
    }

    /**
     * @return the good sign in doc for the site, to appear in the site hierarchy,
     *         eg. <em>normalRoot/siteName/htdocs/ signInGood.lhtml</em>..
     */

    public File getGoodSignInDoc() {
        if (getTrace()) this.log("looking for good-signIn doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.singin.good, or signInGood.lhtml when that is unset.
        File gld = new File(docRootDir, goodSignInDocName);
        if (gld.exists()) return gld;
        if (defaultSite != null) { return defaultSite.getGoodSignInDoc(); }
        return null;
    }

    /**
     * @return the good join doc for the join operation, to appear in the site
     *         hierarchy, eg. <em>normalRoot/siteName/htdocs/
     *         joinGood.lhtml</em>..
     */
    public File getGoodJoinDoc() {
        if (getTrace()) this.log("looking for good-join doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name comes from site.doc.join.good, or joinGood.lhtml when that is unset.
        File gld = new File(docRootDir, goodJoinDocName);
        if (gld.exists()) return gld;
        if (defaultSite != null) { return defaultSite.getGoodJoinDoc(); }
        return null;
    }

    /**
     * @return the <em>not enabled</em> doc, to appear in the site hierarchy,
     *         eg. <em>normalRoot/siteName/htdocs/ notEnabled.lhtml</em>..
     */

    public File getNotEnabledDoc() {
        if (getTrace()) this.log("looking for notEnabled doc");
        File docRootDir = new File(siteRootDir, "htdocs");
        // The name is fixed rather than configurable.
        File ned = new File(docRootDir, DEFAULT_NOT_ENABLED_DOC_NAME);
        if (ned.exists()) return ned;
        if (defaultSite != null) { return defaultSite.getNotEnabledDoc(); }
        return null;
    }

    /**
     * returns the appropriate index doc, to appear in the site hierarchy, eg.
     * <em>normalRoot/siteName/htdocs/foo/index.html</em>.
     */

    public File getIndexDoc(File f, String pathName) {
        if (getTrace()) this.log("looking for index doc for " + pathName);
        // For the site root directory, site.topindex is the path, defaulting to "index.html". Any
        // other directory uses pathName + "/index.html". Both go through findHtDoc with all its
        // fallbacks.
        if (f.equals(siteRootDir)) {
            if (getTrace()) this.log("looking for root index doc");
            return findHtDoc(props.getString("site.topindex", "index.html"));
        } else {
            return findHtDoc(pathName + "/index.html");
        }
    }

    /**
     * Get doc representing request not authorized, named <em>notAuth.lhtml</em>.
     * This searches the parent directories of path, going up until a notAuth doc
     * is found. If none is found, the default site is asked.
     */

    public File getNotAuthDoc(String path) {
        if (getTrace()) this.log("looking for notAuth doc for " + path);
        File docRootDir = new File(siteRootDir, "htdocs");
        File doc = new File(docRootDir, path);
        // Walks up from the path's directory and checks notAuth.lhtml at each level. For
        // "a/b/c.html" it checks htdocs/a/b, then htdocs/a, then htdocs, and stops when it reaches
        // the site root directory.
        File parentDir = new File(doc.getParent());
        while ((parentDir != null) && !parentDir.equals(siteRootDir)) {
            File nad = new File(parentDir, DEFAULT_NOT_AUTH_DOC_NAME);
            if (nad.exists()) {
                if (getTrace()) this.log("found " + nad.getPath());
                return nad;
            } else {
                if (getTrace()) this.log("no " + nad.getPath());
            }
            parentDir = new File(parentDir.getParent());
        }
        if (defaultSite != null) { return defaultSite.getNotAuthDoc(path); }
        return null;
    }

    /**
     * get default not found doc for site, named <em>notFound.lhtml</em>.
     *
     * This searches the parent directories of path, going up until a notFound doc
     * is found. If none is found, the default site is asked.
     */

    public File getDefaultDoc(String path) {
        if (getTrace()) this.log("looking for notFound doc for " + path);
        File docRootDir = new File(siteRootDir, "htdocs");
        File doc = new File(docRootDir, path);
        // Same walk as getNotAuthDoc, looking for notFound.lhtml; for "a/b/c.html" it checks
        // htdocs/a/b, htdocs/a and htdocs before asking the default site.
        File parentDir = new File(doc.getParent());
        while ((parentDir != null) && !parentDir.equals(siteRootDir)) {
            File nfd = new File(parentDir, DEFAULT_NOT_FOUND_DOC_NAME);
            if (nfd.exists()) {
                if (getTrace()) this.log("found " + nfd.getPath());
                return nfd;
            } else {
                if (getTrace()) this.log("no " + nfd.getPath());
            }
            parentDir = new File(parentDir.getParent());
        }
        if (defaultSite != null) { return defaultSite.getDefaultDoc(path); }
        return null;
    }

    public File getServiceRootDir(LynxPlugin serv) {
        // The directory is services/NAME under the site root; findTemplate reads the templates
        // directory inside it.
        return new File(new File(siteRootDir, "services"), serv.getName());
    }

    /**
     * return document by relative path name, uses specified service templates dir
     */
    public File findTemplate(LynxPlugin serv, String path) {
        if (serv == null) {
            error("null service handle in findTemplate() -- ignoring");
            return null;
        }
        if (path == null) {
            error("null path in findTemplate() -- ignoring");
            return null;
        }
        File doc;
        // Test first for site template!
        doc = new File(new File(getServiceRootDir(serv), "templates"), path);
        // The search order is this site's services/NAME/templates, then the default site chain,
        // then the templates directory under the plugin's own root.
        if (doc.exists()) { return doc; }
        if (defaultSite != null) {
            // its ok, this is a recursive call
            doc = defaultSite.findTemplate(serv, path);
            if (doc != null) { return doc; }
        }
        // now test for a Service default
        File srd = serv.getServiceRootDir();
        // A null plugin root is logged and ends the search with null.
        if (srd == null) {
            error("null service root dir in findTemplate() -- ignoring");
            return null;
        }
        doc = new File(new File(srd, "templates"), path);
        if (doc.exists()) { return doc; }
        return null;
    }

    /**
     * @return Hashtable of status set
     */

    public Hashtable getStatusTemplateParams() {
        Hashtable stp = new Hashtable();
        // Holds only the default site's name, and only when one is set.
        if (defaultSite != null) stp.put("site.status.defaultsite", defaultSite.getName());
        return stp;
    }

    /**
     * @return Hashtable of all site parameters, this is used by templates
     */

    public Hashtable getTemplateParams() {
        // Adds the live session and reference counts to the shared tparams object, so callers see
        // the site's parameters and any changes they make to them. authManager must be non-null
        // here.
        tparams.put("site.sessioncount", Integer.toString(siteSessions.size()));
        tparams.put("site.ref", Integer.toString(refCount));
        if (mshipStore != null) {
            tparams.put("site.mstore.name", mshipStore.getName());
            tparams.put("site.mstore.description", mshipStore.getDescription());
        }
        tparams.put("site.authmgr", authManager.getName());
        return tparams;
    }

    public Enumeration getAdminPropNames() {
        // Each of these enumerates a Vector that examineProperties rebuilds.
        return adminPropNames.elements();
    }

    public Enumeration getMemberPropNames() {
        return memberPropNames.elements();
    }

    public Enumeration getMemberBlankPropNames() {
        return memberBlankPropNames.elements();
    }

    public Enumeration getAdminBlankPropNames() {
        return adminBlankPropNames.elements();
    }

    /**
     * @return bytes of a template document as part of a request, accepts both site
     *         and server defaults.
     */
    public byte[] getTBytes(LynxRequest req, String path) {
        LynxPlugin serv = req.getService();
        // Templates tied to a plugin are keyed as "NAME:path"; without a plugin the key is the
        // path itself.
        String tname = null;
        if (serv != null) {
            tname = serv.getName() + ":" + path;
        } else
            tname = path;
        if (knownTemplates == null) {
            synchronized (this) {
                if (knownTemplates == null) {
                    knownTemplates = new Hashtable();
                }
            }
        }
        String dir = req.getPathDir();
        // The request directory is part of the key: directory "rooms", plugin "chat" and path
        // "a.lhtml" give "rooms|chat:a.lhtml", so the same path in different directories is cached
        // separately.
        String tkey = (dir != null) ? dir + "|" + tname : tname;
        byte[] b = (byte[]) knownTemplates.get(tkey);
        if (b != null) { return b; }
        File f = null;
        // htdocs is searched first, relative to the request directory when there is one. Only if
        // nothing is found does the plugin's template search run, or, without a plugin, a File for
        // the bare path.
        if (dir != null) {
            File relPath = new File(dir, path);
            f = this.findHtDoc(relPath.getPath());
        } else
            f = this.findHtDoc(path);
        if ((f == null) || !f.exists()) {
            if (serv != null)
                f = this.findTemplate(serv, path);
            else
                f = new File(path);
        }
        String msg = "[" + tname + "]";
        if (f != null) {
            try {
                // Bytes are cached only when lynx.cacheTemplates() is true; otherwise the file is
                // read on every call.
                b = CachedFile.findFreshBytes(f);
                if (lynx.cacheTemplates()) {
                    knownTemplates.put(tkey, b);
                }
                return b;
            } catch (Exception e) {
                msg = "[" + e.toString() + " " + tname + "]";
            }
        }
        // On failure the result is the text "[name]", or "[exception name]", as bytes so the page
        // shows what was missing. This getBytes variant keeps only the low eight bits of each
        // char.
        b = new byte[msg.length()];
        msg.getBytes(0, msg.length(), b, 0);
        return b;
    }

    /**
     * @return bytes of a template document as part of a service.
     */
    public byte[] getTBytes(LynxPlugin serv, String path) {
        // The cache key is "NAME:path" with no directory part, so it shares entries with the
        // request variant when that request has no directory.
        String tname = serv.getName() + ":" + path;
        if (knownTemplates == null) {
            synchronized (this) {
                if (knownTemplates == null) {
                    knownTemplates = new Hashtable();
                }
            }
        }
        // Found bytes are returned straight from the cache without checking whether the file has
        // changed since.
        byte[] b = (byte[]) knownTemplates.get(tname);
        if (b != null) { return b; }
        File f = null;
        if (serv != null)
            f = this.findTemplate(serv, path);
        else
            f = new File(path);
        // Failure is handled as in the request variant: a marker text is returned as bytes instead
        // of an exception.
        String msg = "[" + tname + "]";
        if (f != null) {
            try {
                b = CachedFile.findFreshBytes(f);
                if (lynx.cacheTemplates()) {
                    knownTemplates.put(tname, b);
                }
                return b;
            } catch (Exception e) {
                msg = "[" + e.toString() + " " + tname + "]";
            }
        }
        b = new byte[msg.length()];
        msg.getBytes(0, msg.length(), b, 0);
        return b;
    }

    public Group getMemberGroup() {
        return memberGroup;
    }

    public String[] getAdminNames() {
        // Returns null rather than an empty array when there are no admins; adminGroup must be
        // non-null.
        Vector admins = adminGroup.getMembers();
        if (admins == null || admins.size() == 0) { return null; }
        String[] names = new String[admins.size()];
        int i = 0;
        for (Enumeration aug = admins.elements(); aug.hasMoreElements();) {
            names[i++] = ((Principal) aug.nextElement()).getName();
        }
        return names;
    }

    SiteHttpGetHook httpGetHook = null;

    public void setHttpGetHook(SiteHttpGetHook shh) {
        // Stored only; this class does not call the hook itself.
        httpGetHook = shh;
    }

    public SiteHttpGetHook getHttpGetHook() {
        return httpGetHook;
    }

    // MEMBERSHIP STUFF, REQUESTED AND RELATED PARAMETERS AND API
    /**
     * Reject the membership request of the named user.
     */
    public User rejectReqm(String uname) throws AuthException {
        // Clears a pending request through deleteMshipRequest and returns the user for the
        // caller's reply.
        User u = (User) findPrincipal(uname);
        deleteMshipRequest(u);
        return u;
    }

    /**
     * Accept the membership request of the named user by granting membership.
     */
    public User acceptReqm(String uname) throws AuthException {
        // Grants R_MEMBER, which also notifies extensions with SiteJoinEvent.
        User u = (User) findPrincipal(uname);
        grantMembership(u);
        return u;
    }

    public Date getJoinDate(String userName) {
        try {
            // A store error is logged and null is returned.
            return mshipStore.getJoinDate(name, userName);
        } catch (MShipStoreException me) {
            this.error("could not establish join date for user " + userName, me);
            return null;
        }
    }

    public int getRole(String userName) {
        try {
            // A store error is logged and R_UNKNOWN is returned, so callers cannot tell a failure
            // from an unknown role.
            return lynx.decodeRole(mshipStore.getRole(name, userName));
        } catch (MShipStoreException me) {
            this.error("could not establish role for user " + userName, me);
            return R_UNKNOWN;
        }
    }

    public Date getJoinDate(User user) {
        try {
            return mshipStore.getJoinDate(name, user.getName());
        } catch (MShipStoreException me) {
            this.error("could not establish join date for user " + user.getName(), me);
            return null;
        }
    }

    public int getRole(User user) {
        try {
            return lynx.decodeRole(mshipStore.getRole(name, user.getName()));
        } catch (MShipStoreException me) {
            this.error("could not establish role for user " + user.getName(), me);
            return R_UNKNOWN;
        }
    }

    public boolean getVisible(User user) {
        return getVisible(user.getName());
    }

    public boolean getVisible(String userName) {
        try {
            String vis = mshipStore.getVisible(name, userName);
            // A null, empty or "true" value counts as visible and anything else hides the user. A
            // store error is logged and also yields visible.
            if (vis == null || vis.length() == 0 || vis.equals("true")) {
                return true;
            }
            return false;
        } catch (MShipStoreException me) {
            this.error("could not establish visibility for user " + userName
                    + " defaulting to true", me);
            return true;
        }
    }

    public void setVisible(User user, boolean visible) throws AuthException {
        setVisible(user.getName(), visible);
    }

    public void setVisible(String userName, boolean visible) throws AuthException {
        try {
            // Stored as the literal "true" or "false"; a store error is logged and rethrown as
            // AuthException.
            mshipStore.setVisible(name, userName, visible ? "true" : "false");
        } catch (MShipStoreException me) {
            this.error("could not set visibility to " + (visible ? "true" : "false"), me);
            throw new AuthException("could not set visibility because: " + me.getMessage());
        }
    }

    // returns the count of members of a site

    public int getNumberMembers() throws MShipStoreException {
        // The count comes straight from the store, without the isMember filtering that listUsers
        // applies.
        return mshipStore.getNumberMembers(name);
    }

    // get list of users with requested memberships

    public java.util.Vector getRequestedMships() throws MShipStoreException {
        Vector users = new Vector();
        // Names that cannot be resolved to a User are logged and left out, so the Vector can be
        // shorter than the store's list.
        for (Enumeration e = mshipStore.getRequestedMShips(name); e.hasMoreElements();) {
            String uname = (String) e.nextElement();
            try {
                User u = (User) findPrincipal(uname);
                users.addElement(u);
            } catch (Exception ee) {
                this.error("error during reqm list get ignored", ee);
            }
        }
        return users;
    }

    public void emailFile(User from, String[] to, String subject, String msgText, File data) {
        // Get system properties
        Properties props = System.getProperties();

        // Get the default Session object.
        props.put("mail.smtp.host", getProperties().getString("site.smtp.host", "localhost"));
        // The SMTP host comes from site.smtp.host, defaulting to "localhost", and is written into
        // the JVM-wide system properties that the mail session is built from. Session debugging
        // follows the site's trace flag.
        Session session = Session.getDefaultInstance(props, null);
        session.setDebug(getTrace());
        try {
            // Create a default MimeMessage object.
            MimeMessage msg = new MimeMessage(session);

            // Set the From: header field.
            msg.setFrom(new InternetAddress(from.getEmail()));
            // Set the To: header field.
            InternetAddress[] address = new InternetAddress[to.length];
            // Every recipient must parse as an InternetAddress, or the whole send fails.
            for (int i = 0; i < to.length; i++) {
                address[i] = new InternetAddress(to[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            // Set the Subject: header field
            msg.setSubject(subject);
            // The message has two parts: the text first, then the file as an attachment named
            // after it.
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(msgText);
            MimeBodyPart mbp2 = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(data);
            mbp2.setDataHandler(new DataHandler(fds));
            mbp2.setFileName(data.getName());
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            mp.addBodyPart(mbp2);
            // Now set the actual message
            msg.setContent(mp);
            msg.setSentDate(new Date());
            // Send message
            Transport.send(msg);
        } catch (MessagingException mex) {
            // Messaging failures are logged with the file name and recipients, and are not thrown
            // to the caller.
            error("could not send " + data.getName() + " to " + Utils.joinString(to, " "), mex);
        }
    }

    // return in array, for consistency with getString() array returns

    public String[] getChannelNames() {
        TypedProperties siteProps = getProperties();
        // Returns null when site.chat.channels is unset.
        String[] channels = siteProps.getStringArray("site.chat.channels", null);
        if (channels == null) { return null; }
        String[] chNames = new String[channels.length];
        for (int i = 0; i < channels.length; i++) {
            String siteRoomName = channels[i];
            String srp = "site.chat." + siteRoomName + ".";
            // For each configured name, site.chat.NAME.channel gives the channel, defaulting to
            // Anexa.defaultChannelName. The result is matched by index to the configured list.
            String channelName = siteProps.getString(srp + "channel", Anexa
                    .defaultChannelName(this, siteRoomName));
            chNames[i] = channelName;
        }
        return chNames;
    }

    /**
     * getRole returns these codes and isMember compares against R_MEMBER; lynx.decodeRole and
     * encodeRole convert between them and the stored role strings.
     */
    public static final int R_UNKNOWN = 0;

    public static final int R_NONE = 1;

    public static final int R_MEMBER = 3;

    public static final int R_ADMIN = 5;

    public static final int R_SERVER = 7;

    /**
     * String forms of the roles. addMshipRequest also stores "requested", which is not among them.
     */
    public static final String ROLE_UNKNOWN = "unknown";

    public static final String ROLE_NONE = "none";

    public static final String ROLE_MEMBER = "member";

    public static final String ROLE_ADMIN = "admin";

    public static final String ROLE_SERVER = "server";

}
