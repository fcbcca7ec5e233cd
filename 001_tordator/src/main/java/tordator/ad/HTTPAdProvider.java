package tordator.ad;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.util.Utils;

/**
 * http ad provider
 * MT-Safe.
 *
 */
public class HTTPAdProvider extends GenericAdProvider {
    /** copyright */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  " +
                                           "All rights reserved.";

    /** version id */
    public final static String rcsid = "$Id: HTTPAdProvider.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** separator for category string */
    public String separator = ":";

    /** category string for ad selection */
    String catSelect=null;

    /** URL for downloading ad listing */
    URL listURL=null;

    /** root of reporting URL */
    String reportURLRoot=null;

    /** id to use in report request */
    String hostID="";

    /** provider to use in report request */
    String providerParamName="p";
    
    /** provider name */
    String hostProvider=null;

    /** name of the host id param in URL */
    String hostParamName="h";

    /** name of the ad id param in URL */
    String adParamName="a";

    /** if true, use shorthand format for reporting */
    boolean shorthand=true;

    /** if true, report impressions */
    boolean repImpressions=true;

    /** if true, report click-through */
    boolean repClickThrus=false;

    /**
     * The most ad entries put into one report request. More entries are sent as further requests.
     */
    int batchmax=100;

    /**
     *   constructor
     */
    public HTTPAdProvider() {
	created = new Date();
    }

    
    
    /**
     * return a NutShell description of this ad provider.
     * @return NutShell desc
     */
    public String getNutShell() {
	if ( listURL == null ) return "";
	else return listURL.toString();
    }

    /**
     * generate a string representing content returned when the ad provider is toString()'ed.
     *
     * @return status string
     */
    public String toString() {
	return name;
    }

    /**
     * generate a <code>Hashtable</code> of strings that can be used in
     * a template to represent this page.
     *
     * @return generated hashtable
     */
    public Hashtable getTemplateParams() {
	Hashtable ht = super.getTemplateParams();

	ht.put("adprovider.report.adparam",adParamName);
	ht.put("adprovider.report.hostparam",hostParamName);
	ht.put("adprovider.report.hostid",hostID);
	ht.put("adprovider.report.image",repImpressions?"true":"false");
	ht.put("adprovider.report.clickthru",repClickThrus?"true":"false");
	ht.put("adprovider.report.shorthand",shorthand?"true":"false");
	ht.put("adprovider.report.provider",
	       hostProvider==null?"(none)":hostProvider);

	if ( listURL != null ) 
	    ht.put("adprovider.list.url",listURL.toString());
	else
	    ht.put("adprovider.list.url","");
	
	if ( reportURLRoot != null ) 
	    ht.put("adprovider.report.url",reportURLRoot);
	else
	    ht.put("adprovider.report.url","");
	
	return ht;
    }

    /**
     * retrieve current list of ads from URL.
     * MT-Safe.
     *
     * @return Vector of the adInfo objects
     */
    protected Vector loadAds() {
	return ads;
    }

    /**
     * These select which counter sendStats reports. They map to the codes "c" and "i" in the long
     * format.
     */
    final static int REP_CLICKS=1;
    final static int REP_IMPS=2;

