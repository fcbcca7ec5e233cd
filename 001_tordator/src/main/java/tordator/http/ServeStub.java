/*
 * Supplies a servlet's configuration from a servlet context, an optional servlet name and a
 * Hashtable of init parameters. When no table was given, an empty one is created on first use.
 */
package tordator.http;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

class ServeStub implements ServletConfig {
    public static final String copyright =
    "Copyright (C) 2001 Sample Works Ltd..  All rights reserved.";
    public static final String rcsid =
    "$Id: ServeStub.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
    private ServletContext context;
    private Hashtable props;
    private String name;

    public ServeStub(ServletContext context, Hashtable props) {
        this.context = context;
        this.props = props;
    }

    public ServeStub(ServletContext context, Hashtable props, String name) {
        this(context, props);
        this.name = name;
    }

    public String getServletName() {
        return name;
    }

    /**
     * Leaves the name null and the table unset; the parameter getters below create an empty table
     * later.
     */
    public ServeStub(ServletContext context) {
        this.context = context;
        this.props = null;
    }

    public ServletContext getServletContext() {
        return context;
    }

    public String getInitParameter(String name) {
        if (props == null) {
            props = new Hashtable();
        }
        return (String)props.get(name);
    }

    /**
     * Returns the live table, not a copy, so entries a caller adds show up in later
     * getInitParameter and getInitParameterNames calls.
     */
    public Hashtable getInitParameters() {
        if (props == null) {
            props = new Hashtable();
        }
        return props;
    }

    public Enumeration getInitParameterNames() {
        return getInitParameters().keys();
    }
}
