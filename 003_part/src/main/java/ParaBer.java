import java.util.StringTokenizer;

/**
 * This is the ParaBer class.
 */
public class ParaBer implements Executable
{
	
	/**
	 * Default constructor for ParaBer.
	 */
	public ParaBer() {
		super();
	} 


	/**
	 * Method execute.
	 * @param theST
	 * @param theChat
	 */
	public void execute(StringTokenizer theST, ParaChat theChat)
	{
		// Each call opens a new ParaInput window bound to theChat.
		ParaInput pInput = new ParaInput(theChat);
		pInput.show();
	}

}
