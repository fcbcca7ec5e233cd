package tordator.lynx;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

/**
 * A Site specific session. This allows us to track site specific
 * information about the user. Each SiteSession belongs to a
 * LynxSession and is registered with both that session and its site.
 * <p>
 * Timeouts:
 * A timeout delta below zero means the site session never expires,
 * a delta of zero means it has already expired, otherwise the session
 * expires once the time since the last refresh exceeds the delta.
 */
public class SiteSession implements LogContext {
    public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: SiteSession.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    User user = null;		// user for this site
    Site site = null;		// site that this session is valid for
    TypedProperties props = null;
    String sessionID = "";
    LynxSession session = null; // the LynxSession which owns this SiteSession
    long timeOut = 0;		// when is the timeout value - also limit of when the session is valid
    long timeOutDelta = 0;	// length of the time out.
    long sessionStarted = 0;	// time session was created

    long lastRefresh = 0;		// time last refresh.
    int hitCount = 0;		// number of hits on this site session.
    Hashtable knownExtensions = null; // cache of site extensions on this site session.
    Hashtable siteSessions;

    Hashtable getTemplateParams() {
	Hashtable tparams = new Hashtable();
	tparams.put("ssession.id", sessionID);
	tparams.put("ssession.hitcount", Integer.toString(hitCount));
	if (user != null) {
	    tparams.put("ssession.user", user.getName());
	}
	return tparams;
    }

    static public long currentSessionID = 0;

    public Site getSite() {
	return site;
    }

    /**
     * Forward the counter to both the owning LynxSession and the site.
     */
    public void incr(String which, int n) {
	this.session.incr(which, n);
	site.incr(which, n);
    }

    public boolean getTrace() {
	if ((this.session != null) && this.session.getTrace() == true) {
	    return true;
	} else {
	    return site.getTrace();
	}
    }

    public void log(String s) {
	site.log(sessionID + ": " + s);
    }

    /**
     * Notify that something that isnt a hard error has happened.
     */
    public void warning(String s) {
	site.warning(sessionID + ": " + s);
    }

    public void error(String s) {
	site.error(sessionID + ": " + s);
    }

    public void error(String s, Throwable t) {
	site.error(sessionID + ": " + s, t);
    }

    public void count(String name) {
	site.count(name, 1);
    }

    public void count(String name, int delta) {
	site.count(name, delta);
    }

    public String getID() {
	return sessionID;
    }

    static public synchronized long nextSessionID() {
	long now = System.currentTimeMillis();
	if (now > currentSessionID) {
	    currentSessionID = now;
	} else {
	    currentSessionID += 1;
	}
	return currentSessionID;
    }

    SiteSession(LynxSession ses, Site site, User user, long timeOutDelta) throws tordator.lynx.AuthException {
	this.user = user;
	this.site = site;
	this.session = ses;

	this.timeOutDelta = timeOutDelta;
	this.sessionStarted = System.currentTimeMillis();
	lastRefresh = sessionStarted;
	timeOut = sessionStarted + timeOutDelta;
	props = new TypedProperties();
	this.sessionID = "S" + nextSessionID();

	site.addSession(this);
	ses.addSiteSession(this);
	if (user != null) {
	    user.addRef();
	}
    }

    public User getUser() {
	return user;
    }

    public void setUser(User user) {
	if (this.user == user) {
	    return;
	}
	this.sessionStarted = System.currentTimeMillis();
	this.lastRefresh = this.sessionStarted;

	if (getTrace()) {
	    this.log("Changing from user " + this.user + " to " + user + " resetting time to " + new Date(this.sessionStarted));
	}
	shutdownSiteSessionExtensions("user changed");
	if ((this.user != null) && (user != null) && (this.user.equals(user))) {
	    return;
	}

	if (this.user != null) {
	    try {
		this.user.logout();
	    } catch (AuthException same) {
		error("Couldnt set logout time for user " + this.user, same);
	    }
	    this.user.removeRef();
	}
	if (user != null) {
	    user.addRef();
	}
	this.user = user;
	site.notifySiteExtensions(new SiteSessionEvent(site, this, "changing user"));
    }

