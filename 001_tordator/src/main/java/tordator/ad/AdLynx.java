/*
 * Serves ad pages by filling templates with parameters from the "parade" ad oracle. init looks the
 * oracle up in the lynx context, so it must run before service. service picks a branch by the
 * "command" request parameter, which defaults to "show". Each branch fills an array of parameter
 * tables (user at index 0, request at 1, the per-item table at 2, then provider or oracle tables),
 * writes one or more template fragments through the response stream with that array, and sets the
 * response code.
 */
package tordator.ad;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;
import tordator.lynx.GenericLynx;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;

/**
 * the ad lynx renders ad pages from templates, using the "parade" ad oracle.
 */

public class AdLynx extends GenericLynx {
    static public final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid = "$Id: AdLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
	File tdir;
	PAdOracle oracle;
   
    @Override
    public synchronized void init(Lynx lynx, String name, LynxParams initParams) {
	super.init(lynx, name, initParams);
	// The cast fails with ClassCastException if the member registered as "parade" is not a
	// PAdOracle; every command in service uses this field.
	oracle = (PAdOracle)lynx.context.findMember("parade");
    }
 
    @Override
    public void service(LynxRequest req, LynxResponse res) throws IOException {
	BufferedOutputStream2 out = res.getOutputStream();
	String command = req.getString("command", "show");
	req.getPath();
	req.getSite();
	User user = req.getUser();
	String providerName = req.getString("provider", null);

	// An empty provider parameter counts as absent, so "status" lists every provider and "adlist"
	// rejects the request.
	if (providerName != null && providerName.equals(""))
	    providerName = null;

	if (command.equals("show")) {
	    Hashtable[] map = new Hashtable[4];
	    AdInfo ad = null;
	    
	    try {
		// Only the provider name comes from the request; the other arguments are fixed at null or
		// -1.
		ad = oracle.getAdInfo(providerName, null, null, -1, -1, -1);
	    }
	    catch (AdProviderException ae) {
		res.setRespCode(LynxResponse.RC_REPORT_PROBLEM,ae.getMessage());
		return;
	    }
	    catch (Exception e) {
		lynx.error("cannot find an ad to show", e);
		res.setRespCode(LynxResponse.RC_REPORT_PROBLEM,e.getMessage());
		return;
	    }
	    // A null ad gets a problem response instead of a rendered page.
	    if (ad == null) {
		res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "null ad");
		return;
	    }
	    // write output
	    map[3] = oracle.getTemplateParams();
	    map[2] = ad.getTemplateParams();
	    map[1] = req.getTemplateParams();
	    map[0] = user.getTemplateParams();
	    String tname = req.getString("template", "default");

	    // The file name joins the template parameter and a suffix, so template=default reads
	    // "default.show.html".
	    byte[] b = findTemplateBytes(tname+".show.html");
	    out.write(b, map);
	    res.setRespCode(LynxResponse.RC_OK);
	}
	else if (command.equals("imphisto")) {
	    String tname = req.getString("template", "default");
	    int sf = req.getInteger("scale", 1);
	    // A zero scale is rejected because each count is later divided by it, and integer division
	    // by zero throws ArithmeticException.
	    if (sf == 0) {
		res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "invalid scale");
		return;
	    }

	    byte[] tbegin = findTemplateBytes(tname+".ihtbegin.html");
	    byte[] cbegin = findTemplateBytes(tname+".ihcbegin.html");
	    byte[] data = findTemplateBytes(tname+".ihdata.html");
	    byte[] data0 = findTemplateBytes(tname+".ihdata0.html");
	    byte[] cend = findTemplateBytes(tname+".ihcend.html");
	    byte[] tend = findTemplateBytes(tname+".ihtend.html");
	    Hashtable[] map = new Hashtable[4];
	    map[3] = oracle.getTemplateParams();
	    map[2] = new Hashtable();
	    map[1] = req.getTemplateParams();
	    map[0] = user.getTemplateParams();

	    // Histogram rows are indexed in step with the dates array, whose length is published as
	    // oracle.dsets.
	    int[][] histo = oracle.getImpStatsCount();

