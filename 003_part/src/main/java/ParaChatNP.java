/**
 * This is the ParaChatNP class.
 */
public class ParaChatNP extends ParaChat
{

	/**
 * Constructor for ParaChatNP.
 */
public ParaChatNP() 
{
}

}
