package tordator.html;

/** html parameter, knows name/value pair */
public class HTMLParam
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLParam.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** parameter name */
    String name;

    /** parameter value */
    String value;

    /** parameter name in lc */
    String lcName;

    /** construct with a name but no value
    Parameters:
        name - parameter name
    */
    public HTMLParam (String name)
    {
        this.name = name;
        // Name must not be null. The lower-case copy is made once here, and there is no setter for
        // name.
        lcName = name.toLowerCase();
        // A null value means a bare attribute with no "=", and HTMLTag.toString writes it that
        // way.
        value = null;
    } /* HTMLParam() */

    /** build from name value pair
    Parameters:
        name - parameter name
        value - parameter value
    */
    public HTMLParam (String name, String value)
    {
        this.name = name;
        lcName = name.toLowerCase();
        this.value = value;
    } /* HTMLParam() */

    /** get name of parameter */
    public String getName()
    {
        return name;
    }

    /** get value of parameter (may be null) */
    public String getValue()
    {
        return value;
    }

    /** set value of parameter
        Parameters:
            value - value to set
        Returns: old value (may be null)
    */
    public String setValue (String value)
    {
        // The previous value is returned so that HTMLTag.setParam can pass it back to its caller.
        String oldValue = this.value;
        this.value = value;
        return oldValue;
    }

    /** get name in low case */
    String getLCName()
    {
        return lcName;
    }

} /* HTMLParam */
