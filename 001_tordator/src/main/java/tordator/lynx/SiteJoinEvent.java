/*
 * Site event that also records the joining user; getUser returns whatever user the constructor
 * received.
 */
package tordator.lynx;

public class SiteJoinEvent extends SiteEvent {
  User joinUser = null;

  public User getUser() {
    return joinUser;
  }

  public SiteJoinEvent(Site site, User user) {
    super(site);
    joinUser = user;
  }
}
