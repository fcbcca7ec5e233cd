package tordator.chat;

/**
 * Checks if an URL should be accepted as a creator URL.
 */

public interface CreatorUrlChecker {

  /**
   * Checks if an URL should be accepted as a creator URL.
   */
  boolean isValidCreatorURL(Channel c, String url);

}
