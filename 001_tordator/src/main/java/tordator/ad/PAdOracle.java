/*
 * Verifies a DSA-signed license file and then runs the ad oracle as a server member: it registers
 * two HTTP servlets and a lynx handler, and it fills the install forms "host", "performance" and
 * "urls". The class is its own DSA public key and parameter set: the key getters read decimal
 * strings from rsaProps, which init fills before getLicense calls initVerify(this). init must run
 * first, because it sets context, rsaProps, props, the directories and the servlets that the
 * logging methods, loadProperties and start rely on. A license failure escapes init as a
 * LicenseException. Setup failures after that are only logged.
 */
package tordator.ad;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import tordator.http.HTTPServer;
import tordator.io.LogContext;
import tordator.license.Licensable;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.main.GenericREMember;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.util.TypedProperties;

/**
 * Class to manage access to ad objects
 */
public final class PAdOracle extends AdOracle implements REMember, Licensable, DSAPublicKey, DSAParams {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: PAdOracle.java,v 1.1.1.1 2002/05/26 09:34:28 dev Exp $";

    // license constants
    static final String featureName = "ParAde";
    /**
     * This version string is compared against the license's version field in getLicense, published
     * as member.version and printed when init runs.
     */
    static final String versionName = "3.00.01";


    /**
     * Is trace enabled
     */
    public boolean getTrace() {
        return traceFlag;
    }


    public void setTrace(boolean b) {
        traceFlag = b;
    }


    public String licVersion() {
        return versionName;
    }

    public String licFeature() {
        return featureName;
    }


    public boolean licVisible() {
        return true;
    }


    /**
     * These static counterparts return the same constants as the instance methods, so callers can
     * read the feature and version without an instance.
     */
    public static String licVersionS() {
        return versionName;
    }

    public static String licFeatureS() {
        return featureName;
    }


    public static boolean licVisibleS() {
        return true;
    }




    /**
     * Verifies the license file's signature and checks that it covers this
     * feature, version, date and host.
     */
    public void getLicense(File lic) throws LicenseException {
        // the signature covers every non-comment line except the license key lines
        byte[] b = null;
        try {
            // initVerify(this) uses this object as the public key, so getY and getParams read
            // rsaProps; fillrsaProps must have filled it first, as init does.
            Signature verifier = Signature.getInstance("SHA/DSA");
            verifier.initVerify(this);

            FileInputStream fis = new FileInputStream(lic);
            // The whole file is read once into b, and the same bytes are used for both the
            // signature pass and the property parse below.
            b = new byte[(int) lic.length()];
            fis.read(b);
            fis.close();

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));

            String key = "";
            String s;
            // readLine drops line terminators, so the signed data is the concatenation of the
            // lines without them. Each char is cast to a byte, so the line "a=1" feeds the bytes
            // 'a', '=' and '1'.
            while ((s = dis.readLine()) != null) {
                // Empty lines and lines starting with '#' are neither signed nor treated as key
                // material.
                if (s.length() <= 0 || s.charAt(0) == '#')
                    continue;
                if (s.startsWith("license.key")) {
                    // Every line starting with license.key adds the text after its first "=" to
                    // the key, in file order. For example, "license.key=0001ab" followed by
                    // "license.key=cd" gives "0001abcd".
                    key = key + s.substring(s.indexOf("=") + 1);
                } else {
                    // collect bytes but ignore line terminators
                    for (int i = 0; i < s.length(); i++) {
                        verifier.update((byte) s.charAt(i));
                    }
                }
            }
            dis.close();

