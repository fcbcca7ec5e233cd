/*
 * Builds javadoc for the packages found as subdirectories of an input directory, keeping only
 * those that build on their own. Each candidate is first run alone into a temporary "tmp"
 * directory under the output directory. The packages whose run exits with 0 are then documented
 * together into the output directory, and the temporary tree is deleted.
 */
package tordator.util;

import java.io.File;
import java.io.InputStream;

public class JavaDoc
{

  public static final String copyright =
   "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: JavaDoc.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";

	public static void main (String[] args) 
	{
		// Accepts up to three optional arguments, in order: input directory, output directory and
		// package prefix.
		if (args.length > 3) {
			System.out.println ("Usage: [<dir of packages> -default to CWD] [<dir where to write output> -default to CWD] [<package path> -default to tordator]");
			return;
		}
		System.out.println ("Arguments were: " + Utils.joinString(args));

		String indir = System.getProperty("user.dir");
		if (args.length > 0)
			indir = args[0];
		String outdir = ".";
		if (args.length > 1)
			outdir = args[1];

		// first run a test on all dirs
		// since it might not compile, we have to delete the temp output when finished
		File tmpout = new File (new File (outdir), "tmp");
		tmpout.mkdirs();
		String tmpoutdir = tmpout.getAbsolutePath();

		File dir = new File (indir);
		// Each subdirectory name becomes a package under path. For example, directory "util" with
		// the default path gives "tordator.util".
		String dirs[] = dir.list ();
		if (dirs == null)
			dirs = new String[0];

		String path = "tordator";
		if (args.length > 2)
			path = args[2];

		// If no package passes its test run, this command runs with only its -d option.
		String cmdline = "javadoc -d " + outdir;

		String list = "";
		for (int i=0; i<dirs.length; i++) {
			if (dirs[i].equals("CVS"))
				continue;
			File tmp = new File (dir, dirs[i]);
			if (!tmp.isDirectory())
				continue;
			String cmd = "javadoc -d " + tmpoutdir + " " + path + "." + dirs[i];
			System.out.println ("Generating test javadoc using " + cmd);
			try {
				int ret = run (cmd);
				if (ret != 0)
					System.out.println ("Exception: Command returned " + ret);
				else
					list = list + " " + path + "." + dirs[i];
			}
			catch (Exception e) {
				System.out.println ("Exception: " + e.getMessage());
			}
		}

		// only commit those that compiles
		cmdline = cmdline + list;
		System.out.println ("Generating javadoc using " + cmdline);
		try {
			run (cmdline);
		}
		catch (Exception e) {
			System.out.println ("Exception: " + e.getMessage());
		}

		// we now clean up
		String files[] = tmpout.list();
		for (int i=0; i<files.length; i++) {
			File file = new File (tmpout, files[i]);
			deleteTree (file);
		}
		tmpout.delete();

		System.out.println ("Finished");
	}

	/**
	 * Splits the command on whitespace, so no argument can contain spaces. It merges error output
	 * into standard output and reads it to the end so the child cannot block on a full pipe, then
	 * returns the child's exit code.
	 */
	private static int run (String cmd) throws Exception
	{
		Process proc = new ProcessBuilder (cmd.split ("\\s+")).redirectErrorStream (true).start ();
		InputStream in = proc.getInputStream ();
		byte[] buf = new byte[4096];
		while (in.read (buf) != -1)
			;
		in.close ();
		return proc.waitFor ();
	}

	/**
	 * Deletes children before their directory, because File.delete does not remove a directory
	 * that still has contents.
	 */
	private static void deleteTree (File file)
	{
		String files[] = file.list ();
		if (files != null) {
			for (int i=0; i<files.length; i++)
				deleteTree (new File (file, files[i]));
		}
		file.delete ();
	}

}
