/*
 * Expands a call to a named value from the template context. A PHMacroDef is expanded in a fresh
 * symbol scope where each formal is bound to its matching actual or to its default. Unnamed bodies
 * are written straight out and named bodies are rendered to constants. Any other part is written
 * directly, and any other object as its text. eval is the shared helper that turns a part into a
 * constant.
 */
package tordator.html.macro;

import java.io.StringWriter;

import tordator.html.HTMLException;
import tordator.io.LogContext;

public class PHMacroRef implements PHPart 
{
  public java.util.Hashtable actuals = null;
  String instName            = null;
  public String macroName    = null;
  LogContext lc              = null;

  public PHMacroRef(LogContext lc, String instName, String macroName) {
    this.lc         = lc;
    this.instName   = instName;
    this.macroName  = macroName;
    actuals         = new java.util.Hashtable();
  }

  public void done() {
  }

  public void addParam(PHMacroActual ma) {
    // Actuals are keyed by name, so a repeated name keeps only the last one, and a name with no
    // matching formal is never used.
    actuals.put(ma.getName(), ma);
  }

  public int write(PHContext pc, java.io.Writer w) 
       throws java.io.IOException, java.io.FileNotFoundException, HTMLException
  {
    if (lc.getTrace()) lc.log("hit macro ref "+getDescription());
    Object obj = pc.get(macroName);
    if (obj == null) {
      w.write("[no such macro: "+macroName+"]");
    }
    else if (obj instanceof PHMacroDef) 
    {
      PHMacroDef mdef = (PHMacroDef) obj;
      java.util.Vector keepVals  = null;
      java.util.Vector keepNames = null;

      pc.pushSymbols();
      java.util.Enumeration paramEnum = mdef.getParams().elements();
      while (paramEnum.hasMoreElements()) {
	PHMacroFormal mf = (PHMacroFormal) paramEnum.nextElement();
	PHMacroActual ma = (PHMacroActual) actuals.get(mf.getName());
	if (lc.getTrace()) lc.log("evaluating macro param "+mf.getName());
	PHPart paramVal = null;
	// A deferred actual is bound as its body rather than as rendered text; other actuals are
	// rendered once here into a constant.
	if (ma == null) paramVal = eval(pc, mf.getDefaultValue());
	else if (ma.isDeferred()) paramVal = ma.getValue();
	else paramVal = eval(pc, ma.getValue());
	if (lc.getTrace()) lc.log("value for macro param "+mf.getName()+
				  " is "+paramVal.toString());
	pc.putLocal(mf.getName(), paramVal);
      }
      java.util.Enumeration bodyEnum = mdef.getBodies().elements();
      while (bodyEnum.hasMoreElements()) {
	PHMacroBody emb = (PHMacroBody) bodyEnum.nextElement();
	String name = emb.getName();
	if (name == null) emb.write(pc, w);
	else {
	  if (keepVals == null) {
	    keepVals  = new java.util.Vector();
	    keepNames = new java.util.Vector();
	  }
	  keepNames.addElement(emb.getName());
	  keepVals.addElement(eval(pc, emb));
	}
      }
      pc.popSymbols();

      if (keepVals != null) {
	// With no instance name the macro name is used, and it stays stored; so a macro "card" with a
	// body "title" binds "card.title".
	if (instName == null) instName = macroName;
	for (int i = 0; i < keepVals.size(); i++) {
	  String name = (String) keepNames.elementAt(i);
	  PHConst val = (PHConst) keepVals.elementAt(i);
	  // These bindings are made after the scope is popped, so they remain visible to parts that
	  // follow the call.
	  pc.putLocal(instName+"."+name, val);
	}
      }
    }
    else if (obj instanceof PHPart)
    {
      PHPart p = (PHPart) obj;
      return p.write(pc, w);
    }
    else w.write(obj.toString());
    return 0;
  }

  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("Subst ");
    sb.append(macroName);
    sb.append("(");
    boolean first  = true;
    java.util.Enumeration actualEnum = actuals.elements();
    while (actualEnum.hasMoreElements()) {
      PHMacroActual ma = (PHMacroActual) actualEnum.nextElement();
      if (first) first = false;
      else sb.append(", ");
      sb.append(ma.getName());
    }
    sb.append(")");
    return sb.toString();
  }

  public static PHConst eval(PHContext pc, PHPart p) {
    if (p == null) return null;
    else if (p.getClass().equals(PHConst.class))
    {
      return (PHConst) p;
    }
    StringWriter w = new StringWriter();
    try {
      // Write errors are swallowed, so any text produced before a failure becomes the constant.
      p.write(pc, w);
    }
    catch (java.io.IOException ioe) {
    }
    catch (HTMLException he) {
    }
    return new PHConst(w.toString());
  }


}
