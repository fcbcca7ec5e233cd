/**
 * interface for inserting different tabbed 
 * Private Message sub-windows.
 */
public interface PrivateInter
{
  /**
   * Gives the implementation its link back to the main chat GUI.
   */
  public void setPara(ParaChat inutl);
  public boolean doReceivedPrivate(String nick, String target, String msg);
  public boolean addPrivate(String nick, String timeField);
  public void userJoinLeave(String nick, boolean joinFlag);
  public void broadcast(String msg);
  public void clearAll();

}
