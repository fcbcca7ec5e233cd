/*
 * Builds the moderation tab as a tabbed panel with an info page, a status page holding the
 * moderation on and off controls, and the ModModerator and ModSpeaker panels. Turning moderation
 * off sends "/room nomoderate"; turning it on sends "/room moderate", followed by the sorry text
 * when the checkbox asks for it. The status page must be built before setAC runs, because setAC
 * disables the two buttons when ctrl.Ac is set.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

//
// moderation tab
//


class ModModeration extends BorderPanel {

   private ParaChat gui;

   //
   // gui items

   private Button pOffButton, pOnButton;
   /**
    * When ticked, clickedOn appends the text of pInputSorry to the moderate command; the box
    * starts unticked.
    */
   private Checkbox pSorryCheck;
   private TextField pInputSorry;

   //
   // constructor

   public ModModeration(ParaChat parent) {   

      BorderPanel p1;
      TabbedPanel tp;
      ModModerator mm;
      ModSpeaker ms;
      Panel p2;
   
      gui = parent;
      setBackground(admin.bgcolor);
      setForeground(admin.fgcolor);
      setInsets(new Insets(10, 10, 10, 10));
      setLayout(new BorderLayout());

      p1 = new BorderPanel("Moderation Config");
      p1.setInsets(new Insets(15, 15, 15, 15));
      p1.add(new Label("Set options for a moderated event."));

      // buildStatus, through buildTurnOn, assigns all four control fields that setAC and the click
      // handlers use.
      p2 = buildStatus();

      mm = new ModModerator(gui);
      ms = new ModSpeaker(gui);
      
      tp = new TabbedPanel();
      tp.addTabPanel(p1, "Info");
      tp.addTabPanel(p2, "Status");
      tp.addTabPanel(mm, "Moderator");
      tp.addTabPanel(ms, "Speaker");

      add("Center", tp);

      tp.showTab("Info");

      setAC();
   }

   //
   // disable the moderation buttons when ctrl.Ac is set
   //

   private void setAC() {
      if (!Config.getBoolean("ctrl.Ac")) {
         return;
      }
      pOnButton.setEnabled(false);
      pOffButton.setEnabled(false);
   }

   //
   // panel construction
   //

   private Panel buildStatus() {

      Button off;
      Label l;
      Panel p, container;

      l = new Label("All questions will be deleted if event is in progress");

      off = new Button("Turn Moderation off");

      container = new Panel(new FlowLayout(FlowLayout.LEFT));
      container.add(off);
      container.add(l);

      p = new Panel();
      // Left alignment with 17-pixel gaps puts the off row and the on block side by side, wrapping
      // them onto separate rows when the tab is too narrow.
      p.setLayout(new FlowLayout(FlowLayout.LEFT, 17, 17));
      p.add(container);
      p.add(buildTurnOn());

      // save

      pOffButton = off;

      return p;
   }

   private Panel buildTurnOn() {

      // Default sorry text, prefilled and editable before moderation is turned on.
      String sorry = "Sorry, This room is moderated and you do not have permission to speak";
      Checkbox sorryc;
      Button on;
      Panel p, container;
      TextField sorryf;

      on = new Button("Turn Moderation on");
      sorryc = new Checkbox("also send this message to non-speaking users.");
      sorryf = new TextField(sorry, 35);

      container = new Panel(new FlowLayout(FlowLayout.LEFT));
      container.add(on);

      p = new Panel(new BorderLayout(3, 2));
      p.add("North", container);
      p.add("Center", sorryf);
      p.add("South", sorryc);

      // save

      pOnButton = on;
      pSorryCheck = sorryc;
      pInputSorry = sorryf;

      return p;
   }

   //
   // actions
   //

   public boolean action(Event evt, Object arg) {
      // Only the two moderation buttons are handled; any other target returns false so the
      // container can handle it.
      if (evt.target==pOffButton) {
         clickedOff();
         return true;
      }
      if (evt.target==pOnButton) {
         clickedOn();
         return true;
      } else {
         return false;
      }
   }

   //
   // action commands
   //

   private void clickedOff() {
      ParaBugger.debug("moderation off");
      admin.sendMessage(gui,"/room nomoderate");
   }

   private void clickedOn() {

      String msg;
      String cmd;
    
      ParaBugger.debug("moderation on...");
      msg = pInputSorry.getText();
      // A null text is treated as empty, so the length check below cannot fail.
      if (msg == null) { msg = ""; }
      cmd = "/room moderate";
      // The text is added only when the box is ticked and the text is non-empty: ticked with
      // "quiet" gives "/room moderate quiet", and unticked gives "/room moderate". The text is not
      // trimmed, so spaces alone count as non-empty.
      if (pSorryCheck.getState() && msg.length() != 0) {
         cmd = cmd + " " + msg;
      }

      // send
      ParaBugger.debug(cmd);
      admin.sendMessage(gui,cmd);
   }
}
