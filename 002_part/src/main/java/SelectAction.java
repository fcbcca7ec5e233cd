/**
 * Interface for a click action
 */
public interface SelectAction
{
  /**
   * Called with no arguments when the item is clicked.
   */
  public void clickAction();
}
