/*
 * Base for server modules that take part in an REContext: init wires the module to its context,
 * properties, Lynx member and per-module root directory, and later calls depend on that. The
 * logging and counting methods forward to the context tagged with the identifier, so they need
 * init to have run. The install-form hooks return empty results by default, and service does a
 * basic command check that subclasses are expected to extend.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.license.LicenseException;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.util.TypedProperties;

/**
 *	Generic ServerModule superclass. This is a REMember that
 *	delegates work for a specific task.
 *
 */

public abstract class GenericServerModule implements REMember, LogContext {

    public static String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
    public static String rcsid = "$Id: GenericServerModule.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public TypedProperties props = null;
    public File rootDir = null;
    public String identifier = "generic";
    public Lynx lynx = null;

    private String host = null;
    /**
     * Stays -1 until init stores the port it was given.
     */
    private int port = -1;
    public String getHost() { return host; }
    public int getPort() { return port; }

    private REContext context = null;
    private File license = null;
    public boolean traceFlag = false;

    public boolean getTrace() { return traceFlag; }
    public void setTrace(boolean b) { traceFlag = b; }

    public void initInstallForm(String installForm, TypedProperties initProps) {
    }

    public Vector parseInstallForm(String installForm, LynxRequest req, TypedProperties initProps) {
	// An empty vector stands for no messages.
	Vector msgs = new Vector();
	return msgs;
    }

    public Vector checkInstallForm(String installForm, TypedProperties initProps) {
	Vector msgs = new Vector();
	return msgs;
    }

    public Vector completeInstall(REContext context, LogContext lc, TypedProperties initProps) {
	return null;
    }

    /**
     * One table is shared across calls: getTemplateParams overwrites its three keys each time and
     * returns the same object, so entries a caller adds stay in it.
     */
    Hashtable tparams = new Hashtable();

    public Hashtable getTemplateParams() {
	tparams.put("member.type", getIdentifier());
	tparams.put("member.name", getIdentifier());
	tparams.put("member.trace", getTrace() ? "enabled" : "disabled");
	return tparams;
    }

    public void clearCache () { };

    public File getLicenseFile() { return license; }
    public REContext getContext() { return context; }
    public String getIdentifier() { return identifier; }
    public TypedProperties getDefaultProperties() { return props; }

    /**
     * Every log, warning, error and count call goes through the context, with the identifier as
     * its source tag.
     */
    public void error(String what, Throwable t) { context.error(identifier, what, t); }
    public void error(String what) { context.error(identifier, what); }
    public void warning(String what) { context.warning(identifier, what); }
    public void log(String what) { context.log(identifier, what); }
    public void count (String s) { context.count(identifier, s, 1); }
    public void count(String s, int n) { context.count(identifier, s, n); }

    public TypedProperties getProperties() { return props; }
    public void loadProperties() { log("reloading properties"); }
    public void warning(Exception e, String msg) { warning(msg); }

    public File getRootDir() { return rootDir; }

    /** 
     * initialize member - note REContext corresoning to server
     * in serverMember case may be null
     *
     *	@param shortName
     *	@param port
     *	@param context
     *	@param dfltProps
     **/

    public void init(String shortName, int port, REContext context, 
		     TypedProperties dfltProps) 
	throws LicenseException, IOException {
	// With no context given, one is created through ParaServer, so the rest of init always has a
	// context to read.
	if(context == null) context = ParaServer.createContext(null, this);
	this.context = context;
	license = context.getLicenseFile();
	identifier = shortName;
	// Properties come from dfltProps first, then from the context, and fall back to an empty set,
	// so props is never null after init.
	if(dfltProps != null) props = dfltProps;
	if(props == null && context != null) props = context.getProperties();
	if(props == null) props = new TypedProperties();
	this.context = context;
	this.port = port;
	// The cast means the context member named "plynxd" must be a Lynx.
	lynx = (Lynx)context.findMember("plynxd");
	// Gives <lynx root>/services/<identifier>, the same layout GenericLynx uses for its service
	// root.
	rootDir = new File(new File(lynx.getRootDir(), "services"), getIdentifier());
	// A missing directory is only reported as an error; init carries on.
	if(!rootDir.exists()) {
	    error("no root directory for this module: "
		      + rootDir.getPath());
	}
	// The key is built from the identifier, so a module named "mail" reads "mail.trace", with
	// tracing off by default.
	traceFlag = props.getBoolean(getIdentifier()+ ".trace", false);
    }

    public void shutdown(String reason) {
	log("shutdown: " + reason);
    }

    public void start() throws IOException {
	log("starting");
    }
    public void stop() throws IOException {
	log("stopping");
    }

    public void service (LynxRequest req, LynxResponse resp) 
      throws IOException {
	TypedProperties params = req.getParameters();
	String command = params.getString("command", null);
	User user = req.getUser();
	// A missing user or a missing command both end with RC_NOT_FOUND before any output stream is
	// fetched.
	if(user == null) {
	    warning("direct lynx request with null user");
	    resp.setRespCode(LynxResponse.RC_NOT_FOUND);
	    return;
	}
	if(command == null) {
	    warning("direct lynx request without command");
	    resp.setRespCode(LynxResponse.RC_NOT_FOUND);
	    return;
	}
	resp.getOutputStream();
	// Only "misc" succeeds here; any other command falls through to RC_SERVER_ERROR.
	if(command.equals("misc")) {
	    resp.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	resp.setRespCode(LynxResponse.RC_SERVER_ERROR);
    }
}
