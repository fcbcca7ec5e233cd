/*
 * Collects a macro's formal parameters and bodies while it is parsed. When written, it defines the
 * macro by binding itself in the context's local symbols under its name. PHMacroRef and
 * PHMacroEval later find it there by that name, so the definition must be written before any call
 * that uses it.
 */
package tordator.html.macro;

import tordator.io.LogContext;

public class PHMacroDef implements PHPart 
{
  java.util.Vector bodies  = null;
  java.util.Vector params  = null;
  PHMacroBody defaultBody  = null;
  LogContext  lc           = null;
  String      name;

  public PHMacroDef(LogContext lc, String name) {
    this.lc           = lc;
    this.name         = name;
    bodies            = new java.util.Vector();
    params            = new java.util.Vector();
  }

  public void done() {
    if (lc.getTrace()) lc.log("done with macro def "+name);
  }

  public void addParam(PHMacroFormal mf) {
    if (lc.getTrace()) lc.log("added macro param "+mf.getName());
    params.addElement(mf);
  }

  public void addBody(PHMacroBody mb) {
    bodies.addElement(mb);
    if (mb.getName() == null || mb.getName().equals("")) {
      // A later unnamed body replaces an earlier default here, though both remain in bodies and
      // are both expanded.
      defaultBody = mb;
      if (lc.getTrace()) lc.log("added defn for default macro body");
    }
    else {
      if (lc.getTrace()) lc.log("added defn for named macro body "+mb.getName());
    }
  }

  PHMacroBody getDefaultBody() {
    return defaultBody;
  }

  public int write(PHContext pc, java.io.Writer w) {
    if (lc.getTrace()) lc.log("insert macro def "+name);
    // Nothing is written to w; the binding is the only effect.
    pc.putLocal(name, this);
    return 0;
  }

  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("Define ");
    sb.append(name);
    sb.append("(");
    boolean first  = true;
    java.util.Enumeration paramEnum = params.elements();
    while (paramEnum.hasMoreElements()) {
      PHMacroFormal mf = (PHMacroFormal) paramEnum.nextElement();
      if (first) first = false;
      else sb.append(", ");
      sb.append(mf.getName());
    }
    sb.append(")");
    sb.append(":(");
    first  = true;
    java.util.Enumeration bodyEnum = bodies.elements();
    while (bodyEnum.hasMoreElements()) {
      PHPart mb = (PHPart) bodyEnum.nextElement();
      if (first) first = false;
      else sb.append(", ");
      // The default body shows as "*". Params a and b with a default body and one named body give
      // "Define m(a, b):(*, " followed by that body's description and ")".
      if (mb == defaultBody) sb.append("*");
      else sb.append(mb.getDescription());
    }
    sb.append(")");
    return sb.toString();
  }

  java.util.Vector getParams() {
    return params;
  }

  java.util.Vector getBodies() {
    return bodies;
  }
}
