package tordator.ad;

/** Daemon thread that periodically runs a provider's background task,
 * such as fetching its ad list.
 *
 * @see AdProvider
*/
public class AdProviderDaemon extends Thread
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID.
     */
    public final static String rcsid = "$Id: AdProviderDaemon.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /** number of minutes we sleep in between ad list updates. */
    int sleepMins = 10;

    /** backpointer to the GenericAdProvider object that created this daemon. */
    GenericAdProvider myap = null;

    /** Initial delay, in milliseconds, for the first thread started. This is
     * incremented for each started thread to somewhat spread out the cycles
     * of these daemon's threads, so that they may not be hitting the list provider
     * at the same time.
     */
    static int delay = 4 * 1000;

    /**
     * mins is the pause between background runs and should be positive.
     */
    AdProviderDaemon(GenericAdProvider myap, int mins)
    {
        sleepMins = mins;
		this.myap = myap;
    }

    public void run()
    {
        myap.log("started ad provider update daemon for "+ Integer.toString(sleepMins) +" minute intervals");
        // The static delay is shared by all daemons and grows by 4 s as each daemon starts, so
        // daemons started later begin their cycles later.
        int myDelay;
        synchronized (AdProviderDaemon.class) {myDelay = delay; delay += 4 * 1000;}
        try {Thread.sleep(myDelay);} catch(InterruptedException e) {
            myap.log(e.toString());
        }
        while (true) {
            try {
                // A failing background run is logged and retried after the normal pause.
                myap.bgTask();
            } catch(Exception e) {
                myap.error("could not fetch ad list", e);
            }
            // The pause starts after bgTask returns, so the cycle length is the run time plus
            // sleepMins.
            try {Thread.sleep(sleepMins * 60 * 1000);} catch(InterruptedException e) {
                myap.log(e.toString());
            }
        }
    }
}
