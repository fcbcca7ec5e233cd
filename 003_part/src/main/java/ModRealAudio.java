/**
 * Supplies the room-relative list file "<room>/realaudio.list" (null without a room name), the
 * caption and the "exec *realcontrol" subcommand to the inherited ModDisplayControl.
 */
class ModRealAudio extends ModDisplayControl {
  String itemFilename() {
    String roomName = gui.channelSimpleName();
    if( roomName == null ) return null;
    return roomName + "/realaudio.list" ;
  }
  String displayCaption() {
    return "Execute Command!" ;
  }
  String displaySubcommand() {
    return "exec *realcontrol"  ;
  }
  
  public ModRealAudio (ParaChat ui) {
    super(ui);
  }
}
