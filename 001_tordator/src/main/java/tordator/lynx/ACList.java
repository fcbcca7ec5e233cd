/*
 * Holds an ordered list of ACEntry rules loaded from a file, one per line, and decides whether a
 * principal gets a requested access. permits checks several lists in turn: the context site's root
 * list, then this list's site's root list, then this list, then the default lists in the same site
 * order. The first entry that applies decides, and no match means denial. A list stays virtual
 * only while every entry it holds is virtual. The copy constructor rebuilds entries for another
 * site by passing each one through toString and fromString.
 */
package tordator.lynx;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import tordator.io.BufferedOutputStream2;

public class ACList {
	
	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: ACList.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	/**
	 * Each right is a single bit, so rights combine with | and are tested with &.
	 */
	public static final int ADMIN   = 4;
	public static final int WRITE   = 2;
	public static final int READ  = 1;

	/**
	 * Order matters: findApplicable returns the first match, so earlier entries override later
	 * ones.
	 */
	Vector aces;
	Lynx context;
	String id;
	File aclFile;
	Site site;
	boolean traceFlag = false;
	boolean virtual = false;

	boolean isVirtual() {
		return virtual;
	}

	public String toString() {
		String s;
		s = id+"={";
		boolean first = true;
		for (Enumeration e = aces.elements();e.hasMoreElements();) {
			ACEntry ace = (ACEntry)e.nextElement();
			if (first)
			  first = false;
			else
			  s+=", ";
			s+=ace.toString();
		}
		s+="}";
		return s;
	}

	/**
	 * Each entry is re-parsed against the new site, so keywords and names resolve there; lines
	 * that fail are warned about and dropped.
	 */
	public ACList(Lynx context,Site site,ACList from) {
		aces  = new Vector();
		this.context = context;
		this.site = site;
		id = from.id;
		aclFile = from.aclFile;
		virtual = true;
		if (site!=null)
		  traceFlag = site.getLynx().getACLTrace();
		else
		  traceFlag = false;
		for (Enumeration ae = from.aces.elements();ae.hasMoreElements();) {
			ACEntry face = (ACEntry)ae.nextElement();
			try {
				String line = face.toString();
				ACEntry ace = ACEntry.fromString(context,site,line);
				if (ace==null)
				  continue;
				aces.addElement(ace);
				if (!ace.isVirtual()) {
					virtual = false;
				}
			} catch (LynxServiceException e) {
				context.warning("acl "+aclFile.getAbsolutePath()+": "+e.toString());
			} catch (SiteNotFoundException e) {
				context.warning("acl "+aclFile.getAbsolutePath()+": "+e.toString());
			} catch (ACLException e) {
				context.warning("acl "+aclFile.getAbsolutePath()+": "+e.toString());
			} catch (AuthException e) {
				context.warning("acl "+aclFile.getAbsolutePath()+": "+e.toString());
			} catch (IOException e) {
				context.warning("acl "+aclFile.getAbsolutePath()+": "+e.toString());
			}
		}
	}

	public ACList(Lynx context,Site site,File aclFile) {
		aces  = new Vector();
		this.context = context;
		this.aclFile = aclFile;
		this.site = site;
		this.virtual = true;
		if (site!=null)
		  this.traceFlag = site.getLynx().getACLTrace();
		else
		  this.traceFlag = false;
		// Id is the site name, a colon and the file name, or "*:" plus the file name when there is
		// no site.
		if (site==null)
		  this.id = "*:"+aclFile.getName();
		else
		  this.id = site.getName()+":"+aclFile.getName();
		// A missing file leaves the list empty without a message; other failures are logged and
		// keep the entries already read.
		try {
			FileInputStream fis  = new FileInputStream(aclFile);
			try {
			DataInputStream dis  = new DataInputStream(fis);
			int i = 0;
			// i counts lines read so that warnings can cite the failing line.
			while(dis.available()>0) {
				i++;
				String s = dis.readLine();
				// A bad line is logged and skipped rather than ending the load.
				try {
				    ACEntry ace = ACEntry.fromString(context,site,s);
				    if (ace==null)
					  continue;
					aces.addElement(ace);
					if (!ace.isVirtual()) {
						virtual = false;
					}
				} catch (LynxServiceException e) {
					context.warning("acl "+aclFile.getAbsolutePath()+", line "+i+": "+e.toString());
				} catch (SiteNotFoundException e) {
					context.warning("acl "+aclFile.getAbsolutePath()+", line "+i+": "+e.toString());
				} catch (ACLException e) {
					context.warning("acl "+aclFile.getAbsolutePath()+", line "+i+": "+e.toString());
				} catch (AuthException e) {
					context.warning("acl "+aclFile.getAbsolutePath()+", line "+i+": "+e.toString());
				}
			}
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			context.error("unexpected error during acl load",e);
		}
	}

	/**
	 * Overwrites the file with one toString line per entry, in list order.
	 */
	synchronized public void save() throws IOException {
		BufferedOutputStream2 fos = new BufferedOutputStream2(new FileOutputStream(aclFile));
		for (Enumeration e = aces.elements();e.hasMoreElements();) {
			ACEntry ace = (ACEntry)e.nextElement();
			fos.writeln(ace.toString());
		}
		fos.close();
	}

	/**
	 * Returns the first entry whose appliesTo matches, or null; with tracing on, each test is
	 * logged.
	 */
	ACEntry findApplicable(Site context,Principal user,int access) {
		for (Enumeration e = aces.elements();e.hasMoreElements();) {
			ACEntry ace = (ACEntry)e.nextElement();
			if (ace.appliesTo(context,user,access)) {
				if (traceFlag)
				  site.log("ace \""+ace.toString()+"\" applies to "+user.toString());
				return ace;
			} else {
				if (traceFlag)
				  site.log("ace \""+ace.toString()+"\" does not apply to "+user.toString());
			}
		}
		return null;
	}

	/**
	 * Placing the entry first gives it precedence over every existing entry.
	 */
	public void insert(ACEntry ace) {
		aces.insertElementAt(ace,0);
	}

	/**
	 * Example: with no root match and this list holding "deny editors write" before "grant *
	 * readwrite", a write by an editors member is denied even if a default list would grant it.
	 */
	public boolean permits(Site context,Principal user,int access) {
		ACEntry ace = null;
		if (context.rootACL!=null) {
			ace = context.rootACL.findApplicable(context,user,access);
		}
		if (ace==null) {
			if (site!=null&&site.rootACL!=null) {
				ace = site.rootACL.findApplicable(context,user,access);
			}
		}
		if (ace==null) {
			ace = findApplicable(context,user,access);
		}
		if (ace==null) {
			if (context.defaultACL!=null)
			  ace = context.defaultACL.findApplicable(context,user,access);
		}
		if (ace==null) {
			if (site!=null&&site.defaultACL!=null)
			  ace = site.defaultACL.findApplicable(context,user,access);
		}
		if (ace!=null)
		  return ace.isGrant();
		return false;
	}

}
