/*
 * Dynamic tag with no behaviour beyond what PHDynTag provides.
 */
package tordator.html.macro;

public class PHTestTag extends PHDynTag {

	public PHTestTag() {
	}
}
