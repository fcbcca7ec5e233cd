package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLException;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;

/** A macro body; used for most macro things at this level */
public class PHBody implements HTMLWalker, PHPart, PHPartList, PHPartCollector
{
    /** parser to take care of errors */
    PHParser parser = null;

    /** doc to attach to */
    PHDoc doc = null;

    /** html segment this body represents */
    HTMLSegment hseg = null;

    /** vector of parts */
    Vector parts = null; // of PHPart or PHDynParts ...

    /** string buffer to cache up constants */
    StringBuffer sb = null;

    /** build from string, breaks down string into parts
        Parameters:
            parser - parser to take care of errors
            hs - string to build from
    */
    public PHBody (PHParser parser, String hs)
    {
        this.parser = parser;
        parts = new Vector();

        if (hs != null)
        {
            if (parser.getTrace())
                parser.log (new StringBuffer().append("building body for ").append(hs).toString());
            // Splits the text into constant and dynamic parts, with this body acting as the
            // collector.
            PHDynTag.findParts (this, hs);
        }

        // Constants wait in sb, so they must be flushed here or the trailing text would be lost.
        flushParts();

        // getting rid of hseg
        hseg = null;
    } /* PHBody() */

    /** build from HTML segment, breaks down segment into parts
        Parameters:
            parser - parser to take care of errors
            hseg - HTMLSegment to build from
    */
    public PHBody (PHParser parser, HTMLSegment hseg)
    {
        this.parser = parser;
        parts = new Vector();
        // hseg is held only while visiting and is cleared afterwards, so the body does not keep
        // the source tree.
        this.hseg = hseg;

        if (hseg != null)
        {
            if (parser.getTrace())
                parser.log (new StringBuffer().append("building body for ").append(hseg.toString()).toString());
            // Visiting calls back into beginTag, contents and endTag below, and those calls append
            // the parts.
            hseg.visit (this);
            this.hseg = null;
        }

        flushParts();
    } /* PHBody() */

    /** HTMLWalker.beginTag impl (looks for dynamic content) */
    public int beginTag (HTMLConstruct hc)
    {
        HTMLTag tag = hc.getTag();

        if (hc.isSingle())
        {
            if (parser.getTrace())
                parser.log (new StringBuffer().append("leaf: ").append(hc.getTag().toString()).toString());
        }
        else
        {
            if (parser.getTrace())
                parser.log (new StringBuffer().append("begin: ").append(hc.getTag().toString()).toString());
        }

        if (tag == null)
        {
            parser.error ("no tag");
        }

        // check if this tag has to be preprocessed
        Class clss = parser.getDynTagClass (tag.getName());
        // A tag with no registered dynamic class is copied through as text, and its children are
        // still walked.
        if (clss == null)
        {
            PHDynTag.findParts (this, tag.toString());
            return HTMLWalker.CONTINUE;
        }
        // Whether instantiation succeeds or fails, SKIP is returned, so the children are never
        // walked here.
        try
        {
            // A fresh handler is created per construct. Parser, log context and construct must all
            // be set before findParts.
            PHDynTag dtag = (PHDynTag)clss.newInstance();
            if (parser.getTrace())
            {
                parser.log(new StringBuffer().append("created ").append(clss).append(" dyn tag").toString());
            }
            dtag.setParser(parser);
            dtag.setLogContext(parser);
            dtag.setConstruct(hc);
            dtag.findParts(this);
            if (parser.getTrace())
            {
                parser.log(new StringBuffer().append("done with ").append(clss).append(" dyn tag").toString());
            }
        }
        catch (IllegalAccessException e)
        {
            parser.error(new StringBuffer().append("could not instantiate ").append(clss).toString(), e);
        }
        catch (InstantiationException e)
        {
            parser.error(new StringBuffer().append("could not instantiate ").append(clss).toString(), e);
        }

        // the dynamic tag handled its own contents
        return HTMLWalker.SKIP;
    } /* beginTag() */

