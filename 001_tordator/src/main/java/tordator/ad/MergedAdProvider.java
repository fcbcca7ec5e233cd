package tordator.ad;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.util.Utils;

/**
 * Serves a list built in the background from other named providers. Each merged ad ID is prefixed
 * with its source provider's name and a colon, so reports can be routed back to that provider.
 */
public class MergedAdProvider extends GenericAdProvider {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MergedAdProvider.java,v 1.1.1.1 2002/05/26 09:34:28 dev Exp $";

    /**
     * Rebuilds the merged list. It is null before start() and after shutdown().
     */
    AdMergeDaemon mergeDaemon = null;
    int updateInterval;

    Vector providers;


    public MergedAdProvider() {
        created = new Date();
    }



    public String getNutShell() {
        if (providers == null)
            return "";
        return providers.toString();
    }



    public String toString() {
        return name;
    }



    public Hashtable getTemplateParams() {
        Hashtable ht = super.getTemplateParams();
        ht.put("adprovider.providers", providers);
        ht.put("adprovider.update", Integer.toString(updateInterval));
        return ht;
    }


    /* counter used to give each merge daemon a distinct name */
    private static int mergeDaemonCount = 1;


    /* the merged ad list is built by the merge daemon, so just return the current list */
    protected Vector loadAds() {
        // The daemon fills ads through bgTask(), so nothing is loaded here.
        return ads;
    }


    public void start() {
        super.start();
        /* kick off an ad merge daemon */
        mergeDaemon = new AdMergeDaemon(this, updateInterval);
        mergeDaemon.setDaemon(true);
        // The post-increment gives the first daemon the suffix 1, e.g. "merge-top-1", and the next
        // one 2.
        mergeDaemon.setName("merge-" + name + "-" + mergeDaemonCount++);
        mergeDaemon.start();
    }


    /**
     * Get the merged provider name -- everything before first ":"
     */
    String getMergedProviderName(String id) {
        // Splits on the first colon only: "banner:42" gives "banner", and "42" gives null.
        int col = id.indexOf(":");
        if (col == -1)
            return null;
        return id.substring(0, col);
    }


    /**
     * Get the merged ID -- everything after first ":"
     */
    String getMergedId(String id) {
        // Keeps everything after the first colon, so "banner:a:b" gives "a:b"; an ID without a
        // colon is returned whole.
        int col = id.indexOf(":");
        if (col == -1)
            return id;
        return id.substring(col + 1);
    }



    /**
     * Record an impression for the given ad
     */
    public void reportImpression(String ip, String session, int seqNo, String id) throws AdProviderException {
        // pass the report on to the provider the ad was merged from
        AdProvider ap = oracle.findProvider(getMergedProviderName(id));
        // The source provider gets the ID without its prefix.
        ap.reportImpression(ip, session, seqNo, getMergedId(id));
    }

    /**
     * Record bulk impressions for the given ad
     */
    public void reportBulkImpressions(String hostID, String id, int count) throws AdProviderException {
        // pass the report on to the provider the ad was merged from
        AdProvider ap = oracle.findProvider(getMergedProviderName(id));
        ap.reportBulkImpressions(hostID, getMergedId(id), count);
    }



    /**
     * Record a click-thru
     */
    public void reportClickThru(String ip, String session, int seqNo, String id) throws AdProviderException {
        AdProvider ap = oracle.findProvider(getMergedProviderName(id));
        // As with impressions, the report goes to the source provider.
        ap.reportClickThru(ip, session, seqNo, getMergedId(id));
    }



    /**
     * Record bulk click-thrus
     */
    public void reportBulkClickThrus(String hostID, String id, int count) throws AdProviderException {
        AdProvider ap = oracle.findProvider(getMergedProviderName(id));
        ap.reportBulkClickThrus(hostID, getMergedId(id), count);
    }



    /**
     * Record an impression loss
     */
    public void reportImpressionLoss(String ip, String session, int seqNo, String id) throws AdProviderException {
        AdProvider ap = oracle.findProvider(getMergedProviderName(id));
        ap.reportImpressionLoss(ip, session, seqNo, getMergedId(id));
    }



    /**
     * Load all ads from the various providers, and package them into the
     * copy that will be returned by getAdList()
     */
    public void bgTask() {

        Vector newList = new Vector();

        if (getTrace())
            log("merging: " + providers);

        Enumeration e = providers.elements();
        while (e.hasMoreElements()) {
            AdProvider ap = (AdProvider) e.nextElement();
            try {
                // reduce the probability of providers with lower priority
                float probcut = (float) (1.0 * ap.getPriority() / priority);
                Vector pal = ap.getAdList(null);
                if (pal != null) {
                    Enumeration ae = pal.elements();
                    while (ae.hasMoreElements()) {
                        AdInfo ai = (AdInfo) ae.nextElement();
                        // probabilistically merge only lower priority ads
                        if (Math.random() > probcut)
                            continue;

                        // we create a new AdInfo that overrides most of the
                        // pertinent stuff, but allows the nested provider to
                        // handle the impression and clickthru reporting directly
                        AdInfo nai = new AdInfo(ai.imageURL, ai.clickThruURL,
                                ai.venCategory, ai.venAcceptCategories,
                                ap.getName() + ":" + ai.venID,
                                this, ai.sz);

                        newList.addElement(nai);
                    }
                } else if (getTrace()) {
                    log("no ads to merge for " + ap);
                }
            } catch (Exception ee) {
                // A failing provider is logged and skipped; ads from the other providers are still
                // merged.
                oracle.error("could not get ad list for merge: ", ee);
            }
        }
        // The list is built aside and swapped in with one assignment, so readers of ads never see
        // a half-built list.
        ads = newList;
    }




    /**
     * Names that do not resolve are logged and left out. The provider list is replaced whole, and
     * an absent setting gives an empty list.
     */
    protected void loadConfig() throws AdProviderException {
        super.loadConfig();

        //////////// LOAD PROVIDERS LIST

        String providerNames = props.getString(propPrefix + "providers", null);
        Vector newProviders = new Vector();
        if (providerNames != null) {
            String pns[] = Utils.splitStr(providerNames, ",");
            for (int i = 0; i < pns.length; i++) {
                try {
                    AdProvider ap = oracle.findProvider(pns[i].trim());
                    newProviders.addElement(ap);
                } catch (Exception e) {
                    oracle.error("could not add provider " + pns[i] +
                            " to merged ad provider " + name, e);
                }
            }
        } else if (getTrace()) {
            log("no providers specified -- merging nothing");
        }
        providers = newProviders;

        //////////// UPDATE INTERVAL

        updateInterval = props.getInteger(propPrefix + "update", 1);
    }


    ///////////////////// Management

    public String getType() {
        return "merge";
    }


    /**
     * Stop any daemons
     */
    public synchronized void shutdown() {
        // Stops the base provider first, then the merge daemon, and drops the daemon reference.
        super.stop();
        if (mergeDaemon != null)
            mergeDaemon.stop();
        mergeDaemon = null;
    }
}
