package tordator.ad;

/**
 * original ad stats holder.
 * MT-Safe.
 *
 */
public class AdStats {
    /** copyright */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  " +
                                           "All rights reserved.";

    /** version id */
    public final static String rcsid = "$Id: AdStats.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** id of ad */
    String id;

    /** number of impressions */
    int impressionCount=0;

    /** number of click-thrus */
    int clickThruCount=0;

    /**
     * The id is the key that acknowledgements are matched on, so it is fixed when the object is
     * created.
     */
    public AdStats( String id ) {
        this.id = id;
    }

    /**
     * get the id of the ad.
     * MT-Safe.
     *
     * @return the ID
     */
    public String getID() {
        return id;
    }

    /**
     * increment the number of impressions for this ad.
     * MT-Safe.
     *
     * @return new total count
     */
    public synchronized int addImpressions( int x ) {
        // x may be negative. sendBatch passes minus the acknowledged count, so the pending total
        // falls only by what the server confirmed.
        impressionCount += x;
        return impressionCount;
    }

    public synchronized int addClickThrus( int x ) {
        clickThruCount += x;
        return clickThruCount;
    }


    public int getClickThruCount() {
        return clickThruCount;
    }

    public int getImpressionCount() {
        return impressionCount;
    }
}
