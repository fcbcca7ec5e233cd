/*
 * Site administration plugin: it resolves the site to act on from the editSite parameter,
 * defaulting to the request's own site, and then dispatches on command. Delete is checked first
 * under its own access rule and only queues the site for deletion; every other command needs a
 * root user or an admin of the target site. Edit copies site.* or site_* request parameters into
 * the target site's properties, applying any themes listed, and then goes on to render the edit
 * page. Templates are read from the request's site and named from the template parameter, which
 * defaults to the command.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;
import tordator.util.TypedProperties;
import tordator.util.Utils;

public class SiteLynx extends GenericLynx {
  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: SiteLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  public void clearCache() {
  }

  public void service(LynxRequest req, LynxResponse res) throws IOException {
    BufferedOutputStream2 out = res.getOutputStream();
    String command = req.getString("command", "show");
    // An unknown site name produces an error page whichever of the two exceptions findSite throws.
    String editSiteName = req.getString("editSite", req.getSite().getName());
    Site editSite = null;
    try {
      editSite = lynx.findSite(editSiteName);
    } catch (SiteNotFoundException e) {
      generateError(req, res, out, "no such site " + editSiteName);
      return;
    } catch (LynxServiceException e) {
      generateError(req, res, out, "no such site " + editSiteName);
      return;
    }
    req.getPath();
    Site site = req.getSite();
    User user = req.getUser();
    // Slots: 0 holds the user's params (null for anonymous), 1 the request's params, 3 the request
    // site's params; slot 2 is filled per command.
    Hashtable[] map = new Hashtable[4];
    map[1] = req.getTemplateParams();
    map[2] = null;
    map[3] = site.getTemplateParams();
    if (user != null) {
      map[0] = user.getTemplateParams();
    } else {
      map[0] = null;
    }

    if (command.equals("delete")) {
      String templateName = req.getString("template", command);

      // Root may always delete; a site admin may delete only when the Lynx-wide setting allows it.
      // Anyone else gets the notauth page, with the response code still OK.
      site.log("processing delete request");
      // check access
      if (user != null && (user.isRoot() || (editSite.isAdmin(user) && lynx.getSiteAdminMayDeleteSite()))) {
        // access ok

        String reason = req.getString("reason", "").trim();
        // A missing or blank forwarding URL becomes "#".
        String fwdURL = req.getString("fwdurl", "#").trim();
        if (fwdURL.equals("")) {
          fwdURL = "#";
        }
        // The site is only flagged, with the closed URL and reason recorded, and its properties
        // are saved; nothing is removed here.
        editSite.setQueuedForDeletion(true);
        editSite.setClosedURL(fwdURL);
        editSite.setClosedReason(reason);
        site.log("scheduled site for demolition: " + reason);
        byte[] b = site.getTBytes(req, templateName + ".site.delete.queued.html");
        // save settings
        editSite.saveProperties();
        // write the result
        out.write(b, map);
        res.setRespCode(LynxResponse.RC_OK);
        return;
      } else {
        // access not ok
        byte[] b = site.getTBytes(req,  templateName + ".site.delete.notauth.html");
        out.write(b, map);
        res.setRespCode(LynxResponse.RC_OK);
        return;
      }
    }

    // check access
    if (user != null && (user.isRoot() || editSite.isAdmin(user))) {
      // access ok
    } else {
      // access not ok
      editSite.log("non-admin user " + (user != null ? user.getName() : null) + " tried to use site lynx");
      // Users who are neither root nor an admin of the target site are logged to that site and
      // refused with not-authorized.
      res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
      return;
    }

    String templateName = req.getString("template", command);
    // Edit applies the changes and then, without returning, goes on to render the siteEdit page
    // below with the updated values.
    if (command.equals("edit")) {
      try {
        TypedProperties editProps = editSite.getProperties();
        for (Enumeration e = req.getParameters().keys(); e.hasMoreElements();) {
          String key = (String) e.nextElement();
          if (editSite.getTrace()) {
            editSite.log("site property param: " + key);
          }
          if (key.startsWith("site.") || key.startsWith("site_")) {
            // copy in a valid site properties
            String param = key;
            // Underscores become dots, so site_title and site.title both store as site.title; the
            // value is read under the original parameter name and defaults to the current
            // property.
            key = Utils.replace(key, "_", ".");
            // get the current value
            String val = req.getString(param, editProps.getProperty(key, ""));
            // check for the theme property
            if (key.equals("site_theme") || key.equals("site.theme")) {
              // flatten the theme list into a string array
              String[] themes = Utils.splitString(val, ",");

              if (themes != null) {
                // for each theme, get its properties and apply

                for (int i = 0; i < themes.length; i++) {
                  if (themes[i] != null) {
                    themes[i] = themes[i].trim();
                  } else {
                    continue;
                  }

                  if (themes[i].equals("")) {
                    // skip this one
                    continue;
                  }

                  TypedProperties themeProps = null;
                  try {
                    themeProps = editSite.findThemeProperties(themes[i]);
                  } catch (Exception te) {
                    // could not apply theme
                    editSite.error("could not apply theme " + themes[i], te);
                    continue;
                  }

                  if (themeProps != null) {
                    editSite.copyProperties(themeProps);
                  } else {
                    editSite.error("could not find theme " + themes[i]);
                  }
                }
              }
            }
            if (editSite.getTrace()) {
              editSite.log("site property edit: " + key + "=" + val);
            }
            if (val != null) {
              editSite.setProperty(key, val);
            }
          }
        }
        // save settings
        editSite.saveProperties();
      } catch (Exception e) {
        // could not save site info
        site.error("could not save site info", e);
        // On failure the exception message goes into slot 2 as siteEdit.msg for the editProblem
        // template.
        map[2] = new Hashtable();
        map[2].put("siteEdit.msg", e.getMessage());
        byte[] b = site.getTBytes(req, templateName + ".site.editProblem.html");
        out.write(b, map);
        return;
      }
    }

    if (command.equals("sessions")) {
      // m2 merges the target site's template and status params; rows replace slot 2, and m2 is put
      // back before the end template is written.
      TypedProperties m2 = new TypedProperties();
      map[2] = m2;
      m2.copy(editSite.getTemplateParams());
      m2.copy(editSite.getStatusTemplateParams());
      if ((editSite.siteSessions == null) || (editSite.siteSessions.size() == 0)) {
        byte[] empty = site.getTBytes(req, templateName + ".sitesessions.empty.html");
        out.write(empty, map);
      } else {
        byte[] begin = site.getTBytes(req, templateName + ".sitesessions.begin.html");
        byte[] data = site.getTBytes(req, templateName + ".sitesessions.data.html");
        byte[] end = site.getTBytes(req, templateName + ".sitesessions.end.html");
        out.write(begin, map);
        for (Enumeration e = editSite.siteSessions.keys(); e.hasMoreElements();) {
          String sessionName = (String) e.nextElement();
          SiteSession ss = (SiteSession) editSite.siteSessions.get(sessionName);
          if (ss != null) {
            // Each row template sees one session's params in slot 2, or null when the lookup
            // returns no session.
            map[2] = ss.getTemplateParams();
          } else {
            map[2] = null;
          }
          out.write(data, map);
        }
        map[2] = m2;
        out.write(end, map);
      }
      res.setRespCode(LynxResponse.RC_OK);
      return;
    }

    if (command.equals("status")) {
      TypedProperties m2 = new TypedProperties();
      map[2] = m2;
      m2.copy(editSite.getTemplateParams());
      m2.copy(editSite.getStatusTemplateParams());
      byte[] b = site.getTBytes(req, templateName + ".sitestatus.html");
      out.write(b, map);
      res.setRespCode(LynxResponse.RC_OK);
      return;
    }

    // Default page: the target site's params are copied in under the siteEdit. prefix, so the
    // template can tell them apart from the request site's params in slot 3.
    TypedProperties m2 = new TypedProperties();
    map[2] = m2;
    m2.copy("siteEdit.", editSite.getTemplateParams());
    byte[] b = site.getTBytes(req, templateName + ".siteEdit.html");
    out.write(b, map);
    res.setRespCode(LynxResponse.RC_OK);
  }
}
