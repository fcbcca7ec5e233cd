/*
 * Keeps the characters in a growable array and applies each edit to a parallel StyleArray as well.
 * Every public mutator first changes chars, then makes the matching change to styleArray, then
 * calls setChanged and notifyObservers with a TextEvent. That event carries the inserted, removed
 * or restyled characters and their start offset. Measuring and drawing hand the raw chars buffer
 * to the StyleArray.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Observable;

/**
* Text represents a character sequence with style information given to each
* character. As an extension of Observable, Text notifies its observers of
* changes and manages two parts of information. The first part is the
* TextStyle information for each character, held in a StyleArray.
* The other part is the character sequence itself, held in a char array.
*
*/
public class Text extends Observable {
private StyleArray styleArray;    // holds the style information
private char[] chars;             // holds the text
private int count;                // text length
private int maxCount;  // capacity of chars; grown when the text reaches it

public Text(String str) {
        this(str.toCharArray());
}
public Text(String str, int offset, int length) {
    this(str.substring(offset, offset+length));
}

public Text(char data[], int offset, int length) {
        char[] tmp = new char[length];
        System.arraycopy(data, offset, tmp, 0, length);
        initialize(tmp);
}
public Text(char data[]) {
        initialize(data);
}
private void initialize(char data[]) {
        initialize(data, new StyleArray(data.length + 1));
}
private void initialize(char data[], StyleArray styleArray) {
        this.count = data.length;
        // Capacity never drops below 256. For 300 chars, enclose gives 512. For an empty array,
        // enclose yields 0, so the floor of 256 applies.
        this.maxCount = Math.max(256, enclose(count));
        this.chars = new char[maxCount];
        System.arraycopy(data, 0, chars, 0, count);
        this.styleArray = styleArray;
}
private void growTo(int newCount) {
        // Growth happens when newCount reaches capacity, not only when it passes it. With maxCount
        // 256 and newCount 256, capacity becomes enclose(256) = 512. Only the first count chars
        // are copied across.
        if(maxCount > newCount) return;
        // maxCount <= newCount
        char temp[] = chars;
        maxCount = enclose(newCount);   // increased to maximum
        chars = new char[maxCount];
        System.arraycopy(temp, 0, chars, 0, count);
}
// smallest power of two greater than i
private int enclose(int i) {
        // The floor of log2 plus one makes exact powers round up too: 256 gives 512, and 300 gives
        // 512.
        return (int) Math.pow(2, (int)(Math.log(i)/Math.log(2))+1);
}
//  shift left first the old chars
private int deleteSpace(char chars[], int cnt, int offset, int length) {
    // The tail after offset+length slides left by length. With cnt 10, offset 2 and length 3, j
    // runs from 2 to 6 copying chars[j+3], and the method returns 7. Slots past the new count are
    // left as they were.
    int i = cnt - length;
    for(int j=offset; j<i; j++) {
    	chars[j] = chars[j + length];
    }
    return cnt - length;
}
//  move right the old chars
private int createSpace(char chars[], int cnt, int offset, int length) {
    int i = cnt + length;
    // Copying from the end backwards means no character is overwritten before it moves. With cnt
    // 5, offset 1 and length 2, j runs from 6 down to 3. The caller must grow the array first.
    for(int j=i-1; offset+length<=j; j--) {
        chars[j] = chars[j - length];
    }
    return i;
}
public int length() { return count; }
public char characterAt(int offset) {
    if(count <= offset)
	throw new IndexOutOfBoundsException();
    return chars[offset];
}
public void setStyle(TextStyle newStyle, int offset, int length) {
    // The affected characters are copied, so the event holds their values at restyle time rather
    // than a view of the live buffer.
    char tmp[] = new char[length];
    System.arraycopy(chars, offset, tmp, 0, length);
    styleArray.setStyle(newStyle, offset, length);
    this.setChanged();
    this.notifyObservers(new TextEvent(TextEvent.STYLE, tmp, offset));
}
public void mergeStyle(TextStyle newStyle, int offset, int length) {
    char tmp[] = new char[length];
    System.arraycopy(chars, offset, tmp, 0, length);
    styleArray.mergeStyle(newStyle, offset, length);
 this.setChanged();
    this.notifyObservers(new TextEvent(TextEvent.STYLE, tmp, offset));
}
private void primAppend(char[] newChars, int count) {
    // The parameter count shadows the field, hence this.count. Only chars is changed here; callers
    // update styleArray themselves.
    growTo(this.count + count);
    System.arraycopy(newChars, 0, chars, this.count, count);
    this.count += count;
}
public Text append(char achar) {
    char newChars[] = new char[1];
    newChars[0] = achar;
    return append(newChars);
}
public Text append(char newChars[]) {
    // The offset is taken before primAppend so the event reports where the new characters begin.
    int offset = count;
    primAppend(newChars, newChars.length);
    styleArray.append(newChars);
    setChanged();
    notifyObservers(new TextEvent(TextEvent.INSERT, newChars, offset));
    return this;
}
public Text append(String str) {
    return append(str.toCharArray());
}
public Text append(char newChars[], TextStyle newStyle) {
    int offset = count;
    primAppend(newChars, newChars.length);
    styleArray.append(newChars, newStyle);
    setChanged();
    notifyObservers(new TextEvent(TextEvent.INSERT, newChars, offset));
    return this;
}
public Text append(String str, TextStyle newStyle) {
    return append(str.toCharArray(), newStyle);
}
private void primInsert(int offset, char newChars[], int length) {
    // growTo runs before createSpace because createSpace writes up to index count+length-1.
    growTo(count + length);
    count = createSpace(chars, count, offset, length);
    System.arraycopy(newChars, 0, chars, offset, length);
}
public Text insert(int offset, char newChars[]) {
    primInsert(offset, newChars, newChars.length);
    styleArray.insert(offset, newChars);
    setChanged();
    notifyObservers(new TextEvent(TextEvent.INSERT, newChars, offset));
    return this;
}
public Text insert(int offset, char achar) {
    char newChars[] = new char[1];
    newChars[0] = achar;
    return insert(offset, newChars);
}
public final Text insert(int offset, String str) {
    return insert(offset, str.toCharArray());
}
public Text insert(int offset, char newChars[], TextStyle newStyle) {
    primInsert(offset, newChars, newChars.length);
    styleArray.insert(offset, newChars, newStyle);
    setChanged();
    notifyObservers(new TextEvent(TextEvent.INSERT, newChars, offset));
    return this;
}
public final Text insert(int offset, String str, TextStyle newStyle) {
    return insert(offset, str.toCharArray(), newStyle);
}
private void primDelete(int start, char newChars[], int length) {
    count = deleteSpace(chars, count, start, length);
}
public Text delete(int offset, int length) {
    // The removed characters are saved before deleteSpace overwrites them, so the DELETE event can
    // carry them.
    char oldChars[] = new char[length];
    System.arraycopy(chars, offset, oldChars, 0, length);
    primDelete(offset, oldChars, length);
    styleArray.delete(offset, length);
    setChanged();
    notifyObservers(new TextEvent(TextEvent.DELETE, oldChars, offset));
    return this;
}
public int measure(TextFormatter tf, StyleCache sc, int offset, int length) {
    return styleArray.measure(tf, sc, chars, offset, length);
}
public synchronized int getWidth(StyleCache sc, int offset, int length) {
        return styleArray.getWidth(sc, chars, offset, length);
}
public synchronized void draw(Graphics g, Color select, StyleCache sc,
    int offset, int length, int x, int baseline) {
       
    // The range is clamped to the text end. For count 10, offset 8 and length 5, last is 10 and
    // only 2 chars are drawn.
    int last = Math.min(offset + length, count);
    
        styleArray.drawChars(g, select, sc, 
                   chars, offset, last-offset, x, baseline);
}
}
