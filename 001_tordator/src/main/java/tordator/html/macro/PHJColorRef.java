/*
 * Writes a context variable, or a macro definition's evaluated default body, with one leading '#'
 * removed, so "#ff0000" is written as "ff0000". A missing variable or empty macro writes nothing.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

public class PHJColorRef implements PHPart {
  String var;

	public PHJColorRef(String var) {
		this.var = var;
	}

	public String getDescription() {
		return "JColorRef(" + var + ")";
	}

	public int write(PHContext pc, Writer w) throws IOException {
		Object o = pc.get(var);
		if (o == null) {
			return 0;
		}
		String s = null;
		if (o instanceof PHMacroDef) {
			PHMacroBody mb = ((PHMacroDef) o).getDefaultBody();
			if (mb == null)
				return 0;
			PHConst pco = PHMacroRef.eval(pc, mb);
			if (pco == null)
				return 0;
			s = pco.toString();
		} else {
			s = o.toString();
		}
		if (s.startsWith("#")) {
			w.write(s.substring(1));
		} else {
			w.write(s);
		}
		return 0;
	}


}
