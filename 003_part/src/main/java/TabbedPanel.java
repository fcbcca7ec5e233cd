/*
 * Shows one component at a time from a card stack, below a row of title buttons. Each added
 * component becomes a card named by its title. Clicking that title's button, which goes through
 * actionPerformed, or calling showTab brings the card forward.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panels under a row of tab buttons; a tab button, or showTab, shows the panel of that title.
 */
public class TabbedPanel extends Panel implements ActionListener {
    private Panel tabs = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private Panel cards = new Panel();
    private CardLayout cardLayout = new CardLayout();

    public TabbedPanel() {
        setLayout(new BorderLayout());
        cards.setLayout(cardLayout);
        add("North", tabs);
        add("Center", cards);
    }

    public void addTabPanel(Component panel, String title) {
        Button tab = new Button(title);
        tab.addActionListener(this);
        tabs.add(tab);
        // The title is both the button label and the card name, so the button's action command
        // matches the card.
        cards.add(title, panel);
    }

    public void showTab(String title) {
        // CardLayout ignores a title with no card, so the current card stays shown.
        cardLayout.show(cards, title);
    }

    public void actionPerformed(ActionEvent e) {
        showTab(e.getActionCommand());
    }
}
