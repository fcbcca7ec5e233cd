public interface ActionAskAgain
	{
	/**
	 * askAgain is true unless the user ticked "Do not ask me again".
	 */
	public void askAgainAction(String question_id,boolean isYes, boolean askAgain);

	} // end interface ActionAskAgain
