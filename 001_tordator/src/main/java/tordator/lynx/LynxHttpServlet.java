/*
 * Bridges the HTTP server to the Lynx service. Each HTTP request is reduced to a root path, a site
 * name, a site-relative path, a session and optional user credentials, which are passed to
 * Lynx.service. The returned LynxResponse code is then turned into an HTTP status, headers and
 * body. The servlet gets its REContext in one of two ways: the container init builds default
 * properties and creates a context, while the REMember init receives a context and registers this
 * servlet and a LynxFileServlet with the HTTPServer. The context, the Lynx member "plynxd" and the
 * identifier are shared by the logging helpers and service, so one of the init methods must run
 * first.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.http.HTTPServer;
import tordator.io.BufferedOutputStream2;
import tordator.io.LogContext;
import tordator.license.LicenseException;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * run-time bridge between HTTPServer and Lynx
 */
public class LynxHttpServlet extends HttpServlet implements REMember {
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved."; //$NON-NLS-1$
    public static final String rcsid = "$Id: LynxHttpServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $"; //$NON-NLS-1$

    /**
     * Base64 helper that encodes and decodes both cookie values; clearCache forwards to it.
     */
    AuthUtil au = new AuthUtil();
    static final String authCookieName = "WWW-Authorize"; //$NON-NLS-1$
    static final String sessCookieName = "WWW-Session"; //$NON-NLS-1$
    /**
     * Lower-case copies of the cookie names, used to match incoming cookies case-insensitively.
     * They have the same length as the mixed-case names, which service relies on when it cuts off
     * the "name=" prefix.
     */
    static final String authCookieNameLC = "www-authorize"; //$NON-NLS-1$
    static final String sessCookieNameLC = "www-session"; //$NON-NLS-1$
    public TypedProperties props;

    File license;
    /**
     * Lynx member named "plynxd". The REMember init sets it; otherwise service looks it up on the
     * first request.
     */
    public Lynx lynx = null;
    private REContext context = null;
    private String identifier = "plynxs";

    public String getServletInfo() {
        return "ParaLynx Sevlet: Copyright by Example Corp. 1998, All Rights Reserved"; //$NON-NLS-1$
    }

    /**
     * Trace stays off while no Lynx member is known; after that it follows Lynx's setting.
     */
    public boolean getTrace() {
        if (lynx == null) {
            return false;
        }
        return lynx.getTrace();
    }

    public void setTrace(boolean trace) {
    }

    public void initInstallForm(String form, TypedProperties props) {
    }

    //
    // Install methods
    //
    public Vector parseInstallForm(String form, LynxRequest req, TypedProperties props) {
        return null;
    }

    public Vector checkInstallForm(String form, TypedProperties props) {
        return null;
    }

    public Vector completeInstall(REContext context, LogContext lc, TypedProperties props) {
        return null;
    }

    Hashtable tparams = new Hashtable();
    private static final String UNKNOWN = "&lt;unknown&gt;";

    public Hashtable getTemplateParams() {
        return null;
    }

    public void loadProperties() {
    }

    public void clearCache() {
        au.clearCache();
    }

    public File getLicenseFile() {
        return license;
    }