    /**
     * Sends one report request and applies its reply line by line. Lines starting with "--" are
     * framing, and "--*" marks a remote error. Any other line must be "<id> <ack>", where ack is
     * "i<n>", "c<n>", or a bare number counted as impressions. Counts that are never acknowledged
     * stay pending for the next report.
     */
    private void sendBatch( String uri, Hashtable debits, int which ) {
	DataInputStream dis=null; 
	InputStream uis=null;

	if ( getTrace() ) log("sending batch: " + uri);

     
	try {
	    URL thisPostURL = new URL(uri);
	    uis = thisPostURL.openStream();

	    dis = new DataInputStream(uis);

	    String reply = dis.readLine();
	    
	    while (reply != null) {
	    
		String toks[] = Utils.splitStr(reply.trim()," ");
		if ( reply.startsWith("--") ) {
		    if (reply.startsWith("--*")) {
			oracle.warning("remote error: "+reply);
		    }
		    reply = dis.readLine();
		    continue;
		}
		if ( toks.length != 2 ) {
		    oracle.warning("unexpected reply: "+reply);
		    reply = dis.readLine();
		    continue;
		}
		
		String id = toks[0];
		String impAck = toks[1];

		// debits is shared by every batch of one sendStats call, so an ack for an id from an
		// earlier batch is still accepted.
		Integer debCount = (Integer)debits.get(id);
		if ( debCount == null ) {
		    oracle.error("acked wrong ad: "+reply);
		    reply = dis.readLine();
		    continue;
		}

		// acknowledged counts are subtracted from the pending totals
		try {
		    if (impAck.charAt(0) == 'i') {

			// Example: the reply "a1 i12" subtracts 12 from the impressions of ad a1 and from the
			// provider total.
			int acks = 0 - Integer.parseInt(impAck.substring(1));

			(getStats(id)).addImpressions(acks);
			impressionCount += acks;
		    } else if (impAck.charAt(0) == 'c') {
			int acks = 0 - Integer.parseInt(impAck.substring(1));
			(getStats(id)).addClickThrus(acks);
			clickThruCount += acks;
		    } else { // assume impression
			int acks = 0 - Integer.parseInt(impAck);
			(getStats(id)).addImpressions(acks);
			impressionCount += acks;
		    }
		} catch (Exception e) {
		    // A malformed ack only skips its own line. The rest of the reply is still applied.
		    oracle.error("ad ack problem",e);
		}
		reply = dis.readLine();
	    }
	    dis.close();
	    dis = null; uis = null;
	} catch ( IOException e ) {
	    // An I/O failure stops applying this reply. Unacknowledged counts remain and are reported
	    // again next cycle.
	    oracle.error("aborting valueclick report",e);
	} finally {
	    try {
		// Closing the DataInputStream also closes the underlying stream, so uis is closed only
		// when the wrapper was never made.
		if ( dis != null ) { dis.close(); }
		else if ( uis != null ) { uis.close(); }
	    } catch ( Exception e ) {
		oracle.error("ad ack error close",e);
	    }
	}
    }

    /**
     * Appends one "&..." pair per ad with pending counts to reportURLRoot. Shorthand gives
     * "&a1=5". The long form gives "&r0=a1%3Di5", where %3D is an encoded '=' that the servlet
     * splits on.
     */
    private void sendStats( int which ) {

	StringBuffer thisPostBuf = new StringBuffer(reportURLRoot);
	String code="";
	if ( which == REP_CLICKS ) code = "c";
	else if ( which == REP_IMPS ) code = "i";
	
	int n=0;

	Hashtable debits = new Hashtable();
	
	for ( Enumeration e = stats.elements(); e.hasMoreElements(); ) {
	    
	    AdStats as = (AdStats)e.nextElement();
	    
	    int k=0;

	    if ( which == REP_CLICKS ) k = as.getClickThruCount();
	    else if ( which == REP_IMPS ) k = as.getImpressionCount();
	    else log("bad send mode "+which);
	    
	    if ( getTrace() ) 
		log("count for "+as.getID()+" is "+Integer.toString(k));

	    // Ads with zero or negative pending counts are left out.
	    if (k>0) {
		
		debits.put(as.getID(),new Integer(k));
		
		
		if ( shorthand ) {
		    thisPostBuf.append("&");
		    thisPostBuf.append(URLEncoder.encode(as.getID()));
		    thisPostBuf.append("=");
		    thisPostBuf.append(Integer.toString(k));
		} else {
		    thisPostBuf.append("&");
		    thisPostBuf.append("r");
		    // n restarts at 0 for each batch, because the receiver reads r0, r1, ... and stops at
		    // the first missing index.
		    thisPostBuf.append(Integer.toString(n));
		    thisPostBuf.append("=");
		    thisPostBuf.append(URLEncoder.encode(as.getID()));
		    thisPostBuf.append("%3D");
		    thisPostBuf.append(code);
		    thisPostBuf.append(Integer.toString(k));
		}
		
		n++;
		if ( n >= batchmax ) {
		    
		    sendBatch(thisPostBuf.toString(),debits,which);
		    
		    thisPostBuf = new StringBuffer(reportURLRoot);
		    n = 0;
		}   
	    }
	}
	// Sends the last, partly filled batch.
	if ( n > 0 ) {
	    sendBatch(thisPostBuf.toString(),debits,which);
	}
    }
    

