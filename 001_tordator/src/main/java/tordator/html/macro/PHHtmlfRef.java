/*
 * Resolves a context variable, or a macro definition's evaluated default body, and writes it
 * percent-escaped. A missing variable writes nothing.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

// writes a variable's value with every character that is not a letter or
// digit percent-escaped.
public class PHHtmlfRef implements PHPart {
  String var;

	public PHHtmlfRef(String var) {
		this.var = var;
	}

	public String getDescription() {
		return "HtmlfRef(" + var + ")";
	}

	public int write(Writer w, String s) throws IOException {
		for (int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				w.write(c);
			} else {
				w.write("%");  // urlencode it.
				// Only the low 8 bits are encoded, padded to two lowercase hex digits: a space
				// becomes %20 and a newline %0a. Non-ASCII letters and digits pass through
				// unescaped.
				if (c % 256 < 16) {
					w.write("0");
				}
				w.write(Integer.toHexString(c % 256));
			}
		}
		return 0;
	}
	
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
		if (o != null) {
			write(w, o.toString());
		}
		return 0;
	}


}
