/*
 * A contract for writing one list element, given its object, index, context and writer.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;

public interface PHListItemRenderer {
	public int writeListItem(Object obj, int index, PHContext pc, Writer w)
			throws IOException, HTMLException;
}
