/*
 * Panel with a prompt label, a name field and a Search button. Pressing Enter in the field or
 * clicking the button sends the trimmed field text to the ControlPanel's querySearchUsers.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Controls tab that asks the server for a user by name (QUERY searchuser).
 */
public class UserSearch extends Panel implements ActionListener {
    private ControlPanel controls;
    private TextField name = new TextField(16);

    public UserSearch(ParaChat chat, ControlPanel controls) {
        this.controls = controls;
        setLayout(new BorderLayout());
        add("North", new Label(Config.get("msg.SelectSearchedUser")));
        add("Center", name);
        Button search = new Button("Search");
        search.addActionListener(this);
        // Listening on the field too lets Enter search, like the button.
        name.addActionListener(this);
        add("South", search);
    }

    public void actionPerformed(ActionEvent e) {
        // Trimming means a blank entry is sent as an empty string.
        controls.querySearchUsers(name.getText().trim());
    }
}
