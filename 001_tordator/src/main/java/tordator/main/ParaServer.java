/*
 * Starts the program and acts as the shared context for the members it builds. main reads the
 * options, loads either the embedded installer config or the config file into lastLoaded, and
 * calls createContext. createContext builds a ParaServer and runs createMembers: each id in
 * "modules" is made from "<id>.class" and inited in list order, and only the members whose init
 * succeeded are started afterwards. Members reach back through the context for properties, the
 * root and tmp directories, logging, counters and the installer's ConfData. The statics lastLoaded
 * and defaultLicense carry state from main and loadProperties into later createContext calls.
 */
package tordator.main;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.CounterSink;
import tordator.io.LogContext;
import tordator.io.Logger;
import tordator.license.LicenseException;
import tordator.main.config.ConfData;
import tordator.main.config.ConfDataSource;
import tordator.main.config.ConfParser;
import tordator.util.EncodedFiles;
import tordator.util.TypedProperties;

/**
 * The program start and the context shared by the members it creates: the members named in
 * "modules" are made from "&lt;id&gt;.class", inited in list order, then started.
 */
public class ParaServer implements REContext, ConfDataSource {

  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  /** name of this host, "localhost" when it cannot be found */
  public static String localHostName = "localhost";
  /** address of this host, null when it cannot be found */
  public static InetAddress localHostAddress = null;

  static {
    // If getLocalHost throws, both defaults stay. If only getHostName throws, the address is kept
    // and the name stays "localhost".
    try {
      localHostAddress = InetAddress.getLocalHost();
      localHostName = localHostAddress.getHostName();
    } catch (Exception e) { }
  }

  /**
   * Filled by each -o in main; getOverrideFiles hands out this same Vector.
   */
  private static Vector overrideFiles = new Vector();
  /**
   * The properties that createContext uses when it has no parent; set by every
   * loadProperties(File, ...) call and directly by main's install path.
   */
  private static TypedProperties lastLoaded = null;
  /**
   * Set by -l; used by createContext when there is no parent license.
   */
  private static File defaultLicense = null;

  private String identifier;
  private File license;
  private TypedProperties props;
  private TypedProperties newProps = null;
  /**
   * Members in init order; shutdown walks this list backwards.
   */
  private Vector members = new Vector();
  private Vector sinks = new Vector();
  private Logger logger = new Logger();
  /**
   * One table, refilled and returned by each getTemplateParams call.
   */
  private Hashtable tparams = new Hashtable();
  private ConfData installConfData = null;
  private Date started = new Date();

  ParaServer(String identifier, TypedProperties props, File license) {
    this.identifier = identifier;
    this.props = props;
    // getRootDir reads props, so props must be assigned before this line; the default is
    // <root>/config/paraserver.lic.
    this.license = license != null ? license : new File(new File(getRootDir(), "config"), "paraserver.lic");
  }

  // -----------------------------------------------------------------------
  // statics
  // -----------------------------------------------------------------------

  /** the files given with -o, to be laid over the installer's defaults */
  public static Vector getOverrideFiles() {
    return overrideFiles;
  }

  public static TypedProperties loadProperties(byte[] b) {
    TypedProperties p = new TypedProperties();
    // Null bytes give empty properties. A load error is printed and whatever was read so far is
    // returned.
    if (b == null) return p;
    try {
      p.load(new ByteArrayInputStream(b));
    } catch (Exception e) {
      System.out.println("could not load properties: " + e);
    }
    return p;
  }

  public static TypedProperties loadProperties(File f) {
    return loadProperties(f, new TypedProperties());
  }

  /**
   * Loads f into props, notes its path as pchatd.config and keeps props for the next
   * createContext.
   */
  public static TypedProperties loadProperties(File f, TypedProperties props) {
    try {
      props.load(f);
      props.put("pchatd.config", f.getAbsolutePath());
    } catch (Exception e) {
      System.out.println("could not load properties from " + f + ": " + e);
    }
    // lastLoaded is set even when loading failed, so the next createContext still uses these
    // props.
    lastLoaded = props;
    return props;
  }