    /** 
     * background task that updates ad list.  Called periodically while
     * ad provider object is running.
     * MT-Safe.
     */
    protected synchronized void bgTask() {
	// Synchronized, so a report and a list reload never overlap another bgTask call on this
	// object.
	super.bgTask();
	// want to break out early if we've been asked to shutdown
	if ( ! running ) return;
	
	if ( ( reportURLRoot != null )
	     &&
	     ( stats != null ) ) {
	    
	    if ( repImpressions ) {
		if ( getTrace() ) 
		    log("reporting impressions to "+reportURLRoot);
		sendStats(REP_IMPS);
	    }

	    if ( repClickThrus ) {
		if ( getTrace() ) 
		    log("reporting clickthrus to "+reportURLRoot);
		sendStats(REP_CLICKS);
	    }
	}
	
        // listURL is non-null here, because loadConfig throws when it cannot be built.
        if ( getTrace() ) log("updating ads from "+listURL.toString());

	InputStream uis=null; DataInputStream dis=null;
	try {
	    uis = listURL.openStream();

	    dis = new DataInputStream(new BufferedInputStream(uis));
	    
	    // ads is replaced only when the whole list was read. On an exception the previous list
	    // stays.
	    ads = loadAdsListFromStream(dis);
	} catch ( Exception e ) {
	    oracle.error("aborting http ad list read",e);
	} finally {
	    try {
		if ( dis != null ) dis.close();
		else uis.close();
	    } catch ( Exception ee ) {}
	}
    }

    protected void loadConfig() throws AdProviderException {
	super.loadConfig();

	adParamName = props.getString(propPrefix + "report.adparam", "a");
	hostParamName = props.getString(propPrefix + "report.hostparam", "h");
	// hostID falls back to parade.slave.id, then to "test".
	hostID	= props.getString(propPrefix + "report.hostid", props.getString("parade.slave.id", "test"));
	hostProvider = props.getString(propPrefix + "report.provider", null);
	batchmax = props.getInteger(propPrefix + "report.batchmax", 100);

	shorthand  = props.getBoolean(propPrefix + "report.shorthand", false);
	// Click-thru reporting defaults on only in the long format, because shorthand entries carry no
	// type code.
	repClickThrus = props.getBoolean(propPrefix + "report.clickthru", !shorthand);
	repImpressions = props.getBoolean(propPrefix + "report.image", true);
	reportURLRoot = props.getString(propPrefix + "report.url", null);
	// %h and %p in the URL are replaced with hostID and hostProvider. For example, "...?h=%h"
	// becomes "...?h=s1" when hostID is s1.
	reportURLRoot	= Utils.replace(reportURLRoot, "%h", hostID);
	reportURLRoot	= Utils.replace(reportURLRoot, "%p", hostProvider);

	if ( shorthand && repClickThrus )
	    throw new AdProviderException("shorthand reporting and clickthru reporting are mutually exclusive");

	String listURLName = props.getString(propPrefix + "list.url", null);
	listURLName	= Utils.replace(listURLName, "%h", hostID);
	listURLName	= Utils.replace(listURLName, "%p", hostProvider);
	
	if ( listURLName == null )
	    throw new AdProviderException("no list.url specified for ad provider "+name);
	try {
	    listURL = new URL(listURLName);
	} catch ( Exception e ) {
	    throw new AdProviderException("bad list.url "+listURLName+" specified for ad provider "+name+":"+e.getMessage());
	}
    }

    /**
     * get the type of this ad provider.
     * MT-Safe.
     *
     * @return ad provider type
     */
    public String getType() {
	return "http";
    }

}
