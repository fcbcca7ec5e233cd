/*
 * Runs an embedded HTTP listener as a member of a server context. init stores the identifier,
 * context and properties, then calls loadProperties, which reads the httpd.* settings, registers
 * servlets and applies the optional config file. If a port is set, loadProperties then starts a
 * daemon thread that runs the accept loop in run. Each accepted socket is handed to an
 * HTTPConnection together with this object, which also serves as the ServletContext for servlets.
 * Servlets live in two tables: servlets maps an id to an initialized instance, and registry maps
 * URL patterns to those instances, so an id must be defined before useServlet can map it. The same
 * object acts as the DSA public key that getLicense uses to check a signed license file.
 */
package tordator.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamTokenizer;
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;

import tordator.io.CLFLogger;
import tordator.io.LogContext;
import tordator.license.Licensable;
import tordator.license.LicenseException;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.main.GenericREMember;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.net.PServerSocket;
import tordator.net.PSocket;
import tordator.task.Scheduler;
import tordator.util.HTreeMap;
import tordator.util.TypedProperties;

/**
 * Implements DSAPublicKey and DSAParams itself so that getLicense can pass this object to
 * Signature.initVerify; the key values are read from rsaProps.
 */
public final class HTTPServer implements Runnable, ServletContext, REMember, DSAPublicKey, DSAParams, Licensable {


	public static final String copyright= "Copyright (C) 2001 Example Corp..  All rights reserved.";

	public static final String rcsid= "$Id: HTTPServer.java,v 1.2 2002/06/10 05:24:53 jdoe Exp $";


	// -----------------------------------------------------------------------
	// application private fields
	// -----------------------------------------------------------------------

	/** server sockets for listening */
	private PServerSocket socket= null;

	/** listen backlog of the server socket */
	protected int backlog= 128;

	// count open client connections
	protected int openedConnections= 0;
	/**
	 * run compares openedConnections minus closedConnections against maxOpenConnectionsBrute to
	 * decide whether to close the listening socket.
	 */
	protected int closedConnections= 0;

	// number of client connections before threshold
	protected int maxOpenConnectionsNice= 128;

	// number of client connections before brute measures
	protected int maxOpenConnectionsBrute= 128;

	/** name of httpd server instance */
	private String identifier= "httpd";

	/** port number to listen on */
	private int _port= -1;
	/**
	 * Stays -1 until httpd.port or a Port directive sets it; a value of 0 or below keeps
	 * loadProperties from starting the listener.
	 */
	public int getPort() { return _port; }

	// could be name of host's net address? normally ""
	private String host= "";

	/**
	 * Runs this object's run loop; it is marked as a daemon, so on its own it does not keep the
	 * JVM alive.
	 */
	private Thread serverThread;
	/**
	 * Runs the ShutdownLock under the name identifier plus "-hb"; stop notifies that lock's
	 * monitor.
	 */
	private Thread tickerThread;

	ShutdownLock shutdownLock;

	/**
	 * Set once in init from dfltProps, the context or a new empty set, so it is never null
	 * afterwards.
	 */
	private TypedProperties props;

	/**
	 * Base directory for getRealPath, set through setDocRoot relative to the context root
	 * directory; it is null before loadProperties runs.
	 */
	private File htdocRoot;

	private File license;

	/**
	 * Maps URL patterns to servlet instances. loadProperties creates it fresh, so it is null until
	 * then, and useServlet refuses to register anything before that.
	 */
	HTreeMap registry;

	/**
	 * Incremented once per pass of the accept loop, including passes whose accept fails;
	 * clearCache resets it.
	 */
	int requestCount= 0;

	/**
	 * Counts the server sockets reopened after an accept error; getTemplateParams reports this
	 * count plus one for the first socket.
	 */
	int socketCount= 0;

	// socket timeout in milliseconds
	int timeout= 60000;

	// connection timeout setting (httpd.connectiontimeout)
	int connectionTimeout= 0;

	// task scheduler member
	Scheduler scheduler= null;

	// -----------------------------------------------------------------------
	// debugging flags
	// -----------------------------------------------------------------------

	private boolean traceFlag= false;
	public boolean getTrace() { return traceFlag; }

	public boolean collectTiming= false;

	// -----------------------------------------------------------------------
	// property names
	// -----------------------------------------------------------------------

	public static final String HTTPD_PORT= "httpd.port";
	public static final String HTTPD_HOST= "httpd.host";
	public static final String HTTPD_HTDOCS= "httpd.htdocs";
	public static final String HTTPD_SERVLETS= "httpd.servlets";
	public static final String HTTPD_CONFIG_FILE= "httpd.conf";
	public static final String HTTPD_XFER_LOG= "httpd.xferlog";
	public static final String HTTPD_TIMEOUT= "httpd.timeout";
	public static final String HTTPD_BACKLOG= "httpd.backlog";
	public static final String HTTPD_MAXOPEN= "httpd.maxopen";
	/**
	 * When httpd.maxopen2 is absent, loadProperties defaults it to twice httpd.maxopen.
	 */
	public static final String HTTPD_MAXOPEN2= "httpd.maxopen2";

	// -----------------------------------------------------------------------
	// install forms
	// -----------------------------------------------------------------------

	public void initInstallForm(String form, TypedProperties props) {

		// The general and performance forms keep any value already in props and otherwise write
		// the default, while directories always overwrites httpd.conf and httpd.htdocs. Any other
		// form name is ignored.
		if (form.equals("general")) {

			props.put("httpd.port", Integer.toString(props.getInteger("httpd.port", 8080)));

			// If the local host name cannot be looked up, the exception is swallowed and
			// httpd.host is left as it was.
			try { props.put("httpd.host", props.getString("httpd.host", java.net.InetAddress.getLocalHost().getHostName())); } catch (Exception e) { }

		} else if (form.equals("performance")) {

			props.put("httpd.timeout", Integer.toString(props.getInteger("httpd.timeout", 60)));
			props.put("httpd.backlog", Integer.toString(props.getInteger("httpd.backlog", 128)));
			// The install defaults for maxopen and maxopen2 are 1000, whereas loadProperties falls
			// back to 128 and to twice maxopen.
			props.put("httpd.maxopen", Integer.toString(props.getInteger("httpd.maxopen", 1000)));
			props.put("httpd.maxopen2", Integer.toString(props.getInteger("httpd.maxopen2", 1000)));

		} else if (form.equals("directories")) {

			// Stored as a relative path; loadProperties later resolves it against the context root
			// directory.
			props.put("httpd.conf", new File(new File("config"), "httpd.conf").toString());
			props.put("httpd.htdocs", new File("httpd").toString());

		}

	}

