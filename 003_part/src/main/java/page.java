/*
 * Handles the page command by sending PCH_PAGE to the server and confirming to the user; arguments
 * are ignored, and failures only reach stdout.
 */
import java.util.StringTokenizer;

public class page implements Executable
{
	private String userMsg = "A request for a private conversation with the room admin has been dispatched.";

   	public void execute(StringTokenizer token, ParaChat gui)
	{
		try{
			gui.session.sendToServer("PCH_PAGE");
			gui.toUser(userMsg);
		} catch (Exception e) {
			System.out.println(new StringBuffer("** ERROR :")
				.append(e)
				.append(" while executing page.")
				.toString());
		}
	}
}
