/*
 * Pairs a tag with the segment it encloses, which may be null, and a flag marking tags that have
 * no closing tag.
 */
package tordator.html;

public class HTMLConstruct implements HTMLSegment {
    
    public final static String copyright =
		"Copyright (C) 2001 Example Corp..  All rights reserved.";
    
    public static final String rcsid = "$Id: HTMLConstruct.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";
    
    HTMLTag tag;
    HTMLSegment contents;
    boolean single;

    public String toString() {
	if (contents == null)
	    return tag.toString() + tag.endToString();
	else
	    return tag.toString() + contents + tag.endToString();
    }

    public HTMLTag getTag() {
	return tag;
    }

    public HTMLSegment getContents() {
	return contents;
    }

    public HTMLConstruct(HTMLTag tag, HTMLSegment contents) {
	this.tag = tag;
	this.contents = contents;
	single = false;
    }

    public HTMLConstruct(HTMLTag tag, HTMLSegment contents, boolean single) {
	this.tag = tag;
	this.contents = contents;
	this.single = single;
    }

    public int visit(HTMLWalker w) {
	// A code of 2 from beginTag or from the contents ends the visit at once, without endTag. Any
	// other nonzero code from beginTag skips only the contents; for example, 1 still reaches
	// endTag.
	int rc = w.beginTag(this);
	if (rc == 2)
	    return 2;
	if ((contents != null) && (rc == 0))
	    rc = contents.visit(w);
	if (rc == 2)
	    return 2;
	else {
	    return w.endTag(this);
	}
    }
    
    public boolean isSingle() {
	return single;
    }
}
