/*
 * Event subtype marking site creation; it adds nothing beyond the site reference.
 */
package tordator.lynx;

public class SiteCreateEvent extends SiteEvent {
  public SiteCreateEvent(Site site) {
    super(site);
  }
}