	public java.util.Vector parseInstallForm(String form, LynxRequest req, TypedProperties props) {

		// Copies the posted form fields into props and returns human-readable problems; an empty
		// vector means the form parsed without complaint.
		java.util.Vector msgs= new java.util.Vector();

		if (form.equals("general")) {

			// Parsing of the integer field is delegated to GenericREMember.parseInstallInteger,
			// with msgs collecting its complaints.
			GenericREMember.parseInstallInteger(req, props, -1, "httpd.port", "port number", msgs);

			// An empty host is stored as empty, which newServerSocket treats as no host at all.
			props.put("httpd.host", req.getReqString("httpd.host", ""));

		} else if (form.equals("performance")) {

			GenericREMember.parseInstallInteger(req, props, -1, "httpd.timeout", "server socket timeout", msgs);

			GenericREMember.parseInstallInteger(req, props, -1, "httpd.backlog", "server socket backlog", msgs);

		} else if (form.equals("directories")) {

			props.put("httpd.conf", req.getReqString("httpd.conf", ""));

			props.put("httpd.htdocs", req.getReqString("httpd.htdocs", ""));

			props.put("httpd.xferlog", req.getReqString("httpd.xferlog", ""));

		} else {

			msgs.addElement(new String("no such form " + form));

		}

		return msgs;

	}

	public java.util.Vector checkInstallForm(String form, TypedProperties props) {

		// Validates the values already in props rather than the request; each problem found adds
		// one message.
		java.util.Vector msgs= new java.util.Vector();

		if (form.equals("general")) {

			String hostName= props.getString("httpd.host", "");

			if (!hostName.equals("")) {

				// Loopback names are flagged, but the bind test below still runs for them.
				if (hostName.equals("127.0.0.1") || hostName.equals("localhost")) {
					msgs.addElement(new String("invalid host name -- must use real IP address or name"));
				}

				boolean found= false;

				try {

					java.net.InetAddress ia= java.net.InetAddress.getByName(hostName);

					// Binding an ephemeral port (0) with backlog 10 on the resolved address shows
					// that the address belongs to this machine; a failure to resolve or to bind
					// gives the message below.
					ServerSocket ss= new ServerSocket(0, 10, ia);

					ss.close();

				} catch (Exception e) {

					msgs.addElement(new String("this does not appear to be the name/address of this host"));

				}

			}

			// The port must be positive and currently free; for example, 8080 already in use gives
			// "port 8080 is already in use".
			int port= props.getInteger("httpd.port", -1);

			if (port <= 0) {

				msgs.addElement(new String("no valid port number specified"));

			} else if (!GenericREMember.portIsFree(port)) {

				msgs.addElement(new String("port " + port + " is already in use"));

			}

		} else if (form.equals("performance")) {

			// Only positivity is checked here; loadProperties later multiplies the timeout by
			// 1000.
			int to= props.getInteger("httpd.timeout", -1);

			if (to <= 0) {

				msgs.addElement(new String("invalid socket timeout"));

			}

			int bl= props.getInteger("httpd.backlog", -1);

			if (bl <= 0) {

				msgs.addElement(new String("invalid socket backlog"));

			}

		} else if (form.equals("directories")) {

			new File(props.getString("httpd.conf", ""));

		} else {

			msgs.addElement(new String("no such form " + form));

		}

		return msgs;

	}

	public java.util.Vector completeInstall(REContext context, LogContext lc, TypedProperties props) {

		// No completion step is performed, and the result is null rather than an empty vector.
		return null;
	}

	// -----------------------------------------------------------------------

	public void setTrace(boolean b) { this.traceFlag= b; } 

	public String getIdentifier() { return this.identifier; } 

