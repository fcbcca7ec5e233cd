package tordator.html;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import tordator.util.Utils;

/** represents a (root) tag inside an H/X/DH-ML docuemnt */
public class HTMLTag
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLTag.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** tag name */
    String name = null;

    /** tag name in lower case, used internally */
    String lcName = null;

    /** parameters of tag, may be null */
    Vector params = null;

    /** return a string representation of the object. Useful for debugging and generating html */
    public String toString()
    {
        // The open tag is rebuilt from name and params rather than taken from the source, and
        // values are always double-quoted, for example <a href="x" nowrap>.
        StringBuffer sb = new StringBuffer(100);
        sb.append ('<');
        sb.append (name);

        boolean first = true;

        if (params != null)
        {
            for (Enumeration e = params.elements(); e.hasMoreElements(); )
            {
                HTMLParam p = (HTMLParam)e.nextElement();
                sb.append (' ');
                sb.append (p.getName());
                String v = p.getValue();
                // A null value writes the bare name, as in <td nowrap>.
                if (v != null)
                {
                    sb.append ('=');
                    sb.append ('"');
                    sb.append (v);
                    sb.append ('"');
                }
            }
        }
        sb.append ('>');

        return new String (sb);
    } /* toString() */

    /** get closing tag string */
    public String endToString()
    {
        StringBuffer sb = new StringBuffer(20);
        sb.append ("</");
        sb.append (name);
        sb.append (">");
        return new String (sb);
    } /* endToString() */

    /** construct with tag name and parameters
        Parameters:
            name - tag name
            params - tag parameters
    */
    public HTMLTag (String name, Vector params)
    {
        this.name = name;
        // Name must not be null. lcName is fixed here and is not updated afterwards.
        lcName = name.toLowerCase();
        this.params = params;
    } /* HTMLTag() */

    /** get tag name */
    public String getName()
    {
        return name;
    } /* getName() */

    /** get tag name in lower case */
    public String getLCName()
    {
        return lcName;
    } /* getLCName() */

    /** get tag parameters (may be null) */
    public Vector getParams()
    {
        return params;
    } /* getParams() */

    /** get HTMLParam from tag by name
        Parameters:
            name - parameter name
        Returns: the parameter, or null if the parameter doesn't exist
    */
    public HTMLParam getParam(String name)
    {
        if (params == null)
            return null;

        // Locks the vector itself, so the scan cannot interleave with setParam's locked section on
        // the same tag.
        synchronized (params)
        {
            for (Enumeration e = params.elements(); e.hasMoreElements(); )
            {
                HTMLParam p = (HTMLParam) e.nextElement();
                // Matching ignores case and the first match wins, so later parameters with the
                // same name are never returned.
                if (p.getName().equalsIgnoreCase(name))
                   return p;
            }
            return null;
        }
    } /* getParam() */

    /** get value for parameter from tab by name
        Parameters:
            name - parameter name
        Returns: value of parameter (may be null), or null if the parameter doesn't exist
    */
    public String getParamValue (String name)
    {
        // A missing parameter cannot be told apart from one with no value; hasParam makes that
        // distinction.
        HTMLParam param = getParam (name);
        if (param == null)
            return null;
        else
            return param.getValue();
    } /* getParamValue() */

    /** check wheter this tag has a param of a certain name
        Parameters:
            name - parameter name
        Returns: true if has param, false otherwise
    */
    public boolean hasParam (String name)
    {
        HTMLParam param = getParam (name);
        if (param == null)
            return false;
        else
            return true;
    } /* hasParam() */

    /** set the value for a parameter, creates parameter if it doesn't exist
        Parameters:
            name - parameter name
            value - new value (may be null)
        Returns: old value of parameter, may be null
    */
    public String setParam (String name, String value)
    {
        HTMLParam param = null;

        // A tag built with null params gets its vector here, on the first set.
        if (params == null)
            params = new Vector();

        synchronized (params)
        {
            for (Enumeration e = params.elements(); e.hasMoreElements(); )
            {
                HTMLParam p = (HTMLParam) e.nextElement();
                if (p.getName().equalsIgnoreCase(name))
                {
                    // An existing parameter keeps its original spelling of the name; only the
                    // value changes.
                    return p.setValue(value);
                }
            }

            // New parameters are appended, so toString writes them after the existing ones.
            param = new HTMLParam (name, value);
            params.addElement (param);
            return null;
        }
    } /* setParam */

    /** Write the open tag to an output stream
    Parameters:
        os - OutputStream, to write to
    */
    public void writeOpenTagBytes (OutputStream os) throws IOException
    {
        Utils.writeString (os, this.toString());
    }

    /** Write the close tag to an output stream
    Parameters:
        os - OutputStream, to write to
    */
    public void writeCloseTagBytes (OutputStream os) throws IOException
    {
        // Bytes 60, 47 and 62 are ASCII '<', '/' and '>', which gives the same text as
        // endToString.
        os.write (60);
        os.write (47);
        Utils.writeString (os, name);
        os.write (62);

        return;
    }

} /* HTMLTag */
