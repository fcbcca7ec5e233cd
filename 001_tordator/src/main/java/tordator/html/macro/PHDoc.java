package tordator.html.macro;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;

import tordator.html.HTMLSegment;

/** represents a preprocessed doc */
public class PHDoc extends PHBody
{
    /** time where doc expires */
    long expires;

    /** time where doc created */
    long created;

    /** url the doc is from
     * (is null for memory or no URL docs)
     */
    URL url;

    public PHDoc (PHParser parser, String name, String content)
    {
        super (parser, content);
        // In-memory documents have no URL, and the name argument is not stored.
        this.url = null;
        // Expiry is set to the build time itself, so getExpiry already reports a past time for
        // this document.
        this.expires = System.currentTimeMillis();
        this.created = System.currentTimeMillis();
    }

    /**
     * Times are in milliseconds, as from System.currentTimeMillis.
     */
    PHDoc (URL url, long created, long expires, PHParser parser, HTMLSegment hseg)
    {
        super (parser, hseg);
        this.url = url;
        this.expires = expires;
        this.created = created;
    }

    /** when does doc expire
        returns: expiry as a system time, in milliseconds
    */
    public long getExpiry()
    {
        return expires;
    }

    /** when was doc created
        returns: creation time as a system time, in ms
    */
    public long getCreated()
    {
        return created;
    }

    /** DEBUG, dumps doc parts to a print writer */
    public void dump (PrintWriter pw)
    {
        int i = 0;
        // i numbers the parts from 0 in the printed output.
        for (Enumeration e = getParts(); e.hasMoreElements(); i++)
        {
            PHPart p = (PHPart)e.nextElement();
            pw.println (new StringBuffer().append("(").append(i).append(") ").append(p.getDescription()).toString());
        }
    } /* dump() */

    /** get URL the doc is from (may be null) */
    URL getURL()
    {
        return url;
    } /* getURL() */
} /* PHDoc */