  /**
   * Builds a context: its properties come from the parent, else from the last loadProperties,
   * else from the system. The parent takes its own place in "modules" without a second init.
   */
  public static REContext createContext(String name, REMember parent) throws LicenseException {
    // Properties come from the parent first, then from lastLoaded, then from a copy of the system
    // properties. The license file is chosen the same way: the parent's, then -l.
    TypedProperties p = parent != null ? parent.getProperties() : null;
    if (p == null) p = lastLoaded;
    if (p == null) p = new TypedProperties(System.getProperties());
    File lic = parent != null ? parent.getLicenseFile() : null;
    if (lic == null) lic = defaultLicense;
    ParaServer ps = new ParaServer(name == null ? "paraserver" : name, p, lic);
    ps.createMembers(parent);
    return ps;
  }

  void createMembers(REMember parent) throws LicenseException {
    String[] ids = props.getStringArray("modules", new String[0]);
    Vector created = new Vector();
    for (int i = 0; i < ids.length; i++) {
      String id = ids[i].trim();
      if (id.equals("")) continue;
      // The parent already exists, so it fills its slot in "modules" without being created, inited
      // or started again.
      if (parent != null && id.equals(parent.getIdentifier())) {
        members.addElement(parent);
        continue;
      }
      // A missing "<id>.class" leaves className null; the trim then throws, and the catch below
      // logs the module and skips it.
      String className = props.getString(id + ".class", null);
      REMember m = null;
      try {
        m = (REMember) Class.forName(className.trim()).newInstance();
      } catch (Throwable e) {
        error(identifier, "could not create module " + id + " of class " + className + ": " + e);
        continue;
      }
      log(identifier, "initializing module " + id + " (" + className + ")");
      // The member is in members during its own init, so findMember can see it. It is taken out
      // again if init fails.
      members.addElement(m);
      try {
        m.init(id, -1, this, props);
        created.addElement(m);
      } catch (LicenseException e) {
        members.removeElement(m);
        error(identifier, "module " + id + " is not licensed: " + e.getMessage());
        shutdown(created, "module " + id + " is not licensed");
        throw e;
      } catch (Throwable e) {
        members.removeElement(m);
        error(identifier, "could not initialize module " + id, e);
      }
    }
    // Members are started only after every init has run, in list order. A member that fails to
    // start stays in members.
    for (int i = 0; i < created.size(); i++) {
      REMember m = (REMember) created.elementAt(i);
      try {
        m.start();
      } catch (Throwable e) {
        error(identifier, "could not start module " + m.getIdentifier(), e);
      }
    }
  }

  /**
   * Installer hook: a fresh, uninitialized member for an installer module.
   */
  public REMember createInstallMember(String module) throws Exception {
    // The member is returned without init; the caller must init it.
    return (REMember) getInstallConfData().getModule(module).getModuleClass().newInstance();
  }

  // -----------------------------------------------------------------------
  // program start
  // -----------------------------------------------------------------------

  public static void main(String[] args) {
    // Defaults are used when no option overrides them.
    String config = "config/pchatd.conf";
    boolean install = false;
    boolean autoinstall = false;
    String port = null;
    String testClass = null;
    String[] testArgs = new String[0];
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      // An option that needs a value but comes last fails its test. It falls through to the final
      // branch, so for example a trailing "-c" is reported as unknown.
      if (a.equals("-c") && i + 1 < args.length) {
        config = args[++i];
      } else if (a.equals("-l") && i + 1 < args.length) {
        defaultLicense = new File(args[++i]);
      } else if (a.equals("-o") && i + 1 < args.length) {
        overrideFiles.addElement(args[++i]);
      } else if (a.equals("-port") && i + 1 < args.length) {
        port = args[++i];
      } else if (a.equals("-install")) {
        install = true;
      } else if (a.equals("-autoinstall")) {
        install = true;
        autoinstall = true;
      } else if (a.equals("-test") && i + 1 < args.length) {
        testClass = args[++i];
        testArgs = new String[args.length - i - 1];
        System.arraycopy(args, i + 1, testArgs, 0, testArgs.length);
        break;
      } else if (!a.equalsIgnoreCase("test")) {
        System.out.println("ignoring unknown option: " + a);
      }
    }

