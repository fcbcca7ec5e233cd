/**
 * Callback receiving a boolean yes/no answer through doIt or answerModOff.
 */
public interface ActionYesNo
	{
	public void doIt(boolean isYes);
	public void answerModOff(boolean isYes);
	};
