/*
 * Handles the :ignore command, which maintains the ParaChat's list of users whose messages are
 * hidden. execute reads a subcommand and either adds or removes one nickname through
 * ParaChat.ignore and unIgnore and confirms the change, or prints the list or the usage text.
 */
import java.util.Enumeration;
import java.util.StringTokenizer;

public class ignore implements Executable {
  protected void printIgnoreList(ParaChat gui) {
    String users = "";
    // Names are joined each with a leading space, so alice and bob give " alice bob"; an empty
    // list shows *none* instead.
    Enumeration e = gui.getIgnoreList();
    if (e.hasMoreElements()) {
      while (e.hasMoreElements()) {
        users = new StringBuffer(users)
          .append(" ")
          .append((String)e.nextElement())
          .toString();
      }
    } else {
      users = "*none*"; 
    }
    gui.toUser(new StringBuffer(String.valueOf(gui.translate("The following users are being ignored by you:")))
      .append(" \n")
      .append(users)
      .toString());
  }

  protected void printUsage(ParaChat gui) {
    gui.toUser(new StringBuffer(String.valueOf(gui.translate("Usage:")))
      .append("\n")
      .append(":ignore list             print the current ignore list\n")
      .append(":ignore add <nick>       add <nick> to the list \n")
      .append(":ignore remove <nick>    remove <nick> from the ignore list\n")
      .toString());
  }

  /** implements the :ignore command **/

  public void execute(StringTokenizer st, ParaChat gui) {
    if (!st.hasMoreTokens()) {
      // the user did :ignore with no parameters.
      printUsage(gui);
      return;
    }
    String command = st.nextToken();
    try{
      if (command.equals("add")) { // add a name to the list
        // A missing nickname makes nextToken throw, which the catch below turns into a failure
        // message.
        String s = st.nextToken();
        gui.ignore(s);
        gui.toUser(new StringBuffer(String.valueOf(gui.translate("All messages from")))
          .append(" ")
          .append(s)
          .append(" ")
          .append(gui.translate("will be ignored by you"))
          .toString());
      } else if (command.equals("remove")) {
        String s = st.nextToken();
        gui.unIgnore(s);
        gui.toUser(new StringBuffer(String.valueOf(gui.translate("You will be able to see all messages from")))
          .append(" ")
          .append(s)
          .toString());
      } else if (command.equals("list")) {
        printIgnoreList(gui);
      } else { // no match - print usage
        // An unknown subcommand falls back to the usage text rather than an error.
        printUsage(gui);
        return;
      }
    } catch (Exception e) {
      gui.toUser("ignore command failed");
      e.printStackTrace();
    }
  }
}
