package tordator.ad;

import java.util.Hashtable;
import java.util.Vector;

/** AdProvider is the interface to a source of ads.
 * 
 * @see AdOracle
 */
public interface AdProvider
{
    /** all public classes should display this copyright notice. */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

    /**
     * All public classes should display the RCS ID.
     */
    public final static String rcsid = "$Id: AdProvider.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * get an ad for the given incoming request.
     *
     * @param ai information about the request.
     */
	boolean suggestAd(AdInfo ai) throws AdProviderException;

    /**
     * Log a click-through: change the ad provider's internal state.
     *
     * @param ip the IP address of the client that generated this click-through.
     * @param session the session ID of the session that this ad was shown to.
     * @param seqNo the sequence number of the session for which the ad was shown.
     * @param ID the ad's id string.
     */
	void reportClickThru(String ip, String session, int seqNo, String ID) throws AdProviderException;

    /**
     * Log an impression: change the ad provider's internal state.
     *
     * @param ip the IP address of the client that generated this impression.
     * @param session the session ID of the session that this ad was shown to.
     * @param seqNo the sequence number of the session for which the ad was shown.
     * @param ID the ad's id string.
     */
	void reportImpression(String ip, String session, int seqNo, String ID) throws AdProviderException;

    /**
     * Log loss of an impression. We *know* this happens -- sometimes we get
     * the AdInfo but never get to send the ad. This happens on dropped
     * connections, hangups, etc.
     *
     * @param ip the IP address of the client that generated this impression.
     * @param session the session ID of the session that this ad was shown to.
     * @param seqNo the sequence number of the session for which the ad was shown.
     * @param ID the ad's id string.
     */
	void reportImpressionLoss(String ip, String session, int seqNo, String ID) throws AdProviderException;

    /**
     * Initializes the ad provider.
     *
     * @param target the AdOracle for which this provider operates.
     * @param name the provider's name.
     */
    void init(AdOracle target, String name) throws AdProviderException;

    /**
     * get a vector of ads.
     *
     * @param hostID the host updating its cache.
     */
    Vector getAdList(String hostID) throws AdProviderException;

    /**
     * report click-throughs counted by a slave.
     *
     * @param hostID the ID that identifies the reporting slave.
     * @param id the ID string, as used by our providers.
     * @param count the number of click-throughs that slave accounted to that ad.
     */
	void reportBulkClickThrus(String hostID, String id, int count) throws AdProviderException;


    /**
     * report impressions counted by a slave.
     *
     * @param hostID the ID that identifies the slave reporting impressions
     * @param id the ID string of the ad provided.
     * @param count the number of sessions that this slave showed the ad to.
     */
	void reportBulkImpressions(String hostID, String id, int count) throws AdProviderException;

    /**
     * log data about an ad session.
     */
	void logData(String hostID, String session, String ip, String provider, String data, int seqNo, int view);

    /**
     * change the provider's score.
     *
     * @param delta the delta by which to change the score.
     */
    void upScore(float delta);

    /** 
     * returns the provider's score. 
     */
    float getScore();

    /** 
     * returns the provider's priority. 
     */
    int getPriority();

    /** 
     * returns the provider's real uptime. 
     */
    long getUptime();

    /** 
     * returns the provider's logged uptime. XXX: I don't know how to log this.
     */
    long getUptimeT();

    /** 
     * returns the provider's real impression count. 
     */
    int getImpressionCount();

    /** 
     * returns the provider's logged impression count. 
     */
    int getImpressionCountT();


    /** 
     * returns the provider's real clickthrough count. 
     */
    int getClickThruCount();

    /** 
     * returns the provider's logged clickthrough count. 
     */
    int getClickThruCountT();

    /** 
     * returns the provider's real lost impression count. 
     */
    int getImpressionLossCount();

    /** 
     * returns the provider's logged lost impression count. 
     */
    int getImpressionLossCountT();

	/**
	 * Printed in the trace message when AdOracle creates the provider.
	 */
	Hashtable getTemplateParams();

    void start();

    void stop();

    /**
     * Called for every loaded provider by AdOracle.rotateLogs on the log daemon's thread, so it
     * can run at the same time as ad requests on other threads.
     */
    void startNewLog();

    /**
     * Called for every cached provider by AdOracle.shutdownProviders, including on every config
     * reload. A thrown exception is logged and the remaining providers are still shut down.
     */
    void shutdown();

	String getName();

    String getURLEncodedName();

    String getType();

    String getNutShell();

	AdOracle getOracle();
}
