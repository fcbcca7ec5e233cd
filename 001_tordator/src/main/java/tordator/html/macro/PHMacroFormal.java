/*
 * A formal parameter of a macro definition with a default body. PHMacroRef evaluates that default
 * when a call gives no actual of the same name. Written directly, it prints only a "formal(name)"
 * marker.
 */
package tordator.html.macro;

import tordator.html.HTMLException;
import tordator.html.HTMLSegment;

public class PHMacroFormal implements PHPart
{
  PHBody defaultValue = null;
  String name         = null;

  PHMacroFormal(String name, PHParser parser, HTMLSegment hseg) {
    this.name = name;
    defaultValue = new PHBody(parser, hseg);
  }

  PHBody getDefaultValue() {
    return defaultValue;
  }

  String getName() {
    return name;
  }

  public int write(PHContext pc, java.io.Writer w) 
       throws java.io.IOException, java.io.FileNotFoundException, HTMLException
  {
    w.write("formal("+name+")");
    return 0;
  }

  public String getDescription() {
    return "MacroFormal("+name+")";
  }
}
