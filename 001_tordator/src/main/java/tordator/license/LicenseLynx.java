/*
 * Serves license status pages by filling HTML templates from the service's templates directory.
 * Parameters come from the site, the request, the user and a LicenseInfo built once in init. init
 * must run before service, since it sets tdir and linf. The command parameter picks the output:
 * list renders one block per feature according to its state, licpath prints the license file path,
 * and licdoc renders a data template for each usable feature.
 */
package tordator.license;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;
import tordator.lynx.GenericLynx;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.Site;
import tordator.lynx.User;

public class LicenseLynx extends GenericLynx {
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: LicenseLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  File tdir;
  LicenseInfo linf = null;

  public synchronized void init(Lynx lynx, String name, LynxParams initParams ) {
    this.name = name;
    this.lynx = lynx;
    lynx.log("initializing LicenseLynx service");
    serviceRootDir = new File(new File(lynx.getRootDir(),"services"),name);
    tdir = new File(serviceRootDir,"templates");

    linf = new LicenseInfo(lynx.getLicenseFile());

    lynx.log("LicenseLynx service initialized");
  }

  /**
   * Rejects any name whose canonical path does not start with the templates directory plus a
   * separator, so names using .. cannot leave it. The trailing separator keeps a sibling such as
   * templatesX from matching.
   */
  private File templateFile(String name) throws IOException {
    File f = new File(tdir, name);
    String base = tdir.getCanonicalPath() + File.separator;
    if(!f.getCanonicalPath().startsWith(base)) {
      throw new IOException("Template " + name + " is not within " + tdir);
    }
    return f;
  }

  public void service( LynxRequest req, LynxResponse res) throws IOException {
    BufferedOutputStream2 out = res.getOutputStream();
    String command = req.getString("command","show");
    req.getPath();
    Site site = req.getSite();
    User user = req.getUser();
    if(command.equals("list")) {
      String tname = req.getString("template","default");
      byte[] begin  = findBytes (templateFile(tname + ".begin.html"));
      byte[] expd   = findBytes (templateFile(tname + ".expired.html"));
      byte[] valid  = findBytes (templateFile(tname + ".valid.html"));
      byte[] badhost= findBytes (templateFile(tname + ".badhost.html"));
      byte[] end    = findBytes (templateFile(tname + ".end.html"));
      // Slots run from the site's parameters at index 4 down to the user's at index 0. Slots 2 and
      // 3 stay null while begin is written and are filled only inside the feature loop.
      Hashtable[] map = new Hashtable[5];
      map[4] = site.getTemplateParams();
      map[3] = null;
      map[2] = null;
      map[1] = req.getTemplateParams();
      map[0] = user == null ? null : user.getTemplateParams();
      out.write(begin, map);
      map[3] = linf.getTemplateParams();
      String[] feats = linf.getFeatures();
      for(int i=0;i<feats.length;i++) {
        map[2] = linf.getTemplateParams(feats[i]);
        // Host is tested before expiry, so a feature that is both on the wrong host and expired
        // gets the badhost template.
        if(!linf.worksOnThisHost(feats[i])) {
	  out.write(badhost,map);
        } else if(linf.expired(feats[i])) {
	  out.write(expd,map);
        } else {
	  out.write(valid,map);
        }
      }
      // Cleared so the end template does not see the last feature's parameters.
      map[2] = null;
      out.write(end, map);
      res.setRespCode(LynxResponse.RC_OK);
      return;
    } else if(command.equals("licpath")) {
      out.write(lynx.getLicenseFile().getAbsolutePath());
      res.setRespCode(LynxResponse.RC_OK);
      return;
    } else if(command.equals("licdoc")) {
      String tname = req.getString("template","default");
      byte[] begin  = findBytes (templateFile(tname + ".begin.html"));
      byte[] end    = findBytes (templateFile(tname + ".end.html"));
      Hashtable[] map = new Hashtable[6];
      map[5] = site.getTemplateParams();
      String configName  = req.getString("config","new");
      // Any config value other than the default "new" selects the current properties instead of
      // the new ones.
      if(configName.equals("new")) {
        map[4] = lynx.context.getNewProperties();
      } else {
        map[4] = lynx.context.getProperties();
      }
      map[3] = null;
      map[2] = null;
      map[1] = req.getTemplateParams();
      map[0] = user == null ? null : user.getTemplateParams();
      out.write(begin, map);
      map[3] = linf.getTemplateParams();
      String[] feats = linf.getFeatures();
      for(int i=0;i<feats.length;i++) {
        if(linf.expired(feats[i]) || !linf.worksOnThisHost(feats[i])) {
	  continue;
	}
        // Each usable feature has its own template, e.g. template default and feature F read
        // default.F.data.html. Expired or wrong-host features are skipped before any file is read.
        byte[] data = findBytes (templateFile(tname + "." + feats[i] + ".data.html"));
        map[2] = linf.getTemplateParams(feats[i]);
	out.write(data,map);
      }
      map[2] = null;
      out.write(end, map);
      res.setRespCode(LynxResponse.RC_OK);
      return;
    }
  }
}
