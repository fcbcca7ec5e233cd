/*
 * Contract for a per-site menu service: finding menus and styles, dropping a site's loaded menus,
 * and writing a menu into a response.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;

public interface MenuManager {

    public File getServiceRootDir();

    public Menu findMenu(Site site, String name);

    public MenuStyle findStyle(Site site, LynxPlugin serv, String name);

    public void invalidateMenus(Site site);

    public void emitMenu(LynxRequest req, LynxResponse res,
			 String menuName, String menuStyle, LynxPlugin serv,
			 int ix, String entryName)
	throws IOException;
}
