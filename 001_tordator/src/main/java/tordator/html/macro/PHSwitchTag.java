/*
 * Parses a switch tag into a switch part. findParts reads the "value", "match" and "multiple"
 * parameters, then walks the body, where beginTag turns each case child into a PHSwitchCase, and
 * finally picks an implementation from switchType. switchType is shared state: findParts sets it
 * before the walk and beginTag may lower it, so the choice is made only after every case has been
 * seen.
 */
package tordator.html.macro;

import java.util.Vector;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLParam;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;

/**
  &lt;switch&gt; is used to execute one of several branches depending on a
 * value. A &lt;case&gt; marked with "default" is used when no case matches.
* @see tordator.html.macro.PHDynTag
*/
public class PHSwitchTag extends PHDynTag implements HTMLWalker {

  public static final String SWITCH_MATCH_EXACT = "exact";
  public static final String SWITCH_MATCH_CONTAINS = "contains";

  public static final int SWITCH_SERIAL    = 0;
  public static final int SWITCH_HASHED    = 1;
  public static final int SWITCH_CONTAINS  = 2;
  int switchType = SWITCH_SERIAL;

  Vector cases   = null;
  public void findParts(PHPartCollector pcol) {
	// get params
	
	boolean multiple = (tag.hasParam("multiple"));
	PHBody swVal = new PHBody(parser,tag.getParamValue("value"));
	String swType   = tag.getParamValue("match");

	// A missing or blank match parameter means exact matching. The value is trimmed and
	// lower-cased before it is compared.
	if (swType == null) swType = SWITCH_MATCH_EXACT;
	swType = swType.trim().toLowerCase();
	if (swType.equals("")) swType = SWITCH_MATCH_EXACT;


	if (parser.getTrace()) {
		if (multiple) {
			parser.log("switch allows multiple matches");
		} else {
			parser.log("switch allows single match only");
		}
	}

	// check the type
	if (swType.equalsIgnoreCase(SWITCH_MATCH_EXACT)) {
	  switchType = SWITCH_HASHED;
	} else
	if (swType.equalsIgnoreCase(SWITCH_MATCH_CONTAINS)) {
		switchType = SWITCH_CONTAINS;
	} else {
		parser.warning("bad switch type, assuming \"" + SWITCH_MATCH_EXACT + "\": " + swType);
		switchType = SWITCH_HASHED;
	}

	// Exact matching starts out as hashed but falls back to serial when multiple matches are
	// allowed, so match="exact" together with multiple gives SWITCH_SERIAL.
	if ((switchType == SWITCH_HASHED) && multiple) switchType = SWITCH_SERIAL;

	// create parts for contents by visiting it
	HTMLSegment contents = hc.getContents();
	cases = new Vector();
	if (contents != null) {
		hc.visit(this);
	} else {
		parser.warning("empty switch");
	}

	// build part
	PHSwitchRef sw = null;
	// SWITCH_SERIAL has no case of its own and reaches the default branch, which builds a plain
	// PHSwitchRef.
	switch (switchType) {
		case SWITCH_HASHED: {
			sw = new PHHashedSwitchRef(parser,swVal,cases,multiple);
			break;
		}

		case SWITCH_CONTAINS: {
			sw = new PHContainsSwitchRef(parser,swVal,cases,multiple);
			break;
		}

		default: {
			sw = new PHSwitchRef(parser,swVal,cases,multiple);
			break;
		}
	}
	pcol.appendPart(sw);
  }  
 
  public int beginTag(HTMLConstruct hc) {  	
	HTMLTag tag = hc.getTag();
	String tagName = tag.getName();
  	// Calls for the switch's own construct are ignored, so only child constructs become cases.
  	if (hc == this.hc) return 0;
  	
  	if (tagName.equals("case")) {
  		String sval = tag.getParamValue("value");
  		
  		HTMLParam hp = tag.getParam("default");
  		if (parser.getTrace() && (hp!=null)) {
  			parser.log("found default value");
  		}
  		
  		PHPart val = new PHBody(parser,sval).optimize();

  		PHSwitchCase cse = null;
  		
  		// Both branches build the case the same way. A value that does not reduce to a PHConst
  		// downgrades a hashed switch to serial, and the switch stays serial for all later cases.
  		if (PHConst.class.isInstance(val)) {
  			// case contents are always a PHBody to keep it fluid
  			// (optimized if contiguous).
  			cse = new PHSwitchCase(parser, val, hc.getContents(), hp!=null);  		
  		} else {
			cse = new PHSwitchCase(parser, val, hc.getContents(), hp!=null);
			if (switchType == PHSwitchTag.SWITCH_HASHED)
			  switchType = PHSwitchTag.SWITCH_SERIAL;
  		}  	

		cases.addElement(cse);
  	} else {
		parser.warning("ignored HTML construct in switch, must be <case>: " + tagName);
  	}
  	
    
	return 1;
  } 
  
  /**
   * Every text node, including whitespace between cases, draws a warning and is not added to any
   * case.
   */
  public int contents(String s) {
  	parser.warning("ignored text in switch, must be inside <case>: " + s);
  	return 0;
  }
  
  public int endTag(HTMLConstruct hc)  {
    return 0;
  }
}
