import java.awt.Component;

/**
 * ActiveContainer is an interface for any kind of panel
 * who can allow its sub-components find each other.
 *
 */
interface ActiveContainer
	{
	/**
	 * Implementations decide what comes back when no component has that name.
	 */
	public Component getComponent(String name);
	}
