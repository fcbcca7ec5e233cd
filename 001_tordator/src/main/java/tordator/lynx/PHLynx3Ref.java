package tordator.lynx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import tordator.html.HTMLException;
import tordator.html.macro.PHContext;
import tordator.html.macro.PHMacroActual;
import tordator.html.macro.PHMacroRef;
import tordator.html.macro.PHPart;
import tordator.io.LogContext;

/**
 * argh.  This class implements a macro reference with an LSB, such as
 *
 * <pre>
 *    <lynx service=xyz command=blah p1=form.one p2="banana">
 * </pre>
 */
public class PHLynx3Ref implements PHPart
{

  PHMacroRef      mref = null;
  String          serviceName = null;
  String          commandName = null;
  LogContext      lc = null;

  public PHLynx3Ref(LogContext lc, String serviceName, String commandName, PHMacroRef mref) {
    this.lc = lc;
    this.serviceName = serviceName;
    this.commandName = commandName;
    this.mref = mref;
  }

  public void addParam(PHMacroActual ma) {
    // Actuals are keyed by name, so a repeated parameter replaces the earlier one.
    mref.actuals.put(ma.getName(), ma);
  }


  public int write(PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException {

    if (lc.getTrace())
      lc.log("hit lynx3 ref "+getDescription());

    // Parameters go into a fresh symbol level so they vanish at popSymbols() below. Every push
    // must be matched by that pop.
    pc.pushSymbols();


    // for each actual parameter, copy it (its name) into the current symbol defns
    Enumeration e = mref.actuals.elements();
    // Hashtable enumeration order is unspecified, so parameters are defined in no fixed order.
    while (e.hasMoreElements()) {
      PHMacroActual ma = (PHMacroActual)e.nextElement();
      
      if (lc.getTrace())
        lc.log("evaluating macro param "+ma.getName());

      PHPart paramVal = null;
      if (ma != null) {    
        // Deferred values are stored unevaluated. Immediate ones are evaluated now, inside the new
        // symbol level.
        if (ma.isDeferred()) {
          paramVal = ma.getValue();
        }
        else {
          // immediate values can be evaluated now
          paramVal = PHMacroRef.eval(pc, ma.getValue());
        }
        // place value in current context
        pc.putLocal(ma.getName(), paramVal);
      }
    } //  end for all params


    // grab the LynxPlugin and execute

    if (lc.getTrace())
      lc.log("hit lynx3 ref "+getDescription());
    
    // Must run between push and pop so the service sees the parameters just defined.
    PHLynxRef.writeLynxData(serviceName, commandName, pc, w, lc);

    pc.popSymbols();

    return 0;
  }

  public String getDescription() 
    {
    StringBuffer sb = new StringBuffer();
    
    sb.append("lynx ");
    sb.append(serviceName);
    sb.append("::");
    sb.append(commandName);

    // TBD: differntiate macroactual and params properly
    sb.append("(");
    boolean first = true;
    Enumeration e = mref.actuals.elements();
    while (e.hasMoreElements()) {
      PHMacroActual ma = (PHMacroActual)e.nextElement();

      // Commas go between names only, e.g. "lynx svc::cmd(a, b)".
      if (first)
        first = false;
      else
        sb.append(", ");
      sb.append(ma.getName());
    }
    sb.append(")");

    return sb.toString();
    }
}
