/**
 * Notification that Text passes to its observers: id is INSERT, DELETE or STYLE, and chars are the
 * affected characters starting at offset.
 */
public class TextEvent {
public static final int INSERT = 0;
public static final int DELETE = 1;
public static final int STYLE = 2;
public int id;
public char chars[];
public int offset;

public TextEvent(int id, char chars[], int offset) {
        this.id = id;
        this.chars = chars;
        this.offset = offset;
}
}
