/*
 * Declares an empty Applet subclass with no behaviour of its own.
 */
import java.applet.Applet;

public class Dummy extends Applet {
}
