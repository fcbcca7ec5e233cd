package tordator.html.macro;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;

/**
	A reference to predefined definition (or macro). Macros may have
	parameters which are actual values passed to the macro reference.
	They are called named actual parameters and they have names.
	&lt;subst&gt; tag uses PHMacroRef to implement this feature.

	To use actual parameters, we use &lt;param&gt; and must provide a name
	for the actual parameter. With eval="onref" the parameter is evaluated
	on reference.
		<code>
			&lt;subst name="user_info"&gt;
				&lt;param name="first_name"&gt;...&lt;/param&gt;
				&lt;param name="last_name"&gt;...&lt;/param&gt;
			&lt;/subst&gt;
		</code>
*/
public class PHSubstTag extends PHDynTag implements HTMLWalker {

	public PHMacroRef mref = null;

	public void findParts(PHPartCollector pcol) {
		// get refs
		
		String instName = tag.getParamValue("inst");
		String macroName = tag.getParamValue("name");

		// build parts
		mref = new PHMacroRef(parser,instName,macroName);
		HTMLSegment contents = hc.getContents();
		// Each <param> child adds an actual parameter to mref during this walk.
		if (contents != null) hc.visit(this);

		// All parameters are added before done(), which runs before the reference reaches the
		// collector.
		mref.done();
		pcol.appendPart(mref);
	}

	public int beginTag(HTMLConstruct hc) {
		HTMLTag tag = hc.getTag();
		String tagName = tag.getName();
		// The walk begins at the <subst> construct itself, which is no parameter; it returns 0,
		// while every child returns 1.
		if (hc == this.hc) return 0;

		if (tagName.equals("param")) {
			String nameParam = tag.getParamValue("name");
			String paramType = tag.getParamValue("eval");
			PHMacroActual ma = null;
			// No eval attribute gives a plain actual, and eval="onref" gives one evaluated on
			// reference. Any other eval value leaves ma null, and null is still passed to
			// addParam.
			if (paramType == null) {
				ma = new PHMacroActual(nameParam,parser,false,hc.getContents());
			} else 
			if (paramType.equals("onref")) {
				ma = new PHMacroActual(nameParam,parser,true,hc.getContents());
			}
			mref.addParam(ma);
		} else {
			parser.warning("ignored HTML construct in macro reference, must be <param>: " + tagName);
		}

		return 1;
	}

	public int contents(String s) {
		// Whitespace between <param> tags is ignored without a warning.
		if (s.trim().equals("")) return 0;
		parser.warning("ignored text in macro reference, must be inside <param>: " + s);
		return 0;
		
	}

	public int endTag(HTMLConstruct hc) {
		return 0;
	}
}
