/*
 * Runs a one-shot automatic install as a run engine member: start launches a thread whose run
 * method waits one second, looks up the member registered as "plynxd", asks it for its "install"
 * service and passes this member to that service's autoInstall. It then shuts the whole context
 * down, whether or not the install succeeded. Logging and counting calls go to the context tagged
 * with this member's identifier, so init must supply a context before any of them run. The install
 * form hooks do nothing and report no messages.
 */
package tordator.main;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;
import tordator.util.TypedProperties;

/**
 * A context member that runs the install service's auto install in its
 * own thread and then shuts the context down.
 */

final public class AutoInstaller implements REMember, Runnable {

  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: AutoInstaller.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  private TypedProperties props = null;
  Hashtable stats = new Hashtable();
  Thread thread = null;
  /**
   * Defaults to "autoinstall" until init replaces it with the identifier the context assigns.
   */
  private String identifier = "autoinstall";
  public Lynx lynx = null;
  private String host = null;
  public String getHost() { return host; }
  /**
   * Stays -1 until init stores the port passed in; nothing in this class opens it.
   */
  private int port = -1;
  public int getPort() { return port; }
  private REContext context = null;
  private File license = null;

  private boolean traceFlag = false;
  public boolean getTrace() { return traceFlag; }
  public void setTrace(boolean trace) { traceFlag = trace; }

  public void initInstallForm(String form, TypedProperties props) {/*nothing*/}

  /**
   * Returns an empty vector rather than null, unlike completeInstall below, so callers always get
   * a list of messages here.
   */
  public Vector parseInstallForm (String form, LynxRequest req,
    TypedProperties props) {
    Vector msgs = new Vector();
    return msgs;
  }

  public Vector checkInstallForm (String form, TypedProperties props) {
    Vector msgs = new Vector();
    return msgs;
  }

  public Vector completeInstall (REContext context, LogContext lc,
    TypedProperties props) {
    return null;
  }

  /**
   * One table is reused for every call: each call rewrites the same three keys and returns the
   * same object, so holders of an earlier result see later updates.
   */
  Hashtable tparams = new Hashtable();
  public Hashtable getTemplateParams() {
    tparams.put("member.type", "autoinstall");
    tparams.put("member.name", identifier);
    tparams.put("member.trace", getTrace() ? "enabled" : "disabled");
    return tparams;
  }

  public void clearCache() { /*nothing*/ }

  public File getLicenseFile() { return license; }
  public REContext getContext() { return context; }
  public String getIdentifier() { return identifier; }
  public TypedProperties getDefaultProperties() { return props; }

  // LogContext methods

  public void error (String what, Throwable t) { context.error (identifier, what, t); }
  public void error (String what) { context.error (identifier, what); }
  public void warning (String what) { context.warning (identifier, what); }
  public void log (String what) { context.log (identifier, what); }

  public void count (String item) { context.count (identifier, item, 1); }
  public void count (String item, int n) { context.count (identifier, item, n); }

  public TypedProperties getProperties() {
    return props;
  }

  public void loadProperties() {
    log ("reloading properties");
    // Only the trace flag is read; it follows the "stats.trace" property and falls back to off
    // when that is absent.
    traceFlag = props.getBoolean ("stats.trace", false);
  }

  public void warning (Exception e, String msg) { warning (msg); }

  public void init (String identifier, int port,
    REContext context, TypedProperties dfltProps) throws IOException,
      LicenseException {

      // Without a context the member builds its own through ParaServer, passing itself as the
      // member, so init can start a standalone run.
      if (context == null)
        context = ParaServer.createContext(null, this);

      this.context = context;
      this.license = context.getLicenseFile();
      this.identifier = identifier;

      // Properties come from the first available source: the passed defaults, then the context's
      // properties, then an empty set, so props is non-null before loadProperties reads it.
      if (dfltProps != null)
        props = dfltProps;
      if (props == null && context != null)
        props = context.getProperties();
      if (props == null)
        props = new TypedProperties();

      this.context = context;
      this.port = port;

      loadProperties();
  }

  public void shutdown (String reason) {
    log ("shutdown: " + reason);
  }

  /**
   * Returns as soon as the thread is launched; the install itself happens in run.
   */
  public void start() throws IOException {
    thread = new Thread(this);
    thread.setName("AutoInstaller");
    log ("autoinstaller thread started");
    thread.start();
  }

  public void stop() throws IOException {
  }

  // Runnable

  public void run() {
    log ("----- started autoinstall daemon");
    try {
      // Waits one second before looking up the install member; an interrupt only ends the wait
      // early and is logged.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      log (e.toString());
    }
    Lynx lynx = (Lynx)context.findMember ("plynxd");
    // A missing "plynxd" member or "install" service surfaces as an exception inside this try and
    // is logged as a failed autoinstall.
    try {
      InstallLynx ilx = (InstallLynx)lynx.findService ("install");
      log ("starting autoinstall");
      ilx.autoInstall (this);
    } catch (Exception e) {
      error ("autoinstall failed", e);
    }
    // Runs after both success and failure, so the context ends once the install attempt is over.
    context.shutdown ("end of autoinstall");
  }

  /**
   * Checks the request for a user and a command; direct requests are
   * otherwise answered as unsupported.
   */
 
  public void service (LynxRequest req, LynxResponse res) throws IOException {
    TypedProperties params = req.getParameters();
    String command = params.getString ("command", null);
    User user = req.getUser();
    // A request without a user and one without a command both get response code 3 and no output;
    // the user check comes first.
    if (user == null) {
      warning ("direct lynx request with null user");
      res.setRespCode (3);
      return;
    }
    if (command == null) {
      warning ("direct lynx request without command");
      res.setRespCode (3);
      return;
    }
    // Only requests with both a user and a command obtain the output stream and receive code 4;
    // nothing is written to the stream.
    res.getOutputStream();

    res.setRespCode (4);
  }

}