    public REContext getContext() {
        return context;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TypedProperties getProperties() {
        return props;
    }

    /**
     * Each logging helper forwards to the context under this member's identifier, so it needs a
     * context set by one of the init methods.
     */
    public void error(String what, Throwable t) {
        context.error(identifier, what, t);
    }

    public void error(String what) {
        context.error(identifier, what);
    }

    public void warning(String what) {
        context.warning(identifier, what);
    }

    public void log(String what) {
        context.log(identifier, what);
    }

    public void count(String what, int n) {
        context.count(identifier, what, n);
    }

    public void count(String what) {
        context.count(identifier, what, 1);
    }

    /**
     * Container-side setup that runs only while no context exists, so a context supplied earlier
     * through the REMember init is kept. Each missing init parameter falls back to a default and
     * prints a warning: home becomes the user.dir property, config becomes
     * home/config/paraserver.conf and license becomes home/config/paraserver.lic.
     */
    public void init(ServletConfig config) throws ServletException {
        if (context == null) {
            String configS = config.getInitParameter("config");
            String licS = config.getInitParameter("license");
            String homeDir = config.getInitParameter("home");

            TypedProperties defaultProperties = new TypedProperties(System.getProperties());
            File configFile = null;
            File home = null;

            if (homeDir != null) {
                home = new File(homeDir);
                // The given home replaces user.dir in the defaults handed to the configuration
                // loader.
                defaultProperties.put("user.dir", home.getAbsolutePath());
            } else {
                home = new File(defaultProperties.getString("user.dir", "."));
                System.out.println("WARNING: no 'home' parameter specified for lynx servlet, assuming " + home.getAbsolutePath());
            }

            if (configS != null) {
                configFile = new File(configS);
            } else {
                configFile = new File(new File(home, "config"), "paraserver.conf");
                System.out.println("WARNING: no 'config' parameter specified for lynx servlet, assuming " + configFile.getAbsolutePath());
            }

            if (licS != null) {
                license = new File(licS);
            } else {
                license = new File(new File(home, "config"), "paraserver.lic");
                System.out.println("WARNING: no 'license' parameter specified for lynx servlet, assuming " + license.getAbsolutePath());
            }

            defaultProperties = ParaServer.loadProperties(configFile, defaultProperties);
            // Create service context
            try {
                // A license problem becomes a ServletException carrying only its message, so the
                // container treats initialization as failed.
                context = ParaServer.createContext(null, this);
            } catch (LicenseException le) {
                throw new ServletException(le.getMessage());
            }
        }
    }

    /**
     * sets the session cookie for the given session ID
     */
    public boolean setSession(HttpServletResponse res, LynxRequest lreq, LynxResponse lres, String sessionID) {
        // The session ID is base64-encoded into the cookie value, and Lynx supplies the cookie's
        // path attributes for this request. addHeader keeps any other Set-Cookie headers already
        // on the response. Always returns true.
        String sessMagic = au.encode_base64(sessionID);
        Lynx lynx = lreq.getLynx();
        String cookiePathInfo = lynx.getSessionCookiePath(lreq);
        String cookie = sessCookieName + "=" + sessMagic + "; " + cookiePathInfo;

        if (lynx.getTrace()) {
            lynx.log("set sess cookie: \"" + cookie + "\"");
        }
        res.addHeader("Set-Cookie", cookie);
        return true;
    }

    /**
     * sets the authorization cookie for the given user name and password
     */
    public boolean setAuthorization(HttpServletResponse res, LynxRequest lreq, LynxResponse lres, String userName, String loginPass) {
        // Credentials are stored as base64 of "user:password", the same form that service splits
        // back apart at the first colon.
        String authMagic = au.encode_base64(userName + ":" + loginPass);
        Lynx lynx = lreq.getLynx();
        String cookiePathInfo = lynx.getAuthCookiePath(lreq);
        String cookie = authCookieName + "=" + authMagic + "; " + cookiePathInfo;

        if (lynx.getTrace()) {
            lynx.log("set auth cookie for: " + userName);
        }
        res.addHeader("Set-Cookie", cookie);
        return true;
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // collect headers
        Enumeration e = req.getHeaderNames();

        // Only the first value of each parameter is kept; for example "a=1&a=2" gives a → "1".
        Hashtable args = new Hashtable();

        // first value of each request parameter
        e = req.getParameterNames();
        if (e.hasMoreElements()) {
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String[] vals = req.getParameterValues(name);
                if (vals != null && vals.length > 0) {
                    args.put(name, vals[0]);
                }
            }
        }

        // The lookup is lazy on the container path; if no Lynx member exists, the request gets
        // status 500 and a ServletException.
        if (lynx == null) {
            lynx = (Lynx) context.findMember("plynxd");
            if (lynx == null) {
                error("tordator LynxHttpServlet: no Lynx service");
                res.setStatus(500, "no lynx service");
                throw new ServletException("getPathInfo() returns null");
            }
        }

        String rpi = req.getPathInfo();
        if (rpi == null) {
            System.out.println("getPathInfo() returns null");
            throw new ServletException("getPathInfo() returns null");
        }

        // gets us the rootPath, siteName and path belonging to the site
        StringTokenizer tok = new StringTokenizer(rpi, "/\\?", true);
        String rootPath = "";
        String siteName = "";
        String path = "";
        String t = "";

        // Tokens are appended to rootPath until Lynx recognizes it as a root path. For example,
        // path info "/lynx/mysite/dir/page.lhtml" with root "/lynx" gives rootPath "/lynx",
        // siteName "mysite" and path "dir/page.lhtml", which is then converted to the platform
        // separator.
        while (tok.hasMoreTokens()) {
            t = tok.nextToken();
            if (t.equals("\\") || t.equals("/")) {
                t = "/";
            }
            rootPath += t;
            if (lynx.isRootPath(rootPath)) {
                break;
            }
        }

        // skips / one or more times
        while (tok.hasMoreTokens()) {
            t = tok.nextToken();
            if (!t.equals("\\") && !t.equals("/")) {
                break;
            }
        }

        // If the tokens run out before a non-separator token appears, t keeps the last token read,
        // so siteName and path repeat it.
        siteName = t;

        // skips / one or more times
        while (tok.hasMoreTokens()) {
            t = tok.nextToken();
            if (!t.equals("\\") && !t.equals("/")) {
                break;
            }
        }

        // initialize to first token of path
        path = t;

        // collect remaining tokens of path up to the query
        while (tok.hasMoreTokens()) {
            t = tok.nextToken();
            if (t.equals("?")) {
                break;
            }
            if (t.equals("\\") || t.equals("/")) {
                t = "/";
            }
            path += t;
        }

        // convert path to the platform's file separator
        path = path.replace('/', File.separatorChar);

        // String concatenation turns a missing remote user into the text "null".
        String from = req.getRemoteUser() + "@" + req.getRemoteAddr();

        if (getTrace()) {
            log("lynx request for site=" + siteName + " path=" + path);
        }

        LynxResponse lres = null;

        // is there some authorization info?
        String passwd = null;
        String userName = null;

        String cookieMagic = null; // from cookie
        String authMagic = null; // sent by client
        String sessMagic = null; // sent by client

        // ........... check for cookies
        String[] cookies = Utils.splitStr(req.getHeader("Cookie"), ";");

        // Cookies are matched by their lower-cased name prefix. A session cookie sets sessMagic
        // and an auth cookie sets cookieMagic, and a later cookie with the same name overwrites an
        // earlier one.
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i] == null) {
                    log("bad null cookie[" + i + "/" + cookies.length + "]");
                } else {
                    cookies[i] = cookies[i].trim();
                    String lcCookie = cookies[i].toLowerCase();
                    if (lcCookie.startsWith(sessCookieNameLC + "=")) {
                        if (getTrace()) {
                            log("good session cookie: " + cookies[i]);
                        }
                        // Cuts after the 12 characters of "WWW-Session=", so "www-session=abc"
                        // gives "abc" and the value keeps its original case.
                        sessMagic = cookies[i].substring(sessCookieName.length() + 1);
                        if (getTrace()) {
                            log("session cookie magic: " + sessMagic);
                        }
                    } else if (lcCookie.startsWith(authCookieNameLC + "=")) {
                        if (getTrace()) {
                            log("good auth cookie");
                        }
                        cookieMagic = cookies[i].substring(authCookieName.length() + 1);
                        if (getTrace()) {
                            log("auth cookie magic received");
                        }
                    } else {
                        if (cookies[i] == null) {
                            warning("ignored cookie: is null");
                        } else if (cookies[i].length() == 0) {
                            warning("ignored cookie: is empty");
                        } else {
                            if (getTrace()) {
                                log("ignored cookie: " + cookies[i]);
                            }
                        }
                    }
                }
            }
        } else {
            if (getTrace()) {
                log("no WWW-Authorize cookies");
            }
        }

        // compute session here
        LynxSession sess = null;

        // If Lynx no longer knows the session ID from the cookie, sess stays null and a new
        // session is created below.
        if (sessMagic != null) {
            String sessID = au.decode_base64(sessMagic);
            if (getTrace()) {
                log("session ID as per cookie: " + sessID);
            }
            sess = lynx.findLynxSession(sessID.trim());
        }

        String authInfo = req.getHeader("Authorization");

        if (authInfo != null) {
            if (getTrace()) {
                log("authinfo present");
            }
            // Takes everything after the first space, so "Basic XYZ" gives "XYZ"; with no space,
            // indexOf returns -1 and the whole header is used.
            authMagic = authInfo.substring(authInfo.indexOf((int) ' ') + 1);
        } else {
            if (getTrace()) {
                log("no Authorization header");
            }
        }

        String magic = null;

        // Credentials are taken first from the Authorization header, then the auth cookie, then
        // the radtag parameter. A header value with no cookie, or one that differs from the
        // cookie, is written back as an HttpOnly auth cookie on path /, marked Secure on secure
        // requests, so later requests can authenticate from the cookie alone.
        if (authMagic != null) {
            if (cookieMagic == null || !(cookieMagic.equals(authMagic))) {
                // ........... set the cookie
                String cookie = authCookieName + "=" + authMagic + "; " + "path=/; HttpOnly" + (req.isSecure() ? "; Secure" : "");
                if (getTrace()) {
                    if (cookieMagic == null) {
                        log("setting auth cookie");
                    } else if (!(cookieMagic.equals(authMagic))) {
                        log("auth cookie differs from Authorization header, setting auth cookie");
                    }
                }
                res.addHeader("Set-Cookie", cookie);
            }
            magic = authMagic;
        } else {
            magic = cookieMagic;
        }

        if (magic == null) {
            String radTag = (String) args.get("radtag");

            // fall back to the radtag parameter
            if (radTag != null) {
                if (getTrace()) {
                    log("radtag auth");
                }
                magic = radTag;
            } else {
                if (getTrace()) {
                    log("no radtag auth either");
                }
            }
        }

        // The decoded text is split at the first colon, so "ann:a:b" gives user "ann" and password
        // "a:b". Without a colon both stay null, and null credentials go to Lynx.
        if (magic != null) {
            // magic is base64 of "user:password"
            String name = au.decode_base64(magic);
            int colPos = name.indexOf(":");
            if (colPos != -1) {
                userName = name.substring(0, colPos);
                passwd = name.substring(colPos + 1);
            }
        }

        // ensure, always, there will be a session
        if (sess == null) {
            // A new session gets a session cookie on path / and is logged in to the requested site
            // with whatever user name was found, possibly null. An existing session is not logged
            // in again here.
            sess = lynx.createLynxSession(req);
            sessMagic = au.encode_base64(sess.getID());
            String cookie = sessCookieName + "=" + sessMagic + "; " + "path=/;";

            if (getTrace()) {
                log("setting new session cookie: " + cookie);
            }

            res.addHeader("Set-Cookie", cookie);
            sess.login(siteName, userName);
        }

        try {
            // Any exception from Lynx becomes a 500 with the exception text and ends the request
            // without a body.
            lres = lynx.service(from, rootPath, this, sess, siteName, path, userName, passwd, args, req, res);
        } catch (Exception exc) {
            // catch everything that bubbles up to here
            // prevent server breaking down
            res.setStatus(500, exc.toString());
            error("exception during lynx request", exc);
            return;
        }

        if (getTrace()) {
            log("lynx return code is: " + lres.getRespCode());
        }

        try {
            // RC_OK and RC_REPORT_PROBLEM send the Lynx output as HTML, and RC_NOT_AUTHORIZED adds
            // a Basic challenge with the response's realm and status 401. RC_OK_BINARY sends the
            // output with no content type set here. RC_NOT_FOUND gives 404, RC_REDIRECT redirects
            // to the response string, RC_TRY_AGAIN sends a bare 200 and any other code sends 500.
            switch (lres.getRespCode()) {
            case LynxResponse.RC_OK:
            case LynxResponse.RC_REPORT_PROBLEM:
                res.setContentType("text/html");
                res.getOutputStream();
                BufferedOutputStream2 bos = new BufferedOutputStream2(res.getOutputStream());
                bos.write(lres.getInputStream());
                bos.flush();
                break;
            case LynxResponse.RC_NOT_AUTHORIZED:
                res.setHeader("WWW-Authenticate", "Basic realm=\"" + lres.getRealm() + "\"");
                res.setStatus(401);
                res.getOutputStream();
                bos = new BufferedOutputStream2(res.getOutputStream());
                bos.write(lres.getInputStream());
                bos.flush();
                res.sendError(401);
                break;
            case LynxResponse.RC_TRY_AGAIN:
                res.setStatus(200);
                break;
            case LynxResponse.RC_NOT_FOUND:
                res.setStatus(404, lres.getRespString());
                res.sendError(404);
                break;
            case LynxResponse.RC_OK_BINARY:
                res.setStatus(200);
                res.getOutputStream();
                bos = new BufferedOutputStream2(res.getOutputStream());
                bos.write(lres.getInputStream());
                bos.flush();
                break;
            case LynxResponse.RC_REDIRECT:
                String redirURL = lres.getRespString();
                res.sendRedirect(redirURL);
                break;
            default:
                res.setStatus(500, lres.getRespString());
                break;
            }
        } catch (Exception exc) {
            // A failure while writing the response only sets a 500 status; the cleanup below still
            // runs.
            res.setStatus(500, exc.toString());
        }
        // Releases the LynxResponse once its output has been copied.
        lres.cleanup();
    }

    private void print(ServletOutputStream out, String name, String value) throws IOException {
        out.print(" " + name + ": ");
        out.println(value == null ? "&lt;none&gt;" : value);
    }

    private void print(ServletOutputStream out, String name, int value) throws IOException {
        out.print(" " + name + ": ");
        if (value == -1) {
            out.println("&lt;none&gt;");
        } else {
            out.println(value);
        }
    }

    public static void main(String[] argv) {
        try {
            new LynxHttpServlet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("hello, world");
    }

    /**
     * Shutdown only logs the reason.
     */
    public void shutdown(String reason) {
        log("shutting down: " + reason);
    }

    public void init(String id, int port, REContext context, TypedProperties props) {
        this.props = props;
        this.context = context;
        this.license = context.getLicenseFile();
        this.identifier = id;
        loadProperties();
        lynx = (Lynx) context.findMember("plynxd");
        HTTPServer httpd = (HTTPServer) context.findMember("httpd");
        if (context.getIdentifier().equals("install")) {
            httpd.addServlet("/install/*.lhtml", this);
        } else {
            // LHTML, LS, siteinfo and members.dat go to this servlet,
            // all other files to the file servlet
            String rp = lynx.getRootPath();
            LynxFileServlet lfs = new LynxFileServlet();
            lfs.setLynx(lynx);

            if (!rp.endsWith("/")) {
                rp += "/";
            }
            httpd.addServlet(rp + "*/*.lhtml", this);
            httpd.addServlet(rp + "*/*.ls", this);
            httpd.addServlet(rp + "*/siteinfo", this);
            httpd.addServlet(rp + "*/members.dat", this);
            httpd.addServlet(rp + "*/*", lfs);
        }
        // The shutdown servlet is registered only when paralynx.shutdown.url is set.
        String shutdownPath = props.getString("paralynx.shutdown.url", null);
        if (shutdownPath != null) {
            httpd.addServlet(shutdownPath, new ShutdownServlet(context));
        }
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * Starts with identifier "plynxs" and no context until an init method runs.
     */
    public LynxHttpServlet() {
        this.identifier = "plynxs";
        this.context = null;
    }

    /**
     * Lynx-internal requests routed to this member are logged and answered with RC_NOT_FOUND.
     */
    public void service(LynxRequest req, LynxResponse res) {
        context.log(this.identifier, "no support for direct lynx request: " + req.toString());
        res.setRespCode(LynxResponse.RC_NOT_FOUND);
    }
}
