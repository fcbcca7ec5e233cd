/*
 * Declares what a run engine container offers its members: identity and licensing, directories and
 * configuration, the member registry with lookup by identifier, logging and counting keyed by the
 * caller's identifier, and shared template parameters. It also carries two property sets, the
 * current one and a new one, and ServerStatusLynx chooses between them when rendering status.
 */
package tordator.main;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.CounterSink;
import tordator.io.Logger;
import tordator.main.config.ConfData;
import tordator.util.TypedProperties;

/**
 * A standard container of run engine members exported to run
 * engine members.
 */

public interface REContext {
  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: REContext.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  public String getIdentifier();
  public File getLicenseFile();
  public boolean licValid (String feature, String version);

  public Logger getLogger();
  public File getRootDir();
  public File getTmpDir();

  public ConfData getConfData();
  public ConfData getInstallConfData();
  public String getSoftwareID();

  public void shutdown (String reason);
  public void clearCache();


  /** Returns vector of REMember instances. */
  public Vector getMembers();

  public void refreshProperties();
  public TypedProperties getProperties();
  /**
   * AutoInstaller uses this to reach the member registered as "plynxd".
   */
  public REMember findMember (String identifier);

  public void error (String identifier, String what, Throwable t);
  public void error (String identifier, String what);
  public void warning (String identifier, String what);
  public void log (String identifier, String what);

  public void addCounterSink(CounterSink sink);
  public void removeCounterSink(CounterSink sink);
  /**
   * Members pass their own identifier here; their single-item count forwards n as 1.
   */
  public void count (String identifier, String item, int n);

  // Get a prototype hash for template writers can use for templates.

  public Hashtable getTemplateParams();  // shared memory

  public TypedProperties getNewProperties();
  public void setNewProperties(TypedProperties props);
}
