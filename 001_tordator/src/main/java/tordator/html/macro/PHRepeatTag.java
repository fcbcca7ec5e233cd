/*
 * Builds a PHRepeatRef from the tag's body and its optional "index" parameter, and appends it to
 * the collector as one part.
 */
package tordator.html.macro;

/**
	&lt;repeat&gt; Encapsulates PHRepeatRef.
*/
public class PHRepeatTag extends PHDynTag {

	public PHRepeatRef rref = null;
	
	public void findParts(PHPartCollector pcol) {
		// get refs
		String indexName = tag.getParamValue("index");

		rref = new PHRepeatRef(parser, new PHBody(parser, hc.getContents()), indexName);
		pcol.appendPart(rref);
	}
}
