package tordator.html.macro;

import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLParam;
import tordator.html.HTMLTag;
import tordator.io.LogContext;

public class PHDynTag {
	public HTMLConstruct hc = null;
	public PHParser parser = null;
	public HTMLTag tag = null;
	public LogContext lc = null;

	// a derived implementation will be instantiated only for certain tags, mapping that tag's semantic as meaningful construct.
	// a derived implementation must override findParts(PHPartCollector)
	public PHDynTag(PHParser parser, HTMLConstruct hc) {
		this.parser = parser;
		this.hc = hc;
		this.tag = hc.getTag();
	}

	public void setLogContext(LogContext lc) {
		this.lc = lc;
	}

	// a generic tag -- one we haven't specifically defined a dynamic equivalent for
	public PHDynTag() {
	}

	/**
	 * False whenever no log context is set.
	 */
	public boolean getTrace() { // short-cuts to avoid expensive/redundant operations
		if (lc != null) {
			return lc.getTrace();
		} else {
			return false;
		}
	}

	/**
	 * Without a log context, output goes to stdout. With one, log and warning only emit when
	 * tracing is on, while errors always emit.
	 */
	public void log(String s) {
		if (lc == null) {
			System.out.println(s);
		} else {
			if (lc.getTrace()) {
				lc.log(s);
			}
		}
	}

	public void warning(String s) {
		if (lc == null) {
			System.out.println(s);
		} else {
			if (lc.getTrace()) {
				lc.warning(s);
			}
		}
	}

	public void error(String s) {
		if (lc == null) {
			System.out.println("ERROR: " + s);
		} else {
			lc.error(s);
		}
	}

	public void error(String s, Throwable e) {
		if (lc == null) {
			System.out.println("ERROR: " + s);
			e.printStackTrace();
		} else {
			lc.error(s, e);
		}
	}

	public void setParser(PHParser parser) {
		this.parser = parser;
	}

	/**
	 * Rebuilds the tag with every parameter wrapped as PHDynParam so attribute values can carry
	 * references. After this, tag is no longer hc.getTag().
	 */
	public void setConstruct(HTMLConstruct hc) {
		this.hc = hc;
		this.tag = hc.getTag();
		String name = tag.getName();
		Vector oldParams = tag.getParams();
		Vector newParams = new Vector();
		Enumeration e = oldParams.elements();
		while (e.hasMoreElements()) {
			HTMLParam p = (HTMLParam) e.nextElement();
			newParams.addElement(new PHDynParam(p));
		}
		this.tag = new HTMLTag(name, newParams);
	}

	// dynamic parts must implement the findParts method to mark up their
	// parts...
	// the <!-- #define --> processors do this on the entire body of the
	// macro, we do it only on a single dynamic tag
	public void findParts(PHPartCollector pcol) {
		// if we get this far, we have an unknown tag which apparently wasn't
		// defined -- through the recursive instantiation chain, we'll
		// just peel one off to be parsed as a constant.
		parser.warning("generic dyntag parse -- missing tag def: "
				+ tag.getName());
		pcol.appendPart(new PHConst(tag.toString()));
	}

	// a static method to find all parts in this PHConst
	public static void findParts(PHPartCollector pcol, String s) {
		int x = 0;
		final int X = s.length();
		while (x < X) {
			// we will grab as many const characters as we can.
			StringBuffer sb = new StringBuffer();
			// scan along until next $.
			int n = 0;
			while ((x < X) && (s.charAt(x) != '$')) {
				x++;
				n++;
			}
			if (n > 0) {
				// step back and move string down
				pcol.appendPart(new PHConst(s.substring(x - n, x)));
			}

			// reached end of string while looking for $
			if (x >= X)
				break;

			// good -- looking at a $ now.
			x++; // step over $
			// A reference must close on the same line, so only text up to the next newline is
			// searched.
			int eol = x; // reach forward to end of line to examine
			while ((eol < X) && (s.charAt(eol) != '\n'))
				eol++;
			String line = s.substring(x, eol);
			// These are the first '(' and first ')' on the line, so an argument cannot contain
			// ')'.
			int obraPos = line.indexOf('(');
			int cbraPos = line.indexOf(')');
			// Without a '(' ... ')' pair, a literal "$" is emitted and scanning resumes right
			// after it.
			if ((obraPos != -1) && (cbraPos != -1) && (cbraPos >= obraPos)) {
				// cmd is not trimmed, so "$ val(x)" matches no command.
				String cmd = line.substring(0, obraPos);
				// OK, starting just past $ (x) to just short of eol (+
				// cbraPos)...
				x = x + cbraPos + 1; // bits behind...

				if (cmd.equals("val")) {
					// make a value reference
					pcol.appendPart(new PHValRef(line.substring(obraPos + 1,
							cbraPos).trim()));
				} else if (cmd.equals("html")) {
					// make an HTML reference
					pcol.appendPart(new PHHtmlRef(line.substring(obraPos + 1,
							cbraPos).trim()));
				} else if (cmd.equals("htmli")) {
					// make an HTML "intelligent" reference
					pcol.appendPart(new PHHtmliRef(line.substring(obraPos + 1,
							cbraPos).trim()));
				} else if (cmd.equals("htmlf")) {
					// make an escaped (percent-encoded) reference
					pcol.appendPart(new PHHtmlfRef(line.substring(obraPos + 1,
							cbraPos).trim()));
				} else if (cmd.equals("jcolor")) {
					// make a javascript reference which is stripped of leading
					// '#' for the sake of javas color manipulation within html
					// doc
					pcol.appendPart(new PHJColorRef(line
							.substring(obraPos + 1, cbraPos).trim()));
				} else if (cmd.equals("checked") || cmd.equals("selected")) {
					// is the var==value?  if so this is "selected" or "checked"
					int eqPos = line.indexOf("==");
					// Example: $checked(color=="red") gives PHCheckedRef("color", "red"). With no
					// "==" between the parentheses, the text "no==checked" is written instead.
					if ((eqPos == -1) || (eqPos < obraPos) || (eqPos > cbraPos)) {
						pcol.appendPart(new PHConst("no==" + cmd));
					} else {
						String var = line.substring(obraPos + 1, eqPos).trim();
						String sval = line.substring(eqPos + 2, cbraPos).trim();
						// The length check keeps a lone '"' from being stripped, where
						// substring(1, 0) would throw.
						if ((sval.length() > 1) && sval.startsWith("\"")
								&& sval.endsWith("\""))
							sval = sval.substring(1, sval.length() - 1);

						if (cmd.equals("checked")) {
							pcol.appendPart(new PHCheckedRef(var, sval));
						} else {
							pcol.appendPart(new PHSelectedRef(var, sval));
						}
					}
				} else {
					x = x - cbraPos - 1; // resume right after the $
					pcol.appendPart(new PHConst("$"));
				}
			} else {
				pcol.appendPart(new PHConst("$"));
			}
		}
	}
}
