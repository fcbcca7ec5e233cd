package tordator.lynx;

/**
 * An event which is related to a SiteSession, carrying the
 * site session and the reason for the event.
 */
public class SiteSessionEvent extends SiteEvent {
    public SiteSession ss;
    public String reason;

    public SiteSessionEvent(Site site, SiteSession ss, String reason) {
	super(site);
	this.ss = ss;
	this.reason = reason;
    }
}
