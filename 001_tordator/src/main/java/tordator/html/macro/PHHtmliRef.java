package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.util.Utils;

// writes a variable's value as HTML text: the markup characters < > " & are
// escaped and nothing else is changed.
public class PHHtmliRef implements PHPart {
  String var;

	public PHHtmliRef(String var) {
		this.var = var;
	}

	public String getDescription() {
		return "HtmliRef(" + var + ")";
	}

	public int write(Writer w, String s) throws IOException {
		w.write(Utils.htmlize(s));
		return 0;
	}

	/**
	 * A macro is rendered first and its result escaped; a Vector is written one element per line.
	 */
	public int write(PHContext pc, Writer w) throws IOException {
		Object o = pc.get(var);
		if (o instanceof PHMacroDef) {
			PHMacroBody mb = ((PHMacroDef) o).getDefaultBody();
			if (mb == null)
				return 0;
			PHConst pco = PHMacroRef.eval(pc, mb);
			if (pco == null)
				return 0;
			write(w,pco.toString());
			return 0;
		}
		if (o instanceof Vector) {
			for (Enumeration e = ((Vector) o).elements(); e.hasMoreElements();) {
				write(w, String.valueOf(e.nextElement()));
				w.write("\n");
			}
			return 0;
		}
		if (o != null) {
			write(w, o.toString());
		}
		return 0;
	}
}
