/*
 * Base event type holding the site it concerns; subclasses mark the kind of event.
 */
package tordator.lynx;

public class SiteEvent {
  Site site;

  public Site getSite() {
    return site;
  }

  public SiteEvent(Site site) {
    this.site = site;
  }
}
