package tordator.io;

/**
 *
 * sink for counting how often events occur
 *
 */

public interface CounterSink
{
  /**
   * counts how often a type of event occurs within a category 
   */
  public void
  count(String category, String name, int amount);

}
