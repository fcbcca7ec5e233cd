/*
 * Writes the current date, time or both, formatted by java.text.DateFormat, to the response
 * stream, with the command request parameter choosing which. The locale comes from the site via
 * the locale parameter, and the dstyle and tstyle parameters go through getStyle to pick style
 * constants.
 */
package tordator.lynx;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import tordator.io.BufferedOutputStream2;
import tordator.util.Utils;

class DateTimeLynx extends GenericLynx {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: DateTimeLynx.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    /**
     * Matches short, medium, long and full ignoring case; null, "default" and any unrecognised
     * text such as "lng" all fall back to MEDIUM rather than failing.
     */
    static int getStyle(String s) {
        if (s==null)
            return DateFormat.MEDIUM;
        if (s.equalsIgnoreCase("short"))
            return DateFormat.SHORT;
        if (s.equalsIgnoreCase("medium"))
            return DateFormat.MEDIUM;
        if (s.equalsIgnoreCase("long"))
            return DateFormat.LONG;
        if (s.equalsIgnoreCase("full"))
            return DateFormat.FULL;
        if (s.equalsIgnoreCase("default"))
            return DateFormat.MEDIUM;
        return DateFormat.MEDIUM;
    }

    public void service(LynxRequest req, LynxResponse res) throws IOException {

        BufferedOutputStream2 out = res.getOutputStream();

        // The default "show" matches no branch below, so a request without a command gets the
        // unknown-command message.
        String command = req.getString("command", "show");
        req.getPath();
        Site site = req.getSite();
        req.getUser();

        Locale loc = site.getLocale(req.getString("locale", "default"));
        int dateStyle = getStyle(req.getString("dstyle", "default"));
        int timeStyle = getStyle(req.getString("tstyle", "default"));

        // One Date per request, so the datetime output shows date and time of the same instant.
        Date date = new Date();

        if (command.equals("date")) {
            out.write(DateFormat.getDateInstance(dateStyle, loc).format(date));
            res.setRespCode(LynxResponse.RC_OK);
        } else if (command.equals("datetime")) {
            out.write(DateFormat.getDateTimeInstance(dateStyle, timeStyle, loc).format(date));
            res.setRespCode(LynxResponse.RC_OK);
        } else if (command.equals("time")) {
            out.write(DateFormat.getTimeInstance(timeStyle, loc).format(date));
            res.setRespCode(LynxResponse.RC_OK);
        } else {
            out.write("unknown command: "+Utils.htmlize(command));
            // Even an unknown command reports RC_OK, with the message as the body.
            res.setRespCode(LynxResponse.RC_OK);
        }


    }
}