	    Date[] dates = oracle.getImpStatsDates();
	    map[2].put("oracle.dsets", Integer.toString(dates.length));
	    map[2].put("oracle.scale", Integer.toString(sf));
	    out.write(tbegin, map);
	    for  (int i = 0; i< histo.length; i++) {
		int[] col = histo[i];
		// Rows with no counts or no date produce no column.
		if (col == null || dates[i] == null) continue;
		// The first 19 characters of Date.toString hold the weekday, month, day and time, dropping
		// the zone and year.
		map[2].put("oracle.time", dates[i].toString().substring(0, 19));
		out.write(cbegin, map);
		int tot = 0;
		for (int k = 0; k< col.length; k++) {
		    map[2].put("oracle.seq", Integer.toString(k+1));
		    map[2].put("oracle.count", Integer.toString(col[k]));
		    // With scale 100, a count of 250 gives scount 2 and uses the data fragment, while a
		    // count of 50 gives 0 and uses the zero fragment.
		    map[2].put("oracle.scount", Integer.toString(col[k]/sf));
		    if (col[k] / sf == 0)
			out.write(data0, map);
		    else
			out.write(data, map);
		    tot += col[k];
		}
		// After a column, oracle.count holds the column total, and dcount and ccount hold it
		// divided by 10 and 100; a total of 1234 gives 123 and 12.
		map[2].put("oracle.count", Integer.toString(tot));
		map[2].put("oracle.dcount", Integer.toString(tot/10));
		map[2].put("oracle.ccount", Integer.toString(tot/100));
		out.write(cend, map);
	    }
	    out.write(tend, map);
	    res.setRespCode(LynxResponse.RC_OK);
	}
	else if (command.equals("slavelist")) {
	    String tname = req.getString("template", "default");

	    byte[] none = findTemplateBytes(tname+".slnone.html");
	    byte[] begin = findTemplateBytes(tname+".slbegin.html");
	    byte[] data = findTemplateBytes(tname+".sldata.html");
	    byte[] udata = findTemplateBytes(tname+".sludata.html");
	    byte[] end = findTemplateBytes(tname+".slend.html");
	    Hashtable[] map = new Hashtable[4];
	    map[3] = oracle.getTemplateParams();
	    map[2] = null;
	    map[1] = req.getTemplateParams();
	    map[0] = user.getTemplateParams();

	    String[] slnList = oracle.getSlaveNames();
	    if (slnList != null) {
		out.write(begin, map);
		for (int i = 0; i< slnList.length; i++) {
		    AdSlave asl = oracle.findSlave(slnList[i]);
		    if (asl != null) {
			map[2] = asl.getTemplateParams();
			// Slaves with no URL use the plain data fragment and the rest use the URL fragment.
			if (asl.getURL() == null) 
			    out.write(data, map);
			else
			    out.write(udata, map);
		    }
		}
		// The end fragment still sees the last slave's parameters in slot 2.
		out.write(end, map);
	    }
	    else 
		out.write(none, map);
	    res.setRespCode(LynxResponse.RC_OK);
	}
	else if (command.equals("adlist")) {

		if (providerName == null) {
	    	res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "invalid provider name");
	    	return;
		}

	    AdProvider ap = null;
	    Vector al = null;
	    try {
			// Any exception from the lookup or the listing becomes a problem response carrying the
			// exception text.
			ap = oracle.findProvider(providerName);
			al = ap.getAdList(null);
	    } catch (Exception e) {
			res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, e.toString());
			return;
	    }
	    // A null list renders as an empty one, so only the begin and end fragments are written.
	    if (al == null) 
	    	al = new Vector();

	    String tname = req.getString("template", "default");

	    byte[] begin = findTemplateBytes(tname+".lbegin.html");
	    byte[] data = findTemplateBytes(tname+".ldata.html");
	    byte[] end = findTemplateBytes(tname+".lend.html");
	    // This command uses five slots, with the provider's table at index 3 and the oracle's at
	    // index 4.
	    Hashtable[] map = new Hashtable[5];
	    map[4] = oracle.getTemplateParams();
	    map[3] = ap.getTemplateParams();
	    map[2] = null;
	    map[1] = req.getTemplateParams();
	    map[0] = user.getTemplateParams();

	    out.write(begin, map);
	    Enumeration e = al.elements();
	    while (e.hasMoreElements()) {
			AdInfo ai = (AdInfo)e.nextElement();
			map[2] = ai.getTemplateParams();
			out.write(data, map);
	    }
	    out.write(end, map);
	    res.setRespCode(LynxResponse.RC_OK);
	} 
	else if (command.equals("status")) {
	    String tname = req.getString("template", "default");

		// get begin & end of the template
	    byte[] begin = findTemplateBytes(tname+".begin.html");
	    byte[] end = findTemplateBytes(tname+".end.html");
	    Hashtable[] map = new Hashtable[4];
	    map[3] = oracle.getTemplateParams();
	    map[2] = null;
	    map[1] = req.getTemplateParams();
	    map[0] = user.getTemplateParams();

	    out.write(begin, map);
	    Vector members = oracle.getProviders();
	    Enumeration e = members.elements();
	    while (e.hasMoreElements()) {
			AdProvider ap = (AdProvider)e.nextElement();
			// When a provider name is given, only the provider with that name is rendered.
			if (providerName!=null && !providerName.equals(ap.getName()))
			    continue;
			map[2] = ap.getTemplateParams();
			if (map[2] == null) 
			    continue;
			// The provider's own type picks its fragment, so type "x" with the default template
			// reads "default.x.data.html".
			String apType = (String)map[2].get("adprovider.type");
			if (apType == null) {
			    lynx.warning("context member "+ap.getName()+
				    " does not indicate its type");
			    continue;
			}
			byte[] data = findTemplateBytes(tname+"."+apType+".data.html");
			out.write(data, map);
	    }
	    // Cleared so the end fragment does not see the last provider's parameters.
	    map[2] = null;
	    out.write(end, map);
	    res.setRespCode(LynxResponse.RC_OK);
	} else {
	    res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "bad command "+command);
	}
    }
}
