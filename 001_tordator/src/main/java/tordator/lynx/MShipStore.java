/*
 * Declares a membership store keyed by site name and user name. It covers member lists and counts,
 * join dates, and role and visibility strings with setters. Memberships requested by a user are
 * also listed. init receives a name, properties, a directory and a log context. unloadSite,
 * unloadUser and clearCache drop cached data, and shutdown takes a reason string.
 */
package tordator.lynx;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

public abstract interface MShipStore
{
  public abstract String getName();

  public abstract String getDescription();

  public abstract void init(String name, TypedProperties props, File dir, LogContext lc)
    throws MShipStoreException;

  /**
   * Looked up by user name, unlike getMembers and getNumberMembers, which take a site name.
   */
  public abstract Enumeration getRequestedMShips(String userName)
    throws MShipStoreException;

  public abstract Enumeration getMembers(String siteName)
    throws MShipStoreException;

  public abstract int getNumberMembers(String siteName)
    throws MShipStoreException;

  public abstract Date getJoinDate(String siteName, String userName)
    throws MShipStoreException;

  public abstract String getRole(String siteName, String userName)
    throws MShipStoreException;

  public abstract String getVisible(String siteName, String userName)
    throws MShipStoreException;

  public abstract void setRole(String siteName, String userName, String role)
    throws MShipStoreException;

  public abstract void setVisible(String siteName, String userName, String visible)
    throws MShipStoreException;

  public abstract void unloadSite(String siteName);

  public abstract void unloadUser(String userName);

  public abstract void clearCache()
    throws MShipStoreException;

  public abstract void shutdown(String reason)
    throws MShipStoreException;

  public abstract Hashtable getTemplateParams();
}
