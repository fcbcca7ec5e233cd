/*
 * Supplies a minimal run engine member that other members can reuse: init stores the context,
 * identifier and properties, the lifecycle and cache methods do nothing, and log and count calls
 * forward to the context under the identifier. Direct requests are logged and answered with code
 * 3. Static helpers support install forms and port selection: parseInstallInteger copies an
 * integer request value into the properties or records an error message, and findFreePort probes
 * ports through portIsFree.
 */
package tordator.main;

import java.io.File;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.util.TypedProperties;

/**
 * Generic implementation of REMember interface.
 */

public class GenericREMember implements REMember {

  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: GenericREMember.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  private REContext context = null;
  private String identifier;
  /**
   * Set by the constructor rather than by init, so it is available before the member joins a
   * context.
   */
  File license;
  TypedProperties props;

  public GenericREMember(File license) {
    this.license = license;
  }

  /**
   * The port argument is not kept, and the properties are stored as given, even if null.
   */
  public void init (String identifier, int port,
    REContext context, TypedProperties props) {
    this.context = context;
    this.identifier = identifier;
    this.props = props;
  }

  public void shutdown (String reason) {
    log ("shutting down: " + reason);
  }

  public void loadProperties() { }
  public void clearCache() { }

  private boolean traceFlag = false;
  public boolean getTrace() { return traceFlag; }
  public void setTrace(boolean trace) { traceFlag = trace; }

  public void start() {
  }

  public void stop() {
  }

  /**
   * One table is reused and rewritten on each call; the feature and version entries are always
   * empty strings.
   */
  Hashtable tparams = new Hashtable();
  public Hashtable getTemplateParams() {
    tparams.put("member.type", "generic");
    tparams.put("member.name", identifier);
    tparams.put("member.feature", "");
    tparams.put("member.version", "");
    tparams.put("member.trace", getTrace() ? "enabled" : "disable");
    return tparams;
  }

  public File getLicenseFile() { return license; }
  public REContext getContext() { return context; }
  public String getIdentifier() { return identifier; }
  public TypedProperties getProperties() { return props; }

  // LogContext methods

  public void error (String what, Throwable t) { context.error (identifier, what, t); }
  public void error (String what) { context.error (identifier, what); }
  public void warning (String what) { context.warning (identifier, what); }
  public void log (String what) { context.log (identifier, what); }

  public void count (String item) { context.count (identifier, item, 1); }
  public void count (String item, int n) { context.count (identifier, item, n); }

  // install tasks

  public void initInstallForm(String form, TypedProperties props) {/*nothing*/}
  /**
   * These return null instead of an empty message vector, so callers using the generic member must
   * handle null.
   */
  public Vector parseInstallForm (String form, LynxRequest req,
  TypedProperties props) { return null; }
  public Vector checkInstallForm (String form, TypedProperties props) {
    return null;
  }
  public Vector completeInstall (REContext context, LogContext lc,
    TypedProperties props) { return null; }

  /**
   * Needs init to have set the context first, because the log goes through it.
   */
  public void service (LynxRequest req, LynxResponse res) {
    context.log (identifier, "no support for direct lynx request: " + req.toString());
    res.setRespCode (3);
  }

  // inline utilities

  public static void parseInstallInteger (LynxRequest req, TypedProperties props, 
    int dflt, String propName, String description, Vector msgs) {
    // On success the value is stored as a decimal string under propName; any exception instead
    // adds "bad " plus the description to msgs.
    try {
      int n = req.getReqInteger (propName, dflt);
      props.put (propName, Integer.toString(n));
    } catch (Exception e) {
      msgs.addElement (new String("bad " + description));
    }
  }

  public static boolean portIsFree (int port) {
    ServerSocket testSock = null;
    // A port counts as free when a server socket can bind to it; any exception from the bind,
    // whatever its cause, yields false.
    try {
      testSock = new ServerSocket (port);
    } catch (Exception e) {
      return false;
    }
  try {
      // The probe socket is closed before returning so the port is released for the caller; if
      // closing fails, the method prints the error and exits the JVM with status 1.
      testSock.close();
    } catch (Exception e) {
        System.out.println ("Could not close test server socket");
      System.out.println (e.toString());
      System.exit(1);
    }
    return true;
  }

  public static int findFreePort (int start, int inc, int trials) {
    int port = start;
    // The post-decrement test allows trials + 1 probes: start 8000, inc 10 and trials 2 check
    // 8000, 8010 and 8020, then return -1 if all are taken.
    while (trials-- >= 0) {
      if (GenericREMember.portIsFree(port))
        return port;
      port += inc;
    }
    return -1;
  }

}