    REContext context = null;
    try {
      // The installer runs when asked for or when the config file is missing.
      if (install || !new File(config).exists()) {
        TypedProperties p = new TypedProperties(System.getProperties());
        // installer.conf is laid over the system properties, so its keys win.
        p.copy(loadProperties(EncodedFiles.getBytes("install/installer.conf")));
        if (autoinstall) {
          // autoinstall is appended after the installer's own modules, so it is inited and started
          // last.
          p.put("modules", p.getString("modules", "") + ",autoinstall");
          p.put("autoinstall.class", "tordator.main.AutoInstaller");
        }
        if (port != null) p.put("httpd.port", port);
        // p did not come from loadProperties, so it is set as lastLoaded here for createContext to
        // pick up.
        lastLoaded = p;
        context = createContext("install", null);
      } else {
        // The config file is loaded over the system properties. This also records pchatd.config
        // and sets lastLoaded.
        TypedProperties p = loadProperties(new File(config), new TypedProperties(System.getProperties()));
        // p is the same object as lastLoaded, so a port given with -port replaces the config
        // file's port.
        if (port != null) p.put("httpd.port", port);
        context = createContext(null, null);
      }
    } catch (LicenseException e) {
      System.out.println("could not start: " + e.getMessage());
      System.exit(1);
    }

