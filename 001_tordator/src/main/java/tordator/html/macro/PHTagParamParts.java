/*
 * Collects the parts of one tag parameter value in order and, being a part itself, writes them one
 * after another to the same writer.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLException;

/**
	Used to carry list of parts of a tag param (e.g. "width").
*/
public class PHTagParamParts implements PHPartList,PHPart {
	
	Vector parts = null;
	
	public PHTagParamParts() {
		parts   = new Vector();
	}

  public Enumeration getParts() {
  	return parts.elements();
  }
  
  /**
   * Vector.elementAt throws for an index outside 0 to getPartCount()-1.
   */
  public PHPart getPartAt(int i) {
  	return (PHPart) parts.elementAt(i);
  }
  
  public void appendPart(PHPart part) {
    parts.addElement(part); 
  }
  
  public int getPartCount() {
  	return parts.size();
  }
  
  public String getDescription() {
  	return "TagParamParts";
  }

    public int write(PHContext pc,Writer w) throws IOException,HTMLException,FileNotFoundException {

		// Parts are written in the order they were appended. An empty list writes nothing and
		// still returns OK.
		for(Enumeration e = parts.elements();e.hasMoreElements();) {
			PHPart part = (PHPart) e.nextElement();
			part.write(pc,w);
		}

		return OK;
	}
}
