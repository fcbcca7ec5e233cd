/*
 * Defines one callback, execute, receiving a StringTokenizer and the ParaChat applet.
 */
import java.util.StringTokenizer;

public interface Executable {
    public void execute(StringTokenizer st, ParaChat applet);
}