    // The test is run only after the context exists, in its own thread named "test".
    if (testClass != null) {
      try {
        Testable t = (Testable) Class.forName(testClass).newInstance();
        t.init(testArgs, context);
        Thread th = new Thread(t);
        th.setName("test");
        th.start();
      } catch (Exception e) {
        context.error("paraserver", "could not run test " + testClass, e);
      }
    }
  }

  // -----------------------------------------------------------------------
  // REContext interface
  // -----------------------------------------------------------------------

  public String getIdentifier() { return identifier; }
  public File getLicenseFile() { return license; }
  public Logger getLogger() { return logger; }
  public TypedProperties getProperties() { return props; }
  public TypedProperties getNewProperties() { return newProps; }
  public void setNewProperties(TypedProperties props) { newProps = props; }
  public Vector getMembers() { return members; }

  /**
   * Tells only whether the licence file names the feature, unexpired and for this host; it
   * checks no signature and so gates nothing.
   */
  public boolean licValid(String feature, String version) {
    try {
      // The version argument is not used. An unreadable license file gives false.
      return new tordator.license.LicenseInfo(license).getValidFeatures().contains(feature);
    } catch (Exception e) {
      return false;
    }
  }

  public File getRootDir() {
    // user.dir in props wins, then pchatd.home, then the JVM's user.dir.
    return new File(props.getString("user.dir", props.getString("pchatd.home", System.getProperty("user.dir"))));
  }

  public File getTmpDir() {
    File tmp = new File(props.getString("pchatd.tmpdir", "tmp"));
    // A relative path such as the default "tmp" becomes <root>/tmp. mkdirs runs on every call.
    if (!tmp.isAbsolute()) tmp = new File(getRootDir(), tmp.getPath());
    tmp.mkdirs();
    return tmp;
  }

  public String getSoftwareID() {
    return props.getString("anexa.swid", "");
  }

  public REMember findMember(String id) {
    for (int i = 0; i < members.size(); i++) {
      REMember m = (REMember) members.elementAt(i);
      // The first member with a matching identifier is returned.
      if (id.equals(m.getIdentifier())) return m;
    }
    return null;
  }

  public void clearCache() {
    for (int i = 0; i < members.size(); i++) {
      // A failing member is logged, and the rest are still cleared.
      try {
        ((REMember) members.elementAt(i)).clearCache();
      } catch (Exception e) {
        error(identifier, "could not clear cache", e);
      }
    }
  }

  /**
   * Reloads the config file named by pchatd.config into the shared properties.
   */
  public void refreshProperties() {
    String f = props.getString("pchatd.config", null);
    // pchatd.config is written only by loadProperties(File, ...), so a context built from bytes
    // alone has it only if those bytes define it.
    if (f == null) {
      warning(identifier, "no config file to refresh from");
      return;
    }
    try {
      // The file is loaded into the same props object, so members that kept the reference from
      // init see the reloaded values.
      props.load(new File(f));
      log(identifier, "properties reloaded from " + f);
    } catch (Exception e) {
      error(identifier, "could not reload properties from " + f, e);
    }
  }

  /**
   * Shuts down and stops every member in reverse order; the JVM is not ended here.
   */
  public void shutdown(String reason) {
    log(identifier, "shutting down: " + reason);
    shutdown(members, reason);
  }

  void shutdown(Vector v, String reason) {
    // Shutdown runs in reverse order, so the last member created goes first. stop is skipped for a
    // member whose shutdown throws.
    for (int i = v.size() - 1; i >= 0; i--) {
      REMember m = (REMember) v.elementAt(i);
      try {
        m.shutdown(reason);
        m.stop();
      } catch (Throwable e) {
        error(identifier, "could not shut down module " + m.getIdentifier(), e);
      }
    }
  }

  public Hashtable getTemplateParams() {
    // The values are rewritten on each call, so started, root and member count are current.
    tparams.put("context.name", identifier);
    tparams.put("context.host", localHostName);
    tparams.put("context.rootdir", getRootDir().getAbsolutePath());
    tparams.put("context.license", license.getAbsolutePath());
    tparams.put("context.started", started.toString());
    tparams.put("context.members", Integer.toString(members.size()));
    return tparams;
  }

  // logging

  void line(String who, String tag, String what) {
    // Each line reads: GMT time, [who], tag, text.
    logger.log(new Date().toGMTString() + " [" + who + "] " + tag + what);
  }

  public void error(String who, String what, Throwable t) {
    line(who, "*** ERROR *** ", what);
    // The Throwable goes to the logger only when one is given.
    if (t != null) logger.log(t);
  }

  public void error(String who, String what) { line(who, "*** ERROR *** ", what); }
  public void warning(String who, String what) { line(who, "*** WARNING *** ", what); }
  public void log(String who, String what) { line(who, "", what); }

  // counting

  public void addCounterSink(CounterSink sink) { sinks.addElement(sink); }
  public void removeCounterSink(CounterSink sink) { sinks.removeElement(sink); }

  public void count(String who, String item, int n) {
    // Each count goes to every sink, in the order the sinks were added.
    for (int i = 0; i < sinks.size(); i++)
      ((CounterSink) sinks.elementAt(i)).count(who, item, n);
  }

  // installer data

  public ConfData getConfData() {
    return getInstallConfData();
  }

  /**
   * The installer's module descriptions, parsed once from services/install.zip.
   */
  public synchronized ConfData getInstallConfData() {
    // The result is cached once parsed. After a failure installConfData stays null, so the next
    // call tries again.
    if (installConfData != null) return installConfData;
    final REContext ctx = this;
    // Parser errors and warnings go to this context's log under "confparser". Its log and count
    // calls are dropped.
    ConfParser cp = new ConfParser(new LogContext() {
      public void error(String what, Throwable err) { ctx.error("confparser", what, err); }
      public void error(String what) { ctx.error("confparser", what); }
      public void warning(String what) { ctx.warning("confparser", what); }
      public void log(String what) { }
      public void count(String which) { }
      public void count(String which, int n) { }
      public boolean getTrace() { return false; }
    });
    try {
      cp.load(findConfData("root"));
      // loadMissing is given this context, which implements ConfDataSource through findConfData.
      cp.loadMissing(this);
      installConfData = cp.getConfData();
    } catch (Exception e) {
      error(identifier, "could not read the install data", e);
    }
    return installConfData;
  }

  public InputStream findConfData(String moduleName) {
    // null when no such embedded file exists.
    byte[] b = EncodedFiles.getBytes("install/" + moduleName + ".cml");
    return b == null ? null : new ByteArrayInputStream(b);
  }
}
