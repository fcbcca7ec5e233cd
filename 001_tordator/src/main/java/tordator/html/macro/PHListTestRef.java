/*
 * Exposes a fixed list to a format body. write stores the Vector as the local "_iterator" in the
 * context, then writes the format with that context.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.io.LogContext;

public class PHListTestRef implements PHPart {
	Vector v = null;
	PHBody format = null;
	LogContext lc = null;

	/**
	 * Null arguments are logged but still stored, and a null format makes write output nothing.
	 */
	public PHListTestRef(LogContext lc, PHBody format, Vector v) {
		if (format == null)
			lc.error("null format");
		if (v == null)
			lc.error("null vector");
		this.lc = lc;
		this.format = format;
		this.v = v;
	}

	public int write(PHContext pc, Writer w)
			throws IOException, FileNotFoundException, HTMLException {
		pc.putLocal("_iterator", v);
		if (format != null)
			format.write(pc, w);
		return 0;
	}

	public String getDescription() {
		return "ListTest()";
	}
}
