package tordator.util;

import java.util.Vector;

public class UtilityQueue extends Vector {
  public static final String copyright = "(C) Sample Co. 1999. All rights reserved.";
  public static final String rcsid = "$Id:";

  /** Removes the first element in the queue, ie takes from one end and adds to the other.
   */
  public synchronized Object remove() throws ArrayIndexOutOfBoundsException {
    // On an empty queue, firstElement throws NoSuchElementException before anything is removed.
    Object obj = firstElement();
    removeElementAt(0);
    return obj;
  }

  /** Adds it on the end
   */
  public synchronized boolean add(Object obj) {
    // Adding at the end and removing from index 0 gives first-in, first-out order.
    addElement(obj);
    return true;
  }
}
