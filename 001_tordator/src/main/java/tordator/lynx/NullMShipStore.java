package tordator.lynx;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

/**
 * empty replacement for a MShipStore
 */
public class NullMShipStore implements MShipStore

{

  LogContext   lc = null;
  boolean      traceFlag = false;
  String       name;
  
  /**
   * describe this store
   */
  public String getDescription() {
    return "null membership store";
  }

  /**
   * get the internal name of this store
   */
  public String getName() {
    return name;
  }
  
  /**
   * log a debugging message -- for debug only
   */
  public void log(String msg) {

    // lc is null until init(), so messages logged before then go to standard output.
    if (lc != null)
        lc.log("mships: "+msg);
    else
        System.out.println("mships: "+msg);
  }

  /**
   * warn about something
   */
  public void warning(String msg) {
    if (lc != null)
        lc.warning("mships: "+msg);
    else
        System.out.println("mships: **WARNING** "+msg);
  }

  /**
   * log something very bad
   */
  public void error(String msg) {
    if (lc != null)
        lc.error("mships: "+msg);
    else
        System.out.println("mships: ***ERROR*** "+msg);
  }

  /**
   * log something very bad
   */
  public void error(String msg, Throwable t) {
    if (lc != null)
        lc.error("mships: "+msg, t);
    else {
        System.out.println("mships: ***ERROR*** "+msg);
        // The stack trace goes to standard error, apart from the message on standard output.
        t.printStackTrace();
    }
  }

  /**
   * dataDir is not read; this store keeps no files.
   */
  public void init(String name, TypedProperties props, File dataDir, LogContext lc) {
    this.name = name;
    this.lc = lc;
    // props and lc must be non-null. A "trace" property overrides the log context's trace flag;
    // without one, the context's setting applies.
    this.traceFlag = props.getBoolean("trace", lc.getTrace());

    if (traceFlag) {

      log("created null membership store");
    }
  }

  /**
  // get the requested memberships for a site -- not supported here
  */
  public Enumeration getRequestedMShips(String siteName) throws MShipStoreException {
    throw new MShipStoreException("not implemented");
  }

  /**
  // get enumeration of all the SiteMember objects for a given site -- not supported here
  */
  public Enumeration getMembers(String siteName) throws MShipStoreException {

    throw new MShipStoreException("get members not implemented");
  }

  /**
   * Throws rather than returning 0.
   */
  public int getNumberMembers(String siteName) throws MShipStoreException {
    throw new MShipStoreException("number members not implemented");
  }

  /**
  // get join date for user -- not supported here
  */
  public Date getJoinDate(String siteName, String userid) throws MShipStoreException {

    throw new MShipStoreException("not implemented");
  }

  /**
   * get the role of this membership -- not supported here
   * @param siteName the site
   * @param userid the user to find membership role for
   * @return the role
   */
  public String getRole(String siteName, String userid) throws MShipStoreException {

    throw new MShipStoreException("not implemented");
  }

  /**
   * get the visibility of this membership -- not supported here
   * @param siteName the site
   * @param userid the user to find membership visibility for
   * @return the visibility
   */
  public String getVisible(String siteName, String userid) throws MShipStoreException {

    throw new MShipStoreException("not implemented");
  }

  /**
  // Free up cached membership info.  Nothing is cached here.
  */
  public void unloadSite(String siteName)
    {
    }

  /**
  // set a user's role in the system (junior, advanced) -- not supported here
  */
  public void setRole(String siteName, String userid, String role) throws MShipStoreException {
    throw new MShipStoreException("not implemented");
  }

  /**
  // set the visibility of this membership -- not supported here
  */
  public void setVisible(String siteName, String userid, String visible) throws MShipStoreException {
    throw new MShipStoreException("not implemented");
  }

  /**
  // Frees up cached resources.  Nothing is cached here.
  */
  public void clearCache() throws MShipStoreException
    {
    }

  /**
  // Shutdown the store.  Nothing to do here.
  */
  public void shutdown(String why)
    {
    }

  /**
  // What user had this memberstore loaded.. help with memory management
  */
  public void unloadUser(String userName)
    {
    }

  /**
   * Get status info for this MShipStore for templates
   */
  public Hashtable getTemplateParams() 
    {
    Hashtable tparams = new Hashtable();

    // name is null before init() and Hashtable rejects null values, so call init() first.
    tparams.put("mstore.name", name);
    tparams.put("mstore.trace", traceFlag?"enabled":"disabled");
    tparams.put("mstore.description", getDescription());
    // The cache counts are a constant "0" because this store never caches anything.
    tparams.put("mstore.rcache.total", "0");
    tparams.put("mstore.rcache.modified", "0");
    tparams.put("mstore.mcache.total", "0");
    tparams.put("mstore.mcache.modified", "0");

    return tparams;
    }

}
