/*
 * A named feature with an on/off status, belonging to one extension of one site.
 */
package tordator.lynx;

public interface SiteFeature {  
  public SiteExtension getSiteExtension();
  public String getSiteFeatureName();
  public void setFeatureStatus(boolean featureStatus);
  public boolean getFeatureStatus();
  public Site getSite();
}
