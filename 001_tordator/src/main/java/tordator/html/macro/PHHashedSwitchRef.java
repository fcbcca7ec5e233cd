package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.io.LogContext;

/**
 * Picks a case body by exact, case-sensitive string match of the evaluated switch value through a
 * hash lookup.
 */
public class PHHashedSwitchRef extends PHSwitchRef {
	Vector cases = null;
	PHPart swVal = null;
	LogContext lc = null;
	PHPart defaultCaseBody = null;
	boolean multiple = false; // not sure what to do with this?!?
  Hashtable lkup = null;

	public PHHashedSwitchRef(LogContext lc, PHPart swVal, Vector cases,
			boolean multiple) {
		this.lc = lc;
		this.swVal = swVal;
		this.cases = cases;
		this.multiple = multiple;

    this.lkup = new Hashtable(cases.size());
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			PHSwitchCase cse = (PHSwitchCase) e.nextElement();
			PHConst caseVal = (PHConst) cse.getValue();
			// this might actually be ok, as the value might allow an empty
			// string
			String sval = ""; // we can't allow a null...
			// A null case value is hashed under "", so it matches an empty switch value.
			if (caseVal != null) {
				sval= caseVal.toString();
			} 
			if (lc.getTrace()) lc.log("hashing case value \"" + sval + "\"");
      // A repeated case value replaces the earlier body in the table.
      lkup.put(sval, cse.getBody());
      				// may not always have one...
        if (cse.getIsDefault()) {
          // If several cases are marked default, the last one wins; the default is also reachable
          // under its own value.
          this.defaultCaseBody = cse.getBody();
        }
    }
    if ((defaultCaseBody != null) && lc.getTrace()) lc.log("default body is: "+defaultCaseBody.toString());
	}

	// TODO: make this smart enough to deal with multiples... 
	public int write(PHContext pc, Writer w)
			throws IOException, FileNotFoundException, HTMLException {
		// make the proper selection for write...
    PHConst swEVal = PHMacroRef.eval(pc, swVal);
    String swSVal = swEVal.toString();

    PHPart body = (PHPart) lkup.get(swSVal);
    if (body != null) {
      return body.write(pc, w);
    }
		// if we're still here we have to try the default case -- if there is one
    if (defaultCaseBody != null) {
      return defaultCaseBody.write(pc, w);
    }

		return 0;
	}

	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("HashedSwitch( "); 
    sb.append(lkup.toString());
    sb.append(")");
		return sb.toString();
	}
}