	/**
	 * Must run after this.context is set, because setDocRoot, setTransferLog and the config file
	 * path all resolve against context.getRootDir(). Properties are read first, then the config
	 * file may override the port, timeout, limits and docroot, and only after that is the port
	 * checked and the threads started.
	 */
	public void loadProperties() {

		// log prints only when traceFlag is on, and at this point traceFlag still holds its
		// previous setting.
		log("loading httpd properties");

		/*
			Port number
		*/

		if (_port == -1) {

			// Only an unset port (-1) is taken from httpd.port; a port set earlier, such as by a
			// previous config load, is kept.
			_port = props.getInteger(HTTPD_PORT, -1);

		} else {

			_port = _port;

		}

		setTrace(props.getBoolean("httpd.trace", false));

		this.collectTiming= props.getBoolean("httpd.collect.timing", false);

		/*
			Port host
		*/

		this.host= props.getString(HTTPD_HOST, "");

		/*
			Timeouts
		*/

		this.timeout= 1000 * props.getInteger(HTTPD_TIMEOUT, 60);

		// Read as given, with no unit conversion, unlike httpd.timeout.
		this.connectionTimeout= props.getInteger("httpd.connectiontimeout", 0);

		/*
			Connection limits
		*/

		this.backlog= props.getInteger(HTTPD_BACKLOG, 128);

		this.maxOpenConnectionsNice= props.getInteger(HTTPD_MAXOPEN, 128);

		// Example: httpd.maxopen=500 with no httpd.maxopen2 gives a brute limit of 1000.
		this.maxOpenConnectionsBrute= props.getInteger(HTTPD_MAXOPEN2, maxOpenConnectionsNice * 2);

		/*
			Base directory for any files sought by this server
		*/

		setDocRoot(props.getString(HTTPD_HTDOCS, "httpd"));

		// Replaced on every call, so URL mappings from an earlier load are dropped, while the
		// servlets table keeps its instances.
		registry= new HTreeMap(null, "/");

		String s= props.getString(HTTPD_SERVLETS, null);

		if (s != null) {

			// Each comma-separated entry has the form "URL CLASS"; for example, "/chat
			// tordator.x.Chat" gives the pattern /chat and uses the class name as both servlet id
			// and class.
			StringTokenizer t= new StringTokenizer(s, ",");

			while (t.hasMoreTokens()) {

				String directive= t.nextToken();

				directive= directive.trim();

				// Empty entries and entries without a space are skipped with a warning instead of
				// aborting the whole list.
				if (directive.equals("")) {
					warning("empty entry in comma separated list of servlets (httpd.servlets)");
					continue;
				}

				int cpos= directive.indexOf(' ');

				if (cpos == -1) {
					warning("bad entry in list of servlets (httpd.servlets): should be \"URL CLASS\", got \"" + directive + "\"");
					continue;
				}

				String pattern= directive.substring(0, cpos);

				String servlet= directive.substring(pattern.length() + 1);

				// defineServlet must come first, because useServlet looks the id up in servlets
				// and refuses unknown ids.
				defineServlet(servlet, servlet, null);

				useServlet(pattern, servlet);

			}

		}

		String xferLog= props.getString(HTTPD_XFER_LOG, "");

		// A blank httpd.xferlog leaves the transfer log untouched; the config file's TransferLog
		// directive can still set one.
		if (!xferLog.trim().equals("")) setTransferLog(xferLog.trim(), null);

		/*
			Server config file
		*/

		// host directives to interpret
		String configFile= props.getString(HTTPD_CONFIG_FILE, new File("config", "httpd.conf").getPath());

		// A blank httpd.conf disables the config file.
		if (configFile.trim().equals("")) {

			log("paraserver config indicates: no httpd config file");

		} else {

			// A missing config file is silently ignored, while parse or read errors are reported
			// and loading continues.
			try { loadConfig(new File(this.context.getRootDir(), configFile)); }
			catch (FileNotFoundException ignore) { }
			catch (Exception e) { error("error while reading config file " + configFile, e); }
		}

		/*
			Start server
		*/

		if (_port <= 0) {

			// In this case neither the listener thread nor the heartbeat thread is started.
			warning("httpd exiting, no port specified");

			return;

		}

		// now put server start in separate thread

		serverThread= new Thread(this);
		serverThread.setName(this.identifier);
		serverThread.setDaemon(true);
		serverThread.start();

		// The heartbeat thread runs this ShutdownLock; stop later notifies its monitor.
		shutdownLock= new ShutdownLock();
		tickerThread= new Thread(shutdownLock);
		tickerThread.setName(this.identifier + "-hb");
		tickerThread.start();

	}

	/**
	 * A single shared map that each getTemplateParams call refreshes in place, so every caller
	 * sees the same object.
	 */
	Hashtable tparams= new Hashtable();

	static final String featureName = "WebCore";
	static final String versionName = "4.00.00";

	public Hashtable getTemplateParams() {

		tparams.put("member.type", "httpd");
		tparams.put("member.name", this.identifier);
		tparams.put("member.feature", featureName);
		tparams.put("member.version", versionName);
		tparams.put("member.trace", getTrace() ? "enabled" : "disabled");

		tparams.put("host", host);
		tparams.put("port", Integer.toString(_port));
		tparams.put("requests", Integer.toString(requestCount));
		// The initial socket is not counted in socketCount, hence the +1; for example, after two
		// reopens this reports 3.
		tparams.put("sockets", Integer.toString(socketCount + 1));

		// docRoot and registry.size are empty strings before loadProperties has run.
		if (htdocRoot != null) {

			tparams.put("docRoot", htdocRoot.getAbsolutePath());

		} else {

			tparams.put("docRoot", "");

		}

		if (registry != null) {

			tparams.put("registry.size", Integer.toString(registry.size()));

		} else {

			tparams.put("registry.size", "");

		}

		return tparams;

	}

	public void clearCache() {

		// Resets only the two statistics counters that getTemplateParams reports.
		requestCount= 0;

		socketCount= 0;

	}

	public File getLicenseFile() { return license; }

	// -----------------------------------------------------------------------
	// REMember interface
	// -----------------------------------------------------------------------

	public REContext getContext() { return this.context; } 

	public TypedProperties getProperties() { return this.props; } 

	public void error(String who, String what, Throwable t) {

		// Each error and warning overload forwards to the context when there is one, tagging the
		// source with the identifier; without a context it prints a GMT-stamped line to standard
		// output.
		REContext pc= getContext();

		if (pc != null) {

			pc.error(who + " " + getIdentifier(), what, t);

		} else {

			// Without a context, who is printed trimmed and the identifier is left out.
			java.util.Date now= new java.util.Date(); System.out.println(now.toGMTString() + " [" + who.trim() + "] " + "*** ERROR *** " + what); t.printStackTrace(); System.out.flush();

		}

	}

	public void error(String what, Throwable t) {

		REContext pc= getContext();

		if (pc != null) {

			pc.error(getIdentifier(), what, t);

		} else {

			java.util.Date now= new java.util.Date();

			// we ignore the exception class
			String msg= t.getMessage();

			// Example: what "read failed" with the message "disk full" prints "read failed: disk
			// full"; a null message adds nothing.
			if (msg != null) what= what + ": " + msg;

			System.out.println(now.toGMTString() + " [" + getIdentifier() + "] " + "*** ERROR *** " + what);

			t.printStackTrace();

			System.out.flush();

		}

	}

