package tordator.chat;

/**
 * LanguageFilter replies with this structure
 */
public class FilterReply {
  /**
   * The defaults describe an unchanged reply, so an untouched instance reads as no change.
   */
  public String filteredString = "";
  public boolean isChanged = false;
  public String comment = "NO COMMENT";
}
