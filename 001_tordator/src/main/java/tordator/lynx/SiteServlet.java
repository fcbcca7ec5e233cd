package tordator.lynx;

import java.io.IOException;
import java.util.Hashtable;

import tordator.html.HTMLException;

/**
 * Analogous to the Servlet class in servlets, this defines
 * the interface for handlers of requests in a Lynx server.
 */
public interface SiteServlet {
    static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    static final String rcsid = "$Id: SiteServlet.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    abstract public Site getSite();

    /**
     * Handle a request sent to this servlet.
     * @param req the request which needs to be handled
     * @param resp the response to write the data to.
     * @exception LynxServiceException if there is not
     * enough information to finish the operation.
     * the error that is returned is displayed to the user;
     * dont throw internal errors here
     */
    abstract public void service(LynxRequest req, LynxResponse resp) throws LynxServiceException, IOException, HTMLException;

    /**
     * get a string describing this servlet, suitable for display
     * to programmers or debugging.
     */
    abstract public String getServletInfo();

    abstract public void init(Site site, Hashtable data) throws LynxServiceException;

    abstract public void destroy();
}
