/*
 * A macro body with a name; PHMacroDef treats a null or empty name as its default body.
 */
package tordator.html.macro;

import tordator.html.HTMLSegment;

public class PHMacroBody extends PHBody
{
  String name = null;

  public PHMacroBody(String name, PHParser parser, HTMLSegment hseg) {
    super(parser, hseg);
    this.name = name;
    if (parser.getTrace()) parser.log("created new macro body "+name);
  }

  public String getName() {
    return name;
  }
}
