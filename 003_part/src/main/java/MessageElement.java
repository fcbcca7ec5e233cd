/**
 * Holds one piece of a chat message: its text, plus an image ID when isImage is true. printMessage
 * writes the fields to standard output.
 */
public class MessageElement {
    public String text;
    public boolean isImage = false;
    public String imageID;
    
    public void printMessage() {
	System.out.println("text: " + text);
	if (isImage == true) {
	    System.out.println("it's image");
	    System.out.println("image ID: " + imageID);
	} else {
	    System.out.println("it's not image");
	}
     }
}
