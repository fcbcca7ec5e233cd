import java.util.StringTokenizer;

public class beep implements Executable {


    /**
     *  %beep 
     *  will display the currently set beep(s).
     *
     *  %beep enter [off|on]
     *  disables(off) or enables(on) the playing of "enter.au" on arrival of new user
     *
     *  %beep leave [off|on]
     *  disables(off) or enables(on) the playing of "part.au" on departure of a  user
     *  
     *  %beep play [audio resource]
     *  play the audio resource "[audio resource]" stored in the "sounds" folder.
     * 
     */
  public void execute(java.util.StringTokenizer code, ParaChat gui) {

    // With no arguments, shows usage plus the current sound for enter and leave. null means off.
    if (!code.hasMoreTokens()) {
      gui.toUser(gui.translate("Usage:") + " \n"
                 + " %beep enter [off|on]\n" + " %beep leave  [off|on]\n\n" +
                 "   " + gui.translate("Current Settings:") + " \n" + "     " +
                 gui.translate("beep on enter plays:") + " " +
                 gui.entryBeep + "\n" + "     " +
                 gui.translate("beep on leave plays:") + " " + gui.partBeep +
                 "\n" + "     "
                 );
      return;
    }

    // %beep enter 
    // %beep leave
    // %beep play resource


    String arg = code.nextToken();
    try {
      if (arg.equals("enter")) {
        // "%beep enter" without a value returns with no message.
        if (!code.hasMoreTokens())
          return;
        String toggle = code.nextToken();
        // Any token other than on or off is stored as the sound name unchanged.
        if (toggle.equals("on")) 
          toggle = "enter.au";
        else if (toggle.equals("off")) 
          toggle = null;
        gui.entryBeep = toggle;
      }
      else if (arg.equals("leave")) {
        if (code.hasMoreTokens()) {
          String toggle = code.nextToken();
          if(toggle.equals("on"))  
             toggle="part.au";
          else if (toggle.equals("off")) 
              toggle=null;
          gui.partBeep=toggle;
        }
        // Reported even when no value was given, so "%beep leave" alone shows the current setting.
        gui.toUser( gui.translate("beep on part plays:") + " " +  gui.partBeep);
      }
      else if (arg.equals("play")) {
        if (code.hasMoreTokens()) {
          String s = code.nextToken();
          // The resource resolves relative to the code base under "sounds/".
          gui.play(gui.getCodeBase(), "sounds/" + s);
          gui.toUser( gui.translate("playing audio") + " " +  s );
        }
      }
      else gui.toUser( gui.translate("Unexpected beep directive:") + " " + arg );
    }
    catch (Exception e) {
      // Any failure, including in play, is reported to the user instead of escaping the command.
      gui.toUser("beep command failed");
      e.printStackTrace();
    } 

  }

}
