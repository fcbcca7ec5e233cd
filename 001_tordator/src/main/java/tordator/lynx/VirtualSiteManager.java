package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.io.LogContext;
import tordator.util.TypedProperties;

/**
 * <B>VirtualSiteManager</B> loads and stores the properties of virtual sites
 */
public interface VirtualSiteManager {

    public final static String copyright =
        "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public final static String rcsid = "$Id: VirtualSiteManager.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /** Initializes the VirtualSiteManager from properties */
    public void init(LogContext log, TypedProperties props, File lynxBase) throws SiteManagerException;

    /** Return the site properties with the specified name */
    public TypedProperties getSiteProperties(String siteName) throws IOException;

    /** Put the site properties */
    public void putSiteProperties(String siteName, TypedProperties props) throws IOException;
}
