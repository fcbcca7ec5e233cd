import java.awt.Panel;

/**
 * The applet's list of the users in the room. A click on a row calls the SelectAction; ignored
 * users are marked; one's own nick is the dominant item.
 */
public abstract class UserList extends Panel {
    public abstract void addSelectAction(SelectAction action);
    public abstract String getSelectedItem();
    public abstract int getSelectedIndex();
    public abstract void refresh();
    public abstract void ignore(int index);
    public abstract void stopIgnoring(int index);
    /** removes the rows start to end; nothing when start > end */
    public abstract void delItems(int start, int end);
    public abstract void delItem(int index);
    public abstract int countItems();
    public abstract String getItem(int index);
    public abstract void addItem(String item);
    /** inserts before index; -1 (or past the end) appends */
    public abstract void addItem(String item, int index);
    public abstract void addDominantItem(String item, int index);
}
