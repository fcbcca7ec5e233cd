/*
 * Sends one string as an octet-stream body to a URL, then reads the first response line as an
 * integer, returning -1 when that line is missing or not a number.
 */
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PostPut
{
	public static int put(URL u , String s) 
	throws IOException, MalformedURLException
	{
		int returnValue;

		URLConnection uc = u.openConnection();
	        uc.setDoOutput(true);
	        uc.setDoInput(true);
	        uc.setUseCaches(false);
	        uc.setRequestProperty("Content-type", "application/octet-stream");
	        // The length counts the platform line separator that println appends after the string,
	        // measured in default-charset bytes.
	        uc.setRequestProperty("Content-length", String.valueOf( (s + System.getProperty("line.separator")).getBytes().length ));

	PrintStream ps =
	    new PrintStream(new BufferedOutputStream(uc.getOutputStream()) );
	       
        ps.println(s);
        ps.close();

        DataInputStream is = new DataInputStream(uc.getInputStream());
        String theLine;
        try
        {
            theLine = is.readLine();
        }
        finally
        {
            is.close();
        }

	try
	{
		ParaBugger.debug("stream IO," + theLine);
		// A null line at end of stream makes this constructor throw, which the catch turns into
		// -1.
		Integer theIn = new Integer(theLine);
		returnValue = theIn.intValue();
	}
		catch(Exception e)
	{
	    returnValue = -1;
	}
		return returnValue;
	}

}
