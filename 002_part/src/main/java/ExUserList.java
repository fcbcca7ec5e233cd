/*
 * Implements UserList by forwarding each call to one ExListCanvas inside a ScrollPane. Ignoring a
 * user maps to a strike-through on its row, and addDominantItem also colours the inserted row.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ScrollPane;

/**
 * The default user list, drawn by an ExListCanvas in a ScrollPane: ignored users are struck
 * through and one's own nick has the colour ui.DominantColor (RRGGBB).
 */
public class ExUserList extends UserList {
    private ExListCanvas list = new ExListCanvas(0, false);

    public ExUserList() {
        setLayout(new BorderLayout());
        ScrollPane scrollPane = new ScrollPane();
        // The canvas sits in a ScrollPane so a long list scrolls.
        scrollPane.add(list);
        add("Center", scrollPane);
    }

    public void addSelectAction(SelectAction action) { list.addSelectAction(action); }
    public String getSelectedItem() { return list.getSelectedItem(); }
    public int getSelectedIndex() { return list.getSelectedIndex(); }
    public void refresh() { list.refresh(); }
    public void ignore(int index) { list.setStrikeThrough(index, true); }
    public void stopIgnoring(int index) { list.setStrikeThrough(index, false); }
    public void delItems(int start, int end) { list.delItems(start, end); }
    public void delItem(int index) { list.delItem(index); }
    public int countItems() { return list.countItems(); }
    public String getItem(int index) { return list.getItem(index); }
    public void addItem(String item) { list.addItem(item); }
    public void addItem(String item, int index) { list.addItem(item, index); }

    public void addDominantItem(String item, int index) {
        // The count is taken before the insert to find the new row. If index is -1 or at least the
        // old count (say 5 with 3 rows), the item was appended at row 3; otherwise it sits at
        // index.
        int n = list.countItems();
        list.addItem(item, index);
        Color c = Color.red;
        try {
            // Parses ui.DominantColor as base 16; a missing or malformed value leaves the colour
            // red.
            c = new Color(Integer.parseInt(Config.get("ui.DominantColor"), 16));
        } catch (Exception e) {
        }
        list.setItemColor(index < 0 || index >= n ? n : index, c);
    }
}
