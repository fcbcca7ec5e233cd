package tordator.ad;

/**
 * Runs the merged provider's background task in an endless loop: it waits 20 seconds, then calls
 * bgTask and sleeps sleepMins minutes between calls. A failed task or an interrupted sleep is only
 * logged, and the loop goes on.
 */
public class AdMergeDaemon extends Thread {

    static public final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid = "$Id: AdMergeDaemon.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    int sleepMins = 10;
    MergedAdProvider myap = null;
    /**
     * A zero or negative interval keeps the default of 10 minutes.
     */
    AdMergeDaemon(MergedAdProvider myap, int mins) {
        // keep the default interval unless a positive one is given
        if (mins > 0)
            sleepMins = mins;
        this.myap = myap;
    }
    public void run() {
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            myap.log(e.toString());
        }
        myap.log("started merge daemon");
        
        while (true) {
            try {
                myap.bgTask();
            } catch (Exception e) {
                // Catching here keeps one failed merge from ending the thread.
                myap.error("could not merge ad lists", e);
            }
            try {
                // Minutes become milliseconds, so the default 10 sleeps 600000 ms.
                Thread.sleep(sleepMins*60*1000);
            } catch (InterruptedException e) {
                myap.log(e.toString());
            }
        }
    }
}
