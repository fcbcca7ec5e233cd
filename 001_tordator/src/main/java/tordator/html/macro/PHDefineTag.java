package tordator.html.macro;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;

/** Implements the macro definition tag */
public class PHDefineTag extends PHDynTag implements HTMLWalker
{
    /** macro def to find parts for */
    PHMacroDef mdef = null;

    /** look for stuff inside define construct */
    public void findParts (PHPartCollector pcol)
    {
        String name = tag.getParamValue("name");
        // Without a name, no definition is built and nothing is appended to the collector.
        if (name == null)
        {
            lc.error (new StringBuffer().append("no name parameter for macro ").append(tag.toString()).toString());
            return;
        }

        mdef = new PHMacroDef (parser, name);

        HTMLSegment hseg = hc.getContents();

        if (hseg == null)
        {
            lc.warning ("empty macro definition");
        }
        else
        {
            // The walk starts at this construct itself, so beginTag sees hc first and must let it
            // through.
            hseg.visit (this);
        }

        // Called even for an empty definition, and always before the definition reaches the
        // collector.
        mdef.done();

        pcol.appendPart (mdef);
    }

    /** impl of HTMLWalker.beginTag, breaks down to param and body stuff */
    public int beginTag (HTMLConstruct hc)
    {
        HTMLTag tag = hc.getTag();
        String tagName = tag.getName();

        // ignore this construct's beginner,
        // we only want its contents...
        if (hc == this.hc)
        {
            // Identity check: only this define construct passes through, not another construct
            // with the same tag.
            if (parser.getTrace())
                parser.log (new StringBuffer().append("igonring ").append(tagName).append(" in macrodef").toString());
            return HTMLWalker.CONTINUE;
        }

        // Child names are matched ignoring case. Each branch returns SKIP, so the formal or body
        // consumes the contents and they are not walked here.
        if (tagName.equalsIgnoreCase("param"))
        {
            if (parser.getTrace())
                parser.log ("found param tag");

            // attribute param generates a new formal from
            // the contents and
            // adds it to the macro
            String nameParam = tag.getParamValue("name");
            // nameParam is null when the tag has no name attribute, and it is passed on as is.
            mdef.addParam (new PHMacroFormal (nameParam, parser, hc.getContents()));
            return HTMLWalker.SKIP;
        }
        else
        if (tagName.equalsIgnoreCase("body"))
        {
            if (parser.getTrace())
                parser.log ("found body tag");

            // body tag generates a new macro body from
            // the contents and
            // adds it to the macro
            String nameParam = tag.getParamValue("name");
            mdef.addBody (new PHMacroBody (nameParam, parser, hc.getContents()));
            return HTMLWalker.SKIP;
        }
        else
        {
            parser.warning (new StringBuffer().append("ignored HTML construct in macro definition, must be <param> or <body>: ").append(tagName).toString());
            return HTMLWalker.SKIP;
        }
    } /* beginTag() */

    /** impl of HTMLWalker.contents complains on anything but whitspace */
    public int contents (String s)
    {
        if (! s.trim().equals(""))
        {
            parser.warning (new StringBuffer().append("ignored text in macro definition, must be inside <param> or <body>: ").append(s).toString());
        }
        return HTMLWalker.CONTINUE;
    } /* contents() */

    /** impl of HTMLWalker.endTag (noop) */
    public int endTag (HTMLConstruct hc)
    {
        // Close tags need no work, because all parts come from the opening param and body tags.
        return HTMLWalker.CONTINUE;
    }
} /* PHDefineTag */
