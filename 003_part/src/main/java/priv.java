/*
 * Handles the priv command, which opens a private conversation window with a given nickname and
 * then lists the open private windows. Configuration and the allowPrivate flag are checked first
 * and can stop the command before anything is shown.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class priv implements Executable
{
    public void execute(StringTokenizer token, ParaChat gui)
    {
        // Any value for ctrl.NoPrivate, even an empty one, disables private chat; only its absence
        // allows it.
        boolean noPriv = Config.get("ctrl.NoPrivate") != null;
        if (noPriv)
        {
            gui.toUser("Private chat is disabled.");
            return;
        }
        if (!gui.allowPrivate)
        {
            gui.toUser("Private chat not allowed");
            return;
        }
        try{
            String name = token.nextToken();
            new PrivFrame(gui, name);
        } catch (NoSuchElementException n) {
            gui.toUser(new StringBuffer(String.valueOf(gui.translate("Usage:")))
                .append(" priv [nickname]\n")
                .append(gui.translate
                    ("sets up a private window for private conversations with that nickname"))
                        .toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer("** ERROR :")
                .append(e)
                .append(" while executing priv.")
                .toString());
        }

        StringBuffer sb = new StringBuffer("Current private windows: ");
        // The listing runs even after the usage text or an error; names are separated by commas
        // and the last ends with a period, so keys a and b give "a, b.".
        for (Enumeration e = gui.renderers4From.keys();
    	   e.hasMoreElements();)
    	{
	       sb.append((String) e.nextElement());
    	   sb.append(e.hasMoreElements() ? ", " : ".\n");
    	}

        String msg = sb.toString();
        gui.toUser(msg);
    }
}
