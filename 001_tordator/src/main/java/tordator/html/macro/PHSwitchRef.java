package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.io.LogContext;

/**
	Implements a &lt;switch&gt; tag.
	It will process list of cases, and decided what to execute.
*/
public class PHSwitchRef implements PHPart { 
	
  Vector cases   = null;
  PHPart swVal    = null;
  LogContext lc  = null;	
  PHPart defaultCaseBody = null;
  boolean multiple = false;
  
  public PHSwitchRef() {
  }
   
  public PHSwitchRef(LogContext lc, PHPart swVal, Vector cases, boolean multiple) {
	  this.lc     = lc;
	  this.cases  = cases;
	  this.swVal  = swVal;
	  this.multiple = multiple;
	  
	  // If several cases are marked default, the last one wins. The default case also stays in
	  // cases, so it can still match by its value.
	  for (Enumeration e = cases.elements(); e.hasMoreElements();) {
		  PHSwitchCase cse = (PHSwitchCase) e.nextElement();
		  if (cse.getIsDefault())
			  defaultCaseBody = cse.getBody();
	  }	  
	  
	  if ((defaultCaseBody!=null) && lc.getTrace())
		lc.log("default case is " + defaultCaseBody.toString());  	  
  }

  public int write(PHContext pc,Writer w) throws IOException, FileNotFoundException, HTMLException {
	  
	  // Evaluated once, before any case, so case bodies that change the context do not alter later
	  // comparisons.
	  PHConst swEVal = PHMacroRef.eval(pc, swVal);
	  
	  int matchCount = 0;

	  for (Enumeration e = cases.elements(); e.hasMoreElements();) {
		  PHSwitchCase cse = (PHSwitchCase) e.nextElement();
		  
		  // get case's match value
		  String val = "";
		  // A case without a value part compares as the empty string.
		  PHPart pval = cse.getValue();
		  if (pval != null) {			  
			  PHConst pcVal = PHMacroRef.eval(pc, pval);
			  if (pcVal != null)
				  val = pcVal.toString();
		  }
		  
		  if (lc.getTrace())
			lc.log("comparing case value \"" + val +"\" with switch value \"" + swEVal + "\"");
		  
		  // Cases are tried in declaration order.
		  if (swEVal.equals(val)) {  
		  // render the match; stop here unless
		  // multiple matches are allowed
			  
			  PHPart cseBody = cse.getBody();
			  if (cseBody != null)
			    cseBody.write(pc, w);
			  
			  // Single match: the first matching case wins and the default is skipped. Multiple:
			  // every match is rendered in order, and the default only when none matched.
			  if (!multiple)
				  return OK;
			  
			  matchCount++;
		  }
	  }
	  
	  // IF: we had something to render, don't render default case
	  if ((matchCount>0))
		  return OK;
	  
	  // IF: default case, render it
	  if (defaultCaseBody != null) 
		defaultCaseBody.write(pc ,w);
	  
	  return OK;
    }
    
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("SerialSwitch(");
		sb.append(")");
		return sb.toString();
	}

}