    /**
     * determine whether the current site session is still valid
     */
    public boolean isExpired() {
	if (timeOutDelta < 0) {
	    return false;
	} else if (timeOutDelta == 0) {
	    return true;
	} else if (System.currentTimeMillis() > timeOut) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Handle a hit on the site session and pass it on to the
     * owning session and the known site session extensions.
     * <p>
     * @param req request that is associated with the hit
     * @return whether this site session has died.
     */
    public boolean hit(HttpServletRequest req) {
	session.hit(site, req);
	hitCount += 1;
	synchronized (this) {
	    if (knownExtensions != null) {
		Enumeration e = knownExtensions.elements();
		while (e.hasMoreElements()) {
		    SiteSessionExtension ssx = (SiteSessionExtension) e.nextElement();
		    ssx.hit(req);
		}
	    }
	}
	if (site.getTrace()) {
	    site.log(sessionID + ": " + req.getPathInfo());
	}
	return refresh();
    }

    /**
     * Handel a hit on the site session owning object. This
     * is usually called by the above hit() method. It can also
     * be called if any other activity on the site session should
     * be registered.
     */
    public boolean refresh() {
	this.lastRefresh = System.currentTimeMillis();
	if (this.timeOutDelta < 0) {
	    return false;
	} else if (this.timeOut == 0) {
	    return false;
	} else if (this.lastRefresh > this.timeOut) {
	    return true;
	} else {
	    this.timeOut = this.lastRefresh + timeOutDelta;
	    return false;
	}
    }

    /**
     * get the millisecond of the last activity on the session.
     */
    public long getLastActivityMillis() {
	return this.lastRefresh;
    }

    public long getTimeOut() {
	return this.timeOut;
    }

    /**
     * get the time that the site sesion was created.
     */
    public long getSessionStarted() {
	return this.sessionStarted;
    }

    public void shutdown(String reason) {
	if (getTrace()) {
	    site.log(sessionID + ": shutting down site session after " +
		     Integer.toString(hitCount) + " hits: " + reason);
	}
	shutdownSiteSessionExtensions(reason);
	site.removeSession(this);
	session.removeSiteSession(this);
	if (user != null) {
	    user.removeRef();
	}
	user = null;
    }

    public void finalize() {
	if (user != null) {
	    site.warning(sessionID + ": user ref out of synch for " + user.getName());
	    user.removeRef();
	}
    }

    /**
     * get the SiteSessionExtension for the SiteSession, creating it
     * through the named site extension if it isnt known yet.
     */
    public synchronized SiteSessionExtension getSiteSessionExtension(String name) {
	if ((name == null) || (name.length() == 0)) {
	    error("attempt to find session extension for site extension with no name");
	    return null;
	} else {
	    SiteExtension sx = site.getSiteExtension(name);
	    return getSiteSessionExtension(sx);
	}
    }

    public synchronized SiteSessionExtension getSiteSessionExtension(SiteExtension sx) {
	if (sx == null) {
	    error("attempt to find session extension for null site extension");
	    return null;
	} else {
	    if (knownExtensions == null) {
		if (getTrace()) {
		    log("attempt to find session extension " + sx + " in null ssx table");
		}
		knownExtensions = new Hashtable();
	    }
	    SiteSessionExtension ssx = (SiteSessionExtension) knownExtensions.get(sx);
	    if (ssx == null) {
		ssx = sx.createSiteSessionExtension(this);
		addExtension(ssx);
	    }
	    return ssx;
	}
    }

    /**
     * add a SiteSessionExtension to the SiteSession, keyed by
     * its SiteExtension.
     */
    public synchronized void addExtension(SiteSessionExtension ssx) {
	if (ssx == null) {
	    error("attempt to add null session extension");
	} else {
	    if (knownExtensions == null) {
		knownExtensions = new Hashtable();
	    }
	    knownExtensions.put(ssx.getSiteExtension(), ssx);
	}
    }
    
    public synchronized void removeExtension(SiteSessionExtension ssx) {
	if (ssx == null) {
	    error("attempt to delete null session extension");
	} else if (knownExtensions == null) {
	    error("attempt to delete session extension " + ssx + " from empty ssx table");
	} else {
	    knownExtensions.remove(ssx.getSiteExtension());
	    ssx.shutdownSiteSessionExtension("removing site session extension");
	}
    }

    /** 
     * shutdown the internal information this Session contains.
     * Each known extension is handed back to its SiteExtension for deletion.
     */
    public synchronized void shutdownSiteSessionExtensions(String reason) {
	if (knownExtensions == null) {
	    return;
	}
	Enumeration e = knownExtensions.keys();
	while (e.hasMoreElements()) {
	    SiteExtension sx = (SiteExtension) e.nextElement();
	    SiteSessionExtension ssx = (SiteSessionExtension) knownExtensions.get(sx);
	    sx.deleteSiteSessionExtension(this, ssx, reason);
	}
	knownExtensions = null;
    }
}
