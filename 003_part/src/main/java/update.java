/*
 * Handles the update command, which replaces the enter or leave sound stored in the ParaChat. The
 * keyword is matched ignoring case, and a missing value or an unknown keyword is ignored without a
 * message.
 */
import java.util.StringTokenizer;

public class update implements Executable
{
  public static final String NO_PARMS = "no parameter for \"update\". Ignored";
  public static final String NEW_ENTER_SOUND = "New enter sound:";
  public static final String NEW_LEAVE_SOUND = "New leave sound:";
  public void execute(StringTokenizer st, ParaChat gui)
  {
    if (!st.hasMoreTokens()) {
      gui.toUser(NO_PARMS);
      return;
    }

    String what = st.nextToken();
    if (what.equalsIgnoreCase("EnterSound"))
    {
      if (st.hasMoreTokens())
      {
        String val = st.nextToken();
        // Only a sound that is already set gets replaced, so a null sound is never switched on by
        // this command.
        if (gui.entryBeep == null)
        {
          // Turned off
          return;
        }
        gui.entryBeep = val;
        // No space is added after the colon, so ding.au shows as "New enter sound:ding.au".
        gui.toUser(new StringBuffer(NEW_ENTER_SOUND)
          .append(val)
          .toString());
      }
    }
    else if (what.equalsIgnoreCase("LeaveSound"))
    {
      if (st.hasMoreTokens())
      {
        String val = st.nextToken();
        if (gui.partBeep == null)
        {
          // Turned off
          return;
        }
        gui.partBeep = val;
        gui.toUser(new StringBuffer(NEW_LEAVE_SOUND)
          .append(val)
          .toString());
      }
    }
  }
}
