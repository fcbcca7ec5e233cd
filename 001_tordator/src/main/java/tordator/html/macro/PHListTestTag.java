/*
 * Builds a list-test part from an ltest construct. The comma-separated data attribute becomes a
 * Vector of strings. The construct is walked with this object as the HTMLWalker to pick up its
 * <format> body, and both go into a PHListTestRef for the collector.
 */
package tordator.html.macro;

import java.util.Vector;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;
import tordator.util.Utils;

// ltest
public class PHListTestTag extends PHDynTag implements HTMLWalker {
	PHBody format = null;

	public void findParts(PHPartCollector pcol) {
		String data = tag.getParamValue("data");
		Vector items = new Vector();

		String datas[] = Utils.splitString(data, ",");
		for (int i = 0; i < datas.length; i++) {
			items.addElement((Object) datas[i]);
		}

		HTMLSegment contents = hc.getContents(); 
		if (contents != null) {
			// If no <format> child is found, format stays null and PHListTestRef logs it.
			hc.visit(this); // scan for the <format> section
		} else {
			parser.warning("empty ltest construct");
		}

		PHListTestRef plr = new PHListTestRef(parser, format, items);
		pcol.appendPart(plr);
	}

	public int beginTag(HTMLConstruct hc) {
		HTMLTag tag = hc.getTag();
		String tagName = tag.getName();

		// the ltest construct itself: descend into its children
		if (hc == this.hc) {
			return 0;
		}

		else if (tagName.equals("format")) {
			// the format section follows...
			format = new PHBody(parser, hc.getContents());
			return 1; // parts are found in PHBody now
		}

		parser.warning("ignored HTML construct in <ltest>, must be <format>: "
				+ tagName);
		return 1;
	}

	public int contents(String s) {
		// Whitespace-only text is skipped silently, and any other text only draws a warning.
		if (s.trim().equals("")) { // allow whitespace etc. between consts.
			return 0;
		}
		parser.warning("ignored text in macro reference, must be inside <param>: "
				+ s);
		return 0;
	}

	public int endTag(HTMLConstruct t) {
		return 0;
	}
}
