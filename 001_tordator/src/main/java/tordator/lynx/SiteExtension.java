/*
 * Contract for pluggable per-site extensions: each one is bound to a site, has a name and
 * priority, is initialized and shut down, exposes named features, receives site events,
 * contributes template parameters, and creates and deletes its own per-session extension objects.
 */
package tordator.lynx;

import java.util.Hashtable;

public interface SiteExtension {  
  /**
   * Priority values run opposite to their names: HIGH is 0, MEDIUM 50 and LOW 100.
   */
  static final int LOW = 100;
  static final int MEDIUM = 50;
  static final int HIGH = 0;

  public int getSiteExtensionPriority();
  public void initSiteExtension();
  public void shutdownSiteExtension();
  public String getSiteExtensionName();
  public Site getSite();
  public SiteFeature getSiteFeature(String featureName);
  public void notifySiteExtension(SiteEvent evt);
  public void addSiteExtensionTemplateParams(Hashtable h);
  public SiteSessionExtension createSiteSessionExtension(SiteSession ss);
  public void deleteSiteSessionExtension(SiteSession ss, SiteSessionExtension sse, String cause);  
}
