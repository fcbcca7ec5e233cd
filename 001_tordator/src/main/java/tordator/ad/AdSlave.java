package tordator.ad;

import java.util.Date;
import java.util.Hashtable;

/** Describes known information about a given Adhoard slave.
 */

public class AdSlave
{
    /**
     * All public classes should have this tag displayed.
     */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID.
     */
    public final static String rcsid = "$Id: AdSlave.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** this guy's name. */
    String name = null;

    /** this guy's URL. */
    String urls = null;

    /** last time we got a session count report from this slave. */
    long lastReport = 0;

    /** last time we got a list update from this slave. */
    long lastListGet = 0;

    /** total number of click-throughs reported by this slave. */
    int ctTotal = 0;

    /** total number of impressions reported by this slave. */
    int impTotal = 0;

    /** cache of template parameters, kept updated as things change.
     */
    Hashtable templateParams = null;

    /** creates a slave record with the given name.
     *
     * @param name the slave name.
     * @param urls the URL, or URLs, that describe this slave; may be null.
     */
    public AdSlave(String name, String urls)
    {
        this.name = name;
        lastReport = 0;
        lastListGet = 0;
        ctTotal = 0;
        impTotal = 0;
        this.urls = urls;
        // A single table is created here, then refreshed and returned by every getTemplateParams
        // call.
        templateParams = new Hashtable();
    }

    /** returns the URL for this slave.
     */
    public String getURL()
    {
        return urls;
    }

    /** should be called to report impressions for this guy.
    */
    public void reportBulkImpressions(String providerName, int impCount)
    {
        // Totals add up over all providers and are never reset.
        impTotal += impCount;
    }


    /** should be called to report click-throughs for this guy.
    */
    public void reportBulkClickThrus(String providerName, int ctCount)
    {
        ctTotal += ctCount;
    }

    /** should be called whenever this guy reports his session count.
    */
    public void report(String providerName)
    {
        // Stored as milliseconds since the epoch; 0 means never reported.
        lastReport = System.currentTimeMillis();
    }

    /** should be called whenever this guy requests a list update.
    */
    public void listGet(String providerName)
    {
        lastListGet = System.currentTimeMillis();
    }

    /**
     * get template parameters for this slave.
     *
     * @return the hashtable of parameters.
     */
    public Hashtable getTemplateParams()
    {
        // Refreshes and returns the same Hashtable each time, so a caller's reference sees later
        // updates. name must not be null, because Hashtable rejects null values.
        templateParams.put("adslave.name", name);
        // A null URL is stored as "" because Hashtable cannot hold null.
        if (urls == null)
            templateParams.put("adslave.url", "");
        else
            templateParams.put("adslave.url", urls);
        // The first 19 characters of Date.toString keep the weekday, month, day and time, and drop
        // the zone and year. A value of 0 shows the epoch start in local time.
        templateParams.put("adslave.lastListGet", new Date(lastListGet).toString().substring(0, 19));
        templateParams.put("adslave.lastReport", new Date(lastReport).toString().substring(0, 19));
        templateParams.put("adslave.impressions", Integer.toString(impTotal));
        templateParams.put("adslave.clickthrus", Integer.toString(ctTotal));
        return (templateParams);
    }
}
