/*
 * Carries the same site, session and reason as SiteSessionEvent; only its type differs.
 */
package tordator.lynx;

public class SiteSessionRemoveEvent extends SiteSessionEvent {
    public SiteSessionRemoveEvent(Site site, SiteSession ss, String reason) {
	super(site, ss, reason);
    }
}
