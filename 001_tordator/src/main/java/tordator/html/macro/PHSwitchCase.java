/*
 * Holds one switch case: a value part, a body built and optimized from the case's HTML segment,
 * and a default flag. Switch refs read these through package getters, and write renders only the
 * body.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;
import tordator.html.HTMLSegment;

/**
	Encapsulates a case of switch: the match value and body. Body can be
	another switch (subswitch).
*/
public class PHSwitchCase implements PHPart { 
	
	PHPart val       = null;
	PHPart body      = null;
	boolean isDefault = false;
	
	  public String toString() {
		  return body.toString();
	  }

	PHSwitchCase(PHParser parser,PHPart val,HTMLSegment hseg,boolean isDefault) {
		this.isDefault = isDefault;
		this.val = val;
		body = new PHBody(parser,hseg).optimize();		
	}

	PHPart getBody() {
		return body;
	}

    PHPart getValue() {
		return val;
    }
    
	/**
	 * Evaluates the value part against the context. A null result matches only an empty ref, so a
	 * case whose value evaluates to nothing is taken when the switch value is "".
	 */
	boolean isMatch(PHContext pc,String ref) {
		PHConst eVal = PHMacroRef.eval(pc, val);
		if (eVal == null) return ref.equals("");
		return eVal.toString().equals(ref);
	}
	
	boolean getIsDefault() {
	  return isDefault;	
	}

  	public int write(PHContext pc,Writer w) throws IOException, FileNotFoundException, HTMLException {
		return body.write(pc,w);
  }

  public String getDescription() {
		return "Case(\"" + val + "\")";
  }
}
