/**
 * Configures the display panel to store items in the channel's iphone.list and send "exec *iphone"
 * commands.
 */
class ModIPhone extends ModDisplayControl {

  String itemFilename() {
    String ch = gui.channelSimpleName();
    if (ch == null) return null;
    return(ch + "/iphone.list");
  }

  String displayCaption() {
    return("Execute Command!");
  }

  String displaySubcommand() {
    return("exec *iphone");
  }

  public ModIPhone(ParaChat p) {
    super(p);
  }

}
