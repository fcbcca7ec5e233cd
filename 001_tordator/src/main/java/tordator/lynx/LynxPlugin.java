package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.html.HTMLException;

/**
 * a named lynx plugin serving lynx requests
 */
public interface LynxPlugin {
    String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved."; //$NON-NLS-1$
    String rcsid = "$Id: LynxPlugin.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $"; //$NON-NLS-1$

    void clearCache();

    File getServiceRootDir();

    String getName();

    /**
     * lynx server, plugin name, params
     */
    void init(Lynx lynx, String name, LynxParams params);

    /**
     * services a request
     */
    void service(LynxRequest req, LynxResponse resp) throws AuthException, IOException, HTMLException;

    /**
     * shuts the service down
     */
    void shutdown();
}
