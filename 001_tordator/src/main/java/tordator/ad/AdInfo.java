package tordator.ad;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * This represents an advertisement. It is basically an URL to an image
 * to display and an URL to navigate to if the image is clicked on. There
 * are also fields to array the ad in a specific category.
 */

public class AdInfo {
    static public final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid = "$Id: AdInfo.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    // Conceptual features relate to conceptual category information about sites.
    // For eg. web sites may have tags like 'porn', 'gay', 'music', 'sports', where they obey
    // varying norms of social acceptability.

    String ip;			// IP of site user is coming from;
    String session;
    float weight = 1;

    int seqNo;			// sequence number of this ad within the screen
    int delay;			// millisecs after which to show this ad

    int conCategory;		// conceptual category of map. 
    int conAcceptCategories;	// categories it likes to be shown near, 
    // 0 if doesn't care
    
    int sz = -1;

    // ad categories specified by vendor
    int venCategory;		// same as category for user. eg, to match with a user having the 
    // same category, though may want to use a different ad for porn
    int venAcceptCategories;	//the categories this vendor wants to be picked up with

    String venID;	// id of this ad.

    public AdInfo(String session, int seqNo, String ip, int conCat, int conCatAccept) {
	this.conAcceptCategories = conCatAccept;
	this.conCategory = conCat;
	this.seqNo = seqNo;
	this.session = session;
	this.ip = ip;
    }

    String evenID = null;

    String eclickThruURL = null;
    String eimageURL = null;
    String imageURL;	//url of the ad image
    URL localImageURL;	//local copy of the ad image

    String clickThruURL;	//url to go to when the ad is clicked on
    AdProvider provider;	// The ad provider from which we got this ad

    static String validTypes[] = {".gif", ".jpg", ".png"};
    public static boolean isValidAdImageURL(String imageURL) {
	int th = imageURL.indexOf(":");
	if (th == -1)
	    return false;

	for (int i = 0; i< validTypes.length; i++) {
	    if (imageURL.endsWith(validTypes[i])) 
		return true;
	}
	return false;
    }


    // ctu is null if click thru is not required.
    public AdInfo(String imageURL, 
		  String clickThruURL, int category, int acceptCategories, 
		  String id,
		  AdProvider provider, int sz) throws AdProviderException {

	this.venCategory = category;
	this.venAcceptCategories = acceptCategories;
	this.venID = id;
	this.evenID = URLEncoder.encode(id);

	this.imageURL = imageURL;
	if (imageURL == null)
	    throw new AdProviderException("no image URL");
	if (!isValidAdImageURL(imageURL))
	    throw new AdProviderException("invalid image URL: \"" + imageURL + "\"");
	eimageURL = URLEncoder.encode(imageURL.toString());

	this.clickThruURL = clickThruURL;
	if (clickThruURL != null)
	    eclickThruURL = URLEncoder.encode(clickThruURL);
	else
	    eclickThruURL = null;

	this.provider = provider;

	this.sz = sz;
    }

    public String getURLEncodedID() 
    {
	return evenID;
    }

    public String getURLEncodedClickThruURL() 
    {
	return eclickThruURL;
    }

    public String getURLEncodedImageURL() 
    {
	return eimageURL;
    }

    public int getDelay() {
	return delay;
    }

    public void setDelay(int delay) {
	this.delay = delay;
    }


    /* the format of a list file consists of lines of this sort:
	unique-id,url,sz,clickthru-url,restrict,weight

	where the restrict field consists of characters saying which sites
	to restrict the display on. The other fields are self-explanatory.

	restrict: . means any site
    */
    public String toListFormat() 
    {
	String ctu = getClickThruURL();
	if (ctu == null)
	    ctu = "";
	return getID()+","+
	    getLocalImageURL()+","+
	    getSize()+","+
	    ctu+","+
	    ","+
	    "*";
    }

    public String getSession() {
	return session;
    }

    public float getWeight() {
	return weight;
    }

    public void setWeight(float wt) {
	weight = wt;
    }

    public int getSize() {
	return sz;
    }

    public void setSize(int sz) {
	this.sz = sz;
    }

    public synchronized URL getLocalImageURL() {
	if (localImageURL == null) {
	    try {
		localImageURL = provider.getOracle().getLocalImageURL(imageURL);
	    }
	    catch (IOException e) {
		provider.getOracle().error("error while fetching local image URL for ad ", e);
	    }
	}
	return localImageURL;
    }

    public boolean prefetch() {
	if (imageURL == null)
	    return false;
	if (localImageURL != null)
	    return true;
	try {
	    localImageURL = provider.getOracle().getLocalImageURL(imageURL);
	}
	catch (Exception e) {
	    provider.getOracle().error("could not prefetch "+ imageURL + ": ", e);
	    return false;
	}
	if (localImageURL == null)
	    return false;
	return true;
    }

    public String getImageURL() {
	return imageURL;
    }

    public String getClickThruURL() {
	return clickThruURL;
    }

    public void setImageURL(String url) {
	this.imageURL = url;
	eimageURL = URLEncoder.encode(url.toString());
    }

    public void setClickThruURL(String url) {
	this.clickThruURL = url;
	if (url != null)
	    eclickThruURL = URLEncoder.encode(url);
	else
	    eclickThruURL = null;
    }

    public String getID() {
	return venID;
    }
    
    public void setID(String id) {
	venID = id;
	evenID = URLEncoder.encode(id);
    }

    public void setProvider(AdProvider provider) {
	this.provider = provider;
    }

    public AdProvider getProvider() {
	return provider;
    }

    public String toString() {
	if (clickThruURL == null) {
	    if (imageURL != null)
		return imageURL;
	    else
		return "null";
	}
	return imageURL+" -> " + clickThruURL;
    }

    public void set(AdInfo from) {
	this.venCategory = from.venCategory;
	this.venAcceptCategories = from.venAcceptCategories;
	this.venID = from.venID;
	this.evenID = from.evenID;

	this.imageURL = from.imageURL;
	this.eimageURL = from.eimageURL;
	this.localImageURL = from.localImageURL;
	this.clickThruURL = from.clickThruURL;
	this.eclickThruURL = from.eclickThruURL;

	this.provider = from.provider;
    }

    Hashtable tparams=null;
    public Hashtable getTemplateParams() {
	if (tparams == null) 
	    tparams = new Hashtable();
	tparams.put("ad.image.size", Integer.toString(sz));
	if (getLocalImageURL() != null)
	    tparams.put("ad.image.lurl", localImageURL);
	else
	    tparams.put("ad.image.lurl", "");
	if (imageURL != null)
	    tparams.put("ad.image.url", imageURL);
	else
	    tparams.put("ad.image.url", "");
	if (clickThruURL != null)
	    tparams.put("ad.clickthru.url", clickThruURL);
	else
	    tparams.put("ad.clickthru.url", "");
	if (venID != null)
	    tparams.put("ad.id", venID);
	else
	    tparams.put("ad.id", "");
	if (provider != null) {
	    tparams.put("ad.provider.name", provider.getName());
	    tparams.put("ad.provider.type", provider.getType());
	}
	else {
	    tparams.put("ad.provider.name", "");
	    tparams.put("ad.provider.type", "");
	}
	return tparams;
    }
}
