/*
 * Event subtype marking site initialization; it carries only the site.
 */
package tordator.lynx;

public class SiteInitEvent extends SiteEvent {
  public SiteInitEvent(Site site) {
    super(site);
  }
}
