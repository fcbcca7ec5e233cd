/*
 * A tag attribute whose value may contain $cmd(...) references. Setting a value runs the shared
 * scanner in PHDynTag, which passes each part back through appendPart into dynParts. dynParts is
 * kept only when the value needs evaluation, so a null dynParts means the plain string value is
 * output.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import tordator.html.HTMLException;
import tordator.html.HTMLParam;

public class PHDynParam extends HTMLParam implements PHPartCollector, PHPart {
	PHTagParamParts dynParts;

	public PHDynParam(String name, String value) {
		super(name, value);
		if (value != null) {
			findParts(value);
		}
	}

	public PHDynParam(HTMLParam p) {
		super(p.getName());
		// This goes through setValue rather than the super constructor, so the copied value is
		// scanned for parts.
		setValue(p.getValue());
	}

	public PHDynParam(String name) {
		super(name);
	}

	/**
	 * Replaces dynParts with the parts found in s.
	 */
	public String setValue(String s) {
		if (s == null) {
			return null;
		}

		findParts(s);
		return super.setValue(s);
	}

	public void appendPart(PHPart part) {
		if (dynParts == null) {
			dynParts = new PHTagParamParts();
		}

		dynParts.appendPart(part);
	}

	/**
	 * For example, "a$val(x)" yields a PHConst and a PHValRef, and both are kept. "plain" yields
	 * one PHConst and is dropped, and an empty string yields no parts at all.
	 */
	void findParts(String s) {
		// ok -- find parts into which we can divide our value...
		dynParts = null;
		PHDynTag.findParts(this, s);
		if (dynParts == null) {
			return;
		}
		if (dynParts.getPartCount() > 1) {
			return;
		}

		if (dynParts.getPartCount() == 0) {
			dynParts = null;
			return;
		}

		// is it all const? if so, we can always use getValue()
		PHPart part0 = dynParts.getPartAt(0);
		// The class must match exactly, so a single part whose class extends PHConst keeps
		// dynParts.
		if (part0.getClass().equals(
				PHConst.class)) {
			dynParts = null;
			return;
		}
	}

	public String getValue(PHContext pc) {
		if (dynParts == null) {
			return getValue();
		}

		StringWriter w = new StringWriter();
		Enumeration e = dynParts.getParts();
		while (e.hasMoreElements()) {
			PHPart p = (PHPart) e.nextElement();
			// Errors from a part are swallowed, so that part contributes only what it wrote before
			// failing.
			try {
				p.write(pc, w);
			} catch (IOException ioe) {
			} catch (HTMLException he) {
			}
		}
		return w.toString();
	}

	public int write(PHContext pc, Writer w) throws IOException,
			FileNotFoundException, HTMLException {
		w.write(getName());
		// With no value, only the bare attribute name is written.
		if (getValue() != null) {
			w.write("=\"");
			if (dynParts == null) {
				w.write(getValue());
			} else {
				dynParts.write(pc, w);
			}
			w.write("\"");
		}
		return 0;
	}

	public String getDescription() {
		if (dynParts == null) {
			return toString();
		}

		StringBuffer sb = new StringBuffer(40);

		sb.append("[");
		Enumeration e = dynParts.getParts();
		while (e.hasMoreElements()) {
			PHPart part = (PHPart) e.nextElement();
			sb.append(part.getDescription());
		}
		sb.append("]");

		return sb.toString();
	}

}
