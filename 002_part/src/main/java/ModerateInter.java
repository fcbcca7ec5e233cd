/** 
 * interface for attaching moderate system to ParaChat
 */
public interface ModerateInter
{
  public void setPara(ParaChat inutl, String moderatorNick);
  /**
   * qnum is the number parsed by ExtParser.handleQuestion.
   */
  public void handleQuestion(String nick, int qnum, String tok);
  public void addSpeakers(String htg);
  public void addModerators(String htg);
  public void eventOff();
  public void shutdown();
  public void show();
}