            // The accumulated key is decoded by fromRW and checked against the signature over all
            // other lines. A mismatch reports the file's absolute path.
            if (key == null || !verifier.verify(fromRW(key))) {
                throw new LicenseException("Corrupted license file: " + lic.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, including the corrupted-file LicenseException just thrown, is
            // rethrown as a new LicenseException carrying the original's toString text.
            throw new LicenseException(e.toString());
        }

        // parse the same bytes as properties
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        // The properties are read from the same bytes, with keys of the form
        // license.<feature>.<field> and the feature "ParAde".
        TypedProperties rsaProps = new TypedProperties();

        try {
            rsaProps.load(dis);
        } catch (Exception e) {
            e.printStackTrace();

            throw new LicenseException(e.toString());
        }

        // The default is false, so a license with no enabled line for this feature is rejected.
        boolean enabled = rsaProps.getBoolean("license." + licFeature() + ".enabled", false);
        if (!enabled) {
            throw new LicenseException(licFeature() + " not covered by this license");
        }

        // license version must sort after this version
        String vrsString = rsaProps.getString("license." + licFeature() + ".version", "all");
        if (!vrsString.equals("all")) {
            // The licVersion string with a trailing space is compared lexicographically, and it
            // must sort before the licensed string. "3.00.01 " against "3.01" differs first at '0'
            // versus '1', so it is accepted. Against "3.00.01", the longer string sorts after, so
            // it is rejected. The value "all" skips the check.
            if ((licVersion() + " ").compareTo(vrsString) >= 0)
                throw new LicenseException(licFeature() + " license does not cover version " + licVersion());
        }

        // license must expire later than now
        String expString = rsaProps.getString("license." + licFeature() + ".expires", "never");
        if (!expString.equals("never")) {
            // The expiry text is parsed with the Date(String) constructor, and the value "never"
            // skips the check.
            Date expires = new Date(expString);
            if (expires.before(new Date())) {
                throw new LicenseException(licFeature() + " license expired on " + expires);
            }
        }

        // license must match acceptable server address
        String nodeString = rsaProps.getString("license." + licFeature() + ".server", "*");
        if (!nodeString.equals("*")) {
            try {
                byte[] ba = InetAddress.getLocalHost().getAddress();

                // The address bytes are signed, so & 0xff maps each one into 0..255; for example,
                // the byte -64 becomes "192". Only the first four bytes are used, to form a dotted
                // quad.
                String bs = Integer.toString(ba[0] & 0xff) + "." +
                        Integer.toString(ba[1] & 0xff) + "." +
                        Integer.toString(ba[2] & 0xff) + "." +
                        Integer.toString(ba[3] & 0xff);

                if (!bs.equals(nodeString)) {
                    throw new LicenseException(licFeature() + " license only valid on IP host " + nodeString);
                }
            } catch (Exception e) {
                // The host-mismatch exception thrown inside the try is also caught here, so a
                // mismatch is reported with this "could not be verified" message.
                throw new LicenseException(licFeature() + " license could not be verified against host address:" + e.toString());
            }
        }

        // This is reached only when the signature, enabled, version, expiry and host checks have
        // all passed.
        log("got valid " + licFeature() + " license");
    }




    /**
     * Fill in the DSA public key and parameters used to verify licenses.
     */
    static void fillrsaProps(Properties rsaProps) {
        // X.509 format numbers
        rsaProps.put("fmt", "X.509");
        // The key values are stored as decimal strings, and the getters below parse them on each
        // call.
        rsaProps.put("alg", "DSA");
        rsaProps.put("y", "84039014324368218233728990486126586000862345580908832010808136248135725504819133314129655804835815291309596544118003552364460926063830474949438673089659961528541341265140196511836767145006460111922781720502593484651109018276182458328159577661925451183118214278987295707148105899000397783577543887440347664558");
        rsaProps.put("q", "864205495604807476120572616017955259175325408501");
        rsaProps.put("p", "178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");
        rsaProps.put("g", "174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");
    }





    /**
     * Each getter builds a new BigInteger from rsaProps, so rsaProps must already be filled by
     * init.
     */
    public BigInteger getP() {
        return new BigInteger(rsaProps.getProperty("p"));
    }

    public BigInteger getQ() {
        return new BigInteger(rsaProps.getProperty("q"));
    }


    public BigInteger getG() {
        return new BigInteger(rsaProps.getProperty("g"));
    }


    public BigInteger getY() {
        return new BigInteger(rsaProps.getProperty("y"));
    }


    public String getAlgorithm() {
        return rsaProps.getProperty("alg");
    }


    public String getFormat() {
        return rsaProps.getProperty("fmt");
    }


    public byte[] getEncoded() {
        return null;
    }


