package tordator.lynx;

import javax.servlet.http.HttpServletRequest;

/**
 * extends a SiteSession with stuff related to the user.
 */
public interface SiteSessionExtension {
    abstract public SiteSession getSiteSession();
    
    /**
     * get the SiteExtension that this SiteSessionExtension
     * belongs to.
     */
    abstract public SiteExtension getSiteExtension();
    
    /**
     * Instruct the extension to go down. Free any
     * resources taht you have collected. 
     * be sure to pass the reason this is being shutdown on to all
     * the users of this extension.
     */
    abstract public void shutdownSiteSessionExtension(String reason);

    /**
     * Called when the hit() method on the SiteSession is called 
     */
    abstract public void hit(HttpServletRequest req);
}
