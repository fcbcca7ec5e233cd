package tordator.html;

/** Creates and returns HTMLSegment for use by I/H/XML parsers.
*/
public interface HTMLSegmentFactory
{
    /**
     * hseg is null when the tag encloses nothing, so implementations must accept null.
     */
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLSegmentFactory.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** called to create a new segment of the requested type
        Parameters:
            tag - tag to create segment for
            hseg - segment contained between tags (null if no contained data)
            isSingle - is the tag single
    */
    public HTMLSegment createSegment(HTMLTag tag, HTMLSegment hseg, boolean isSingle);
} /* HTMLSegmentFactory */
