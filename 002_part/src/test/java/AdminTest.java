/*
 * Runs chat applets next to line clients from ChatHarness against the chat server, checking the
 * Controls window, the room admin console and the moderation console. Windows are found by class
 * and their widgets by field name, and events are fed straight to handleEvent or action, so
 * renaming those fields breaks the tests.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Event;
import java.awt.List;

import org.junit.Test;

import tordator.chat.ChatHarness;
import tordator.chat.ChatHarness.Client;

/** the Controls window, the room admin's console and a moderated event */
public class AdminTest {

  /** CLI-7: the Controls window's font and settings tabs change the chat pane */
  @Test
  public void controlsWindow() throws Exception {
    ParaChat ann = ClientHarness.chat("ann", "#ctl", new String[0]);
    ClientHarness.press(ann, "pControlBtn");
    ControlPanel cp = (ControlPanel) ClientHarness.window(ControlPanel.class);
    // The action event carries the XLarge label as its argument, and the chat pane's font size
    // must then be 18.
    cp.handleEvent(new Event(ClientHarness.field(cp, "pFontSize"), Event.ACTION_EVENT, Config.get("label.FontXlarge")));
    assertEquals(18, ann.getChatText(null).getFont().getSize());
    Checkbox twice = (Checkbox) ClientHarness.field(cp, "pDoubleSpace");
    twice.setState(true);
    // The checkbox state is set before the event because the panel reads the state when it handles
    // the event.
    cp.handleEvent(new Event(twice, Event.ACTION_EVENT, null));
    assertTrue(ann.getChatText(null).getnl());
  }

  /** CLI-14: a room admin's %admin opens the console, whose User tab expels a user */
  @Test
  public void adminConsoleExpels() throws Exception {
    Client zed = ChatHarness.join("zed", null, "#adm2");
    ParaChat yan = ClientHarness.chat(ChatHarness.superuser("yan"), "#adm2", new String[] { "PASSWORD=pw" });
    // Waits until yan sees both users, so zed is in the list when the console refreshes it.
    ClientHarness.users(yan, 2);
    yan.executeLine("%admin");
    AdminWindow console = (AdminWindow) ClientHarness.window(AdminWindow.class);
    assertNotNull("a superuser gets the Super tab", ClientHarness.field(console, "panelSuperControl"));
    ModExpel expel = (ModExpel) ClientHarness.find(console, ModExpel.class);
    expel.action(new Event(ClientHarness.field(expel, "pRefreshButton"), Event.ACTION_EVENT, null), null);
    List users = (List) ClientHarness.field(expel, "pUserList");
    // Row 1 is expected to be zed, the user the server then reports as expelled.
    users.select(1);
    expel.action(new Event(ClientHarness.field(expel, "pExpelButton"), Event.ACTION_EVENT, null), null);
    assertEquals(":system 444 parachat :Sorry, Expelled by yan", zed.expect(" 444 "));
    assertTrue(zed.closed());
    ParaChat amos = ClientHarness.chat("amos", "#adm3", new String[0]);
    amos.executeLine("%admin");
    // An ordinary user in another room is refused the console.
    ClientHarness.waitFor(amos, "you have to be the room administrator");
  }

  /** CLI-19, CLI-20: in a moderated room a line is asked; the moderator's console answers it */
  @Test
  public void moderatedEvent() throws Exception {
    Client op = ChatHarness.join(ChatHarness.superuser("oper3"), "pw", "#event");
    op.send("room addmoderators bea");
    op.expect("moderators are");
    ParaChat bea = ClientHarness.chat("bea", "#event", new String[0]);
    ParaChat cal = ClientHarness.chat("cal", "#event", new String[0]);
    op.send("room moderate Please ask");
    // Polls for up to about 10 s until both applets have seen the moderated flag, so cal's line is
    // treated as a question.
    for (int i = 0; i < 100 && !(cal.isModerated && bea.isModerated); i++) Thread.sleep(100);
    bea.executeLine("%moderate");
    ModerationManager console = (ModerationManager) ClientHarness.window(ModerationManager.class);
    ClientHarness.type(cal, "what time is it");
    ClientHarness.waitFor(cal, Config.get("msg.QuestionSubmitted"));
    ExListCanvas questions = (ExListCanvas) ClientHarness.field(console, "questionList");
    for (int i = 0; i < 100 && questions.countItems() == 0; i++) Thread.sleep(100);
    String row = questions.getItem(0);
    // A row holds a number, the quoted nick and the text; the number is passed to finishAnswer to
    // name the question.
    assertTrue(row, row.matches("\\d+ \"cal\" what time is it"));
    questions.select(0);
    console.finishAnswer(row.split(" ")[0], "cal", "what time is it", "noon", 0);
    ClientHarness.waitFor(cal, "noon");
    op.close();
  }
}
