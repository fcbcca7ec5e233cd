/**
 * Callback with a single no-argument performAction hook for triggering a command.
 */
public interface ActionCommand
	{
	public void performAction();
	}
