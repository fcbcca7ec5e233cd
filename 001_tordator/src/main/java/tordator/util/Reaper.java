package tordator.util;

/**
 * Something that a ReaperThread calls now and then to drop what has expired.
 */
public interface Reaper {
  public void reap();
}
