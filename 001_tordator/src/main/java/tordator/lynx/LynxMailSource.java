/*
 * Supplies one outgoing email to the MailSource-based sender. Recipients, sender, subject, SMTP
 * host and body come from the constructor fields, and the sender calls status and done to report
 * progress into the site's logs. Depending on mapIt, the body is either written raw or expanded
 * through BufferedOutputStream2 with the given maps.
 */
package tordator.lynx;

import java.io.PrintStream;
import java.util.Hashtable;

import tordator.email.MailSource;
import tordator.io.BufferedOutputStream2;
import tordator.main.ParaServer;
import tordator.util.Utils;

/**
 * mail source for lynx messages. 'fromUser', if not null, is the From: header in the email, otherwise the user's address
 */
public class LynxMailSource implements MailSource {
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved."; //$NON-NLS-1$
    public static final String rcsid = "$Id: LynxMailSource.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $"; //$NON-NLS-1$

    String smtpHost;
    String[] toUser;
    String[] ccUser;
    String[] bccUser;
    boolean mapIt = true;
    User user;
    Site site;
    String subj;
    String fromUser = null;
    byte[] bdata;
    Hashtable[] map;

    /**
     * Keeps the recipient arrays as given, without copying them.
     */
    public LynxMailSource(String smtpHost, String[] toUser, String[] ccUser, String[] bccUser, String fromUser, User user,
            Site site, String subj, byte[] bdata, Hashtable[] map, boolean mapIt) {
        this.smtpHost = smtpHost;
        this.toUser = toUser;
        this.fromUser = fromUser;
        this.ccUser = ccUser;
        this.bccUser = bccUser;
        this.site = site;
        this.user = user;
        this.subj = subj;
        this.bdata = bdata;
        this.mapIt = mapIt;
        this.map = map;
    }

    /**
     * Single-recipient form: each address, even a null one, becomes a one-element array, so to, cc
     * and bcc never return null for objects built here.
     */
    public LynxMailSource(String smtpHost, String toUser, String ccUser, String bccUser, String fromUser, User user, Site site,
            String subj, byte[] bdata, Hashtable[] map, boolean mapIt) {
        this.smtpHost = smtpHost;
        this.toUser = new String[1];
        this.fromUser = fromUser;
        this.ccUser = new String[1];
        this.bccUser = new String[1];
        this.toUser[0] = toUser;
        this.ccUser[0] = ccUser;
        this.bccUser[0] = bccUser;
        this.site = site;
        this.user = user;
        this.subj = subj;
        this.bdata = bdata;
        this.mapIt = mapIt;
        this.map = map;
    }

    public String[] bcc() {
        return bccUser;
    }

    public String[] cc() {
        return ccUser;
    }

    public String[] to() {
        return toUser;
    }

    /**
     * The sender is chosen in this order: the explicit fromUser, a fixed mailer address when there
     * is no user, then the user's email, with the fixed address again if reading the email throws.
     */
    public String from() {
        if (fromUser != null) {
            return fromUser;
        }
        if (user == null) {
            return "mailer@sender.example";
        }
        // if explicit from specified, then it takes precedence
        if (user.isAnonymous() && (fromUser != null)) {
            return fromUser;
        }

        try {
            return user.getEmail();
        } catch (Exception e) {
            site.error("cant get sender email address", e);
            return "mailer@sender.example";
        }
    }

    /**
     * Returns an empty name when there is no user, and "Anonymous User" if the user's real name
     * cannot be read.
     */
    public String name() {
        if (user == null) {
            return "";
        }
        try {
            return user.getRealName();
        } catch (Exception e) {
            site.error("cant get sender full name", e);
            return "Anonymous User";
        }
    }

    public String subject() {
        return subj;
    }

    /**
     * With mapIt the body goes through BufferedOutputStream2 with the maps plus a trailing line
     * break; otherwise the bytes are written unchanged. Errors are logged and not rethrown, so the
     * sender cannot detect a lost body.
     */
    public void data(PrintStream out) {
        try {
            if (mapIt) {
                BufferedOutputStream2 bos = new BufferedOutputStream2(out);
                bos.write(bdata, map);
                bos.writeln();
                bos.flush();
            } else {
                out.write(bdata);
            }
        } catch (Exception e) {
            site.error("loosing email data", e);
        }
    }

    public String host() {
        return smtpHost;
    }

    public void status(String msg) {
        if (site.getTrace()) {
            site.log("smtp send: " + msg);
        }
    }

    public void done(boolean succeeded) {
        // The log line holds the site name, the sender, the body size in bytes, the SMTP host,
        // then the to, cc and bcc lists, each joined with "+" and separated by "/". Successes go
        // to the Lynx email log and failures to the Lynx error log; bdata must be non-null.
        String descr = site.getName() + " " + from() + " " + Integer.toString(bdata.length) + " " + smtpHost + " " + Utils.joinString(toUser, "+") + "/"
                + Utils.joinString(ccUser, "+") + "/" + Utils.joinString(bccUser, "+");
        if (succeeded) {
            site.getLynx().logEmail("sent " + descr);
        } else {
            site.getLynx().error("email send failed: " + descr);
        }
        if (site.getTrace()) {
            site.log("smtp send done");
        }
    }

    public String getLocalHostName() {
        // A per-site site.email.localhost property overrides the server-wide host name.
        return site.getProperties().getString("site.email.localhost", ParaServer.localHostName);
    }
}
