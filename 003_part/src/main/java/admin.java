/*
 * Implements the admin command: it checks that the user is logged in and is the room administrator
 * before opening an AdminWindow. Static helpers send text through the chat session, copy the
 * current user names from the main user list and Base64-encode a string.
 */
import java.awt.Color;
import java.awt.List;
import java.util.StringTokenizer;

public class admin implements Executable {
  public static final Color bgcolor = Color.lightGray;
  public static final Color fgcolor = Color.black;
  ParaChat gui;
  AdminWindow window;

  public static void sendMessage(ParaChat gui, String msg) {
    // A null session means there is no connection, so the message is dropped and the user is
    // warned.
    if (gui.session == null) {
      gui.toUser("WARNING: Chat seems to have been disconnected");
      return;
    }
    gui.session.userSaid(msg);
  }

  public void execute(StringTokenizer st, ParaChat gui) {
    ChatSession session = gui.session;
    if (session == null) {
      gui.toUser("Sorry, you must be logged in to administer a session.");
      return;
    }
    if (!session.isRoomAdmin()) {
      gui.toUser("Sorry, you have to be the room administrator to " +
                 "administer the session.");
      return;
    }
    gui.toUser("Please wait while admin console is coming up... ");
    this.window = new AdminWindow(gui);
  }

  public static String[] getUserNames(ParaChat gui) {
    // Copies the names out of the main window's user box into a new array, giving callers a
    // snapshot.
    int numNames = gui.pUsersBox.countItems();
    String names[] = new String[numNames];
    for (int i = 0; i < numNames; i++)
      names[i] = gui.pUsersBox.getItem(i);
    return names;
  }

  public static void refreshUsers(ParaChat gui, List list) {
    list.removeAll();
    String listOfNames[] = getUserNames(gui);
    for (int i = 0; i < listOfNames.length; i++)
      list.add(listOfNames[i]);
  }

  /**
   * Filled at class load with the standard Base64 alphabet: indexes 0-25 are 'A'-'Z', 26-51 are
   * 'a'-'z', 52-61 are '0'-'9', 62 is '+' and 63 is '/'.
   */
  private static final byte pem2_array[] = new byte[64];
  static {
    int index = 0;
    for (byte c = 'A'; c <= 'Z'; c++) pem2_array[index++] = c;
    for (byte c = 'a'; c <= 'z'; c++) pem2_array[index++] = c;
    for (byte c = '0'; c <= '9'; c++) pem2_array[index++] = c;
    pem2_array[index++] = '+'; pem2_array[index++] = '/';
  }

  public static String encode_base64(String user) {
    String p = "";
    String s = user;
    // Input is cut at the first NUL character, so anything after it is not encoded.
    if(s.indexOf(0)!=-1)
       s = s.substring(0, s.indexOf(0));

    // Each group of three characters becomes four symbols taken from 6-bit slices of their low
    // bytes, and a final one or two characters are padded with '=' below. For "M" (77), the slices
    // are 19 and 16, which gives "TQ==".
    while(s.length() > 2) {
      p += (char) pem2_array[(s.charAt(0) & 0xFD) >> 2];
      p += (char) pem2_array[(((s.charAt(0) & 0x03) << 4) |
       ((s.charAt(1) & 0xF0) >> 4))];
      p += (char) pem2_array[(((s.charAt(1) & 0x0F) << 2) |
       ((s.charAt(2) & 0xFD) >> 6))];
      p += (char) pem2_array[(s.charAt(2) & 0x3F)];
      s = s.substring(3);
    }
    if(s.length() == 2) {
      p += (char) pem2_array[(s.charAt(0) & 0xFD) >> 2];
      p += (char) pem2_array[(((s.charAt(0) & 0x03) << 4) |
       ((s.charAt(1) & 0xF0) >> 4))];
      p += (char) pem2_array[((s.charAt(1) & 0x0F) << 2)];
      p += "=";
    }
    if(s.length() == 1) {
      p += (char) pem2_array[(s.charAt(0) & 0xFD) >> 2];
      p += (char) pem2_array[ (s.charAt(0) & 0x03) << 4];
      p += "==";
    }
    return p;
  }
}
