package tordator.ad;

import java.util.Date;

/** Daemon thread that maintains impression stats.
 * We use this often enough: we have a very primitive idea of the number
 * of sessions we are serving, and whether this number is increasing.
 * Based on this, we may , for example, throttle a background task
 * that is taking up cycles of the primary functionality of this matchine.
 *
 * @see AdProvider
 */
public class AdOracleSessionDaemon extends Thread
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID.
     */
    public final static String rcsid = "$Id: AdOracleSessionDaemon.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** number of minutes we sleep in between update.  */
    int mins = 3*60 ;

    /** the AdOracle contianing this daemon instance. */
    AdOracle myao = null;

    /** the total number of ad sessions we believe we've seen during the current interval.
     */
    int n = 0; // XXX: per-IP counting, not plain counting

    /** the total number of ad sessions we believe we've seen, from the previous interval.
     * This value will be returned by estimateSessions.
     */
    int lastTotal = 0;

    /** the max. sequence number we maintain histogram information for. */
    final static int maxSeq = 16;

    /** how many intervals the histogram keeps. */
    final static int maxHisto = 200;

    /** the impression histogram for the base provider, to be used by the
     * statistics analyzer.
     * These arrays should be considered read-only; if this daemon in the future
     * returns new objects here, they are simply inserted anew. We are depending
     * on atomic operations here.
     */
    int [][] histo = new int[maxHisto][];

    /** the dates associated with the impression histogram for the base provider.
     */
    Date dates[] = new Date[maxHisto];

    /** @return the base provider's impression counts. */
    int [][] getStats()
    {
        // Returns the live array; readers must skip null entries for intervals not yet filled.
        return histo;
    }

    /** @return the based provider's dates. */
    Date [] getDates()
    {
        return dates;
    }


    /** the creator.
     *
     */
    AdOracleSessionDaemon(AdOracle myao, int mins, int startN)
    {
        // mins sets the length of one statistics interval. startN is what estimateSessions reports
        // until the first tick.
        this.mins = mins;
        this.myao = myao;
        this.lastTotal = startN;
        // Only slot 0 is allocated here; older slots stay null until ticks shift arrays into them.
        histo[0] = new int[maxSeq];
        for(int k = 0; k < maxSeq; k++)
            histo[0][k] = 0;
        for(int i = 1; i < maxHisto; i++)
            histo[i] = null;
        dates[0] = new Date();
    }

    /** should be invoked for each arriving request.
     *
     * @param ip the requestor's IP address.
     * @param seqNo the sequence number.
     */
    public synchronized void noteRequest(String ip, int seqNo) // XXX: Store in an MLHashFile.
    {
        // Only seqNo 1 counts as a new session; later requests in the same session only feed the
        // histogram.
        if (seqNo == 1)
            n++;
        // Clamps seqNo to 1..maxSeq-1. For example, seqNo 20 is counted as 15, and 0 or negative
        // values as 1.
        if (seqNo >= maxSeq)
            seqNo = maxSeq - 1;
        if (seqNo < 1)
            seqNo = 1;
        histo[0][seqNo - 1]++;
    }

    /**
     * Shares the lock with noteRequest, so no request is counted into an interval that has already
     * been rotated away.
     */
    private synchronized void tick()
    {
        lastTotal = n;
        n = 0;
        // Rotate history and write new.
        for(int i = maxHisto - 1; i > 0; i--) {
            histo[i] = histo[i - 1];
            dates[i] = dates[i - 1];
        }
        // A fresh array instead of zeroing the old one, so readers holding the previous interval's
        // array see stable counts.
        histo[0] = new int[maxSeq];
        for(int k = 0; k < maxSeq; k++)
            histo[0][k] = 0;
        dates[0] = new Date();
    }

    /**
     * returns the latest ad session estimate.
     */
    public int estimateSessions()
    {
        // Unsynchronized read of a single int; it reports the last completed interval, not the
        // current one.
        return lastTotal;
    }

    public void run()
    {
        if(myao.getTrace()) myao.log("started ad oracle session daemon");
        while (true) {
            // Fixed sleep, not aligned to the clock. The interval drifts by the time each tick
            // takes.
            try {Thread.sleep(mins * 60 * 1000);} catch(InterruptedException e) {
                myao.error("could not sleep", e);
            }
            if (myao.asm != this) {
                myao.log("outdated -- killing thread");
                return;
            }
            tick();
            if(myao.getTrace()) myao.log(Integer.toString(lastTotal) +
            " ad sessions started during the last " + Integer.toString(mins) +
            " minutes");
        }
    }
}
