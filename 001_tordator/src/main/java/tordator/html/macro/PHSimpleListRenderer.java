/*
 * Writes a list by passing each element of its enumeration, together with its zero-based position,
 * to a PHListItemRenderer that produces the output.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import tordator.html.HTMLException;

/*
 * PHSimpleListRenderer
 *
 * This is a simple list renderer that will just enumerate items
 * into the stream.
 */
public class PHSimpleListRenderer implements PHPart {

	PHListItemRenderer irend = null;
	Enumeration    e = null;

    public PHSimpleListRenderer(PHListItemRenderer irend, Enumeration e) {
    	this.irend = irend;
    	this.e = e;
    }

    /**
     * The enumeration is used up here, so writing the same instance a second time outputs nothing.
     * Positions restart at 0 on every call.
     */
    public int write(PHContext pc,Writer w) throws IOException, FileNotFoundException, HTMLException {
    	
    	int i = 0;
    	while (e.hasMoreElements()) {
    		Object o = e.nextElement();
    		irend.writeListItem(o, i++, pc, w);
    	}
        
        return OK;
    }

    public String getDescription() {
    	return "[]";
    }
}
