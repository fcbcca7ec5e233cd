/*
 * Implements UserList with a plain AWT List. Any item change calls the one registered
 * SelectAction; ignore and stopIgnoring do nothing, and the dominant item is added like any other.
 */
import java.awt.BorderLayout;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The user list of ui.UsersList=simple: a plain java.awt.List, with no marks for ignored users
 * or one's own nick.
 */
public class SimpleUserList extends UserList implements ItemListener {
    private List list = new List();
    private SelectAction action;

    public SimpleUserList() {
        setLayout(new BorderLayout());
        add("Center", list);
        list.addItemListener(this);
    }

    /**
     * Fires on both select and deselect; nothing happens until an action is set.
     */
    public void itemStateChanged(ItemEvent e) {
        if (action != null) action.clickAction();
    }

    /**
     * Only one action is kept, so a later call replaces the earlier one.
     */
    public void addSelectAction(SelectAction action) { this.action = action; }
    public String getSelectedItem() { return list.getSelectedItem(); }
    public int getSelectedIndex() { return list.getSelectedIndex(); }
    public void refresh() { list.repaint(); }
    public void ignore(int index) { }
    public void stopIgnoring(int index) { }
    /**
     * The start <= end guard makes a reversed range do nothing, as UserList requires.
     */
    public void delItems(int start, int end) { if (start <= end) list.delItems(start, end); }
    public void delItem(int index) { list.remove(index); }
    public int countItems() { return list.getItemCount(); }
    public String getItem(int index) { return list.getItem(index); }
    public void addItem(String item) { list.add(item); }
    public void addItem(String item, int index) { list.add(item, index); }
    /**
     * No colour or other mark is applied, so the dominant item looks like any other row.
     */
    public void addDominantItem(String item, int index) { list.add(item, index); }
}
