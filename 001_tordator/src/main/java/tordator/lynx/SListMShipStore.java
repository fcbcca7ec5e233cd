package tordator.lynx;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.FileDirector;
import tordator.io.DebugLogContext;
import tordator.io.LogContext;
import tordator.io.MLAlphaFileDirector;
import tordator.io.SListStore;
import tordator.io.SimpleFileDirector;
import tordator.util.TypedProperties;
import tordator.util.Utils;

public class SListMShipStore implements MShipStore {

    String  name;
    LogContext lc        = null;
    File  rootDir = null;
    File  mshipDir = null, rmshipDir = null;
    SListStore mships = null, rships = null;
    boolean traceFlag = false;
	
    public String getDescription() {
	return "file system based membership store under ";
    }
    
    @Override
    public String getName() {
	return name;
    }
    
    public void log(String msg) {
	if (lc != null) {
	    lc.log("mships: " + msg);
	}
	else {
	    System.out.println("mships: " + msg);
	}
    }

    public void warning(String msg) {
	if (lc != null) {
	    lc.warning("mships: " + msg);
	}
	else {
	    System.out.println("mships: **WARNING** "+msg);
	}
    }
	
    public void error(String msg) {
	if (lc != null) {
	    lc.error("mships: " + msg);
	}
	else {
	    System.out.println("mships: ***ERROR*** "+msg);
	}
    }
	
    public void error(String msg, Throwable e) {
	if (lc != null) {
	    lc.error("mships: " + msg, e);
	}
	else {
	    System.out.println("mships: ***ERROR*** "+msg);
	    e.printStackTrace();
	}
    }

    @Override
	public void init(String name, TypedProperties props, File rootDir, LogContext lc) throws MShipStoreException
    {
	this.name = name;
	this.lc = lc;
	this.rootDir = rootDir;
	this.traceFlag = props.getBoolean("trace", lc.getTrace());
	
	// set up memberships
	File mshipDir = new File(rootDir, props.getString("mship.root", "mships"));
	if (!mshipDir.exists()) {
	    if (!mshipDir.mkdirs()) {
		throw new MShipStoreException("could not create new site membership store in " +
					      mshipDir.getAbsolutePath());
	    }
	    lc.log("created new site membership store in " + mshipDir.getAbsolutePath());
	}
	int mshipUpdate = props.getInteger("mship.update", 10);
	int mshipLevels = props.getInteger("mship.levels", 0);
	
	// set up request-memberships
	File rshipDir = new File(rootDir, props.getString("rship.root", "rships"));
	if (!rshipDir.exists()) {
	    if (!rshipDir.mkdirs()) {
		throw new MShipStoreException("could not create new site membership store in " +
					      rshipDir.getAbsolutePath());
	    }
	    lc.log("created new site membership store in " + rshipDir.getAbsolutePath());
	}
	int rshipUpdate = props.getInteger("rship.update", 10);
	int rshipLevels = props.getInteger("rship.levels", 0);

	// set up memberships slist
	try {
	    FileDirector fd = null;
	    if (mshipLevels > 0)
		fd = new MLAlphaFileDirector(mshipDir, mshipLevels, 1, null, true);
	    else
		fd = new SimpleFileDirector(mshipDir);
	    mships = new SListStore(mshipDir, "mships", fd, mshipUpdate, lc);
	} catch (Exception e) {
	    throw new MShipStoreException("could not open SList membership store in "+ mshipDir.getAbsolutePath());
	}

	// set up request-membership slist
	try {
	    FileDirector fd = null;
	    if (rshipLevels > 0)
		fd = new MLAlphaFileDirector(rshipDir, rshipLevels, 1, null, true);
	    else
		fd = new SimpleFileDirector(rshipDir);
	    rships = new SListStore(rshipDir, "rships", fd, rshipUpdate, lc);
	} catch (Exception e) {
	    throw new MShipStoreException("could not open SList req-membership store in "+ rshipDir.getAbsolutePath());
	}
    }


    /**
	@return an <code>Enumeration</code> of the names of users
	who have requested, but not been approved for, membership
    */
    @Override
	public Enumeration getRequestedMShips(String siteName)  throws MShipStoreException
    {
	try {
	    Vector requests = new Vector();
	    Enumeration e = getMembers(siteName);
	    while (e.hasMoreElements()) {
		String userid = (String)e.nextElement();
		String role = getRole(siteName, userid);
		if (role != null && role.equals("requested")) {
		    if (traceFlag) lc.log("Adding requesting user " + userid);
		    requests.addElement(userid);
		}
	    }
	    return requests.elements();
	} catch (MShipStoreException e) {
	    throw new MShipStoreException("could not get list of users requesting to join " 
					  + siteName + " because: " + e.getMessage());
	}
    }	


