package tordator.html;

/** allows HML* parsers to create instances of special parameters */
public interface HTMLSpecialParamFactory
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLSpecialParamFactory.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** create a special parameter
        Parameters:
            name - name of special parameter to create
        Returns: instance of HTMLParam, null if not special
    */
    HTMLParam createParam (String name);

} /* HTMLSpecialParamFactory */
