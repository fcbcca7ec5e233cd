/*
 * Looks up a variable in the context, first evaluating it when it is a macro definition, and
 * writes it through the writeHtml overloads. These pass a column count from one Vector element to
 * the next, so the break markup depends on where the previous piece ended.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Writes a context variable as HTML text. It escapes < > ", turns line breaks into <p> or <br>,
 * and keeps leading indentation as &nbsp;.
 */
public class PHHtmlRef implements PHPart {
	String var;

	public PHHtmlRef(String var) {
		this.var = var;
	}

	public String getDescription() {
		return "HtmlRef(" + var + ")";
	}
	
	public int writeHtml(Writer w, String s) throws IOException {
		return writeHtml(w, s, 0);
	}

	/**
	 * col decides the opening markup: 0 with an empty string gives <p>, a positive value gives
	 * <br>, and a negative value gives nothing. The method returns the column after the text; for
	 * example, "  x<y" writes &nbsp;&nbsp;x&lt;y and returns 5.
	 */
	public int writeHtml(Writer w, String s, int col) throws IOException {
		if ((col == 0) && ((s == null) || s.equals(""))) {
			w.write("<p>\n");
		} else if (col > 0) {
			w.write("<br>\n");
		}
		col = 0;
		// Delimiters are returned as tokens, so each space, tab, quote, angle bracket and
		// line-break character is handled on its own.
		StringTokenizer tok = new StringTokenizer(s, " \t<>\"\r\n", true);
		boolean leading = true;
		String prev = "";
		while (tok.hasMoreTokens()) {
			String t = tok.nextToken();
			// The \n of a \r\n pair is passed through bare, so the pair yields only one break tag.
			if (t.equals("\n") && prev.equals("\r")) {
				w.write(t);
			} else if (t.equals("\n") || t.equals("\r")) {
				// col 0 means the line was empty, so a blank line becomes <p> and a line ending
				// after text becomes <br>.
				if (col == 0) {
					w.write("<p>");
				} else {
					w.write("<br>");
				}
				w.write(t);
				leading = true;
				col = 0;
			} else if (t.equals("<")) {
				w.write("&lt;");
				leading = false;
				col++;
			} else if (t.equals(">")) {
				w.write("&gt;");
				leading = false;
				col++;
			} else if (t.equals("\"")) {
				w.write("&quot;");
				leading = false;
				col++;
			} else if (leading && (col < 16)) {
				if (t.equals(" ")) {
					w.write("&nbsp;");
					col++;
				} else if (t.equals("\t")) {
					w.write("&nbsp;&nbsp;&nbsp;&nbsp;");
					col++;
				} else {
					col += t.length();
					leading = false;
					w.write(t);
				}
			} else {
				col += t.length();
				leading = false;
				w.write(t);
			}
			prev = t;
		}
		return col;
	}

	public int writeHtml(Writer w, Object obj, int col) throws IOException {
    if (obj == null) return col;
		Class objClass = obj.getClass();
		if (objClass.equals(Vector.class)) {
			// object is a vector, must treat it like a list...
			Vector v = (Vector) obj;
			boolean newPara = true;
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				col = writeHtml(w, e.nextElement(), col);
				w.write("\n");
			}
			return col;
			// end vector case
		} else {
			col = writeHtml(w, obj.toString(), col);
		}
    return col;
  }

	public int writeHtml(Writer w, Object obj) throws IOException {
    if (obj == null) return 0;
		// With -1 the first string gets no opening <p> or <br>, and writeHtml resets col to 0.
		int col = -1;  // signal new paragraph at first word...
		Class objClass = obj.getClass();
		if (objClass.equals(Vector.class)) {
			// object is a vector, must treat it like a list...
			Vector v = (Vector) obj;
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				col = writeHtml(w, e.nextElement(), col);
				w.write("\n");
			}
			return col;
			// end vector case
		} else {
			col = writeHtml(w, obj.toString(), col);
		}
    return col;
  }

	public int write(PHContext pc, Writer w) throws IOException {
		Object o = pc.get(var);
		if (o == null) {
			return 0;
		}
		if (o instanceof PHMacroDef) {
			PHMacroBody mb = ((PHMacroDef) o).getDefaultBody();
			if (mb == null)
				return 0;
			PHConst pco = PHMacroRef.eval(pc, mb);
			if (pco == null)
				return 0;
			writeHtml(w, pco.toString());
			return 0;
		}
		writeHtml(w, o);
		return 0;
	}


}
