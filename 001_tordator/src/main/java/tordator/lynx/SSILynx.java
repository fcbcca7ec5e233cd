/*
 * Runs a program named by the request's command parameter (default "show") from the
 * services/ssibin directory under the lynx root, and streams its standard output back as the
 * response body. The request parameters become the child's environment. A command containing "..",
 * the platform path separator or a space, or one naming no existing file, is logged and answered
 * with RC_OK and an empty body.
 */
package tordator.lynx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tordator.io.BufferedOutputStream2;

public class SSILynx extends GenericLynx {
    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: SSILynx.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";
	
    public void clearCache() {
    }

    @Override
	public void service(LynxRequest req, LynxResponse res) 
	throws IOException
    {
	res.getOutputStream();
	String command = req.getString("command", "show");
	// don't allow paths
	if (command.indexOf("..") != -1) {
	    lynx.error(".. in ExecLynx command " + req.toString());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	if (command.indexOf(File.separatorChar) != -1) {
	    lynx.error("'" + File.separatorChar + "' in ExecLynx command " + req.toString());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	if (command.indexOf(" ") != -1) {
	    lynx.error("' ' in ExecLynx command " + req.toString());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	File cmdFile = new File(new File(new File(lynx.getRootDir(), "services"), "ssibin"), command);
	if (!cmdFile.exists()) {
	    lynx.error("unknown command " + command + " in ExecLynx command " + req.toString());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
		
	// Each request parameter becomes one environment entry of the child, so the count logged as
	// arguments is really the number of environment strings.
	String[] env = req.getParameters().toEnv();
	lynx.log("exec lynx: " + cmdFile.getName() + " with " + env.length + " arguments");
	for (int i = 0; i < env.length; i++) lynx.log("    " + i + ": " + env[i]);

	Process proc = Runtime.getRuntime().exec(cmdFile.getAbsolutePath(), env);
	final InputStream errs = proc.getErrorStream();
	// Stderr is read and thrown away on its own daemon thread, so a child that writes a lot of
	// error output cannot stall on a full pipe while its stdout is being copied.
	Thread errDrain = new Thread() {
	    public void run() {
		byte[] buf = new byte[4096];
		try {
		    while (errs.read(buf) != -1) { }
		} catch (IOException e) {
		} finally {
		    try { errs.close(); } catch (IOException e) { }
		}
	    }
	};
	errDrain.setDaemon(true);
	errDrain.start();
	InputStream isp = null;
	try {
	    isp = new BufferedInputStream(proc.getInputStream());
	    BufferedOutputStream2 bos = res.getOutputStream();
	    bos.write(isp);
	}
	finally {
	    // The child is destroyed here whether the copy finished or threw.
	    proc.destroy();
	    isp.close();
	}
	res.setRespCode(LynxResponse.RC_OK);
    }
}
