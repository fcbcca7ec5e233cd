package tordator.html.macro;

/**
	Used for grouping parts of something.
*/
public interface PHPartCollector {
	/**
	 * Implementations that keep their parts, such as PHTagParamParts, write them back in the order
	 * they were appended.
	 */
	public void appendPart(PHPart part);
}