	public void error(String who, String what) {

		REContext pc= getContext();

		if (pc != null) {

			pc.error(who + " " + getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date(); System.out.println(now.toGMTString() + " [" + who.trim() + "] " + "*** ERROR *** " + what); System.out.flush();

		}

	}

	public void error(String what) {

		REContext pc= getContext();

		if (pc != null) {

			pc.error(getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date();

			System.out.println(now.toGMTString() + " [" + getIdentifier() + "] " + "*** ERROR *** " + what);

			System.out.flush();

		}

	}

	public void warning(String who, String what) {

		REContext pc= getContext();

		if (pc != null) {

			pc.warning(who + " " + getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date(); System.out.println(now.toGMTString() + " [" + who.trim() + "] " + "*** WARNING *** " + what); System.out.flush();

		}

	}

	public void warning(String what) {

		REContext pc= getContext();

		if (pc != null) {

			pc.warning(getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date();

			System.out.println(now.toGMTString() + " [" + getIdentifier() + "] " + "*** WARNING *** " + what);

			System.out.flush();

		}

	}

	public void log(String what) {

		// Nothing is logged unless traceFlag is set, and when there is no context the message is
		// dropped rather than printed.
		if (! this.traceFlag) return;

		REContext pc= getContext();

		if (pc != null) pc.log(getIdentifier(), what);
	}

	public void log(String who, String what) {

		// Unlike log(String), this overload ignores traceFlag.
		REContext pc= getContext();

		if (pc != null) {

			pc.log(who + " " + getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date();

			System.out.println(now.toGMTString() + " [" + who.trim() + "] " + what);

			System.out.flush();

		}
	}

	public void count(String s, int n) {

		// Counters are recorded only through a context; when there is none they are discarded.
		REContext pc = getContext();

		if (pc != null) pc.count(getIdentifier(), s, n);
	}

	public void count(String s) {

		REContext pc = getContext();

		if (pc != null) pc.count(getIdentifier(), s, 1);
	}

	public void logAlways(String what) {

		// Bypasses traceFlag, for messages such as the listening port and the license result.
		REContext pc= getContext();

		if (pc != null) {

			pc.log(getIdentifier(), what);

		} else {

			java.util.Date now= new java.util.Date();

			System.out.println(now.toGMTString() + " [" + getIdentifier() + "] " + what);

			System.out.flush();

		}
	}

	// ---------------------------------------------------------------------
	// lynx request handler
	// ---------------------------------------------------------------------

	public void service(LynxRequest req, LynxResponse res) {

		// direct lynx requests are not supported

		this.context.log(this.identifier, "no support for direct lynx request: " + req.toString());

		// Only the response code is set; no body is written.
		res.setRespCode(LynxResponse.RC_NOT_FOUND);
		return;
	}

	// -----------------------------------------------------------------------
	// Licensable Interface
	// -----------------------------------------------------------------------

	public String licVersion() { return versionName; }
	/**
	 * These names are used both in the license property keys and in getTemplateParams.
	 */
	public String licFeature() { return featureName; }
	public boolean licVisible() { return true; }

	/**
	 * The static variants return the same values without needing an instance.
	 */
	public static String licVersionS() { return versionName; }
	public static String licFeatureS() { return featureName; }
	public static boolean licVisibleS() { return true; }

	public void getLicense(File lic) throws LicenseException {

		// Works in two passes over the license bytes. The first verifies a DSA signature over
		// every non-comment line except the key lines. The second parses the same bytes as
		// properties and checks the feature's enabled flag, version, expiry and host. Any failure
		// throws LicenseException, and success only logs.
		byte [] b = null;
		String key = "";
		try {
			Signature verifier = Signature.getInstance("SHA/DSA");
			// Verifies with this object as the public key, so getY, getP, getQ and getG must be
			// answerable from rsaProps.
			verifier.initVerify(this);
			FileInputStream f = new FileInputStream(lic);
			// The whole file is read into b once so that both passes can use the same bytes.
			b=new byte[(int)lic.length()];
			f.read(b);
			f.close();
			DataInputStream cf = new DataInputStream(new ByteArrayInputStream(b));
			String s="";
			while ((s=cf.readLine())!=null) {
				if (s.length()>0 && s.charAt(0)!='#') {
					if (s.startsWith("license.key")) {
						// All license.key lines are joined, taking the text after the first '=';
						// these lines are left out of the signed data.
						key += s.substring(s.indexOf("=")+1);
					} else {
						for (int i=0;i<s.length();i++) {
							// Only the low eight bits of each char are hashed, and line
							// terminators are not included, so the signer must have hashed the
							// same joined text.
							verifier.update((byte)s.charAt(i));
						}
					}
				}
			}
			cf.close();
			// A key without the "0001" prefix makes fromRW return null.
			if (key!=null && verifier.verify(fromRW(key))) {
			} else {
				throw new LicenseException("Corrupted license file: " + lic.getAbsolutePath());
			}

		} catch (Exception e) {
			// Every failure in the first pass, including the corrupted-file exception thrown just
			// above, is rewrapped using the original exception's toString as its message.
			e.printStackTrace();
			throw new LicenseException(e.toString());
		}

		// In the second pass, the verified bytes are parsed as key=value properties.
		DataInputStream cf = new DataInputStream(new ByteArrayInputStream(b));
		TypedProperties rsaProps = new TypedProperties();
		try {
			rsaProps.load(cf);
		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseException(e.toString());
		}

		// We have general license information now. Let's make sure it's good.
		//
		if (!rsaProps.getBoolean("license."+licFeature()+".enabled", false))
			throw new LicenseException(licFeature()+" not covered by this license");

		// An absent version covers all versions. Otherwise the value must sort above the running
		// version plus a space. For 4.00.00, a value of 5 passes because "4.00.00 " compares
		// lower, while 4.00.00 or 3 fails.
		String vrsString = rsaProps.getString("license."+licFeature()+".version","all");
		if (!vrsString.equals("all") && (licVersion()+" ").compareTo(vrsString)>=0)
			throw new LicenseException(licFeature()+" license does not cover version "+licVersion());

		String expString = rsaProps.getString("license."+licFeature()+".expires","never");
		if (!expString.equals("never")) {
			// Any value other than never is parsed with the lenient Date(String) constructor; an
			// unparsable value throws IllegalArgumentException, which nothing here catches.
			Date expires = new Date(expString);
			if (expires.before(new Date()))
				throw new LicenseException(licFeature()+" license expired on "+expires);
		}

		String nodeString = rsaProps.getString("license."+licFeature()+".server","*");
		if (!nodeString.equals("*")) {
			try {
				byte [] ba = InetAddress.getLocalHost().getAddress();
				String bs = Integer.toString(ba[0]&0xff) +"." + Integer.toString(ba[1]&0xff) +"." + Integer.toString(ba[2]&0xff) +"." + Integer.toString(ba[3]&0xff);
				if (!bs.equals(nodeString))
					throw new LicenseException(licFeature()+" license only valid on IP host "+nodeString);
			} catch (Exception e) {
				// This catch also receives the mismatch exception thrown just above, so a wrong
				// host is reported as could-not-be-verified, with that message inside.
				throw new LicenseException(licFeature()+" license could not be verified against host address:"+e.toString());
			}
		}

		// If we get here, then we are kosher.

		logAlways("got valid "+featureName+" license");

	}


	// Fill rsaProps with fixed parameters.
	static void fillrsaProps (Properties rsaProps) {
		// Stores the key format, the algorithm and the decimal DSA values that the getP, getQ,
		// getG and getY accessors parse with BigInteger.
		rsaProps.put("fmt", "X.509");
		rsaProps.put("alg", "DSA");
		rsaProps.put("y", "84039014324368218233728990486126586000862345580908832010808136248135725504819133314129655804835815291309596544118003552364460926063830474949438673089659961528541341265140196511836767145006460111922781720502593484651109018276182458328159577661925451183118214278987295707148105899000397783577543887440347664558");
		rsaProps.put("q", "864205495604807476120572616017955259175325408501");
		rsaProps.put("p", "178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");
		rsaProps.put("g", "174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");
	}

	/**
	 * Each call parses a fresh BigInteger from the decimal string in rsaProps, which must already
	 * be filled, for example by fillrsaProps.
	 */
	public BigInteger getP () { return new BigInteger(rsaProps.getProperty("p")); }
	public BigInteger getQ () { return new BigInteger(rsaProps.getProperty("q")); }
	public BigInteger getG () { return new BigInteger(rsaProps.getProperty("g")); }
	public BigInteger getY () { return new BigInteger(rsaProps.getProperty("y")); }
	public String     getAlgorithm () { return rsaProps.getProperty("alg"); }
	public String     getFormat () { return rsaProps.getProperty("fmt"); }
	/**
	 * No encoded form is offered.
	 */
	public byte[] getEncoded () { return null; }
	/**
	 * This object also serves as its own DSA parameter set.
	 */
	public DSAParams getParams () { return this; }

	private static byte ver1 = 1, ver0 = 0;

	Properties rsaProps;

	/**
	 * Decodes the key text that follows a required "0001" prefix, two characters per byte, each
	 * character's value taken as its offset from '0'. For example, "000112" gives the single byte
	 * (1<<4)+2 = 18. Without the prefix it returns null.
	 */
	private static byte [] fromRW(String s) {
		if (!s.startsWith("0001")) return null;
		s = s.substring(4);
		byte arr[] = new byte[s.length()/2];
		for (int i=0; i<s.length(); i+=2)
			arr[i/2]= (byte) ((((s.charAt(i)-'0')<<4)+(s.charAt(i+1)-'0')));
		return arr;
	}

	public static boolean verify (File testfile) {
		// Always reports false; testfile is not examined.
		return false;
	}

	// -----------------------------------------------------------------------
	// REMember interface
	// -----------------------------------------------------------------------

	REContext context;



	/**
	 * The port argument is not used; the port comes from props or the config file.
	 */
	public void init(String identifier, int port, REContext context, TypedProperties dfltProps) throws LicenseException {

		this.identifier= identifier;

		// --------------------------------------------------------------------

		if (context == null) {

			// A null context is replaced by one created through ParaServer.createContext before
			// anything needs it.
			context= ParaServer.createContext(null, this);

		}

		// Property sources are tried in order: dfltProps, then the context's properties, then an
		// empty set.
		if (dfltProps != null) this.props= dfltProps;

		if (this.props == null && context != null) this.props= context.getProperties();

		if (this.props == null) this.props= new TypedProperties();

		// Assigned before loadProperties, which resolves paths through this.context.
		this.context= context;

		// --------------------------------------------------------------------

		loadProperties();

		// Fetched only after loadProperties, so the scheduler is not yet set while servlets are
		// being defined there.
		this.scheduler= (Scheduler) getContext().findMember("task");

	}

	public void start() {

		// Does nothing when no context is set or for the install context; otherwise it prints the
		// URL registry to standard output.
		if (this.context == null || this.context.getIdentifier().equals("install")) return;

		System.out.println("Servlets:");

		registry.dump(4);

	}

	public void shutdown(String reason) {

		// Only logs the reason; stopping the threads is left to stop.
		log("shutting down: " + reason);

	}

	public void stop() {

		// Stops the accept thread and then wakes any thread waiting on shutdownLock; the listening
		// socket itself stays open.
		log("stopping");

		if (this.serverThread != null) {

			log("stopping server thread");

			this.serverThread.stop();

		}

		if (this.socket != null) {

			try {

				log("not closing server socket");

			} catch (Exception e) {

				error("could not close socket for config load", e);

			}

		}

		if (shutdownLock != null) synchronized (shutdownLock) { shutdownLock.notify(); }

	}

	// -----------------------------------------------------------------------
	// debug interface
	// -----------------------------------------------------------------------

	public static void main(String[] args) {

		// Handles the command line: -port overrides httpd.port after the properties file is
		// loaded, and -c names that file. Without -c the file defaults to config/pchatd.conf under
		// user.dir.
		Integer cmdport = null;
		String cmdprop = null;

		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("-port")) {
				try { cmdport = new Integer(args[++i]); }
				catch (NumberFormatException ex) {
					System.out.println("invalid port number ["+args[i]+"]");
					System.exit(1);
				}
			} else if (args[i].equals("-c")) {
				cmdprop = args[++i];
			} else {
				System.out.println("unknown option: ["+args[i]+"]");
				System.exit(1);
			}
		}

		// Starts from the system properties, so values loaded from the file are added on top of
		// them.
		TypedProperties props = new TypedProperties(System.getProperties());

		if (cmdprop == null) {
			String cmdroot = props.getProperty("user.dir", null);
			File guess = new File(new File(cmdroot,"config"),"pchatd.conf");
			cmdprop = guess.getAbsolutePath();
		}

		if (cmdprop != null) {
			System.out.println("loading properties from: "+cmdprop);
			try {
				File propfile = new File(cmdprop);
				FileInputStream fis = new FileInputStream(propfile);
				props.load(fis);
				fis.close();
				// Records the absolute path of the loaded file under pchatd.config.
				props.put("pchatd.config", propfile.getAbsolutePath());
			} catch (FileNotFoundException ex) {
				System.out.println("Unable to load properties: "+cmdprop);
				System.out.println("\t"+ex.getMessage());
				return;
			} catch (IOException ex) {
				System.out.println("Error while loading properties: "+cmdprop);
				System.out.println("\t"+ex.getMessage());
				return;
			}
			// The merged set replaces the JVM's system properties.
			System.setProperties(props);
		}

		// Applied after the file load, so the command-line port takes precedence.
		if (cmdport != null) {props.put("httpd.port", cmdport.toString());}

		// --------------------------------------------------------------------
		// create and configure server
		// --------------------------------------------------------------------

		HTTPServer httpd= new HTTPServer();

		try {
			// A null context makes init create one; init does not use the -1 port argument.
			httpd.init("httpd", -1, null, props);
			httpd.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// main returns right after start, while the listener keeps running on its daemon thread.
		return;

	}

	// http config parsing
	public void loadConfig(File config) throws FileNotFoundException, IOException {

		// Reads Apache-style directives, one per line. The first word is the command, matched
		// case-insensitively, and the remaining words or quoted strings are its arguments; unknown
		// commands are ignored.
		FileInputStream fis= new FileInputStream(config);

		try {

		StreamTokenizer st= new StreamTokenizer(fis);

		// Words are runs of characters from '!' upward, control characters and spaces separate
		// them, double quotes group a value that contains spaces, and # or // start a comment.
		// Line ends are reported as tokens, so each line forms one directive.
		st.resetSyntax();
		st.wordChars(33, 255);
		st.whitespaceChars(0, ' ');
		st.quoteChar('"');
		st.eolIsSignificant(true);
		st.commentChar('#');
		st.slashStarComments(false);
		st.slashSlashComments(true);

		// dissect input stream into lines
		Vector argVec= new java.util.Vector();

		int c;

		for (;;) {

			switch (c= st.nextToken()) {

			case StreamTokenizer.TT_EOF:
				// At end of file with words pending, control falls through to process them as a
				// final line. The next nextToken then returns TT_EOF again with an empty vector,
				// and the method returns.
				if (argVec.size() == 0) return;
				// a last line without newline is handled like a complete line

			case StreamTokenizer.TT_EOL:
				// Blank and comment-only lines produce no directive.
				if (argVec.size() == 0) continue;

				String cmd = (String) argVec.elementAt(0);
				argVec.removeElementAt(0);

				String[] args = new String[argVec.size()];
				argVec.copyInto(args);

				argVec = new java.util.Vector();

				if (cmd.equalsIgnoreCase("Port")) {

					// A Port line with no argument throws ArrayIndexOutOfBoundsException, and a
					// non-numeric one throws NumberFormatException; loadProperties reports either
					// and stops reading the file.
					_port= Integer.parseInt(args[0]);

					log("config: port " + Integer.toString(_port));


				} else if (cmd.equalsIgnoreCase("BindAddress")) {

					// Stored in host, which newServerSocket resolves but does not pass to the
					// socket.
					this.host= args[0];

					log("config: host \"" + this.host + "\" (ignored)");

					warning("httpd config host directive ignored in this release");

				} else if (cmd.equalsIgnoreCase("Timeout")) {

					// Taken as milliseconds for setSoTimeout, whereas httpd.timeout is given in
					// seconds and multiplied by 1000.
					this.timeout= Integer.parseInt(args[0]);

					log("config: timeout " + Integer.toString(this.timeout));

				} else if (cmd.equalsIgnoreCase("MaxClients")) {

					// Only the nice limit is set; maxOpenConnectionsBrute keeps the value it got
					// from the properties.
					this.maxOpenConnectionsNice= Integer.parseInt(args[0]);

					log("config: maxclients " + Integer.toString(this.maxOpenConnectionsNice));

				} else if (cmd.equalsIgnoreCase("HostnameLookups")) {

					if (args[0].equals("None")) { }

				} else if (cmd.equalsIgnoreCase("TransferLog")) {

					if (args.length > 0) {

						// A second argument, when present, is passed as the log format; without
						// one the format is null.
						if (args.length > 1) {

							setTransferLog(args[0], args[1]);

						} else {

							setTransferLog(args[0], null);

						}

					} else {

						setTransferLog(null, null);

					}

				} else if (cmd.equalsIgnoreCase("DocumentRoot")) {

					if (args.length > 0) {

						setDocRoot(args[0]);

					} else {

						// A bare DocumentRoot makes the context root directory itself the document
						// root.
						setDocRoot(null);

					}

				} else if (cmd.equalsIgnoreCase("Alias")) {

					addAlias(args[0], args[1]);

				} else if (cmd.equalsIgnoreCase("Servlet")) {

					// Servlet, ServletClass, ServletParam and EndServlet form a block whose state
					// is kept in the configTmp fields across lines; EndServlet defines the servlet
					// and clears that state.
					configTmpServletName= args[0];

					configTmpServletClass= null;

					configTmpServletArgs= new Hashtable();

				} else if (cmd.equalsIgnoreCase("ServletClass")) {

					configTmpServletClass= args[0];

				} else if (cmd.equalsIgnoreCase("ServletParam")) {

					// Each ServletParam adds a name/value pair to the params that EndServlet
					// passes to defineServlet.
					configTmpServletArgs.put(args[0], args[1]);

				} else if (cmd.equalsIgnoreCase("EndServlet")) {

					defineServlet(configTmpServletName, configTmpServletClass, configTmpServletArgs);

					configTmpServletName= null;

					configTmpServletClass= null;

					configTmpServletArgs= null;

				} else if (cmd.equalsIgnoreCase("ServletPath")) {

					// ServletPath maps a URL pattern to an id that must already be defined in
					// servlets.
					useServlet(args[0], args[1]);


				}

				argVec= new Vector();

				// break leaves only the switch; the for loop goes on to read the next token.
				break;

			case StreamTokenizer.TT_WORD:
			case '"':
				// Quoted strings arrive as the quote character, with their text, without the
				// quotes, in sval.
				argVec.addElement(st.sval);
				continue;

			default:
				// other tokens are not collected
				continue;

			}

		}

		} finally { fis.close(); }

	}

	/**
	 * Scratch state for the Servlet ... EndServlet block being parsed; these fields are null
	 * outside a block.
	 */
	private Hashtable configTmpServletArgs= null;

	private String configTmpServletName= null;

	private String configTmpServletClass= null;

	/**
	 * Set by setTransferLog; null when no log is configured or opening the log failed.
	 */
	CLFLogger transferLog;

	public void setTransferLog(String s, String format) {

		// TransferLog logs/access_log common
		// TransferLog /usr/local/httpd/logs/access_log common

		File lf= new File(this.context.getRootDir(), s);

		// CLFLogger receives the directory and the bare file name separately; for example,
		// logs/access_log becomes the directory logs under the context root and the name
		// access_log.
		transferLog= new CLFLogger(new File(lf.getParent()), lf.getName(), format);

		// The parent directories are created before the log is opened; on failure the logger is
		// dropped, so no transfer log is kept.
		try {
			lf.getParentFile().mkdirs();
			transferLog.openlog();
		} catch (IOException e) {
			error("could not open transfer log " + lf, e);
			transferLog= null;
		}

	}

	/**
	 * Names resolve under the context root directory; null means the root directory itself.
	 */
	private void setDocRoot(String newDocRoot) {

		if (newDocRoot == null) {

			htdocRoot = this.context.getRootDir();

		} else {

			htdocRoot= new File(this.context.getRootDir(), newDocRoot);

		}

	}

	public void run() {

		try {

			// Opens the listening socket, waits ten seconds, then accepts connections in a loop.
			// Each accept error triggers one attempt to open a new socket, and if that attempt
			// fails the thread ends.
			newServerSocket();

		} catch (IOException e) {

			error("Failed to open server socket on port " + this._port, e);

			return;

		}

		logAlways("listening on port " + this._port);

		// An interrupt only cuts the ten-second wait short and is logged; accepting still begins
		// afterwards.
		try { Thread.sleep(10000); } catch (Exception e) { error("interrupted during initial startup wait", e); }

		for (;;) {

			if (socket == null) break;

			PSocket ns= null;

			// Counted before accept, so failed accepts also count as requests.
			requestCount++;

			try {

				ns= this.socket.accept();

				// Each client socket gets the read timeout in milliseconds that comes from
				// httpd.timeout or a Timeout directive.
				ns.setSoTimeout(this.timeout);

				// With a brute limit of 128, reaching 129 open connections closes the listening
				// socket. This connection is still handed on, and the next accept fails, which
				// opens a fresh socket.
				if (this.openedConnections - this.closedConnections > this.maxOpenConnectionsBrute) {

					// drastic measures -- too many open sockets

					try { socket.close(); } catch (IOException ignore) { }

				}

				// Hands the accepted socket and this server to HTTPConnection.
				new HTTPConnection(ns, this);

			} catch (IOException e) {

				warning("HTTPD server socket error, opening new one: " + e);

				socketCount++;

				try {

					newServerSocket();

				} catch (IOException e2) {

					error("could not open server socket on port " + this._port + ", reason: " + e2);

					// Returning here ends the listener thread, and nothing in this class restarts
					// it.
					return;

				}

			}

		}

	}

	protected void newServerSocket() throws IOException {

		// Any previous socket is closed before the new one opens on the same port and backlog, so
		// at most one listener exists at a time.
		if (socket != null) socket.close();

		logAlways("opening new server socket on port " + this._port + ", backlog " + this.backlog);

		// Both branches open the socket the same way. A non-empty host is only resolved, and one
		// that does not resolve throws UnknownHostException, which run reports as a socket
		// failure.
		if (host.equals("")) {

			socket= new PServerSocket(this._port, this.backlog);

		} else {

			// the host is resolved but not used for binding
			java.net.InetAddress.getByName(this.host);

			socket= new PServerSocket(this._port, this.backlog);

		}

	}

	// -----------------------------------------------------------------------
	// Servlet registry interface
	// -----------------------------------------------------------------------

	public void defineServlet(String id, String className, Hashtable params) {

		// Instantiates className by reflection through its no-argument constructor, reports any
		// failure according to its kind, and on success hands the instance to the Servlet
		// overload.
		if (getTrace())

			log("defining Servlet " + id + ", class=" + className + ", params=" + params);

		Servlet servlet= null;

		try {
			Class servletClass= Class.forName(className);

			// A class that is not a Servlet fails this cast and is reported as a class cast
			// problem.
			servlet= (Servlet) servletClass.newInstance();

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

		// creation failed and has been reported above
		if (servlet == null) return;

		defineServlet(id, servlet, params);

	}

	public void addServlet(String urlPat, String className) {

		// The class name serves as the servlet id, so adding the same class again under another
		// pattern reuses the first instance.
		defineServlet(className, className, null);

		useServlet(urlPat, className);

	}

	public void addServlet(String urlPat, Servlet servlet) {

		// The passed instance is used only if no servlet is yet defined under its class name.
		String className= servlet.getClass().getName();

		defineServlet(className, servlet, null);

		useServlet(urlPat, className);

	}

	public void defineServlet(String id, Servlet servlet, Hashtable params) {

		if (getTrace())

			log("defining Servlet " + id + " (" + servlet.getServletInfo() + ") params=" + params);

		// An id that is already present keeps its existing servlet; the new one is neither
		// initialized nor stored.
		Servlet oldServlet= (Servlet) servlets.get(id);

		if (oldServlet != null) {

			warning("replacing existing servlet " + id);

			return;

		}

		try {

			// The servlet is stored only after init succeeds, so a servlet whose init throws stays
			// out of the table and cannot be mapped.
			servlet.init(new ServeStub(this, params, id));

			servlets.put(id, servlet);

		} catch (Exception e) {

			error("unexpected problem creating servlet: ", e);

			return;

		}

		servlets.put(id, servlet);

	}

	public void addAlias(String mapFrom, String mapTo) {

		// Alias directives are accepted but only produce a warning.
		warning("alias ignored -- not implemented");

	}

	public void useServlet(String urlPat, String id) {

		// Requires the registry from loadProperties and an id already present in servlets; each
		// failure is reported and nothing is mapped.
		if (urlPat == null) {

			error("no URL pattern for servlet");

			return;

		}

		Servlet servlet= (Servlet) servlets.get(id);

		if (servlet == null) {

			error("trying to register null servlet for " + urlPat);

			return;

		}

		if (registry == null) {

			error("no http servlet registry");

			return;

		}

		registry.put(urlPat, servlet);

		logAlways("use servlet \"" + id + "\" (" + servlet.getServletInfo() + ") for " + urlPat);

	}

	// servlet definitions

	protected Hashtable servlets= new Hashtable();

	public Servlet getServlet(String name) {

		// Returns null for an unknown name.
		return (Servlet) servlets.get(name);

	}

	public Enumeration getServlets() { return servlets.elements(); }

	public void destroyAllServlets() {

		// Calls destroy on every defined servlet, then empties the table.
		Enumeration en= servlets.elements();

		while (en.hasMoreElements()) {

			Servlet servlet= (Servlet) en.nextElement();

			servlet.destroy();

		}

		servlets.clear();

	}

	public void log(Servlet servlet, String message) {

		// Servlet messages go through the trace-gated log, so they are dropped unless tracing is
		// on.
		log(servlet.toString() + ": " + message);

	}

	// -----------------------------------------------------------------------
	// ServletContext interface
	// -----------------------------------------------------------------------

	/**
	 * Resolves a path against the document root, if one is set.
	 *
	 * @param path String
	 *
	 * @return String
	 */
	public String getRealPath(String path) {

		// Both paths are canonicalized, and the target must equal the root or lie beneath it; for
		// example, root /srv/htdocs with ../conf/x resolves to /srv/conf/x and yields null.
		// Checking against the root plus a separator keeps /srv/htdocs2 from counting as inside
		// /srv/htdocs.
		if (htdocRoot != null) {

			File resolved= new File(htdocRoot, path);

			try {

				String base= htdocRoot.getCanonicalPath();

				String target= resolved.getCanonicalPath();

				String prefix= base.endsWith(File.separator) ? base : base + File.separator;

				if (!target.equals(base) && !target.startsWith(prefix)) return null;

			} catch (IOException e) {

				// A canonicalization error also yields null.
				return null;

			}

			return resolved.getPath();

		}

		// Without a document root, the path is returned unchanged.
		return path;

	}

	public String getMimeType(String file) { return toMimeType(file); }

	public static String toMimeType(String file) {

		// Maps the last extension, case-insensitively, to a fixed set of types; an unknown,
		// missing or empty extension gives text/plain.
		int lastDot= file.lastIndexOf('.');

		// a dot inside a directory name is no extension
		int lastSep= file.lastIndexOf(File.separatorChar);

		// Example with '/' separators: in "v1.2/readme" the last dot comes before the last slash,
		// so the result is text/plain, while "Index.HTML" gives text/html.
		if (lastDot == -1 || lastSep != -1 && lastDot < lastSep) return "text/plain";

		String extension= file.substring(lastDot + 1);

		if (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm")) {

			return "text/html";

		} else if (extension.equalsIgnoreCase("gif")) {

			return "image/gif";

		} else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {

			return "image/jpeg";

		} else if (extension.equalsIgnoreCase("au")) {

			return "audio/basic";

		} else if (extension.equalsIgnoreCase("aau")) {

			return "audio/x-adaptive-basic";

		} else if (extension.equalsIgnoreCase("ra") || extension.equalsIgnoreCase("ram")) {

			return "audio/x-pn-realaudio";

		} else if (extension.equalsIgnoreCase("wav")) {

			return "audio/x-wav";

		} else if (extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg")) {

			return "video/mpeg";

		} else if (extension.equalsIgnoreCase("qt") || extension.equalsIgnoreCase("mov")) {

			return "video/quicktime";

		} else if (extension.equalsIgnoreCase("class")) {

			return "application/octet-stream";

		} else if (extension.equalsIgnoreCase("ps")) {

			return "application/postscript";

		} else if (extension.equalsIgnoreCase("wrl")) {

			return "x-world/x-vrml";

		} else if (extension.equalsIgnoreCase("js")) {

			return "application/x-javascript";

		}

		return "text/plain";

	}

	public String getServerInfo() {

		return "Example Corp. - Embedded Web Server " + HTTPServer.versionName;

	}

	/**
	 * Attributes are not stored: getAttribute always returns null, and setAttribute and
	 * removeAttribute do nothing.
	 */
	public Object getAttribute(String s) {
		return null;
	}

	/**
	 * Other contexts, resources and dispatchers are not provided, and these methods return null.
	 */
	public ServletContext getContext(String uripath) { return null; }
	/**
	 * Reports servlet API version 2.4.
	 */
	public int getMajorVersion() { return 2; }
	public int getMinorVersion() { return 4; }
	public java.util.Set getResourcePaths(String p) { return null; }
	public java.net.URL getResource(String p) throws java.net.MalformedURLException { return null; }
	public java.io.InputStream getResourceAsStream(String p) { return null; }
	public javax.servlet.RequestDispatcher getRequestDispatcher(String p) { return null; }
	public javax.servlet.RequestDispatcher getNamedDispatcher(String name) { return null; }
	/**
	 * The names are the ids in servlets, not URL patterns.
	 */
	public Enumeration getServletNames() { return servlets.keys(); }
	/**
	 * Both exception overloads go through error, so they are logged whether or not tracing is on.
	 */
	public void log(Exception e, String msg) { error(msg, e); }
	public void log(String msg, Throwable t) { error(msg, t); }
	public String getInitParameter(String name) { return null; }
	/**
	 * There are no init parameters or attributes, so these return empty enumerations.
	 */
	public Enumeration getInitParameterNames() { return new Vector().elements(); }
	public Enumeration getAttributeNames() { return new Vector().elements(); }
	public void setAttribute(String name, Object o) { }
	public void removeAttribute(String name) { }
	public String getServletContextName() { return identifier; }

}
