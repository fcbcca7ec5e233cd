/*
 * Holds one argument given to a macro call: its name, its content wrapped as a body, and whether
 * the call receives that body unevaluated.
 */
package tordator.html.macro;

import tordator.html.HTMLSegment;

public class PHMacroActual
{
  PHBody value    = null;
  String name     = null;
  boolean deferred = false;

  PHMacroActual(String name, PHParser parser, boolean deferred, HTMLSegment hseg) {
    this.name = name;
    this.deferred = deferred;
    value = new PHBody(parser, hseg);
  }

  public boolean isDeferred() {
    return deferred;
  }

  public PHPart getValue() {
    return value;
  }

  public String getName() {
    return name;
  }
}
