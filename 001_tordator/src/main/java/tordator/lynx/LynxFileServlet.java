/*
 * Handles paths under the Lynx root path, which it splits into a site name and a path inside that
 * site. Depending on the case it redirects, serves a file or index, lists a directory or reports
 * not found. Any other path goes to FileServlet unchanged. setLynx must run before requests
 * arrive, since the prefix and the lynx field come from it.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.http.FileServlet;
import tordator.util.Utils;

// This subclass of FileServlet knows how to grovel around the filesystem
// and find putative Site objects.

public class LynxFileServlet extends FileServlet
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: LynxFileServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    Lynx lynx;

    protected void setLynx(Lynx lynx)
    {
	this.lynx = lynx;
	// The trailing slash makes the text after the prefix begin at the site name. A root path
	// "/plynx" becomes "/plynx/", with a length of 7.
	pathPrefix = lynx.getRootPath();
	if (!pathPrefix.endsWith("/"))
	    pathPrefix += "/";
	pathPrefixLength = pathPrefix.length();
    }

    /**
     * The argument is ignored, so the prefix can only come from setLynx.
     */
    protected void setPathPrefix(String pathPrefix)
    {
	// do nothing
    }

    String pathPrefix = "/plynx/";
    /**
     * Computed from the default prefix; setLynx recomputes it.
     */
    int pathPrefixLength = pathPrefix.length();

    public String getServletInfo()
    {
	return "servlet similar to a standard httpd, but knows about ParaLynx";
    }

    public void
    dispatchPathname(HttpServletRequest req,
		     HttpServletResponse res,
		     boolean headOnly,
		     String path,
		     String pathname)
    throws IOException
    {
	if (!path.startsWith(pathPrefix))
	{
	    super.dispatchPathname(req,res,headOnly,path,pathname);
	    return;
	}
	if (lynx.getTrace())
	    lynx.log("http request for site file: " + path);


	// we KNOW that path starts with pathPrefix and
	// we KNOW that the site name is next
	// we know that path *may* have a path within the site
	String spath = path.substring(pathPrefixLength);

	String siteName = null;
	String sitePath = null;
	// "/plynx/demo/docs/a.html" gives site "demo" and path "docs/a.html". "/plynx/demo" gives a
	// null path, and "/plynx/demo/" gives an empty one. An empty remainder is redirected to path
	// plus "/".
	int slPos = spath.indexOf("/");
	if (slPos == -1)
	{ 
	    if (spath.equals(""))
	    {
		res.sendRedirect(path + "/");
		return;
	    }
	    else
	    {
		siteName = spath;
		sitePath = null;
	    }
	}
	else
	{
	    siteName = spath.substring(0, slPos);
	    sitePath = spath.substring(slPos + 1);
	}
	
	Site site = null;
	File f = null;
	try
	{
	    site = lynx.findSite(siteName);
	    // With no slash after the site name, the client goes to the site's external root URL. A
	    // "ref" parameter, when present, is URL-encoded and passed on to refceiver.lhtml.
	    if (sitePath == null)
	    {
		if (lynx.getTrace())
		    lynx.log("sending redirect for null path: " + site.getExternalRootURL());
		String redPath = site.getExternalRootURL();
		String  magic = req.getParameter("ref");
		if (magic != null)
		    redPath += "refceiver.lhtml?ref=" + URLEncoder.encode(magic);
		res.sendRedirect(redPath);
		return;
	    }
	    else if (sitePath.equals(""))
	    {
		String tiURL = site.getTopIndexURL();
		if (tiURL != null)
		{
		    if (lynx.getTrace())
			lynx.log("sending redirect file for topindex " + tiURL);
		    res.sendRedirect(tiURL);
		    return;
		}
	    }
	    f = site.findHtDoc(sitePath);
	}
	catch (SiteNotFoundException e)
	{
	    // For an unknown site, %s in the configured redirect URL is replaced by the site name;
	    // with no URL configured the answer is 404.
	    String redirURL = lynx.getProperties().getString("paralynx.nosite.redirect", null);
	    if (redirURL != null)
	    {
		redirURL = Utils.replace(redirURL, "%s", siteName);
		res.sendRedirect(redirURL);
		return;
	    }
	    res.sendError(res.SC_NOT_FOUND);
	    return;
	}
	catch (LynxServiceException e)
	{
	    lynx.error("could not fetch: " + sitePath + " for site " + siteName, e);
	    res.sendError(res.SC_INTERNAL_SERVER_ERROR);
	    return;
	}


	// When a not-found URL exists, %u is replaced by the encoded request path. The second check
	// then sends 404 when the site gives no such URL.
	if (f == null || !f.exists())
	{
	    String nfu = site.getNotFoundURL(sitePath);
	    if (nfu != null)
	    {
		res.sendRedirect(Utils.replace(nfu, "%u", URLEncoder.encode(path)));
		return;
	    }
	}

	if (f == null || !f.exists())
	{
	    res.sendError(res.SC_NOT_FOUND);
	    return;
	}
	
	// if we get here, we have a file
	if (!f.isDirectory())
	{
	    if (lynx.getTrace())
		lynx.log("serving site file for " + f.getName());
	    serveFile(req,res,headOnly,path,f.getPath(),f);
	    return;
	}

	// A directory asked for without a trailing slash goes to redirectDirectory instead of being
	// served.
	if (pathname.charAt(pathname.length()-1) != '/')
	{
	    if (lynx.getTrace())
		lynx.log("sending dir redirect for " + path);
	    redirectDirectory(req,res,path,f);
	    return;
	}
	
	// An index document chosen by the site is reached by redirect, under its own name. Failing
	// that, a plain index.html is served in place as pathname plus "index.html".
	File indexFile = site.getIndexDoc(f, pathname);
	if (indexFile != null && indexFile.exists())
	{
	    String rdp = path + indexFile.getName();
	    if (lynx.getTrace())
		lynx.log("sending redirect to " + rdp);
	    res.sendRedirect(rdp);
	    return;
	}

	String indexFilename = pathname + "index.html";
	indexFile = new File(f, "index.html");
	if (indexFile.exists())
	{
	    if (lynx.getTrace())
		lynx.log("serving index for " + path);
	    serveFile(req, res, headOnly, path, indexFilename, indexFile);
	    return;
	}
 
	// A directory is listed only if the site allows it. Otherwise the request gets the same
	// not-found redirect or 404 as a missing file.
	if (!site.getServeDirectory())
	{
	    String nfu = site.getNotFoundURL(sitePath);
	    if (nfu != null)
	    {
		res.sendRedirect(Utils.replace(nfu, "%u", URLEncoder.encode(path)));
		return;
	    }
	    res.sendError(res.SC_NOT_FOUND);
	    return;
	}

	if (lynx.getTrace())
	    lynx.log("serving directory default for " + path);
	serveDirectory(req,res,headOnly,path,pathname,f);
    }
}
