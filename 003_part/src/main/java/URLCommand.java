/*
 * Stores a link cleaned up by fixLink. performAction parses it into a URL and passes it to
 * ChatRich.fireURL; a link that does not parse is logged and dropped.
 */
import java.net.URL;

public class URLCommand
	implements ActionCommand
{

	private String link;
	public URLCommand(String url) {
		link = fixLink(url);
	}
	
	public String toString()
	{
		return ("link="+link);
	}
	
	public void performAction( )
	{
		if ( link == null ) {
			return;
		}
		URL url=null;
		try {
			url=new URL(link);
		}
		catch(Exception e) {
			System.out.println("### ERROR, invalid URL,"+link);
			return;
		}
		fireURL(url);
	}
	
	public static String fixLink(String str)
	{
	        ParaBugger.debug("original URL,"+str);
		// The string is trimmed; its case is kept as given.
		str = str.trim();
		if ( str.toLowerCase().startsWith( "www." ) ) {
			str = "http://"+str;
		}
		if ( str.endsWith( "." ) ||
		     str.endsWith( "," ) ||
		     str.endsWith( "?" ) ||
		     str.endsWith( "!" ) ||
		     str.endsWith( "?" ) ||
		     str.endsWith( "!" ) ) {
		    str = str.substring(0,str.length()-1);
		}
		return(str);
	}

	private void fireURL(URL url)
	{
		ChatRich.fireURL(url);
	}

}
