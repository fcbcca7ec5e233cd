/*
 * Reads a license properties file once, in the constructor, into parallel arrays indexed by
 * feature: version limit, expiry date, allowed host and a lazily built template map. Each query
 * scans the features array, and the first equal name decides the answer. getValidFeatures combines
 * expired and worksOnThisHost, while the template methods turn the same data into display strings.
 * When the file is absent or fails to load, features stays an empty array, so every feature lookup
 * reports it as missing.
 */
package tordator.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.main.ParaServer;
import tordator.util.TypedProperties;
import tordator.util.Utils;

public class LicenseInfo
{
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: LicenseInfo.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // static methods
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  static String	getDaysLeftString(Date d)
  {
    if(d==null)			return("no expiry date");
    else			return(Integer.toString(daysLeft(d.getTime())));
  }
  
  
  static String	getExpiryString(Date d)
  {
    if(d==null)			return("no expiry date");
    else			return(d.toString());
  }
  
  
  /**
   * Whole days from now until millis. Integer division truncates toward zero, so 36 hours ahead
   * gives 1, 36 hours past gives -1, and anything under a day either way gives 0.
   */
  static int daysLeft(long millis)
  {
    long	delta = millis - System.currentTimeMillis();
    
    delta /= 86400000L; // milliseconds per day
    return((int)delta);
  }
  
  
  static String	getVersionString(String vers)
  {
    if(vers==null)		return("any");
		
    return("up to " + vers.trim());
  }
  
  
  static String	getHostString(InetAddress host)
  {
    if(host==null)		return("run on any IP address");
    else			return(host.getHostAddress());
  }
  
  
  /**
   * The first feature equal to feat decides. A null host means no restriction; otherwise the
   * stored address must equal ParaServer.localHostAddress. An unknown feature never works.
   */
  public  boolean	worksOnThisHost(String feat)
  {
    for(int i=0;i<features.length;i++)
      {
	if(feat.equals(features[i]))
	  {
	    if(host[i]==null)	return(true);
	    else		return( host[i].equals(ParaServer.localHostAddress) );
	  }
      }
    
    return(false);
  }
  
  
  public String getLicensee()
    //creates the licensee phrase
  {
    // Starts from the name alone and appends company and email only when they are non-empty, e.g.
    // name A, company B and email c give "A at B <c>".
    String	s = licenseeName;
    
    if(licenseeCompany!=null && !licenseeCompany.equals(""))
      s += " at " + licenseeCompany;
    
    if(licenseeEmail!=null   && !licenseeEmail.equals(""))
      s += " <" + licenseeEmail + ">";
    
    return(s);
  }
  
  
  public Date getCreationDate()
    //when the license was created
  {
    return(created);
  }
  
  
  public Hashtable getTemplateParams()
    //gets params I am handling
  {
    Hashtable		h = new Hashtable();
    
    // without a licence file these are null, which a Hashtable does not take
    if(licenseeName!=null)	h.put("license.licensee.name",				licenseeName);
    if(licenseeCompany!=null)	h.put("license.licensee.organization",		licenseeCompany);
    if(licenseeEmail!=null)	h.put("license.licensee.email",			licenseeEmail);
    if(created!=null)		h.put("license.created",					created);
    
    return(h);
  }
  
  
  /**
   * Builds the per-feature map on the first request and keeps it in tparams. Later calls return
   * that same Hashtable, with the days-left text computed at the first call. An unknown feature
   * gets a fresh empty map.
   */
  public Hashtable getTemplateParams(String feat)
    //gets parameters for adding to their own pages
  {
    for(int i=0;i<features.length;i++)
      {
	if(feat.equals(features[i]))
	  {
	    if(tparams[i]==null)
	      {
		tparams[i] = new Hashtable();
		tparams[i].put("license.feature.name",		feat);
		tparams[i].put("license.feature.expires",	getExpiryString(expires[i]));
		tparams[i].put("license.feature.days",		getDaysLeftString(expires[i]));
		tparams[i].put("license.feature.version",	getVersionString(version[i]));
		tparams[i].put("license.feature.node",		getHostString(host[i]));
	      }
	    
	    return(tparams[i]);
	  }
      }
    
    return(new Hashtable());
  }
  
  
  /**
   * An unknown feature counts as expired, and one with no expiry date never does. Otherwise the
   * feature is expired once its date is not strictly after now, so a date equal to the current
   * instant already counts.
   */
  public boolean expired(String feat)
    //is this particular feature expired ?
  {
    Date now = new Date();
    
    for(int i=0;i<features.length;i++)
      {
	if(feat.equals(features[i]))
	  {
	    if(expires[i]==null)
	      return(false);
	    
	    if(expires[i].after(now))
	      return(false);
	    else
	      return(true);
	  }
      }
    
    return(true);
  }
  
  
  /**
   * Returns the stored array itself, not a copy.
   */
  public String[] getFeatures()
  {
    return(features);
  }
  
  
  public boolean have(String feat)
    //do I have that particular feature ?
  {
    for(int i=0;i<features.length;i++)
      {
	if(feat.equals(features[i]))	return(true);
      }
		
    return(false);
  }
  
  
  /**
   * The file is kept even when it does not exist. In that case every other field keeps its
   * default, and all arrays other than features stay null.
   */
  public LicenseInfo(File lic)
  {
    this.lic = lic;
		
    if(!lic.exists())	return;
		
    props = new TypedProperties();
		
    try
      {
	FileInputStream	fis = new FileInputStream(lic);
			
	props.load(fis);
	fis.close();
      }
    catch( FileNotFoundException ex )
      {
	System.out.println("Unable to load license: " + lic.getAbsolutePath() );
	System.out.println("\t" + ex.getMessage() );
	return;
      }
    catch( IOException ex )
      {
	System.out.println("Error while loading license: " + lic.getAbsolutePath() );
	System.out.println("\t" + ex.getMessage() );
	return;
      }
		
    // Feature names come from a comma-separated list, with a two-feature default when the key is
    // missing. The parallel arrays are then sized to match, so index i describes features[i].
    features = Utils.splitStr(props.getString("license.features",    "ParaChat,ParaGroup"),",");
    version  = new String[features.length];
    host     = new InetAddress[features.length];
    expires  = new Date[features.length];
    tparams  = new Hashtable[features.length];
    
    for(int i=0;i<features.length;i++)
      {
	tparams[i] = null;
				
	String	fn = features[i];
				
	// Per-feature keys are built as license.<feature>.version, .expires and .server. The sentinels
	// all, never and * are stored as null, meaning no limit.
	String	vrsString = props.getString("license."+fn+".version",	"all"); 
	if(vrsString.equals("all"))
	  {
	    version[i] = null;
	  }
	else
	  {
	    version[i] = vrsString;
	  }
				
	String	expString = props.getString("license."+fn+".expires",	"never");
	if(expString.equals("never"))
	  {
	    expires   [i] = null;
	  }
	else
	  {
	    expires   [i] = new Date(expString);
	  }
				
	String	nodeString = props.getString("license."+fn+".server",		"*");
	if(nodeString.equals("*"))
	  {
	    host      [i]  = null;
	  }
	else
	  {
	    try
	      {
		host   [i]  = InetAddress.getByName(nodeString);
	      }
	    catch( Exception e )
	      {
		host   [i]  = null;
	      }
	  }
      }
		
    licenseeName    = props.getString("license.licensee.name",    "unknown");
    licenseeCompany = props.getString("license.licensee.organization",  "");
    licenseeEmail   = props.getString("license.licensee.email",   "");
    // There is no default here, so created stays null when the key is absent.
    String createdString = props.getString("license.created", null);
    created         = createdString == null ? null : new Date(createdString);
  }
  
  
  /**
   * Keeps, in license order, each feature whose expiry is unset or in the future and whose host is
   * unrestricted or matches this machine.
   */
  public Vector getValidFeatures()
  {
    Vector	v = new Vector();
		
    for(int i=0;i<features.length;i++)
      {
	if( (!expired(features[i])) &&
	    (worksOnThisHost( features[i])) )
	  {
	    v.addElement( features[i] );
	  }
      }
		
    return(v);
  }
  
  
  public String[] getValidFeatureNames()
    //gets the currently allowed features
  {
    Vector		liced = getValidFeatures();
    String[]	memIDs = new String[ liced.size() ];
    int		mix   = 0;
    for(Enumeration me = liced.elements();me.hasMoreElements();)
      {
	memIDs[mix++] = (String) me.nextElement();
      }
    
    return( memIDs );
  }
  
  
  /**
   * Writes the file path, licensee and running host, then one block per feature with its host,
   * expiry with days left, and version limit.
   */
  public  void printInfo(PrintStream out)
    //just prints stuff out
  {
    out.println("\nLicense information:");
    out.println("  License File: " + lic.getAbsolutePath());
    out.println("  Licensed to: "  + getLicensee() + " on " + created.toString());
    out.println("  Running on: "   + (new Date()) + " on host IP " + getHostString(ParaServer.localHostAddress));
    
    for(int i=0;i<features.length;i++)
      {
	out.println("\n  Feature \"" + features[i] + "\": ");
	out.println("     host: "      + getHostString(host[i]));
	if(expires[i]==null)
	  out.println("     expires: " + getExpiryString(null));
	else
	  out.println("     expires: "  + getExpiryString(expires[i])       + " (" + getDaysLeftString(expires[i]) + " days left)");
				
	out.println("     versions: " + getVersionString(version[i]));
      }
    out.println("\n");
  }
  
  
  
  
  
  
  //////////////////////////////////////////////////////////////////////////////////////////////
  //
  // fields
  //
  //////////////////////////////////////////////////////////////////////////////////////////////
  String[]	features = new String[0];
  Date[]	expires;
  InetAddress[]	host;
  String	licenseeName;
  String	licenseeEmail;
  String	licenseeCompany;
  String[]	version;
  Date		created;
  File		lic;
  Hashtable[]	tparams;
  TypedProperties		props;
}
