/*
 * Non-blocking ownership marker for a named resource: grabLock records the calling thread when
 * free, and freeLock clears it only for that same thread, otherwise warning through the
 * LogContext.
 */
package tordator.chat;

import tordator.io.LogContext;

/**
 * used internally as a lock class
 */

class Lock {
  Thread locker = null;
  String name = null;
  LogContext lc = null;

  public Lock(String name, LogContext lc) {
    this.name = name;
    this.lc = lc;
    locker = null;
  }

  public Thread getLocker() {
    return locker;
  }

  public synchronized boolean isLocked() {
    return (locker != null);
  }

  /**
   * Returns null on success; a non-null result is the thread already holding it, and the caller is
   * not made to wait.
   */
  public synchronized Thread grabLock() {
    if (locker != null) return locker;
    locker = Thread.currentThread();
    return null;
  }

  public synchronized boolean freeLock() {
    Thread freer = Thread.currentThread();
    if (locker != null) {
      if (locker == freer) {
        locker = null;
        notify();
        return true;
      }
      lc.warning("Lock " + name + " held by " + locker + 
        " but tried to free by " + freer);
    } else {
      lc.warning("Lock " + name + 
        " not locked but tried to free by " + freer);
    }
    return false;
  }
}
