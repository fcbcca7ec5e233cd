package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;

/**
	Means something that will write its "rendered" data using the given
	item name and part.
*/
public interface PHRendable {
	/**
	 * PHRepeatRef calls this for each list element of this type, instead of storing the element's
	 * text under itemName.
	 */
	public int write(PHContext pc,Writer w,String itemName,PHPart part) throws IOException, HTMLException, FileNotFoundException;
}
