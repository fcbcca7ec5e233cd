/*
 * A Site for installation mode, set up straight from the Lynx instance and its properties rather
 * than from a site configuration of its own. Its name is fixed as "install", its documents sit
 * under root/httpd/install, its log and error messages go to lynx, and InstallAuthManager handles
 * its users. The constructor also stores the new instance in the static theSite. Document lookups
 * are kept inside the site root by comparing canonical paths. Template lookups try the site's copy
 * of a service's templates before the plugin's own.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import tordator.util.HTreeMap;
import tordator.util.TypedProperties;

public class InstallSite extends Site
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: InstallSite.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String getDefaultEmailDomain()
    {
	return "localhost";
    }

    public File getSiteLogFile()
    {
	return new File("install.log");
    }

    /**
     * Holds the most recently constructed InstallSite.
     */
    public static Site theSite;

    public InstallSite(Lynx lynx)
	throws SiteNotFoundException,
	       LynxServiceException,
	       IOException
    {
	refCount = 1;
	theSite = this;
	name = "install";
	this.lynx = lynx;
	siteLog = null;
	siteLogFile = null;
	rootDir = lynx.getRootDir();
	siteRootDir = new File(new File(lynx.getRootDir(), "httpd"), "install");
	props = lynx.props;
	knownACLs = new Hashtable();
	knownTemplates = new Hashtable();
	registry = new HTreeMap(null, "/");
	// A no-op here, so siteLog stays null and logging goes through lynx.
	startSiteLog();
	title = props.getString("site.title", "Example Corp. ParaServer Installation");
	authManager = new InstallAuthManager(lynx);

	tparams = new TypedProperties();
	// Copies every "site."-prefixed property from lynx, then overrides name, title and root
	// directory with this site's values.
	tparams.copyByPrefix("site.", lynx.props);
	tparams.put("site.name", name);
	tparams.put("site.title", title);
	tparams.put("site.rootdir", siteRootDir.getAbsolutePath());

	active = true;

    }

    public File
    getLogDir()
    {
	return new File(".");
    }

    public User getAnonymousUser()
    {
	return authManager.getAnonymousUser();
    }

    public File findHtDoc(String path)
    {
	// A null or empty path maps to index.html in the site root.
	if (path == null || path.equals(""))
	    path = "index.html";
	File doc = new File(siteRootDir, path);
	if (doc.exists() && isWithin(siteRootDir, doc))
	    return doc;
	lynx.log("not found: " + path);
	return null;
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The separator is appended so
     * that, for base /r/httpd/install, the file /r/httpd/install2/x fails against
     * "/r/httpd/install/". If resolving a path throws IOException, the answer is false.
     */
    private static boolean isWithin(File base, File f)
    {
	try
	{
	    String b = base.getCanonicalPath();
	    String p = f.getCanonicalPath();
	    if (p.equals(b))
		return true;
	    if (!b.endsWith(File.separator))
		b += File.separator;
	    return p.startsWith(b);
	}
	catch (IOException e)
	{
	    return false;
	}
    }

    public void startSiteLog()
    {
	// do nothing
    }

    public void log(String s)
    {
	lynx.log(s);
    }

    public void error(String s)
    {
	lynx.error(s);
    }

    public File getServiceRootDir(LynxPlugin serv)
    {
	return new File(new File(siteRootDir, "services"), serv.getName());
    }

    public File
    findTemplate(LynxPlugin serv, String path)
    {
	// Looks first under siteRoot/services/name/templates, then under the plugin's own templates
	// directory, and logs each miss.
	File doc = new File(new File(getServiceRootDir(serv), "templates"),
			    path);
	if (doc.exists())
	    return doc;
	log("cannot find " + doc.getAbsolutePath());
	doc = new File(new File(serv.getServiceRootDir(), "templates"), path);
	if (doc.exists())
	    return doc;
	log("cannot find " + doc.getAbsolutePath());
	return null;
    }
}
