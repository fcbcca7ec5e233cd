/*
 * Creates the extension with the given name, bound to the given site.
 */
package tordator.lynx;

public interface SiteExtensionFactory {  
  public SiteExtension createSiteExtension(Site site, String siteExtensionName);  
}
