/*
 * Writes access lines in the common log format, appending to a file named from a root name plus a
 * timestamp suffix. openlog must run before the log methods; before that, and after closelog, log
 * is null and each log call writes nothing because its exception is caught. A static table maps
 * each root name to its open logger, so rotate(String) can close a log and reopen it under a fresh
 * timestamped name.
 */
package tordator.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.util.Utils;

public class CLFLogger {
/*<<NO-CLASSLOADER-START>>*/
    public static final String copyright =
    "Copyright (C) 2001 Sample Works Ltd..  All rights reserved.";
    public static final String rcsid =
    "$Id: CLFLogger.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String filename;
    String rootfilename;
    PrintStream log;
    boolean extended;
    /**
     * Shared by all instances: openlog adds an entry, closelog removes it, and a second logger
     * with the same root name replaces the first.
     */
    static Hashtable loggers = new Hashtable();
    File rootDir;

    public CLFLogger() {
        this("connect.log");
    }

    public CLFLogger(String rootfilename) {
        this(rootfilename, null);
    }

    public CLFLogger(File rootDir, String rootname, String logformat) {
        this.log = null;
        this.extended = false;
        this.rootDir = null;

        this.rootDir = rootDir;
        this.rootfilename = rootname;

        if (logformat != null && logformat.equals("extended")) {
            extended = true;
        }
    }

    public CLFLogger(String rootname, String logformat) {
        this(null, rootname, logformat);
    }

    /**
     * Builds '.', then Date.getYear() (years since 1900, unpadded), then month, day, hour, minute
     * and second as two digits each, such as 0305 for day 5 of month 3; two opens within one
     * second reuse one name and append to the same file.
     */
    private void setFilename() {
        Date now = new Date();
        StringBuffer buffer = new StringBuffer(16);

        int nextf;

        buffer.append('.');

        nextf = now.getYear();
        buffer.append(nextf);

        nextf = now.getMonth()+1;
        if (nextf < 10) buffer.append("0");
        buffer.append(nextf);

        nextf = now.getDate();
        if (nextf < 10) buffer.append("0");
        buffer.append(nextf);

        nextf = now.getHours();
        if (nextf < 10) buffer.append("0");
        buffer.append(nextf);

        nextf = now.getMinutes();
        if (nextf < 10) buffer.append("0");
        buffer.append(nextf);

        nextf = now.getSeconds();
        if (nextf < 10) buffer.append("0");
        buffer.append(nextf);

        filename = rootfilename + buffer.toString();
    }

    public void openlog() throws IOException {
        setFilename();
        if (rootDir != null) {
            log = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(rootDir, filename), true)));
        } else {
            log = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename, true)));
        }

        loggers.put(rootfilename, this);
    }

    public void closelog() throws IOException {
        log.close();
        loggers.remove(rootfilename);
        log = null;
    }

    public void log(String ip, String uri) {
        try {
            // Request version, status 200 and size 1 are fixed; the '\r' before println's
            // separator gives CR LF endings where that separator is LF.
            log.println(ip + ' ' + "- - " + '[' + Utils.clfTime() + "] " + '"' + uri + " HTTP/1.0\" 200 1\r");
            log.flush();
        } catch (Exception e) {
        }
    }

    public void log(String ip, String authuser, String uri, long nbytes, String referrer) {
        try {
            // Null or empty values become the format's placeholders.
            if (authuser == null || authuser.equals("")) authuser = "-";
            if (ip == null || ip.equals("")) ip = "0.0.0.0";
            log.print(ip + ' ' + "- " + authuser + " [" + Utils.clfTime() + "] " + '"' + uri + " HTTP/1.0\" 200 " + nbytes);
            // Extended format adds the quoted referrer and an empty quoted user agent.
            if (extended) {
                log.println(" \"" + referrer + "\" \"\"" + "\r");
            } else {
                log.println("\r");
            }
            log.flush();
        } catch (Exception e) {
        }
    }

    /**
     * If openlog fails, the logger is left out of the registry with a null stream, so later log
     * calls write nothing.
     */
    public void rotate() {
        try {
            closelog();
            openlog();
        } catch (IOException e) {
            System.out.println("***WARNING*** Exception " + e + " while rotating log " + filename);
        }
    }

    public static void list(PrintStream out) {
        Enumeration e = loggers.elements();
        while (e.hasMoreElements()) {
            CLFLogger l = (CLFLogger)e.nextElement();
            out.println(l.rootfilename + " -> " + l.filename);
        }
    }

    public static void rotate(String log) {
        rotate(log, System.out);
    }

    /**
     * Looks the logger up by its root name, not by its timestamped file name.
     */
    public static void rotate(String log, PrintStream out) {
        CLFLogger logger = (CLFLogger)loggers.get(log);
        if (logger != null) {
            logger.rotate();
            out.println("log " + log + " rotated. New log is " + logger.filename);
        } else {
            out.println("Warning: No such logger (" + log + "), could not rotate");
        }
    }
/*<<NO-CLASSLOADER-END>>*/
}
