/*
 * Adds no state to SiteSessionEvent; listeners tell it apart only by class.
 */
package tordator.lynx;

public class SiteSessionAddEvent extends SiteSessionEvent {
    public SiteSessionAddEvent(Site site, SiteSession ss, String reason) {
	super(site, ss, reason);
    }
}
