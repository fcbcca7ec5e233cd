package tordator.lynx;

import tordator.html.macro.PHDynTag;
import tordator.html.macro.PHPartCollector;

/**
 * This tag implemenst the old <lynx> tag.
 */
public class PHLynxTag extends PHDynTag
{

  PHLynxRef plr = null;
  
  public PHLynxTag() {
  }

  /**
   * do the scan .. just copy the data
   */
  public void findParts(PHPartCollector pcol) {

    // parser serves as the LogContext. Tag parameters are evaluated later, on each write.
    PHLynxRef plr = new PHLynxRef(tag, parser);

    pcol.appendPart(plr);
  }

}
