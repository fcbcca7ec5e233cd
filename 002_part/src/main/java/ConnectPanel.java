/*
 * Builds the login form: a column of labels beside a column of text fields, an optional info text
 * under them, and a connect button. The real name, password and e-mail rows are left out when
 * their ctrl.* keys are set in Config. Pressing Enter in the nickname field or clicking the button
 * checks the nickname and then passes all four field values to chat.loginPanelConnect. Button
 * clicks less than five seconds after the last accepted one are ignored. The outer layout depends
 * on chat.isMac().
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Login screen for connecting server.
 * It contains fields for real name, e-mail, and password that
 * can be hidden through the configuration.
 */
public class ConnectPanel extends Panel implements ActionListener
{
  private TextField pNickEdit;
  private TextField pRealEdit;
  private TextField pEmailEdit;
  private TextField pPasswdEdit;
  private Button pDoConnectBtn;
  private MultiLineLabel infoText;
  private ParaChat chat;
  private String infoString = "";
  /**
   * Time in milliseconds of the last accepted button click. It starts at 0, so the first click
   * always passes the five-second check.
   */
  private long lastOKclicked;

  /**
   * build login connect panel
   * using optional or required fields
   */
  public ConnectPanel (ParaChat pchat)
  {
    Panel centerPanel;
    Panel infoPanel;
    chat = pchat;
    setForeground(chat.fgColor);
    centerPanel = buildInput();
    infoPanel = buildInfo();
    Container c = new Panel();
    c.setLayout (new BorderLayout());
    c.add("Center", centerPanel);
    c.add("South", infoPanel);
    // On Mac the form is placed in the centre and the button at the bottom. Otherwise FlowLayout
    // places components in rows, with a 499-pixel horizontal gap between neighbours, so the form
    // and the button share a row only if the panel is wider than both of them plus that gap.
    if (chat.isMac()) {
      setLayout (new BorderLayout());
      add("Center", c);
      add("South", buildButton());
    }
    else {
      setLayout (new FlowLayout(FlowLayout.CENTER, 499, 4));
      add(c);
      add(buildButton());
    }
    // Pressing Enter in the nickname field and clicking the button both submit through
    // actionPerformed.
    pNickEdit.addActionListener(this);
    pDoConnectBtn.addActionListener(this);
    // Focus goes to the nickname field as soon as the panel is built.
    display();
  }

  private Panel buildInput()
  {
    // A key hides its field whenever it is present, whatever its value. For example,
    // ctrl.NoEmail=false still hides the e-mail row, because only the null check decides.
    int noEmail = Config.get("ctrl.NoEmail") == null ? 0 : 1; // switch for optional fields
    int noReal = Config.get("ctrl.NoReal") == null ? 0 : 1;
    int noPass = Config.get("ctrl.NoPass") == null ? 0 : 1;
    Panel inputPanel;
    Label pNickLabel = new Label(Config.get("label.Nickname"), Label.LEFT);
    // All four fields are created even when some are hidden. connectRoom reads every field, so a
    // hidden field sends its empty text.
    pNickEdit = new TextField("", 18);
    Label pRealLabel = new Label(Config.get("label.Realname"), Label.LEFT);
    pRealEdit = new TextField("", 18);
    Label pUserPassLabel = new Label(Config.get("label.Password"), Label.LEFT);
    pPasswdEdit = new TextField("", 18);
    pPasswdEdit.setEchoCharacter('*');
    Label pEmailLabel = new Label(Config.get("label.Email"), Label.LEFT);
    pEmailEdit = new TextField("", 18);
    pDoConnectBtn = new Button (Config.get("button.OKconnect"));
    pDoConnectBtn.setFont(new Font("Dialog", Font.BOLD, 11));
    Container c = new Panel();
    // The grid always has four rows. When optional fields are hidden, the lower cells stay blank,
    // so both columns keep the same height.
    c.setLayout (new GridLayout(4, 1));
    c.add(pNickEdit);
    if (noReal == 0) {
      c.add(pRealEdit);
    }
    if (noPass == 0) {
      c.add(pPasswdEdit);
    }
    if (noEmail == 0) {
      c.add(pEmailEdit);
    }
    // Labels are added under the same conditions as the fields, so each label stays level with its
    // field.
    Container c2 = new Panel();
    c2.setLayout (new GridLayout(4, 1));
    c2.add(pNickLabel);
    if (noReal == 0) {
      c2.add(pRealLabel);
    }
    if (noPass == 0) {
      c2.add(pUserPassLabel);
    }
    if (noEmail == 0) {
      c2.add(pEmailLabel);
    }
    // layout the 2 columns
    inputPanel = new Panel();
    inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    // The label column is added before the field column, so FlowLayout places the labels on the
    // left.
    inputPanel.add(c2);
    inputPanel.add(c);
    return inputPanel;
  }

  private Panel buildButton()
  {
    Panel buttonPanel;
    buttonPanel = new Panel();
    buttonPanel.setLayout (new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(pDoConnectBtn);
    return buttonPanel;
  }

  private Panel buildInfo()
  {
    Panel insPanel;
    // the info line text comes from the configuration
    infoString = Config.get("ui.LoginInfo");
    if (infoString == null) {
      infoString = "";
    }
    // The info text is created by reflection from the class named MultiLineImp. If creation or the
    // cast fails, infoText stays null, an error is logged, and the panel is shown without info
    // text. An empty or missing ui.LoginInfo skips this step.
    infoText = null;
    if (infoString.length() > 0) {
      try {
        infoText=(MultiLineLabel)Class.forName ("MultiLineImp").newInstance();
        infoText.setInit(infoString, 40, 4);
      }
      catch(Exception e) {
        infoText = null;
        System.out.println ("ERROR E874 :"+e);
      }
    }
    insPanel = new Panel();
    insPanel.setLayout (new FlowLayout(FlowLayout.CENTER));
    if (infoText != null) {
      insPanel.add(infoText);
    }
    return insPanel;
  }

  public void display ()
  {
    pNickEdit.requestFocus();
  }

  /**
   * Older AWT event hook for button clicks. It returns false, so the event is not reported as
   * handled.
   */
  public boolean action (Event evt, Object arg)
  {
    if (evt.target == pDoConnectBtn) {
      connectRoom();
    }
    return false;
  }

  public void actionPerformed (ActionEvent evt)
  {
    // Enter in the nickname field submits at once, without the five-second click check.
    if (evt.getSource() == pNickEdit) {
      connectRoom();
      return;
    }
    if (evt.getSource() == pDoConnectBtn) {
      long now = System.currentTimeMillis();
      // Example: a click at time 10000 is accepted. A click at 13000 is 3000 ms later, which is
      // under 5000, so it is ignored. Because ignored clicks do not update lastOKclicked, a click
      // at 15000 is accepted.
      if ((now - lastOKclicked) < 5000) {
        System.out.println ("Ignore consecutive clicks.");
        return;
      }
      lastOKclicked = now;
      connectRoom();
      return;
    }
  }

  private void connectRoom()
  {
    // Checks are made in order. An over-long or non-alphanumeric nickname is replaced in the field
    // by a message, and no connection is attempted.
    if (pNickEdit.getText().length() > 32) {
      pNickEdit.setText(chat.translate("User name too long."));
      return;
    }
    if (!chat.isShortAlphaNum(pNickEdit.getText())) {
      pNickEdit.setText("Enter a single alphanumeric word");
      return;
    }
    chat.loginPanelConnect(pNickEdit.getText(), 
                           pRealEdit.getText(),
                           pEmailEdit.getText(),
                           pPasswdEdit.getText()
    );
  }

} // end class ConnectPanel
