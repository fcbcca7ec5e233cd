/*
 * Defines a run engine member: a LogContext that is initialized with an identifier, port, context
 * and properties, then started, stopped and shut down. A member also fills install forms, reports
 * template parameters for status pages and answers direct lynx requests. The shown implementations
 * route their logging through the context, so init must come before any logging.
 */
package tordator.main;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.license.LicenseException;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.util.TypedProperties;

/**
 * A member of the run engine.
 */

public interface REMember extends LogContext {
  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: REMember.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  public void clearCache();
  public void init (String identifier, int port,
  REContext context, TypedProperties props) throws LicenseException, Exception;
  public void start() throws Exception;
  public void loadProperties();
  public TypedProperties getProperties();

  public Hashtable getTemplateParams();  // shared memory

  public void setTrace (boolean flag);

  public void stop() throws Exception;
  public void shutdown (String reason);
  public REContext getContext();
  public String getIdentifier();
  public File getLicenseFile();

  // install tasks

  public void initInstallForm (String form, TypedProperties props);
  public Vector parseInstallForm (String form, LynxRequest req,
     TypedProperties props);
  public Vector checkInstallForm (String form, TypedProperties props);
  public Vector completeInstall (REContext context, LogContext lc,
    TypedProperties props);

  public void service (LynxRequest req, LynxResponse res) throws IOException;
}
