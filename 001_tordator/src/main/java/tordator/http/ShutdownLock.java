/*
 * Runnable whose run blocks its thread on the object's own monitor until another thread calls
 * notify on it or interrupts it, then returns.
 */
package tordator.http;

public class ShutdownLock implements Runnable {
    public static final String copyright =
    "Copyright (C) 2001 Sample Works Ltd..  All rights reserved.";
    public static final String rcsid =
    "$Id: ShutdownLock.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void run() {
        synchronized (this) {
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
    }
}