    /** HTMLWalker.contents impl (looks for dynamic content) */
    public int contents (String s)
    {
        parser.log (new StringBuffer().append("contents: ").append(s).toString());
        PHDynTag.findParts (this, s);

        return HTMLWalker.CONTINUE;
    } /* contents() */

    /** HTMLWalker.endTag impl (just adds closer to body if it's not a leaf) */
    public int endTag (HTMLConstruct hc)
    {
        // Single constructs have no close tag to emit.
        if (hc.isSingle())
            return HTMLWalker.CONTINUE;

        parser.log (new StringBuffer().append("end: ").append(hc.getTag().endToString()).toString());
        // check if this tag has to be preprocessed
        Class clss = parser.getDynTagClass (hc.getTag().getName());
        // Dynamic tags add nothing on close; their handler already covered the whole construct.
        if (clss == null)
        {
            appendPart (new PHConst(hc.getTag().endToString()));
        }

        return HTMLWalker.CONTINUE;
    } /* endTag() */

    /**
     * Both are resolved on first use in appendPart, and a missing class becomes
     * NoClassDefFoundError.
     */

    /** append a part to this body */
    public void appendPart (PHPart part)
    {
        parser.log (new StringBuffer().append("adding ").append(part.getDescription()).toString());

        // Exact class match: a PHConst subclass is not merged and takes the flush path instead.
        if (part.getClass().equals(PHConst.class))
        {
            // Adjacent constants share one buffer, so parts "a" and "b" become a single PHConst
            // "ab" on flush.
            if (sb == null)
            {
                sb = new StringBuffer(400);
            }
            sb.append (part.toString());
            return;
        }

        // A definition does not flush, so text buffered before it is written after it. Buffered
        // text that is only whitespace is dropped.
        if (part.getClass().equals(PHMacroDef.class))
        {
            // if macro does not follow any printable parts,
            // then I don't have trailing whitspace...
            if (sb != null && sb.toString().trim().equals(""))
            {
                // dump whitespace
                sb = null;
            }
            parts.addElement (part);
            return;
        }

        // Any other part ends the run of constants, so the buffered text lands before it.
        flushParts();
        parts.addElement (part);
    } /* appendPart() */

    /** flush unflushes parts */
    public void flushParts()
    {
        if (sb != null)
        {
            // With nothing buffered this does nothing, so extra calls add no empty parts.
            parts.addElement (new PHConst(sb.toString()));
            sb = null;
        }
    } /* flushParts() */

    /** get number of parts in body */
    public int getPartCount()
    {
        return parts.size();
    } /* getPartCount() */

    /** get part (from a 0 base) in body */
    public PHPart getPartAt (int i)
    {
        // i must be from 0 to getPartCount()-1; Vector throws otherwise.
        return (PHPart) parts.elementAt(i);
    } /* getPartAt() */

    /** get list of parts in body */
    public Enumeration getParts()
    {
        return parts.elements();
    } /* getParts() */

    /** impl of PHPart.getDescription() */
    public String getDescription()
    {
        return "PHDoc";
    } /* getDescription() */

    /** write contents to out writer
        Parameters:
            pc - context to push globals in
            w - writer to write to
    */
    public int write (PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException
    {
        // Part return codes are ignored and 0 is always returned. An exception stops the remaining
        // parts.
        for (Enumeration e = parts.elements(); e.hasMoreElements(); )
        {
            PHPart part = (PHPart)e.nextElement();
            part.write (pc, w);
        }
        return 0;
    } /* write() */

    /** returns the single part, a dummy part if empty, or this body */
    public PHPart optimize()
    {
        // A one-part body is replaced by its part, so callers must use the returned value.
        if (parts.size() == 1)
        {
            return (PHPart)parts.elementAt(0);
        }
        if (parts.size() == 0)
            return new PHDummyPart();
        return this;
    } /* optimize() */


} /* PHBody */
