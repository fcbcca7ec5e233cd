/*
 * Site event that also carries a shutdown reason string, read through getReason.
 */
package tordator.lynx;

public class SiteShutdownEvent extends SiteEvent {
    String reason;

    public String getReason() {
	return reason;
    }

    public SiteShutdownEvent(Site site, String reason) {
	super(site);
	this.reason = reason;
    }
}