    /**
	@return an <code>Enumeration</code> of the names of users
	listed in the membership store for the site.
    */
    @Override
	public Enumeration getMembers(String siteName) throws MShipStoreException
    {
	try {
	    return mships.getList(siteName).elements();
	} catch (IOException e) {
	    throw new MShipStoreException(e.getMessage());
	}
    }
	
	
    /**
	@return a count of the users that are members of this site
    */
    @Override
	public int getNumberMembers(String siteName) throws MShipStoreException
    {
	try {
	    return mships.getList(siteName).size();
	} catch (IOException e) {
	    throw new MShipStoreException(e.getMessage());
	}
    }
	

    /**
	@return the join date associated with the user for
	this site. Note that the date is expected to reflect the
	'system' time zone of the server process and <b>not</b> the user.
    */
    @Override
	public Date getJoinDate(String siteName, String userid) throws MShipStoreException
    {
	String atts = null;
	try {
	    atts = mships.get(siteName, userid);
	} catch (IOException e) {
	    throw new MShipStoreException("could not obtain join date for " + 
					  siteName + "/" + userid + ": " + e.getMessage());
	}
	if (atts == null) return null;
	String[] attVals = Utils.splitString(atts, ":");
	if (attVals.length < 2 || attVals[1] == null) return null;
	try {
	    long ld = Long.parseLong(attVals[1]);
	    return new Date(ld);
	} catch (Exception e) {
	    lc.warning("join date problem for " + userid + " at " + 
					   siteName + ": " + e.getMessage());
	    return null;
	}
    }
	


    /**
	@return the role assigned to the user for
	this site. The role is specified as a string whose possible
	context values are implementation dependant. The String tested
	for in {@link Site} and {@link GenericMembershipServlet}
	are the following: "denied", "requested", "none". If none of
	these match then the role is deemed to be "member". "" and
	null are also permitted values. Look in {@link Site} and
	{@link GenericMembershipServlet} for details pertaining to
	how these variables are used.
    */
    @Override
	public String getRole(String siteName, String userid) throws MShipStoreException
    {
	String atts = null;
	try {
	    atts = mships.get(siteName, userid);
	} catch (Exception e) {
	    throw new MShipStoreException("could not obtain role for " + 
					  siteName + "/" + userid + ": " + e.getMessage());
	}
	if (atts == null) return null;
	String[] attVals = Utils.splitString(atts, ":");
	if (attVals.length >= 1 && attVals[0] != null) return attVals[0];
	return null;
    }
	

    /**
	@return a String giving detailed visibility conditions for
	providing information other members of the site. The String
	can be either "none" or "partial" or "full" or "".
	If not set, "" is returned. Look in {@link
	Site} and {@link GenericMembershipServlet} for details.
    */
    @Override
	public String getVisible(String siteName, String userid) throws MShipStoreException
    {
	String atts = null;
	try {
	    atts = mships.get(siteName, userid);
	} catch (Exception e) {
	    throw new MShipStoreException("could not obtain visibility for " + 
					  siteName + "/" + userid + ": " + e.getMessage());
	}
	if (atts == null) return "";
	String[] attVals = Utils.splitString(atts, ":");
	if (attVals.length >= 3 && attVals[2] != null) return attVals[2];
	return "";
    }
	
    /**
	flush or uncache all details related to this site
    */
    @Override
	public void unloadSite(String siteName) {
    }

    /**
	flush or uncache all details related to this user
    */
    @Override
	public void unloadUser(String userName) {
    }
	
	
    /**
	change the role assigned to the user for
	this site. The role is specified as a string whose possible
	context values are implementation dependant. The String tested
	for in {@link Site} and {@link GenericMembershipServlet}
	are the following: "denied", "requested", "none". If none of
	these match then the role is deemed to be "member". "" and
	null are also permitted values. Look in {@link Site} and
	{@link GenericMembershipServlet} for details pertaining to
	how these variables are used.
    */
    @Override
	public void setRole(String siteName, String userid, String role) throws MShipStoreException {
	setRole(siteName, userid, role, getVisible(siteName, userid));
    }
 
    protected void setRole(String siteName, String userid, String role, String visible) 
	throws MShipStoreException
    {
	if (traceFlag) lc.log("Attempting to set role for " + userid + "@" + siteName +
			      " to " + role + " and visible to " + visible);

	if (role == null) {
	    try {
		mships.deleteElement(siteName, userid);
	    } catch (IOException e) {
		throw new MShipStoreException("could not set role to remove/null for " + 
					      siteName + "/" + userid + ": " + e.getMessage());
	    }
	}

	else {
	
	    String[] atts = null;
	    try {
		atts = Utils.splitString(mships.get(siteName, userid), ":");
	    } catch (IOException e) {
		throw new MShipStoreException("could not set role to " + role + " and visible to " +
					      visible + " for " + siteName + "/" + userid + ": " + e.getMessage());
	    }
	    if (atts == null) {
		atts = new String[3];
		atts[0] = role;
		atts[1] = Long.toString(System.currentTimeMillis());
		atts[2] = visible;
	    }
	    else {
		if (atts.length != 3) {
		    String[] original = atts;
		    atts = new String[3];
		    for (int i = 0; i < original.length && i < 3; i++) atts[i] = original[i];
		}
		atts[0] = role;
		if (atts[1] == null) atts[1] = Long.toString(System.currentTimeMillis());
		atts[2] = visible;
	    }
	    try {	 	    
		mships.addElement(siteName, userid, Utils.joinString(atts, ":"));
	    } catch (IOException e) {
		throw new MShipStoreException("could not set role/visible for existing " + 
					      siteName + "/" + userid + ": " + e.getMessage());
	    }
	}
    }

