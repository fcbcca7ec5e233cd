/*
 * Caches menus and menu styles per concrete site, and renders a menu into a response through its
 * style's template fragments. Both caches are keyed by the site's concrete name, a colon and the
 * menu or style name, so sites sharing a concrete name share entries. findMenu and findStyle
 * create and store an entry on first lookup. invalidateMenus drops only that site's menus, not its
 * styles, while clearCache replaces both tables. emitMenu looks up both, then writes the begin
 * fragment, one fragment per shown entry with gap fragments between them, and the end fragment.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;

public class SimpleMenuManager implements MenuManager {
  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: SimpleMenuManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * Replaces both tables rather than emptying them, so later lookups build fresh Menu and
   * MenuStyle objects.
   */
  public void clearCache() {
    knownMenus = new Hashtable();
    knownStyles = new Hashtable();
  }

  public File getServiceRootDir() {
    return serviceRootDir;
  }

  Lynx lynx;
  File serviceRootDir;

  public SimpleMenuManager(Lynx lynx) {
    this.lynx = lynx;

    if (lynx.getTrace()) {
      lynx.log("initializing MenuManager");
    }

    // Resolves to services/menu beneath the Lynx root directory.
    serviceRootDir = new File(new File(lynx.getRootDir(), "services"), "menu");
  }

  Hashtable knownMenus = new Hashtable();
  Hashtable knownStyles = new Hashtable();

  public void invalidateMenus(Site site) {
    if (site.getTrace()) {
      site.log("invalidating menus for site " + site.getName() + " using concrete site " + site.getConcreteName());
    }

    // Matching keys are gathered first and removed in a second pass, so the table is not changed
    // while its keys are being enumerated.
    Vector v = new Vector();

    // The trailing colon keeps site "ab" from matching keys of site "abc", since "abc:x" does not
    // start with "ab:".
    String id = site.getConcreteName() + ":";
    Enumeration e = knownMenus.keys();
    while (e.hasMoreElements()) {
      String menuName = (String) e.nextElement();
      if (menuName.startsWith(id)) {
        // site prefix matches
        v.addElement(menuName);
      }
    }
    e = v.elements();
    while (e.hasMoreElements()) {
      String menuName = (String) e.nextElement();
      knownMenus.remove(menuName);
      if (site.getTrace()) {
        site.log("menu " + menuName + " invalidated");
      }
    }
  }

  public Menu findMenu(Site site, String name) {
    String id = site.getConcreteName() + ":" + name;
    Menu mn = (Menu) knownMenus.get(id);
    if (mn == null) {
      mn = new Menu(site, name);
      knownMenus.put(id, mn);
    }
    return mn;
  }

  /**
   * The plugin is only used when the style is first created; later lookups with the same site and
   * name return the cached style whatever serv is passed.
   */
  public MenuStyle findStyle(Site site, LynxPlugin serv, String name) {
    String id = site.getConcreteName() + ":" + name;
    MenuStyle ms = (MenuStyle) knownStyles.get(id);
    if (ms == null) {
      ms = new MenuStyle(site, serv, name);
      knownStyles.put(id, ms);
    }
    return ms;
  }

  public void emitMenu(LynxRequest req, LynxResponse res, String menuName, String styleName, LynxPlugin serv, int ix, String entryName)
  throws IOException {

    BufferedOutputStream2 out = res.getOutputStream();
    Site site = req.getSite();
    User user = req.getUser();
    Menu mn = findMenu(site, menuName);
    MenuStyle ms = findStyle(site, serv, styleName);
    // Template parameter slots: 0 holds the user's params, 2 the site's, 3 the current entry's;
    // slot 1 stays null.
    Hashtable[] map = new Hashtable[4];
    map[3] = null;
    map[2] = site.getTemplateParams();
    map[0] = user.getTemplateParams();
    out.write(ms.begin, map);
    boolean first = true;
    // i counts every entry, shown or not, so i - 1 is the zero-based position compared with ix.
    int i = 0;
    Enumeration e = mn.getEntries();
    while (e.hasMoreElements()) {
      MenuEntry me = (MenuEntry)e.nextElement();
      i++;
      if (me.visible(site, user) &&
          me.hasRequiredFeatures(site)) {
        // The gap goes before every entry that passes the visibility and feature checks except the
        // first, even when that entry then writes nothing because it is disabled.
        if (first) {
          first = false;
        } else {
          out.write(ms.gap, map);
        }
        map[3] = me.getTemplateParams(site);
        if (me.isLabel()) {
          if (me.enabled(site, user)) {
            out.write(ms.label, map);
          }
        } else
        if (me.isSpacer()) {
          if (me.enabled(site, user)) {
            out.write(ms.spacer, map);
          }
        } else
        if (me.isSubHead()) {
          if (me.enabled(site, user)) {
            out.write(ms.subHead, map);
          }
        } else
        if ((i - 1 == ix) || me.getName().equals(entryName)) {
          out.write(ms.active, map);
        } else
        if (me.enabled(site, user)) {
          out.write(ms.enabled, map);
        } else {
          out.write(ms.disabled, map);
        }
      }
    }
    // Cleared so the end fragment does not see the last entry's parameters.
    map[3] = null;
    out.write(ms.end, map);
  }
}
