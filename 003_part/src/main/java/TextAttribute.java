/**
 * Holder for one displayed segment. print shows only isActive, dText and linkText.
 */
public class TextAttribute {
	public boolean isActive=false; // true if it is an URL
	public String dText; //text displayed
	public String linkText; //actual link text.
	public String fg; //text color
	public String bg; //background color
	public void print() {
		System.out.println("isActive="+isActive+",dText="+dText+",linkText="+linkText);
	}
	
}