    /**
     * getParams returns this because this class also implements DSAParams, so p, q and g come from
     * the same rsaProps.
     */
    public DSAParams getParams() { return this; }




    ////////////////////////////////////////////////////////


    private static byte ver1 = 1;
    private static byte ver0 = 0;
    Properties rsaProps;


    /**
     * Decode a "0001"-prefixed key string, two characters per byte.
     */
    private static byte[] fromRW(String s) {
        // A key without the "0001" prefix yields null. Otherwise each following pair of characters
        // becomes one byte: (first - '0') shifted left four, plus (second - '0'). For example,
        // "12" gives (1<<4)+2 = 18. An odd number of remaining characters makes charAt(i + 1)
        // throw, and getLicense reports that as a LicenseException.
        if (!s.startsWith("0001")) {
            return null;
        }
        s = s.substring(4);
        byte[] ba = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            ba[i / 2] = (byte) (((s.charAt(i) - '0') << 4) + (s.charAt(i + 1) - '0'));
        }
        return ba;
    }



    /**
     * Not supported; always returns false
     */
    public static boolean verify(File testfile) {
        return false;
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // REMember interface
    //
    //////////////////////////////////////////////////////////////////////////////



    public REContext context = null;

    /**
     * The default name "parade" is replaced in init. The identifier is the source name passed to
     * the context by every logging and counting method.
     */
    private String identifier = "parade";


    /**
     * The same table is reused: each getTemplateParams call overwrites the same keys and returns
     * this one instance.
     */
    Hashtable tparams = new Hashtable();

    /**
     * Return hashtable of public data for use as a template
     */
    public Hashtable getTemplateParams() {
        tparams.put("member.type", "parade");
        tparams.put("member.name", identifier);
        tparams.put("member.feature", featureName);
        tparams.put("member.version", versionName);
        tparams.put("member.trace", getTrace() ? "enabled" : "disable");

        // The throttle, session-length and session-count values are recomputed on each call from
        // throttleFactor, suggestDelay(0), avgSessionLength and asm.estimateSessions().
        tparams.put("session.throttle.time", Integer.toString(throttleFactor));
        tparams.put("session.throttle.factor", Integer.toString(suggestDelay(0)));
        tparams.put("session.length", Integer.toString(avgSessionLength));
        tparams.put("session.current", Integer.toString(asm.estimateSessions()));

        return tparams;
    }


    /**
     * host where we live
     */
    String host = null;


    public void loadProperties() {

        log("loading adoracle configuration");

        // This keeps any props set from dfltProps in init(); otherwise the context's are used.
        if (props == null)
            props = context.getProperties();
        if (props == null)
            props = new TypedProperties();

        // parade.host defaults to the empty string when it is not configured.
        host = props.getString("parade.host", "");

        try {
            // After the inherited configuration load, getTemplateParams refreshes tparams. Then
            // each provider is logged with its type and getNutShell text.
            super.loadConfig();

            getTemplateParams();

            log("ad providers:");
            Vector aplist = getProviders();
            Enumeration e = aplist.elements();
            while (e.hasMoreElements()) {
                AdProvider ap = (AdProvider) e.nextElement();
                log("  " + ap.getName() + ": " + ap.getType() + "(" + ap.getNutShell() + ")");
            }
        } catch (Exception e) {
            // Failures are only logged, so init goes on to create the servlets even when
            // configuration loading fails.
            error("could not load adoracle properties", e);
        }
    }


    public void clearCache() {
        try {
            // clearCache has the same effect as a restart, and a failure is logged with the same
            // message as a failed property load.
            super.restart(); // restarting clears the cache
        } catch (Exception e) {
            error("could not load adoracle properties", e);
        }
    }






    /**
     * the license file
     */
    File license = null;




    /**
     * Get license file
     */
    public File getLicenseFile() {
        return license;
    }



    /**
     * Return our context
     */
    public REContext getContext() {
        return context;
    }


    /**
     * Return our identifier
     */
    public String getIdentifier() {
        return identifier;
    }


    /**
     * Return's this member's properties instance variable.
     * If this service has NO properties, null MIGHT be returned!
     */
    public TypedProperties getProperties() {
        return props;
    }


    public void error(String what, Throwable t) {
        // These logging and counting helpers forward to context with the identifier, so they need
        // context to be set, which init does first.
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
        // The one-argument form counts a single occurrence.
        context.count(identifier, what, 1);
    }




    /**
     * Fill in default values for the given install form.
     */
    public void initInstallForm(String form, TypedProperties props) {
        // The host form pre-fills a slave ID of "slave" and copies httpd.host into parade.host.
        if (form.equals("host")) {
            props.put("parade.slave.id", "slave");
            // guess parade.host from the httpd host
            props.put("parade.host", props.getString("httpd.host", ""));

        } else if (form.equals("performance")) {
            // nothing

        } else if (form.equals("urls")) {
            // prefer parade.host if set, otherwise fall back to the httpd.host guess
            String hostName = props.getString("parade.host", props.getString("httpd.host", ""));
            String portName = props.getString("httpd.port", "");

            props.put("parade.servlet.url", "http://" + hostName + ":" + portName + "/pchat/parade/adnet");

            // This relative path, httpd/adimages/cache, pairs with the /adimages/cache/ URL set
            // next.
            File cp = new File(new File("httpd", "adimages"), "cache");
            props.put("parade.image.cache", cp.getPath());
            props.put("parade.image.url", "http://" + hostName + ":" + portName + "/adimages/cache/");

        }
    }





    /**
     * Parse the submitted install form into props; returns error messages.
     */
    public Vector parseInstallForm(String form, LynxRequest req, TypedProperties props) {
        Vector msgs = new Vector();

        // each call to parseInstallInteger below will add a message to msgs if it
        // can't parse it

        if (form.equals("host")) {
            // The host form reads fields with getReqString, while the urls form reads them with
            // getString, using "slave" as every default.
            props.put("parade.slave.id", req.getReqString("parade.slave.id", "slave"));
            props.put("parade.host", req.getReqString("parade.host", ""));

        } else if (form.equals("performance")) {
            GenericREMember.parseInstallInteger(req, props, -1, "parade.rotate", "parade logfile rotation interval", msgs);
            GenericREMember.parseInstallInteger(req, props, -1, "parade.session.length", "estimated session length", msgs);
            GenericREMember.parseInstallInteger(req, props, -1, "parade.session.throttle", "session throttle", msgs);
            GenericREMember.parseInstallInteger(req, props, -1, "parade.session.initial", "initial session estimate", msgs);

        } else if (form.equals("urls")) {
            props.put("parade.servlet.url", req.getString("parade.servlet.url", "slave"));
            props.put("parade.image.url", req.getString("parade.image.url", "slave"));
            props.put("parade.image.cache", req.getString("parade.image.cache", "slave"));

        }

        return msgs;
    }





    /**
     * Check the values of the given install form; returns a list of problems.
     */
    public Vector checkInstallForm(String form, TypedProperties props) {
        Vector msgs = new Vector();
        if (form.equals("host")) {

            String myId = props.getString("parade.slave.id", "");
            if (myId.trim().equals(""))
                msgs.addElement(new String("no slave default ID specified"));

            String hostName = props.getString("parade.host", "");
            // Loopback names are rejected outright. Any other name must resolve and accept a
            // server socket bound to it on a free port (port 0) with backlog 10, so an unknown
            // name or an address not on this machine adds the message.
            if (hostName.equals("127.0.0.1") || hostName.equals("localhost")) {
                msgs.addElement(new String("invalid host name -- must use real IP address or name"));
            } else {
                // the address must be bindable on this machine
                try {
                    InetAddress ia = InetAddress.getByName(hostName);
                    ServerSocket ss = new ServerSocket(0, 10, ia);
                    ss.close();
                } catch (Exception e) {
                    msgs.addElement(new String("this does not appear to be the name/address of this host"));
                }
            }


        } else if (form.equals("performance")) {

            int update = props.getInteger("parade.rotate", -1);
            // Each performance value must be positive. The -1 default makes a missing key fail in
            // the same way.
            if (update <= 0)
                msgs.addElement(new String("no valid log rotation time specified"));

            int psl = props.getInteger("parade.session.length", -1);
            if (psl <= 0)
                msgs.addElement(new String("no valid estimated session length specified"));

            int pst = props.getInteger("parade.session.throttle", -1);
            if (pst <= 0)
                msgs.addElement(new String("no valid session throttle time specified"));

            int sin = props.getInteger("parade.session.initial", -1);
            if (sin <= 0)
                msgs.addElement(new String("no valid initial session count specified"));
            else if (sin < 100)
                msgs.addElement(new String("initial session count seems very low"));

        } else if (form.equals("urls")) {
            // The urls check adds no messages. It stores a derived script URL, for example
            // "<servlet url>?cmd=script&del=t120&ani=true&max=16".
            props.put("tmp.parade.firstUpsScript", props.getString("parade.servlet.url", "") + "?cmd=script&del=t120&ani=true&max=16");
        }

        return msgs;
    }



    /**
     * Nothing to complete; returns null.
     */
    public Vector completeInstall(REContext context, LogContext lc, TypedProperties props) {
        // This returns null, not an empty Vector.
        return null;
    }



    /**
     * Enable the servlets registered in init().
     */
    public void start() {
        // start only enables servlets that init created, so it must be called after init.
        clientServlet.setEnabled(true);
        remoteServlet.setEnabled(true);
    }


    HTTPAdProviderServlet remoteServlet = null;
    AdClientServlet clientServlet = null;

    /**
     * stop does nothing; shutdown does the teardown.
     */
    public void stop() {
    }



    /**
     * Log the reason and shut down the oracle.
     */
    public void shutdown(String reason) {
        log("shutting down: " + reason);

        super.shutdown(reason);
    }


    /**
     * Initialize this RE member: check the license, load the properties and
     * register the servlets and the lynx handler.
     */
    public void init(String identifier, int port, REContext context, TypedProperties dfltProps) throws LicenseException {
        this.identifier = identifier;
        this.context = context;

        if (context == null) {
            // With no context given, one is created with this member as its log target, and both
            // the field and the parameter are updated.
            context = ParaServer.createContext(null, this);  // log to us
            this.context = context;
        }

        license = context.getLicenseFile();

        System.out.println(featureName + " " + versionName);

        // get the license: this will throw LicenseException if it doesn't get a valid license
        rsaProps = new Properties();
        // This must come before getLicense, because signature verification reads the public key
        // through getters backed by rsaProps.
        fillrsaProps(rsaProps);
        // A LicenseException here leaves init before props, the directories or the servlets are
        // set.
        getLicense(license);

        // dfltProps takes priority, and loadProperties keeps it because it only fills props when
        // props is null.
        if (dfltProps != null)
            props = dfltProps;

        if (props == null && context != null)
            props = context.getProperties();

        // fall back to empty properties
        if (props == null) {
            props = new TypedProperties();
        }

        // get filesystem info
        rootDir = new File(new File(context.getRootDir(), "services"), "parade");
        imageDir = new File(rootDir, "images");

        try {
            loadProperties();

            // set up the servlets
            remoteServlet = new HTTPAdProviderServlet(this);
            clientServlet = new AdClientServlet(this);

            // The httpd and plynxd members are looked up by name and cast. A lookup or cast
            // failure lands in the catch below.
            HTTPServer httpd = (HTTPServer) context.findMember("httpd");

            httpd.addServlet("/pchat/parade/adnet", clientServlet);
            httpd.addServlet("/pchat/parade/rad", remoteServlet);

            Lynx lynx = (Lynx) context.findMember("plynxd");
            // Lynx requests for "parade" go to a new AdLynx, not to this member's service method.
            lynx.addLynx("parade", new AdLynx());

        } catch (Exception e) {
            // Setup errors are logged, not thrown, so init returns normally even when servlet
            // registration did not finish.
            error("COULD NOT START ADORACLE", e);
        }
    }


    /**
     * Direct lynx requests are not supported.
     */
    public void service(LynxRequest req, LynxResponse res) {
        // Direct requests are logged under the identifier and answered with RC_NOT_FOUND.
        context.log(identifier, "no support for direct lynx request: " + req.toString());
        res.setRespCode(LynxResponse.RC_NOT_FOUND);
    }

}
