package tordator.ad;

import java.util.Date;

/** Daemon thread that rotates logs.
 *
 * @see AdProvider
 */
public class AdOracleLogDaemon extends Thread
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID.
     */
    public final static String rcsid = "$Id: AdOracleLogDaemon.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** number of minutes we sleep in between update.  */
    int mins = 3*60 ;

    /** what to adjust the delay by, to get to local time.  */
    int tzDelta = 0;

    AdOracle myao = null;

    AdOracleLogDaemon(AdOracle myao, int mins)
    {
        // mins must be positive: it is used as a divisor in run.
        this.mins = mins;
        this.myao = myao;
        // getTimezoneOffset is in minutes and positive west of UTC; for UTC+2 it is -120, giving
        // 86400+7200. Adding a full day keeps the sum positive. It is computed once, so later
        // daylight-saving changes are not followed.
        tzDelta = 24*60*60 - (new Date()).getTimezoneOffset()*60;
    }

    public void run()
    {
        myao.log("started ad oracle log daemon");
        while (true) {
            // Seconds elapsed in the current local-time interval. Example: with mins=360 at local
            // 05:00, 18000 % 21600 = 18000, leaving 3600 s.
            long tod = (System.currentTimeMillis()/1000 + tzDelta) % (mins * 60);
            tod = (mins * 60 - tod);
            // One extra minute puts the wake-up just past the boundary (06:01 in the example), not
            // just before it.
            tod = (tod + 60) * 1000;
            myao.log("next update at "+ new Date(System.currentTimeMillis()+tod).toString());
            try {Thread.sleep(tod);} catch(InterruptedException e) {
                myao.error("could not sleep", e);
            }
            if (myao.logDaemon != this) {
                myao.log("outdated -- killing thread");
                return;
            }
            try {
                // A failing rotation is logged and the loop carries on.
                myao.rotateLogs();
            } catch(Exception e) {
                myao.error("could not merge ad lists", e);
            }
        }
    }
}
