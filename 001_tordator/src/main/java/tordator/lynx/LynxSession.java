/*
 * Tracks one visitor across sites. The constructor records request headers and an ID, hit appends
 * timed log entries, and site sessions are registered in two tables, by ID and by site name. keep
 * reports whether any site session is unexpired, and shutdown closes every site session and hands
 * the session to lynx.saveSessionInfo. writeSessionInfo dumps the headers and log entries as text
 * lines.
 */
package tordator.lynx;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import tordator.io.LogContext;
import tordator.stats.StatsTable;
import tordator.util.TypedProperties;

public class LynxSession {

    public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
    public static final String	rcsid = "$Id: LynxSession.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;
    Lynx lynx = null ;
    LogContext lc = null ;
    TypedProperties props = null ;
    String sessionID = "" ;
    int siteSessionCount = 0 ;
    /**
     * Keyed by site session ID. siteSessionsBySite holds the same objects keyed by site name, so a
     * later session for the same site replaces the earlier one in that table only.
     */
    Hashtable siteSessions ;
    Hashtable siteSessionsBySite ;
    String mostRecentSiteName = null ;
    String firstURL = null ;
    String lastURL = null ;
    long lastTime = System.currentTimeMillis() ;
    long created = System.currentTimeMillis() ;
    Vector logEntries = new Vector() ;
    String refererURL = null ;
    String remoteUser = null ;
    String agentInfo = null ;
    String acceptLang = null ;
    String magic = null ;
    int hits = 0 ;
    /**
     * Set by markAsDead. hit and addSiteSession still proceed on a dead session but log an error.
     */
    boolean dead = false ;

    public String getMostRecentSiteName() {
	return mostRecentSiteName ;
    }

    public void hit(Site site, HttpServletRequest req) {
	mostRecentSiteName = site.getName() ;
	if(dead) 
	    lc.error("hit dead lynx session " + sessionID +
		     ", check reaper code") ;
	lastURL = req.getPathInfo() ;
	long now = System.currentTimeMillis() ;
	// Logs whole seconds since the previous hit or creation, truncated. For example, 1999 ms gives
	// "hit 1 /path".
	logEntries.addElement("hit " + 
			      Long.toString((now - lastTime)/1000) + 
			      " " + lastURL) ;
	lastTime = now ;
	hits++ ;
    }

    public String getAgentInfo() { return agentInfo ; }
    public String getRefererURL() { return refererURL ; }
    public String getFirstURL() { return firstURL ; }
    public String getLastURL() { return lastURL ; }
    public String getRemoteUser() { return remoteUser ; }
    public String getAcceptLang() { return acceptLang ; }

    public void setMagic(String key) { 
	magic = key ; 
	if(lc.getTrace())
	    lc.log("magic for lynx session " + getID() +
		   " is " + magic) ;
    }

    public String getMagic() { return magic ; }

    StatsTable stats = null ;

    public static long currentSessionID = 0L ;

    /**
     * Uses the clock unless it has not moved past the last ID, then adds one. So with current 1000
     * and now 1000 the result is 1001, and IDs stay strictly increasing.
     */
    public synchronized static long nextSessionID() {
	long now = System.currentTimeMillis() ;
	if (now > currentSessionID)
	    currentSessionID = now ;
	else
	    currentSessionID++ ;
	return currentSessionID ;
    }

    public void incr(String which, int n) { stats.incr(which, n) ; }

    void addSiteSession(SiteSession ss) {
	// Counts every addition. removeSiteSession does not lower it.
	siteSessionCount++ ;
	if(dead) 
	    lc.error("assind site session " + ss.getID() +
		     " to dead lynx  session " + sessionID + 
		     ", check reaper code") ;
	if(lc.getTrace())
	    lc.log("adding new site session " + ss.getID() +
		   " to lynx session " + getID()) ;
	siteSessions.put(ss.getID(), ss) ;
	siteSessionsBySite.put(ss.getSite().getName(), ss) ;
    }

