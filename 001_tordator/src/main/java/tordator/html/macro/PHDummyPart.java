/*
 * An always-empty constant part: it writes nothing, and its equals(String) accepts only null or
 * the empty string.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

public class PHDummyPart extends PHConst {
	public String toString() {
		return "";
	}

	public boolean equals(String s) {
		if (s == null) {
			s = "";
		}

		return (s.equals(""));
	}

	public PHDummyPart() {
		val = val;
	}

	public int write(PHContext pc, Writer w) throws IOException {
		return 0;
	}

	public String getDescription() {
		return "Dummy";
	}
}
