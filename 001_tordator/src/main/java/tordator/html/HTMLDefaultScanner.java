/*
 * Scanner preset with the base class's lists of tags that need no closing tag and of delimiter
 * tags, such as li within ul or ol and option within select.
 */
package tordator.html;

public class HTMLDefaultScanner extends HTMLBareScanner {
    
    public final static String copyright =
		"Copyright (C) 2001 Example Corp..  All rights reserved.";

    public static final String rcsid = "$Id: HTMLDefaultScanner.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

    public HTMLDefaultScanner() {
	
	int i;
	
	for (i = 0; i < simpleTagNames.length; i++)
	    defineSimpleTag(simpleTagNames[i]);
	
	for (i = 0; i < delimiterTagNames.length; i++)
	    defineDelimiterTag(delimiterTagNames[i][0],
			delimiterTagNames[i][1]);
    }

    /**
     * Reads HTML from standard input and dumps the parsed tree to standard output, or only its
     * structure when the first argument is -s.
     */
    public static void main(String[] args) 
    {
	boolean structOnly = false;

	if (args.length > 0) {
	    if (args[0].equals("-s")) { // -s = structure only
		structOnly = true;
	    }
	}

	try {
	    HTMLDefaultScanner hs = new HTMLDefaultScanner();
	    HTMLSegment hseg = hs.scan(System.in);
	    HTMLDumper hd = new HTMLDumper(System.out,structOnly);
	    hseg.visit(hd);
	}
	catch (Exception e) {
	    System.out.println("oops: "+e.getMessage());
	    e.printStackTrace();
	}
    }
}
