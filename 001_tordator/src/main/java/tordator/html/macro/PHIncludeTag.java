package tordator.html.macro;

import tordator.html.HTMLSegment;

public class PHIncludeTag extends PHDynTag {
	public void findParts(PHPartCollector pcol) {
		PHBody srcVal = new PHBody(parser, tag.getParamValue("src")); // resolved to a document at write time
		HTMLSegment hseg = hc.getContents();
		PHBody defaultBody = null;
		if (hseg != null) {
			defaultBody = new PHBody(parser, hseg); // content inside the tag is used as default body in case the doc can't be located at runtime
		}
		// The parser is passed as the LogContext, so lookup failures are reported through it.
		PHDocRef docRef = new PHDocRef(parser, srcVal, defaultBody);
		pcol.appendPart(docRef);
	}
}
