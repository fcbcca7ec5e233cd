/*
 * Serves slave ad servers over HTTP: command "adlist" returns a provider's ad list and command
 * "report" takes bulk impression and click-through counts. Both handlers first check that the
 * caller is a known slave via oracle.findSlave, using the remote address and the "h" parameter.
 * Replies are plain CRLF text where lines starting with "--" carry status and "--*ERROR*" marks
 * failures, while per-ad acknowledgements such as "ad7 i12" are the lines HTTPAdProvider.sendBatch
 * parses and subtracts from its pending counts. Until setEnabled(true) is called, service only
 * logs each request.
 */
package tordator.ad;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPAdProviderServlet extends HttpServlet {
    /** copyright */
    public final static String copyright = "Copyright (C) 2001 Example Corp..  " +
                                           "All rights reserved.";
  
    /** version id */
    public final static String rcsid = "$Id: HTTPAdProviderServlet.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public String getServletInfo() { 
	return "Servlet to serve and report back ad image impressions"; 
    }

    boolean enabled=false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled( boolean b ) {
        enabled = b;
    }

    /**
     * When no oracle is supplied, both handlers write an error line after the version header and
     * return.
     */
    private AdOracle oracle=null;

    public HTTPAdProviderServlet( AdOracle oracle ) {
	this.oracle = oracle;
    }

    /**
     * Reads the numbered parameters r0, r1, ... in order, each shaped like "ad7=i12" or "ad7=c3";
     * r0="ad7=i12" reports 12 impressions for ad7 to the oracle and the slave and echoes "ad7
     * i12".
     */
    private void serve_rimps( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException {
	
	OutputStream out = res.getOutputStream();
	PrintStream pout = new PrintStream(out);

	pout.print("--Parade "+PAdOracle.licVersionS()+"\r\n");

	if ( oracle == null ) {
	    pout.print("--*ERROR* no ad server\r\n");
	    return;
	}

	String ip	= req.getRemoteAddr();
	String providerName = req.getParameter("p");
	String hostID	= req.getParameter("h");
	AdSlave asl	= oracle.findSlave(ip,hostID);

	if ( asl == null ) {
	    oracle.error("unauthorized host "+hostID+"@"+ip+" trying to report ad totals -- rejected");
	    pout.print("--*ERROR* "+hostID+"@"+ip+" is not in the list of authorized slave ad servers");
	    return;
	}

	String r;

	pout.print("--begin transfer--\r\n");

	int n=0;
	
	// Numbering must be contiguous: if r0 and r2 are sent without r1, only r0 is processed.
	for ( r = req.getParameter("r"+Integer.toString(n)); r != null;
	      r = req.getParameter("r"+Integer.toString(n))) {


	    // indexOf finds the first '=', so the ad id itself cannot contain one.
	    int eqpos = r.indexOf("=");
	    
	    // An entry without '=' goes only to the servlet log, the client gets no line for it, and
	    // the loop moves on to the next index.
	    if ( eqpos == -1 ) { log("no '=' in ad result posting"); }
	    else {
		String ad  = r.substring(0,eqpos);
		String val = r.substring(eqpos+1);
		
		if ( oracle.getTrace()) oracle.log("value for ad \""
						   +ad+"\" is \""+val+"\"");

		if ( val.startsWith("i") ) {
		    try {
			int impCount = Integer.parseInt( val.substring(1));

			// The oracle is updated before the slave, so if the oracle call throws, the slave
			// count is skipped and the client sees an error line instead of an acknowledgement.
			oracle.reportBulkImpressions(providerName,hostID,ad,impCount);
			asl.reportBulkImpressions(providerName,impCount);
			
			pout.print(ad+" i"+Integer.toString(impCount)+"\r\n");
		    } catch ( Exception ee ) {
			pout.print("--*ERROR*: "+ee.toString()+": "+ad+"="+val+"\r\n");
		    }
		    
		} else if ( val.startsWith("c") ) {
		    try {
			int impCount = Integer.parseInt( val.substring(1));
			
			oracle.reportBulkClickThrus(providerName,hostID,ad,impCount);
			asl.reportBulkClickThrus(providerName,impCount);

			pout.print(ad+" c"+Integer.toString(impCount)+"\r\n");
		    } catch ( Exception ee ) {
			pout.print("--*ERROR*: "+ee.toString()+": "+ad+"="+val+"\r\n");
		    }
		    
		} else {
		    pout.print("--*ERROR* unknown report code: "+r+"\r\n");
		}
	    }
	    n++;
	}
	pout.print("--end transfer--\r\n");

	// The slave is told of the report once per request, after all entries are handled.
	asl.report(providerName);
    }

    
    private void serve_adlist( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException {
	
	OutputStream out = res.getOutputStream();
	PrintStream pout = new PrintStream(out);

	pout.print("--Parade "+PAdOracle.licVersionS()+"\r\n");

	if ( oracle == null ) {
	    pout.print("--*ERROR* no ad server\r\n");
	    return;
	}
	
	String providerName = req.getParameter("p");
	String hostID	= req.getParameter("h");
	String ip	= req.getRemoteAddr();

	AdSlave asl	= oracle.findSlave(ip,hostID);

	if ( asl == null ) {
	    oracle.error("unauthorized host "+hostID+"@"+ip+" trying to get ad list for provider "+providerName+" -- rejected");
	    pout.print("--*ERROR* "+hostID+"@"+ip
		       +" is not in the list of authorized slave ad servers");
	    return;
	}

	Vector al=null;

	try {
	    al = oracle.getAdList(providerName,hostID);
	} catch (Exception e) {
	    pout.print("--*ERROR* "+e.toString());
	    oracle.error("could not get ad list for "+providerName,e);
	    return;
	}

	// A null list gets an error line and no begin marker, so the client reads no ads.
	if ( al == null ) {
	    pout.print("--*ERROR* no ads to serve for provider "+providerName);
	    return;
	}

	pout.print("--begin ad list--\r\n");

	for ( Enumeration e = al.elements(); e.hasMoreElements(); ) {

	    AdInfo ad = (AdInfo)e.nextElement();
	    pout.print(ad.toListFormat()+"\r\n");
	}

	pout.print("--end of list--\r\n");

	// The fetch is recorded on the slave only after the whole list has been written.
	asl.listGet(providerName);
    }
    

    public void service( HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	
	String command = req.getParameter("command");

	if ( enabled ) {
	
	    // A missing or unknown command only logs a warning; the response body stays empty.
	    if ( command == null ) {
		oracle.warning("no command specified");
	    } else if ( command.equals("report") ) {
		serve_rimps(req,res);
	    } else if ( command.equals("adlist") ) {
		serve_adlist(req,res);
	    } else {
		oracle.warning("bad HTTPAdProviderServlet command: "+command);
	    }

	} else {
	    oracle.log("not enabled yet: ignored query "+req.toString());
	}
    }
}
