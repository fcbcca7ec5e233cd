/*
 * Plugin that serves a site's log directory as HTML: it lists log files grouped by day, deletes
 * selected logs, or writes one log's contents between header and footer templates. The command
 * parameter selects the branch and defaults to show; the list branch also runs whenever the
 * request has no path. Each branch builds a two-slot parameter map, with per-row values in slot 0
 * and the request's params in slot 1, and fills site templates looked up for this plugin. Log
 * names are read at fixed positions: six date characters, one skipped character, then six time
 * digits.
 */
package tordator.lynx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;

public class SiteLogLynx implements LynxPlugin {
  public final static String copyright =
      "Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
      "$Id: SiteLogLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  String name;
  Lynx lynx;
  File serviceRootDir;

  public void clearCache() {}

  public File getServiceRootDir() {
    return serviceRootDir;
  }

  public String getName() {
    return name;
  }

  SiteLogLynx() {}

  synchronized public void init(Lynx lynx, String name,
                                LynxParams initParams) {
    this.name = name;
    this.lynx = lynx;
    // Resolves to services/<name> beneath the Lynx root directory.
    serviceRootDir = new File(new File(lynx.getRootDir(), "services"), name);
  }

  public void service(LynxRequest req, LynxResponse res) {
    Site site = req.getSite();
    BufferedOutputStream2 out = res.getOutputStream();

    String command = req.getString("command", "show");
    String path = req.getPath();
    if (command.equals("topsecret")) {
      if (req.getUser() == null) {
        res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
      }
      return;
    }
    if (command.equals("delete")) {
      Hashtable[] map = new Hashtable[2];
      map[0] = new Hashtable();
      map[1] = req.getTemplateParams();
      try {
        byte[] pre = site.getTBytes(this, "predelete.html");
        byte[] post = site.getTBytes(this, "postdelete.html");
        byte[] entry = site.getTBytes(this, "deleteentry.html");

        out.write(pre, map);
        String[] logs = site.getLogDir().list();
        // Sorted so the files run in name order; the log that sorts last is the one whose deletion
        // triggers startSiteLog below.
        java.util.Arrays.sort(logs);
        // dut is true only when the submit text matches exactly; then every log up to and
        // including the selected filename is deleted, otherwise only the file named by filename.
        boolean dut = req.getString("go", "").equals(
                          "Delete This and All Older Logs");
        String selFile = req.getString("filename", "");

        for (int i = 0; i < logs.length; i++) {
          String lastDate = logs[i].substring(0, 6);
          map[0].put("date", lastDate);
          map[0].put("time",
                     logs[i].substring(7, 9) + ":" + logs[i].substring(9, 11) +
                     ":" + logs[i].substring(11, 13));
          if (dut || logs[i].equals(selFile)) {
            // When the log that sorts last is deleted, startSiteLog is called before the file is
            // removed.
            if (i >= (logs.length - 1)) {
              site.startSiteLog();
            }
            (new File(site.getLogDir(), logs[i])).delete();
            map[0].put("filename", logs[i]);
            out.write(entry, map);
          }
          // Stopping at the selected file limits a delete-all-older request to logs sorting at or
          // before it; if filename matches no log, dut deletes every log.
          if (logs[i].equals(selFile)) {
            break;
          }
        }
        out.write(post, map);
      } catch (IOException e) {
        lynx.log(e.toString());
        e.printStackTrace();
      }
      res.setRespCode(LynxResponse.RC_OK);
      return;
    }
    if (command.equals("list") || !req.hasPath()) {
      Hashtable[] map = new Hashtable[2];
      map[0] = new Hashtable();
      map[1] = req.getTemplateParams();
      try {
        byte[] pre = site.getTBytes(this, "prelist.html");
        byte[] post = site.getTBytes(this, "postlist.html");
        byte[] beginDay = site.getTBytes(this, "beginDay.html");
        byte[] endDay = site.getTBytes(this, "endDay.html");
        byte[] logEntry = site.getTBytes(this, "log.html");

        out.write(pre, map);
        String[] logs = site.getLogDir().list();
        java.util.Arrays.sort(logs);
        // The sentinel "x" means no day group is open yet, so no endDay is written before the
        // first group; each following file whose name starts with the current six-character date
        // stays in that group.
        String lastDate = "x";
        for (int i = 0; i < logs.length; i++) {
          if (!logs[i].startsWith(lastDate)) {
            // new date
            if (!lastDate.equals("x")) {
              out.write(endDay, map);
            }
            lastDate = logs[i].substring(0, 6);
            map[0].put("date", lastDate);
            out.write(beginDay, map);
          }
          // index is the position in the whole sorted listing, not a count within the day.
          map[0].put("index", Integer.toString(i));
          map[0].put("time",
                     logs[i].substring(7, 9) + ":" + logs[i].substring(9, 11) +
                     ":" + logs[i].substring(11, 13));
          map[0].put("filename", logs[i]);
          out.write(logEntry, map);
        }
        if (!lastDate.equals("x")) {
          out.write(endDay, map);
        }
        out.write(post, map);
      } catch (IOException e) {
        lynx.log(e.toString());
        e.printStackTrace();
      }
      res.setRespCode(LynxResponse.RC_OK);
      return;
    }

    byte[] pre = null;
    byte[] post = null;
    // Defaults to the name of the site's current log file when no logfile parameter is given.
    String logFileName = req.getString("logfile", site.getSiteLogFile().getName());
    if (logFileName == null) {
      res.setRespCode(LynxResponse.RC_NOT_FOUND, path);
      return;
    }
    lynx.log("showlog " + logFileName);
    Hashtable[] map = new Hashtable[2];
    map[0] = new Hashtable();
    map[1] = req.getTemplateParams();
    map[0].put("filename", logFileName);

    try {
      pre = site.getTBytes(this, "preedit.html");
      post = site.getTBytes(this, "postedit.html");
    } catch (Exception e) {
      lynx.log(e.toString());
      e.printStackTrace();
    }

    // reject names that could leave the log directory
    if (logFileName.indexOf(File.separator) != -1 || logFileName.indexOf('/') != -1) {
      res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED,
          "no access to " + path);
      return;
    }

    // Only plain names reach this point, so the file is resolved directly inside the log
    // directory; a missing file and a directory both answer not found.
    File logFile = new File(site.getLogDir(), logFileName);
    if (!logFile.exists() || logFile.isDirectory()) {
      lynx.log("could not find " + logFile.getAbsolutePath());
      res.setRespCode(LynxResponse.RC_NOT_FOUND, logFileName);
      return;
    }

    lynx.log("found " + logFile.getAbsolutePath());
    BufferedInputStream bis = null;
    try {
      out.write(pre, map);
      FileInputStream fis = new FileInputStream(logFile);
      bis = new BufferedInputStream(fis);
      // The log's stream is written out between the preedit and postedit templates.
      out.write(bis);
      out.write(post, map);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return;
  }

  synchronized public void shutdown() {}
}
