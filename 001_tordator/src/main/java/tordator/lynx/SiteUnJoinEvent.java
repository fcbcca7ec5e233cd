package tordator.lynx;

/**
 * An event which indicates some user has been unjoined
 * from the Site site.
 */
public class SiteUnJoinEvent extends SiteEvent {
    User joinUser = null;

    public User getUser() {
	return joinUser;
    }

    public SiteUnJoinEvent(Site site, User user) {
	super(site);
	this.joinUser = user;
    }
}
