/*
 * Ad provider that gets each ad by making two cookie-carrying redirect requests, the click-through
 * request first and then the image request. The image request carries the cookie returned by the
 * first. loadConfig builds both request URLs from a configured prefix, optional ids joined by a
 * separator, and a suffix. suggestAd fills an AdInfo from the two redirect locations, and
 * getTemplateParams exposes the same settings to templates. loadAds returns null, so ads come from
 * these live requests instead of a stored list.
 */
package tordator.ad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class AdForceAdProvider extends GenericAdProvider
{

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: AdForceAdProvider.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    URL ctReqURL = null;
    URL imgReqURL = null;
    String ctReqPath = "" ;
    String imgReqPath = "" ;
    String NETWORK_ID = "" ;
    String ID_A = "" ;
    String ID_B = "" ;
    String ID_C = "" ;   
    /**
     * Name of the cookie sent with both redirect requests; loadConfig rereads it with the same
     * default.
     */
    String cookieName = "JEB2" ;

    public String toString() 
    { 
	return name ;
    }

    public String getNutShell()
    {
	return ctReqPath ;
    }


    /**
     * Only reported through getTemplateParams; the initializer block below stamps the creation
     * time when the provider is constructed.
     */
    int updateInterval = 10 ;
    {
	created = new Date();
    }

    public boolean suggestAd(AdInfo ad)
	throws AdProviderException
    {
	// A stopped provider refuses all requests, and the caller gets an AdProviderException.
	if (!running) {
	    throw new AdProviderException(name + " is stopped");
	}

	// The ad's session value is the cookie sent with the click-through request.
	String cookie = ad.getSession();
	
	CookieRedirect newLink = new CookieRedirect(ctReqURL, cookieName, cookie);
	
	try {
	    newLink.getRedirect();
	    ad.setClickThruURL(newLink.getLocation());
	}   
	catch (URLRedirectException e) {
	    log("could not fecth IMGIS clickthru URL:" + e.getMessage());
	    throw new AdProviderException(e.getMessage());
	} 
       
	
	// The image request is sent with the cookie returned by the click-through request, not with
	// the session value.
	cookie = newLink.getCookie();


	CookieRedirect newImage = new CookieRedirect(imgReqURL, cookieName, cookie);

	try {
	    newImage.getRedirect();
	    // validates the image location before it is stored
	    new URL(newImage.getLocation());
	    ad.setImageURL(newImage.getLocation());
	}
 	catch (MalformedURLException e) {
	    log("problem with IMGIS ct URL: " +
		newImage.getLocation() +
		": " +
		e.getMessage());
	    throw new AdProviderException(e.getMessage());
	}
	catch (URLRedirectException e) {
	    log("could not fecth IMGIS image URL:" + e.getMessage());
	    throw new AdProviderException(e.getMessage());
	}
 
	// Weight is zero, and the image location doubles as the ad id.
	ad.setProvider(this);
	ad.setWeight(0);
	ad.setID(newImage.getLocation().toString()); 
	
	return true;

    }

    public Hashtable getTemplateParams()
    {	
	Hashtable ht = super.getTemplateParams();
	
	ht.put("adprovider.req.cookie",cookieName);
	// Ids left unset in the configuration are exposed as empty strings.
	ht.put("adprovider.req.network", NETWORK_ID == null ? "" : NETWORK_ID);
	ht.put("adprovider.req.a", ID_A == null ? "" : ID_A);
	ht.put("adprovider.req.b", ID_B == null ? "" : ID_B);
	ht.put("adprovider.req.c", ID_C == null ? "" : ID_C);
	ht.put("adprovider.update", Integer.toString(updateInterval));
	ht.put("adprovider.req.image.url", imgReqPath);
	ht.put("adprovider.req.clickthru.url", ctReqPath);

	return ht;
    }

    protected Vector loadAds()
    {
	return null;
    }

    protected void loadConfig()
	throws AdProviderException
    {

	super.loadConfig();

	// Both URLs are cleared first, so a failed rebuild leaves them null rather than keeping the
	// previous values.
	ctReqURL = null;
	imgReqURL = null;
	
	NETWORK_ID = props.getString(propPrefix + "req.network", null) ; 

	ID_A = props.getString(propPrefix + "req.a", null) ;

	ID_B = props.getString(propPrefix + "req.b", null) ;

	ID_C = props.getString(propPrefix + "req.c", null) ;

	cookieName = props.getString(propPrefix + "req.cookie", "JEB2") ;
	
	String ctReqPrefix = props.getString(propPrefix + "req.clickthru.url.prefix",
					     "/?addlink");

	String ctReqSuffix = props.getString(propPrefix + "req.clickthru.url.suffix",
					     "|IMGIS");

	String imgReqPrefix = props.getString(propPrefix + "req.image.url.prefix",
					      "/?addserv");

	String imgReqSuffix = props.getString(propPrefix + "req.image.url.suffix",
					      "|IMGIS");

	String reqSeparator = props.getString(propPrefix + "req.url.separator",
					      "|");

	// Each set id is appended after the separator in a fixed order (network, a, b, c), then the
	// suffix. For example, prefix P, separator "|", network N and only ID_A = A set give "P|N|A"
	// followed by the suffix; unset ids leave no empty segment.
	ctReqPath = ctReqPrefix;

	if (NETWORK_ID != null) {
	    ctReqPath = ctReqPath + reqSeparator + NETWORK_ID ;
	}
	if (ID_A != null) {
	    ctReqPath = ctReqPath + reqSeparator + ID_A ;
	}
	if (ID_B != null) {
	    ctReqPath = ctReqPath + reqSeparator + ID_B ;
	}
	if (ID_C != null) {
	    ctReqPath = ctReqPath + reqSeparator + ID_C ;
	}
	if(ctReqSuffix != null) {
	    ctReqPath = ctReqPath + ctReqSuffix ;
	}

	imgReqPath = imgReqPrefix;

	if (NETWORK_ID != null) {
	    imgReqPath = imgReqPath + reqSeparator +  NETWORK_ID ;
	}
	if (ID_A != null) {
	    imgReqPath = imgReqPath + reqSeparator +  ID_A ;
	}
	if (ID_B != null) {
	    imgReqPath = imgReqPath + reqSeparator +  ID_B ;
	}
	if (ID_C != null) {
	    imgReqPath = imgReqPath + reqSeparator +  ID_C ;
	}

	if(imgReqSuffix != null) {
	    imgReqPath = imgReqPath + imgReqSuffix ;
	}
	
	// Any failure to build either URL becomes an AdProviderException, so the configuration load
	// fails as a whole.
	try {
	    ctReqURL = new URL(ctReqPath);
	    imgReqURL = new URL(imgReqPath);
	}
	catch (Exception e) {
	    throw new AdProviderException
		("could not build adforce url" + e.toString());
	}
	
    }

    public String getType()
    {
	return "adforce";
    }
}
