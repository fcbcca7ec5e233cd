/*
 * Accepts every file name except names ending in ".mod".
 */
package tordator.chat;

import java.io.File;
import java.io.FilenameFilter;

public class TranscriptDirFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		if( name.endsWith(".mod") )
			return false;

		return true;
	}
}
