/**
 * Supplies the settings the inherited display control uses for the lower ad: the list file
 * <channel>/l/ads.list (null without a channel), the caption "Display Lower Ad" and the subcommand
 * "upres l".
 */
class ModLowerAdControl extends ModDisplayControl {

    String itemFilename() {
       String str;
       String chan = gui.channelSimpleName();
       if (chan == null) { return null; }
       str = chan+"/l/ads.list";
       return str;
    }

    String displayCaption() {
       return "Display Lower Ad";
    }

    String displaySubcommand() {
       return "upres l";
    }

    public ModLowerAdControl(ParaChat parent) {
       super(parent);
    }
}
