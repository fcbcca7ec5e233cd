/*
 * Renders its body once for each element of a list found in the context under "_iterator", which
 * must be a Vector or an Enumeration, and exposes each element under the name stored in "_item".
 * The two-argument write looks up those context values and hands an Enumeration to the
 * four-argument write, which runs the loop.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.io.LogContext;

/*
 * PHRepeatRef
 *
 * Will repeat its body and fill-in the item name with parts
 * of the list iterators object -- either PHRendable or
 * simple Java types (String, Numeric).
 */
public class PHRepeatRef implements PHPart {

	LogContext			lc				= null;
	PHPart 	    listItemFormat = null;
	String      indexName      = null;
	
    public PHRepeatRef(LogContext lc, PHPart listItemFormat, String indexName) {
		this.lc              = lc;
		this.listItemFormat  = listItemFormat;
		this.indexName       = indexName;
	}
    
	/**
	 * Elements that implement PHRendable write themselves using the item name and the body. Any
	 * other element is stored as its toString() under name, and then the body is rendered so it
	 * can read the current element. When indexName is set, the zero-based position is stored
	 * before each element, so three items give "0", "1" and "2".
	 */
	public int write(PHContext pc,Writer w, String name, Enumeration items) throws IOException,FileNotFoundException,HTMLException {

    	int index = 0;		
    	while (items.hasMoreElements()) {
			Object io = items.nextElement();
			if (indexName != null) {
				lc.log("index " + indexName + " is " + Integer.toString(index));			
				pc.putLocal(indexName, Integer.toString(index++));
			}	
			if (PHRendable.class.isInstance(io)) {
				((PHRendable) io).write(pc, w, name, listItemFormat);
			} else {
				pc.putLocal(name, io.toString());
				listItemFormat.write(pc, w);
			}
		}
			
		return OK;
	}
	
	public int write(PHContext pc,Writer w) throws IOException,FileNotFoundException,HTMLException {

		String name = (String) pc.get("_item");
        if (name == null) {
        	lc.warning("no item name for repeat -- missing <llist>?");
        }
       
		Object o = pc.get("_iterator");
		if (o == null) {
			lc.error("no list iterator set");
			return OK;
		}
		
		// A Vector gives a fresh enumeration on every write. A stored Enumeration is used up by
		// the first write, so a later write over it renders nothing.
		if (Vector.class.isInstance(o)) {
			Vector v = (Vector) o;
			write(pc, w, name, v.elements());
		} else 		
			if (Enumeration.class.isInstance(o)) {
				Enumeration items = (Enumeration) o;
				write(pc, w, name, items);
			} else {
				lc.error("list iterators of type " + o.getClass() + " are not supported");
			}								
			
		return OK;
	}

	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("Repeat(");
		sb.append(")");
		return sb.toString();
	}
    
}
