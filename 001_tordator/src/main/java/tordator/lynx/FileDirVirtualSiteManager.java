/*
 * Stores virtual-site property sets as files under a root directory, mapping each site name to a
 * file through a FileDirector. init must run first: it keeps the log context, requires the root
 * directory to exist under the lynx root and builds the director from a configurable constructor
 * string. putSiteProperties and getSiteProperties then use keyToFile to save or load
 * TypedProperties, rethrowing failures as IOException that carries the site's display name.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.io.FileDirector;
import tordator.io.LogContext;
import tordator.io.SimpleFileDirector;
import tordator.util.TypedProperties;

public class FileDirVirtualSiteManager implements VirtualSiteManager {

    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: FileDirVirtualSiteManager.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";
	
    /**
     * Both stay null until init succeeds, and the other methods dereference them.
     */
    FileDirector fd = null;
    LogContext lc = null;


    public void init(LogContext lc, TypedProperties props, File lynxRootDir)
	throws SiteManagerException {

	this.lc = lc;

	if (lc.getTrace()) {
	    lc.log("Creating File Director Virtual Site Manager");
	}

	// Resolved relative to lynxRootDir, defaulting to "vsites"; a missing directory aborts init.
	String dirName = props.getString("rootDir", "vsites");
	File rootDir = new File (lynxRootDir, dirName);
	if (!rootDir.exists()) {
	    throw new SiteManagerException("No virtual sites database at "+rootDir.getAbsolutePath());
	}

	String fileDirectorName = props.getString("fileDirector", "simple");
	// The fileDirector property names another key whose value is the constructor string; with
	// nothing set, the key is "simple" and the string is the SimpleFileDirector default.
	String fileDirectorConstructor = props.getString(fileDirectorName, "tordator.io.SimpleFileDirector(true,false)");
	
	if (lc.getTrace()) {
	    lc.log("File Dir V-Site Mgr. creating file director named " + 
		   fileDirectorName +
		   " using constructor string " + fileDirectorConstructor);
	}

	try {
	    // Any exception from construct becomes a SiteManagerException, leaving fd null.
	    fd = SimpleFileDirector.construct(rootDir, fileDirectorConstructor);
	    return;
	}catch (Exception e) {
	    throw new SiteManagerException("Couldnt create file dir v-site manager because " +
					   "couldnt create file directors using " + fileDirectorConstructor +
					   " because of exception: " + e.getMessage());
	}

    }

    /**
     * With tracing on, the name is extended by the backing file path for messages.
     */
    protected String getDisplayName(String name, File file) {
	if (lc.getTrace())
	    return name + " from underlying file " 
		+ file;
	return name;
    }

    public void putSiteProperties(String name, TypedProperties props) throws IOException {
	File file =  fd.keyToFile(name);
	String msg = getDisplayName(name, file);
	if (lc.getTrace())
	    lc.log("Saving site " + 
		   getDisplayName(name, file) +
		   " with properties " + props);
	try {
	    props.safeSave(file);
	}catch (IOException e) {
	    throw new IOException("could not save site "+
				  msg+
				  " because: "+
				  e.getMessage());
	}
    }

    public TypedProperties getSiteProperties(String name)
	throws IOException {

	File userFile = fd.keyToFile(name);
	String msg = getDisplayName(name, userFile);
	// A missing file means an unknown site and yields null, while any failure loading an existing
	// file becomes an IOException.
	if (userFile.exists()) {
	    TypedProperties props = new TypedProperties();
	    try {
		props.load(userFile);
		if (lc.getTrace())
		    lc.log("Loaded properties for site " +
			   msg+
			   ": "+
			   props);
		return props;
	    }catch (Exception e) {
		throw  new IOException("could not load profile for site "
				       + msg
				       + " because: " + e.getMessage());
	    }
	}else
	    return null;
    }
}
