/*
 * Includes another document at write time. The source body is evaluated against the context, and a
 * non-blank result is looked up as a document and written. Otherwise the optional default body is
 * written. Lookup failures are logged, not thrown, so they also fall through to the default.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;
import tordator.io.LogContext;

public class PHDocRef implements PHPart {
	PHBody srcVal;
	PHBody defaultBody = null;
	LogContext lc = null;

	public String toString() {
		return srcVal.toString();
	}

	public PHDocRef(LogContext lc, PHBody srcVal, PHBody defaultBody) {
		this.lc = lc;
		this.srcVal = srcVal;
		this.defaultBody = defaultBody;
	}
	
	public int write(PHContext pc, Writer w)
	throws IOException, FileNotFoundException, HTMLException {
		PHDoc doc = null;
		PHConst srcEVal = PHMacroRef.eval(pc, srcVal);
		try {
			if ((srcEVal != null) && !srcEVal.toString().trim().equals("")) {
				doc = pc.findDoc(srcEVal.toString());
			}
		} catch (FileNotFoundException fnf) {
			lc.warning("not found: " + srcVal);
		} catch (IOException ioe) {
			lc.error("fetch problem during doc include for "
					+ srcEVal.toString(), ioe);
		}
		if (doc != null) {
			return doc.write(pc, w);
		}
		if (defaultBody != null) {
			return defaultBody.write(pc, w);
		}
		return 0;
	}

	public String getDescription() {
		return "Doc(\"" + srcVal.toString() + "\")";
	}
}
