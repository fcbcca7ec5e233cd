package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;

/**
	Contains parsed and evaluated content.
	Output format constants:
		<code>
		public static final int AS_DEBUG = -1;
		public static final int AS_STRING = 0;
		public static final int AS_MULTILINE_HTML = 1;
		public static final int AS_FORM_HTML = 2;
		public static final int AS_HTTP_QUERY_PARAM = 3;
		<code>
*/
public interface PHPart {
	/**
	 * Output format codes. The parts in this package never read them, so nothing here depends on
	 * which format is chosen.
	 */
	public final static int AS_DEBUG					= -1;
	public final static int AS_STRING					= 0;
	public final static int AS_MULTILINE_HTML			= 1;
	public final static int AS_FORM_HTML				= 2;
	public final static int AS_HTTP_QUERY_PARAM	= 3;

	/**
	 * Returned by write. PHRepeatRef and PHSwitchRef return it even after logging an error, so
	 * failures surface as exceptions or log lines, not as codes.
	 */
	public final static int OK							= 0;
	
	/**
		Write output to the writer.
	*/
	public int write(PHContext c,Writer w) throws IOException, FileNotFoundException, HTMLException;
	public String getDescription();
}
