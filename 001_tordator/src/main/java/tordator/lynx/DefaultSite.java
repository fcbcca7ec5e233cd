/*
 * A non-virtual Site whose category checks look names up in validCats, a table of SiteCategory
 * objects keyed by name.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Hashtable;

import tordator.util.TypedProperties;

public class DefaultSite extends Site {

    Hashtable validCats = new Hashtable();

    public DefaultSite(Lynx lynx, String name, TypedProperties props)
	throws LynxServiceException, AuthException, IOException, SiteNotFoundException {
	super(lynx, name, props);
	isVirtual = false;
    }

    public DefaultSite(Lynx lynx, String name)
	throws LynxServiceException, AuthException, IOException, SiteNotFoundException {
	super(lynx, name);
	isVirtual = false;
    }

    /**
     * False for a null or unknown name; otherwise the category's own isLeaf result.
     */
    public boolean isLeafCategory(String catName) {
	if (catName == null)
	    return false;
	SiteCategory cat = (SiteCategory) validCats.get(catName);
	if (cat == null)
	    return false;
	return cat.isLeaf();
    }

    /**
     * Null is rejected first because Hashtable.get throws on a null key; any present key counts as
     * valid.
     */
    public boolean isValidCategory(String catName) {
	if (catName == null)
	    return false;
	SiteCategory cat = (SiteCategory) validCats.get(catName);
	if (cat == null)
	    return false;
	return true;
    }
}
