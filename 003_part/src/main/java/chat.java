/*
 * Handles the %chat command, which changes how a chat window looks and behaves. execute reads the
 * first token as a subcommand, optionally preceded by -win and a window name, and looks up that
 * window's renderer through the ParaChat. It then dispatches on the subcommand to recolor the
 * window, change its font, toggle settings or print the color list. Invalid colors, sizes and
 * styles are reported in the target window and leave it unchanged. Any exception, including one
 * from a missing token, ends in a generic failure message and a stack trace.
 */
import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class chat implements Executable {
  /** a color name or RRGGBB; one that is neither is reported, gives null and changes nothing */
  private Color color(ParaChat gui, ChatRenderer renderer, String name) {
    Color c = ColorTable.getColor(name);
    if (c == null) {
      // The error goes to the renderer's window, so the user sees it where the change was aimed.
      gui.toUser(renderer,
        new StringBuffer(name).append(" ")
          .append(gui.translate("is not a known color (see %chat colors)")).toString());
    }
    return c;
  }

  public void execute(StringTokenizer token, ParaChat gui) {
    try {
      // With no arguments at all, only the usage text is shown and no window is looked up.
      if (!token.hasMoreTokens()) {
        gui.toUser( new StringBuffer(String.valueOf(gui.translate("Usage:")))
          .append(" %chat [-win <")
          .append(gui.translate("windowname"))
          .append(">] [")
          .append(gui.translate("command"))
          .append(" ...]\n")
          .append(" %chat [fgcolor|bgcolor [<color>]]\n")
          .append(" %chat fontsize [<integer>]\n")
          .append(" %chat fontstyle [plain|bold|italic]\n")
          .append(" %chat float [on|off]\n")
          .append(" %chat nl [on|off]\n")
          .append(" %chat colors")
                      .toString());
        return;
      }

      String command = token.nextToken();
      String windowName = null;
      // -win consumes two further tokens; if either is missing, nextToken throws and the outer
      // catch reports the failure.
      if(command.equals("-win")) {
        windowName = token.nextToken();
        command = token.nextToken();
      }
      ChatRenderer renderer = gui.getChatText(windowName);
      // An unknown window name ends the command without any message to the user.
      if(renderer == null){
	//window does not exist
	return;
      }
      if (command.equals("bgcolor")) {
        renderer.getBackground();
        // A missing color leaves the background untouched, and an unrecognized one is reported by
        // color() and also leaves it untouched.
        if (token.hasMoreTokens()) {
          Color c = color(gui, renderer, token.nextToken());
          if (c != null) renderer.setBackground(c);
        }
      } else if (command.equals("fgcolor")) {
        renderer.getForeground();
        if (token.hasMoreTokens()) {
          Color c = color(gui, renderer, token.nextToken());
          if (c != null) renderer.setForeground(c);
        }
      } else if (command.equals("font")) {
        Font f = renderer.getFont();
        if (token.hasMoreTokens()) {
          // Switching the delimiter to newline takes the rest of the line, spaces included, as the
          // font name, while the style and size are kept.
          String fontname = token.nextToken("\n");
          renderer.setFont(new Font(fontname, f.getStyle(), f.getSize()));
          // The input field gets the same font family but keeps its own style and size.
          int style = gui.getUserInputText().getFont().getStyle();
          int size = gui.getUserInputText().getFont().getSize();
          gui.getUserInputText().setFont(new Font(fontname, style, size));
        }
      } else if (command.equals("nl")) {
        if (token.hasMoreTokens()) {
          String onOff = token.nextToken();
          // Any value other than on or off leaves the mode as it was, and the current mode is
          // reported in either case.
          if((onOff).equals("on")) {
            renderer.setnl(true);
          } else if((onOff).equals("off")) {
            renderer.setnl(false);
          }
        }
        gui.toUser(renderer,
              new StringBuffer(String.valueOf(gui.translate("newline mode is set to:")))
                .append(renderer.getnl()).toString());
      } else if (command.equals("float")) {
        if (token.hasMoreTokens()) {
          String onOff = token.nextToken();
          // float gives no feedback, and an unrecognized value does nothing.
          if((onOff).equals("on")){
            gui.floatBigWin();
          } else if ((onOff).equals("off")) {
            gui.unfloatBigWin();
          }
        }
      } else if (command.equals("fontsize")) {
        Font f = renderer.getFont();
        if (token.hasMoreTokens()) {
          String size = token.nextToken();
          int fsize = f.getSize();
          try {
            // For example, 14 yields a font with the same name and style at size 14, while a value
            // such as big is reported and the font stays as it was.
            fsize = Integer.parseInt(size);
          } catch (NumberFormatException n) {
            gui.toUser(renderer,
              new StringBuffer(size).append(" ")
                .append(gui.translate("is not a number")).toString());
            return;
          }
          renderer.setFont(new Font(f.getName(),
                       f.getStyle(),
                       fsize));
        }
      }

      else if (command.equals("fontstyle")) {
        Font f = renderer.getFont();
        if (token.hasMoreTokens()) {
          String fstyle = token.nextToken();
          // Only one style is accepted per command, so bold and italic cannot be combined here;
          // any other word is reported and the font is unchanged.
          int fstyleid = 0;
          if (fstyle.equals("plain")) {
            fstyleid = Font.PLAIN;
          } else if (fstyle.equals("bold")) {
            fstyleid = Font.BOLD;
          } else if (fstyle.equals("italic")) {
            fstyleid = Font.ITALIC;
          } else {
            gui.toUser(renderer,
              gui.translate
                ("The font needs to be bold, plain or italic"));
            return;
          }
          renderer.setFont(new Font(f.getName(),
                       fstyleid,
                       f.getSize()));
        }
      } else if (command.equals("wrap")) {
         // accepted, but has no effect
      } else if (command.equals("colors")) {
        gui.toUser(renderer, gui.translate("You can use"+
                                           " the format RRGGBB"));
        String list = "";
        // Each color name is prefixed with a space, so the list begins with a space, and an empty
        // table sends an empty line.
        for(Enumeration e=ColorTable.getColors().keys();
                            e.hasMoreElements();
                            ) {
          list = new StringBuffer(list)
            .append(" ")
            .append((String)e.nextElement())
            .toString();
        }
        gui.toUser(renderer, list);
      } else {
        // Any subcommand not matched above is echoed back to the window as unexpected.
        gui.toUser(renderer,
             new StringBuffer(String.valueOf(gui.translate("Unexpected chat directive:")))
            .append(" ")
            .append(command)
            .toString());
      }
    } catch (Exception e) {
      // The failure message goes to the user without naming a renderer, since the renderer may not
      // have been looked up yet.
      gui.toUser(gui.translate("chat command failed"));
      e.printStackTrace();
    }
  }
}
