/*
 * Builds a PHLlistRef from a list construct. findParts reads the iterator, item and total
 * attributes, then walks the construct's children through this walker to collect the empty, single
 * and multiple sub-bodies. Finally it appends the new part to the collector. The inherited tag, hc
 * and parser fields must be set before findParts runs.
 */
package tordator.html.macro;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;

public class PHLlistTag extends PHDynTag implements HTMLWalker 
{
  public PHLlistRef llref = null;

  PHPart multipleFormat = null;
  PHPart singleFormat   = null;
  PHPart emptyFormat    = null;

  public void findParts(PHPartCollector pcol) {
    String iterName  = tag.getParamValue("iterator");
    String itemName  = tag.getParamValue("item");
    String totalName = tag.getParamValue("total");

    HTMLSegment contents = hc.getContents();
    // Visiting fills the three format fields through beginTag before the constructor below reads
    // them; with no contents all three stay null.
    if (contents != null) hc.visit(this);
    else parser.warning("empty <llist> construct");

    llref = new PHLlistRef(parser, iterName, itemName, totalName,
			   multipleFormat, singleFormat, emptyFormat);
    pcol.appendPart(llref);
  }

  public int beginTag(HTMLConstruct hc)
  {
    HTMLTag tag = hc.getTag();
    String tagName = tag.getName();
    // The walk also reports the outer construct itself, which is skipped so it isn't treated as an
    // unknown child.
    if (hc == this.hc) return 0;

    if (tagName.equals("empty")) {
      if (emptyFormat != null) parser.warning("multipe <empty> tags in <llist>, using last one");
      emptyFormat = new PHBody(parser, hc.getContents());
    }
    else if (tagName.equals("single")) {
      if (singleFormat != null) parser.warning("multipe <single> tags in <llist>, using last one");
      singleFormat = new PHBody(parser, hc.getContents());
    }
    else if (tagName.equals("multiple")) {
      if (multipleFormat != null) parser.warning("multipe <multiple> tags in <llist>, using last one");
      multipleFormat = new PHBody(parser, hc.getContents());
    }
    else parser.warning("ignored HTML construct in macro reference, must be <param>: "+tagName);
    return 1;
  }

  public int contents(String s) {
    // Whitespace between sub-tags is dropped without a warning.
    if (s.trim().equals("")) return 0;
    parser.warning("ignored text in macro reference, must be inside <param>: "+s);
    return 0;
  }

  public int endTag(HTMLConstruct hc) {
    return 0;
  }
}