    void removeSiteSession(SiteSession ss) {
	if(lc.getTrace())
	    lc.log("removing site session " + ss.getID() +
		   " from lynx session " + getID()) ;
	siteSessions.remove(ss.getID()) ;
	siteSessionsBySite.remove(ss.getSite().getName()) ;
    }

    public SiteSession findSiteSession(Site site) {
	return (SiteSession)siteSessionsBySite.get(site.getName()) ;
    }

    public void login(String siteName, String userName) {
	logEntries.addElement("login " + siteName + " " + userName) ;
    }

    /**
     * Header values may be null and are later written as "null". The ID is "L" followed by
     * nextSessionID.
     */
    LynxSession(Lynx lynx, LogContext lc, HttpServletRequest req) {
	this.lynx = lynx ;
	this.lc = lc ;
	stats = new StatsTable(lynx) ;
	dead = false ;
	remoteUser = req.getRemoteUser() ;
	agentInfo =  req.getHeader("User-Agent") ;
	firstURL = req.getPathInfo() ;
	refererURL = req.getHeader("Referer") ;
	acceptLang = req.getHeader("Accept-Language") ;
	siteSessions = new Hashtable() ;
	siteSessionsBySite = new Hashtable() ;
	sessionID = "L" + nextSessionID() ;
    }
    
    public String getID() { return sessionID ; }
    
    public boolean keep() {
	boolean keepMe = false ;
	// Iterates a shallow copy so that site sessions added or removed meanwhile do not disturb the
	// enumeration. It returns true at the first unexpired one.
	Hashtable copy = (Hashtable)siteSessions.clone() ;
	Enumeration e = copy.elements() ;
	while(e.hasMoreElements()) {
	    SiteSession ss = (SiteSession)e.nextElement() ;
	    if(!ss.isExpired()) {
		if(lc.getTrace())
		    lc.log("keeping lynx session " + getID() +
			   " because at least one site session is still active: " +
			   ss.getID()) ;
		return true ;
	    }
	}
	if(lc.getTrace())
	    lc.log("lynx session " + getID() +
		   " is ready for retirement") ;
	return false ;
    }

    public boolean isInUse() {
	// Only looks at whether site sessions are registered, not whether they are expired.
	if(siteSessions.size() > 0)
	    return true ;
	return false ;
    }

    public void shutdown(String reason) {
	if(lc.getTrace())
	    lc.log("shutting down site sessions for LynxSession " + getID()) ;
	Enumeration e = siteSessions.elements() ;
	while(e.hasMoreElements()) {
	    SiteSession ss = (SiteSession)e.nextElement() ;
	    ss.shutdown(reason) ;
	}
	if(lc.getTrace()) {
	    lc.log("session " + sessionID + 
		   ": ref=\"" + refererURL + "\"" + 
		   " first=\"" + firstURL + "\"" + 
		   " last=\"" + lastURL + "\", " + 
		   hits  + " page views") ;
	    lc.log("session " + sessionID + 
		   ": user=\"" + remoteUser + "\"" + 
		   " agent=\"" + agentInfo + "\"" + 
		   " lang=\"" + acceptLang + "\"") ;
	}
	// Called after every site session has been told to shut down.
	lynx.saveSessionInfo(this) ;
    }

    /**
     * Writes created, ref, agent and lang lines, then each log entry, then last (time of the
     * latest hit) and closed (the current time).
     */
    public void writeSessionInfo(Writer out)
	throws IOException {
	out.write("created " + 
		  new Date(created).toString() +
		  "\n") ;
	out.write("ref " + refererURL + "\n") ;
	out.write("agent " + agentInfo + "\n") ;
	out.write("lang " + acceptLang + "\n") ;
	Enumeration e = logEntries.elements() ;
	while(e.hasMoreElements()) {
	    String s = (String)e.nextElement() ;
	    out.write(s + "\n") ;
	}
	out.write("last " + 
		  new Date(lastTime).toString() + 
		  "\n") ;
	out.write("closed " + 
		  new Date().toString() + 
		  "\n") ;
    }

    public boolean getTrace() { return lc.getTrace() ; }

    public void markAsDead() { dead = true ; }
}
