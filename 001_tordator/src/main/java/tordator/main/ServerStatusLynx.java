/*
 * Renders a status page for the "show" command by streaming a begin template, then one data
 * template per context member chosen by that member's type, then an end template, all from the
 * service's templates directory. Each template is written with a five-slot array of parameter
 * tables covering the user, the request, the current member, the context and a property set.
 * Template files are resolved to canonical paths and rejected unless they stay under that
 * directory; any other command gets code 5.
 */
package tordator.main;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;
import tordator.lynx.GenericLynx;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;

/**
 * Provides status information in terms of a request.
 */

public class ServerStatusLynx extends GenericLynx {

  public final static String copyright =
"Copyright (C) 2001 Example Corp..  All rights reserved.";

  public final static String rcsid =
"$Id: ServerStatusLynx.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  File tdir;

  public synchronized void init (Lynx lynx, String name, LynxParams initParams) {
    super.init (lynx, name, initParams);
    tdir = new File (serviceRootDir, "templates");
  }
  
  public void service (LynxRequest req, LynxResponse res) throws IOException {
    BufferedOutputStream2 out = res.getOutputStream();

    String command = req.getString ("command", "show");
    req.getPath();
    req.getSite();
    User user = req.getUser();

    if (command.equals ("show")) {
      String tname = req.getString ("template", "default");
      // With the default name the files are default.begin.html and default.end.html; a name such
      // as ../x resolves outside the directory and ends the request with code 5 before anything is
      // written.
      File beginFile = new File (tdir, tname + ".begin.html");
      File endFile = new File (tdir, tname + ".end.html");
      if (!inTemplateDir (beginFile) || !inTemplateDir (endFile)) {
        res.setRespCode (5, "bad template " + tname);
        return;
      }
      byte begin[] = findBytes (beginFile);
      byte end[] = findBytes (endFile);
      Hashtable map[] = new Hashtable[5];

      // Any config value other than "new", which is the default, selects the context's current
      // properties instead of the new ones.
      String configName = req.getString ("config", "new");
      if (configName.equals("new"))
        map[4] = lynx.context.getNewProperties();
      else
        map[4] = lynx.context.getProperties();
      map[3] = lynx.context.getTemplateParams();
      // Slot 2 is filled per member in the loop and cleared before the end template, so the end
      // section never sees the last member's values.
      map[2] = null;  // loop variable
      map[1] = req.getTemplateParams();
      map[0] = user == null ? null : user.getTemplateParams();

      out.write (begin, map);
      Vector members = lynx.context.getMembers();
      Enumeration e = members.elements();
      while (e.hasMoreElements()) {
        REMember rem = (REMember)e.nextElement();
        map[2] = rem.getTemplateParams();
        // Members with no template table, no member.type entry, or a data file outside the
        // directory are skipped; the last two cases also log a warning.
        if (map[2] == null)
          continue;
        String remType = (String)map[2].get ("member.type");
        if (remType == null) {
          lynx.warning ("context member "  + rem.getIdentifier() +
          " does not indicate its status context type");
          continue;
        }
        // For an AutoInstaller member, whose type is "autoinstall", the default file is
        // default.autoinstall.data.html.
        File dataFile = new File (tdir, tname + "." + remType + ".data.html");
        if (!inTemplateDir (dataFile)) {
          lynx.warning ("context member " + rem.getIdentifier() +
          " has a status template outside the template directory");
          continue;
        }
        byte data[] = findBytes (dataFile);
        out.write (data, map);
      }
      map[2] = null;
      out.write (end, map);
      res.setRespCode (0);
      return;
    }

  res.setRespCode (5, "bad command " + command);
  }

  private boolean inTemplateDir (File f) throws IOException {
    String base = tdir.getCanonicalPath();
    // The trailing separator keeps a sibling such as templates2 from passing the prefix test, and
    // canonical paths resolve any .. segments before the comparison.
    if (!base.endsWith (File.separator))
      base = base + File.separator;
    return f.getCanonicalPath().startsWith (base);
  }

}
