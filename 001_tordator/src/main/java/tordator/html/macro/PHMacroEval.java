/*
 * Evaluates a macro definition into named values instead of output. write finds the PHMacroDef
 * under macroName and binds this call's parameters to their rendered values in a temporary scope.
 * It renders every body of the definition to a constant inside that scope, then pops the scope and
 * binds the results under this instance's name. Nothing is written to the writer.
 */
package tordator.html.macro;

public class PHMacroEval implements PHPart 
{
  java.util.Vector bodies  = null;
  java.util.Vector params  = null;
  String name               = null;
  String macroName          = null;

  public PHMacroEval(String name, String macroName) {
    this.name         = name;
    this.macroName    = macroName;
    bodies = new java.util.Vector();
    params = new java.util.Vector();
  }

  public void done() {
  }

  public void addParam(PHMacroFormal mp) {
    params.addElement(mp);
  }

  public int write(PHContext pc, java.io.Writer w) {

    // find macro def

    Object obj = pc.get(macroName);
    // A missing name, or a value that isn't a macro definition, is skipped silently with nothing
    // bound.
    if (obj == null) return 0;
    if (!(obj instanceof PHMacroDef)) 
    {
      return 0;
    }

    PHMacroDef mdef = (PHMacroDef) obj;
    java.util.Vector bodies = mdef.getBodies();

    // evaluate compute and assign params

    pc.pushSymbols();
    java.util.Enumeration paramEnum = params.elements();
    while (paramEnum.hasMoreElements()) {
      PHMacroActual mp = (PHMacroActual) paramEnum.nextElement();
      PHConst paramVal = PHMacroRef.eval(pc, mp.getValue());
      pc.putLocal(mp.getName(), paramVal);
    }

    // eval bodies

    PHPart[] bodyVals = new PHPart[bodies.size()];
    int i = 0;
    java.util.Enumeration bodyEnum = bodies.elements();
    while (bodyEnum.hasMoreElements()) {
      PHMacroBody mb = (PHMacroBody) bodyEnum.nextElement();
      bodyVals[i++] = PHMacroRef.eval(pc, mb);
    }
    // The scope is popped before the results are bound, so the parameters vanish but the body
    // values stay visible to later parts.
    pc.popSymbols();

    // define body names

    i = 0;
    java.util.Enumeration nameEnum = bodies.elements();
    while (nameEnum.hasMoreElements()) {
      PHMacroBody mb = (PHMacroBody) nameEnum.nextElement();
      String bodyName = mb.getName();
      // An unnamed body is bound under the instance name itself, a named one under the name, a dot
      // and the body name, e.g. "card" and "card.title".
      if (bodyName == null) pc.putLocal(name, bodyVals[i++]);
      else pc.putLocal(name+"."+bodyName, bodyVals[i++]);
    }

    return 0;
  }

  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("Define ");
    sb.append(name);
    sb.append("(");
    sb.append(")");
    boolean first  = true;
    java.util.Enumeration paramEnum = params.elements();
    while (paramEnum.hasMoreElements()) {
      PHMacroFormal mf = (PHMacroFormal) paramEnum.nextElement();
      if (first) first = false;
      else sb.append(", ");
      sb.append(mf.getName());
    }
    return sb.toString();
  }


}
