package tordator.html.macro;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;

public class PHMacroBody extends PHBody
{
  String name = null;

  public PHMacroBody(String name, PHParser parser, HTMLSegment hseg) {
    super(parser, hseg);
    this.name = name;
    if (parser.getTrace()) parser.log("created new macro body "+name);
  }

  /**
   * The segment this body was built from is passed over. Only nested constructs go on to PHBody.
   */
  public int endTag(HTMLConstruct hc) {
    if (hc == this.hseg) return 0;
    return super.endTag(hc);
  }

  public int beginTag(HTMLConstruct hc) {
    if (hc == this.hseg) return 0;
    return super.beginTag(hc);
  }

  public String getName() {
    return name;
  }
}
