package tordator.lynx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import tordator.html.HTMLException;
import tordator.html.HTMLTag;
import tordator.html.macro.PHContext;
import tordator.html.macro.PHDynParam;
import tordator.html.macro.PHPart;
import tordator.io.LogContext;

/**
 * This class actually implements the <plynx> tag.
 */
public class PHLynxRef implements PHPart
{
  LogContext      lc = null;
  HTMLTag         tag = null;
  String          serviceName = "";
  String          commandName = "";


  public PHLynxRef(HTMLTag tag, LogContext lc) {
    this.lc = lc;
    this.tag = tag;

    // Either one is null if the tag lacks that parameter.
    this.serviceName = tag.getParamValue("service");
    this.commandName = tag.getParamValue("command");
  }

  /**
   * walk a reference, copying in data and expanding for each run in the HTMLSegment.  IOExceptions
   * are passed up to the caller.
   *
   * @param pc write in the given context
   * @param w write to the given Writer
   */
  public int write(PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException {

    pc.pushSymbols();

    // populate symbol table with value of the arg expression
    Enumeration e = tag.getParams().elements();
    while (e.hasMoreElements()) {
      PHDynParam pdp = (PHDynParam)e.nextElement();
      
      // evaluate param in current context
      Object val = pdp.getValue(pc);

      // A null value becomes "" so the name is still defined.
      if (val != null) {
        // place value in current context
        pc.putLocal(pdp.getName(), val);
      }
      else {
        // null s are just empty strings
        pc.putLocal(pdp.getName(), "");
      }
      
    }

    // get the LynxPlugin and execute
    if (lc.getTrace())
      lc.log("hit lynx ref "+getDescription());
    
    // Only IOException is caught here. It pops the symbol level before rethrowing so pushes and
    // pops stay balanced.
    try {
      writeLynxData(serviceName, commandName, pc, w, lc);
    }
    catch (IOException ioe) {

      // unwind our beautiful context run .. this has to be totally balanced
      pc.popSymbols();
      
      throw ioe;
    }
    
    pc.popSymbols();
    // The writer is flushed only on the normal path.
    w.flush();
    
    return 0;
  }


  /**
   * handles executing a lynx service so CGI and non-cgi
   * versions both get executed correctly
   */
  public static void writeLynxData(String serviceName, String commandName, PHContext pc, Writer w, LogContext lc) 
    throws IOException
    {

    // pc must be a LynxRequest; anything else throws ClassCastException.
    LynxRequest  req = (LynxRequest)pc;

    Lynx lynx = req.getLynx();
    LynxResponse res = req.getResponse();

    LynxPlugin plynx = null;

    // A failed lookup is written inline in brackets and leaves plynx null. The header and flushes
    // still happen, but no service runs.
    try {
      plynx = lynx.findService(serviceName);

      req.setService(plynx);
    }
    catch (LynxServiceException lse) {
      w.write("["+lse.getMessage()+"]");
    } 
    catch (Exception se) {
      w.write("[Oops: "+se.getMessage()+"]");
    }

    // write header

    w.write("\n<!-- PLYNX service=" + serviceName +" ... -->\n");

    // write tag ending out first.. so the control data (e.g. set-cookie) comes first
    res.flush();

    if (plynx != null) {
      try {
        req.setCommand(commandName);
        plynx.service(req, res);
      }
      catch (Exception le) {
        res.flush();   // send out any pending data
        w.write("[Problem in " + serviceName +" PLYNX: " + le.getMessage() + "]\n");

        // log as much about this as possible .. dump new params into the error log
        lc.error("error during " + serviceName + " lynx service call, params are: " + req.getParameters().toString(),
                 le);

        res.setRespCode(LynxResponse.RC_SERVER_ERROR);
      }
    }

    // The final flush pushes out whatever the service produced.
    res.flush();    // send out anything new

  }

  public String getDescription() 
    {
    return "<PLYNX>";
    }
}