    /**
	change the visibility conditions for information other
	members have of this user. These could be "none", "partial", or
	"full". Generally these should be some variant of lower-case
	strings. Ultimately their interpretation depends on the
	Site using this store. See {@link Site} for details.
    */
    @Override
	public void setVisible(String siteName, String userid, String visible)
	throws MShipStoreException
    {
	setRole(siteName, userid, getRole(siteName, userid), visible);
    }

    @Override
	public void clearCache() throws MShipStoreException {
	try {
	    mships.flush();
	    rships.flush();
	} catch (Exception e) {
	    throw new MShipStoreException(e.getMessage());
	}
    }
	

    @Override
	public void shutdown(String reason) {
	log("slist mship store shutting down: " + reason);
	try {
	    mships.close();
	    mships = null;
	} catch (Exception e) {
	    error("could not flush memberships", e);
	}
	try {
	    rships.close();
	    rships = null;
	} catch (Exception e) {
	    error("could not flush requested memberships", e);
	}
    }


    public static void main(String[] args) {
	int i = 0;
	TypedProperties props = new TypedProperties();
	boolean timeIt = false;
	while (i < args.length) {
	    String arg = args[i];
	    if (!arg.startsWith("-")) {
		break;
	    }
	    i++;
	    if (arg.equals("-t")) {
		timeIt = true;
	    }
	    else if (arg.equals("-p")) {
		String name = args[i++];
		String val = args[i++];
		props.put(name, val);
	    }
	    else {
		System.out.println("unknown option: " + arg);
	    }
	}

	SListMShipStore mstore = new SListMShipStore();
	try {
	    mstore.init("test", props, new File("."), new DebugLogContext());
	} catch (MShipStoreException e) {
	    mstore.error("error during init", e);
	}

	String line = null;
	while (i < args.length) {
	    FileInputStream fis = null;
	    try {
		fis = new FileInputStream(args[i++]);
		DataInputStream dis = new DataInputStream(fis);
		line = dis.readLine();
		while (line != null) {
		    long now = System.currentTimeMillis();
		    if (!line.startsWith("#")) {
			String[] cmd = Utils.splitString(line, " ");
			if (cmd[0].equals("echo")) {
			    System.out.println(line.substring(5));
			}
			else if (cmd[0].equals("setrole")) {
			    mstore.setRole(cmd[1], cmd[2], cmd[3]);
			}
			else if (cmd[0].equals("getrole")) {
			    System.out.println(mstore.getRole(cmd[1], cmd[2]));
			}
			else if (cmd[0].equals("getjoin")) {
			    Date jd = mstore.getJoinDate(cmd[1], cmd[2]);
			    System.out.println(jd.toString());
			}				
			else if (cmd[0].equals("members")) {
			    Enumeration e =  mstore.getMembers(cmd[1]);
			    while (e.hasMoreElements()) {
				String uname = (String)e.nextElement();
				System.out.println(uname);
			    }
			}
			else if (cmd[0].equals("quit")) {
			    break;
			}
			long delta = System.currentTimeMillis() - now;
			if (timeIt) {
			    System.out.println("TIME "+Long.toString(delta)+" ms '"+line+"'");
			}
		    }
		    line = dis.readLine();
		}
		dis.close();
	    } catch (Exception e) {
		mstore.error("OOOPS during: "+line, e);
		e.printStackTrace();
		if (fis != null) {
		    try {
			fis.close();
		    } catch (IOException ce) {
		    }
		}
	    }
	}
    }

    @Override
	@SuppressWarnings("rawtypes")
	public Hashtable getTemplateParams() {
	Hashtable tparams = new Hashtable();
	tparams.put("mstore.name", this.name);
	tparams.put("mstore.trace", this.traceFlag ? "enabled" : "disabled");
	tparams.put("mstore.description", this.getDescription());
	tparams.put("mstore.mcache.total", Integer.toString(this.mships.getCachedListCount()));
	tparams.put("mstore.mcache.modified", Integer.toString(this.mships.getModifiedListCount()));
	return tparams;
    }
	

}
