package tordator.html.macro;

import java.util.Enumeration;

/**
	Generic PHPart collector that defines PHPartCollector connection.
*/
public interface PHPartList extends PHPartCollector {
	public Enumeration getParts();
	/**
	 * Zero-based, from 0 to getPartCount()-1; PHTagParamParts throws for any other index.
	 */
	public PHPart getPartAt(int n);
	public int getPartCount();
	public String getDescription();
}
