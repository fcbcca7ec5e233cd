package tordator.chat;

/*
 * This is a Protected Boolean - used internally   This is a Counter that
 * maxes off at one.
 */

class Flag extends Counter {
  public Flag(boolean init) {
	super((init) ? 1 : 0);
  }

  public synchronized boolean isTrue() {
	return (count > 0);
  }

  /**
   * Returns true only when this call changes the state; any count above zero reads as true.
   */
  public synchronized boolean set(boolean cond) {
	boolean newCond = isTrue();
	if (cond)
	  count = 1;
	else
	  count = 0;
	return (newCond != cond);
  }
}
