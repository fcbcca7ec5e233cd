/*
 * Satisfies the SiteServlet contract while doing nothing: init stores the site and copies any
 * parameters into its own properties, and service answers every request with RC_OK_BINARY.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Hashtable;

import tordator.html.HTMLException;
import tordator.util.TypedProperties;

/**
 * generic site servlet for sites based on deprecated or nonexistent
 * servlets. Just implements the interface and stops immediately
 */

public class GenericSiteServlet implements SiteServlet {
    static final public String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
    static final public String rcsid = "$Id: GenericSiteServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    Site site = null;
    TypedProperties props = null;

    public void init(Site site, Hashtable params) throws LynxServiceException {
      this.site = site;
      props = new TypedProperties();
      // A null parameter table leaves props empty rather than null.
      if(params != null) props.copy(params);
    }
    public Site getSite() { return site; }
    public void service(LynxRequest req, LynxResponse res) 
      throws LynxServiceException, IOException, HTMLException {
      // Only the response code is set; nothing is written to the response.
      res.setRespCode(LynxResponse.RC_OK_BINARY);
    }
    public String getServletInfo() { return "generic site servlet"; }
    public void destroy() { ; }
}
