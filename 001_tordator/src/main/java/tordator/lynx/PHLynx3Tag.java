package tordator.lynx;

import tordator.html.HTMLSegment;
import tordator.html.macro.PHMacroRef;
import tordator.html.macro.PHPartCollector;
import tordator.html.macro.PHSubstTag;

/**
 * <p>The PLYNX3 tag is of the form
 * <pre>
 * <code>
 * <blink_begin>
 *   <plynx3 service=memobox command=list param2="john">
 *     <th>block_data)<th>
 *     <td>...</td>
 *   </mtable>
 * <blink_end>
 * </pre>
 */
public class PHLynx3Tag extends PHSubstTag
{

  public PHLynx3Tag() {

  }

  /**
  // accept a code block
  //
  // this extracts the arglist from the tag
  */
  public void findParts(PHPartCollector pcol) 
    {

     // get params

    String service = tag.getParamValue("service");
    // Built before the checks, so mref is set even when the tag is rejected below.
    mref = new PHMacroRef(parser, service, service);

    String command = tag.getParamValue("command");
    if (service == null) {
      parser.warning("no value for service tag param in <lynx>");
      return;
    }

    if (command == null) {
      parser.warning("no value for command tag param in <lynx>");
      return;
    }

    PHLynx3Ref lref = new PHLynx3Ref(parser, service, command, mref);


    // recurse to look for actuals
    HTMLSegment contents = hc.getContents();
    if (contents != null) {
      // Visiting the contents collects actuals into mref, which lref shares, so this must come
      // before done().
      hc.visit(this);
    }
    else {
      parser.warning("empty lynx ref");
    }

    mref.done();

    // Reached only when both service and command are present; a rejected tag adds no part.
    pcol.appendPart(lref);
  }
}
