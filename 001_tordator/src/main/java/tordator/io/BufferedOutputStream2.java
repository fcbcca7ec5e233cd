/*
 * Buffered byte stream that copies input streams into its buffer, writes strings and objects as
 * one byte per char, and expands a dollar-prefixed template language such as $val(key) against an
 * ordered array of Hashtables. Template values are written through the same write(Object),
 * writeHtml, writeHtmlForm and writeHtmlText methods that callers can use directly; each of these
 * expands a Vector element by element with a newline after each. All output lands in the inherited
 * buf at count and is flushed to the wrapped stream when buf fills. eval runs a template into
 * memory and returns it as a String.
 */
package tordator.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class BufferedOutputStream2 extends BufferedOutputStream {

/*<<NO-CLASSLOADER-START>>*/

    public static final String copyright =
    "Copyright (C) 2001 Sample Works Ltd..  All rights reserved.";
    public static final String rcsid =
    "$Id: BufferedOutputStream2.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * 16 KiB, used when no size is given; bufSize only records the size, while the write methods
     * measure free space with buf.length.
     */
    static final int defaultBufSize = 16*1024;
    int bufSize;

    /**
     * Counts only newlines added by writeln(), not '\n' bytes inside strings or templates.
     */
    int lines = 0;

    public int getLineCount() {
        return lines;
    }

    public BufferedOutputStream2(OutputStream out) {
        super(out, defaultBufSize);
        bufSize = defaultBufSize;
        lines = 0;
    }

    public BufferedOutputStream2(OutputStream out, int bufSize) {
        super(out, bufSize);
        this.bufSize = bufSize;
        lines = 0;
    }

    /**
     * Write from an input stream. The entire stream is written.
     */

    public int write(InputStream in) throws IOException {
        // Wrapping gives the argument the static type BufferedInputStream, so the call goes to the
        // overload below rather than back here.
        return write(new BufferedInputStream(in, 4096));
    }

    public int write(BufferedInputStream in) throws IOException {
        int n = 0;
        int k = 0;
        // Flushing a full buffer first keeps the read length positive; a zero-length read would
        // return 0 and end the loop before anything is copied.
        if (count >= buf.length) flush();
        // Reads straight into the free tail of buf until end of stream; the result counts bytes
        // copied, not bytes already passed to the wrapped stream.
        while ((k = in.read(buf, count, buf.length - count)) > 0 && k != -1) {
            count += k;
            n += k;
            if (count >= buf.length) {
                flush();
            }
        }
        return n;
    }

    /**
     * Given a Content-Length, reads that many bytes from the input stream.
     * If there are fewer bytes in the input stream than were in the content length,
     * reads as many as possible.
     */

    public int write(int max, InputStream in) throws IOException {
        return write(max, new BufferedInputStream(in, 4096));
    }

    public int write(int max, BufferedInputStream in) throws IOException {
        int n = 0;
        int k = 0;
        if (count >= buf.length) flush();

        // m is the smaller of free space and bytes still owed: with a 16384-byte buffer, count
        // 16000 and max 1000, the first read asks for 384, the full buffer is flushed, and the
        // next read asks for 616.
        int m = buf.length - count;
        if (m > max) m = max;

        // A stream shorter than max ends the loop early, and the smaller count is returned without
        // error.
        while (max > 0 && (k = in.read(buf, count, m)) > 0 && k != -1) {
            count += k;
            n += k;
            max -= k;
            if (count >= buf.length) {
                flush();
            }
            m = buf.length - count;
            if (m > max) m = max;
        }
        return n;
    }


    public void flush() throws IOException {
        super.flush();
    }


    static String lookupString(Hashtable[] mappings, String key, String def) {
        Object found = lookup(mappings, key);
        if (found != null) {
            return found.toString();
        }
        return def;
    }

    /**
     * Searches the tables in order and returns the first non-null value, so earlier tables
     * override later ones and null slots are skipped; in main, key a yields a0 from mappings[0],
     * not a1 from mappings[2].
     */
    private static Object lookup(Hashtable[] mappings, String key) {
        if (mappings == null) {
        	return null;
        }

        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i] != null) {
                Object val = mappings[i].get(key);
                if (val != null) {
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * The IOException catch is needed only because the write signatures declare it;
     * baos.toString() decodes with the platform default charset.
     */
    public static String eval(byte[] asciiTemplate, Hashtable[] mappings) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream2 bos = new BufferedOutputStream2(baos);
        try {
            bos.write(asciiTemplate, mappings);
            bos.flush();
        } catch (IOException ee) {
            // shouldn't happen
        }
        return baos.toString();
    }

    public void write(byte[] asciiTemplate, Hashtable mapping) throws IOException {
        Hashtable[] mappings = new Hashtable[1];
        mappings[0] = mapping;
        write(asciiTemplate, mappings);
    }

    public void write(byte[] asciiTemplate, Hashtable[] mappings) throws IOException {
        int x;
        int X;
        if (asciiTemplate == null) {
            write("(null template)");
            return;
        }
        String template = new String(asciiTemplate, 0);

        eval: {
            for (x = 0, X = asciiTemplate.length; x < X; ) {
                while (x < X && asciiTemplate[x] != '$') {
                    if (count >= buf.length) flush();
                    buf[count++] = asciiTemplate[x++];
                }
                if (x >= X) break eval;
                x++; // skip over $

                // A directive must close on the same line as its '$', since only the text up to
                // the next newline is searched for the parentheses.
                int eol = x; // count up to end of line
                while (eol < X && asciiTemplate[eol] != '\n') {
                    eol++;
                }
                // This String constructor uses 0 as every high byte, so each template byte becomes
                // one char and indexes in line equal byte offsets from x.
                String line = new String(asciiTemplate, 0, x, eol - x);

                // These are the first '(' and first ')' on the line; a ')' before the '(' falls to
                // the else branch and writes only '$'.
                int obraPos = line.indexOf('(');
                int cbraPos = line.indexOf(')');
                if (obraPos != -1 && cbraPos != -1 && cbraPos >= obraPos) {
                    String cmd = line.substring(0, obraPos);
                    // Positions are relative to line, so this moves x past the closing ')': for
                    // val(name), cbraPos is 8 and x advances 9 bytes.
                    x += cbraPos + 1;

                    if (cmd.equals("val")) {
                        // lookup returns Object, so these calls pick the Object overloads below,
                        // which write nothing for a missing key and expand a Vector line by line.
                        write(lookup(mappings, line.substring(obraPos+1,cbraPos).trim()));
                    } else if (cmd.equals("html")) {
                        writeHtml(lookup(mappings, line.substring(obraPos+1,cbraPos).trim()));
                    } else if (cmd.equals("htmlf")) {
                        writeHtmlForm(lookup(mappings, line.substring(obraPos+1,cbraPos).trim()));
                    } else if (cmd.equals("htmli")) {
                        writeHtmlText(lookup(mappings, line.substring(obraPos+1,cbraPos).trim()));
                    } else if (cmd.equals("checked") || cmd.equals("selected")) {
                        // Expects var == value inside the parentheses; if the first '==' on the
                        // line lies outside them, nothing is written and scanning still resumes
                        // after ')'.
                        int eqPos = line.indexOf("==");
                        if (eqPos != -1 && eqPos >= obraPos && eqPos <= cbraPos) {
                            String var = line.substring(obraPos+1, eqPos).trim();
                            String sval = line.substring(eqPos+2, cbraPos).trim();

                            // Surrounding double quotes are removed, so "red" compares as red and
                            // "" as the empty string.
                            if (sval.length() > 1 && sval.startsWith("\"") && sval.endsWith("\"")) {
                                sval = sval.substring(1, sval.length() - 1);
                            }

                            // A missing variable compares as the empty string, so $checked(x ==
                            // "") matches when x is unset.
                            String val = lookupString(mappings, var, "");
                            if (val.equals(sval)) {
                                if (cmd.equals("checked")) {
                                    write("CHECKED");
                                } else {
                                    write("SELECTED");
                                }
                            }
                        }
                    } else if (cmd.equals("jcolor")) {
                        // Only String values are written; any other type or a missing key writes
                        // nothing, and a leading '#' is dropped, so #ff8800 becomes ff8800.
                        Object colorObj = lookup(mappings, line.substring(obraPos+1,cbraPos).trim());
                        String color = (colorObj instanceof String) ? (String)colorObj : "";
                        if (color.startsWith("#")) {
                            color = color.substring(1);
                        }
                        write(color);
                    } else {
                        // An unknown command writes only "$" and scanning resumes right after it.
                        x -= cbraPos + 1;
                        write("$");
                    }
                } else {
                    // No '(' or ')' on the line: the '$' is written as-is and scanning resumes
                    // with the byte after it.
                    write("$");
                }
            }
        }
    }


    public void writeln(Object o) throws IOException {
        write(o);
        writeln();
    }

    public void writeln() throws IOException {  // unix lines!
        if (count >= buf.length) flush();
        buf[count++] = (byte)'\n';
        lines++;
    }

    /**
     * Write HTML output to the stream
     */
    public int writeHtml(String s) throws IOException {
        return writeHtml(s, 0);
    }

    /**
     * col is the column already reached on the current output line and the result is the column
     * after the text; for example, "  a<b" from col -1 writes &nbsp;&nbsp;a&lt;b and returns 5.
     */
    public int writeHtml(String s, int col) throws IOException {
        // Before the text, an empty or null string at column 0 writes <p> and a newline, a
        // positive column writes <br> and a newline, and a negative column writes neither.
        if (col == 0 && (s == null || s.equals(""))) {
            writeln("<p>");
        } else if (col > 0) {
            writeln("<br>");
        }
        col = 0;
        // Delimiters come back as tokens, so each space, tab, quote, angle bracket, CR and LF
        // arrives on its own.
        StringTokenizer tok = new StringTokenizer(s, " \t<>\"\r\n", true);
        boolean leading = true;
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            // A break at column 0 gives <p>, otherwise <br>, and the CR or LF follows it; so text
            // then CR LF gives <br>\r<p>\n.
            if (t.equals("\n") || t.equals("\r")) {
                if (col == 0) {
                    write("<p>");
                } else {
                    write("<br>");
                }
                write(t);
                leading = true;
                col = 0;
            } else if (t.equals("<")) {
                write("&lt;");
                leading = false;
                col++;
            } else if (t.equals(">")) {
                write("&gt;");
                leading = false;
                col++;
            } else if (t.equals("\"")) {
                write("&quot;");
                leading = false;
                col++;
            } else if (leading && col < 16 && t.equals(" ")) {
                write("&nbsp;");
                col++;
            } else if (leading && col < 16 && t.equals("\t")) {
                write("&nbsp;&nbsp;&nbsp;&nbsp;");
                col++;
            } else {
                col += t.length();
                leading = false;
                write(t);
            }
        }
        return col;
    }

    /**
     * Write quoted form data to the stream
     */
    public void writeHtmlForm(String s) throws IOException {
        // Letters and digits pass through as single bytes. Anything else becomes '%' plus two
        // hex digits of its low 8 bits, so a space gives "%20" and a newline "%0a".
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                if (count >= buf.length) flush();
                buf[count++] = (byte)c;
            } else {
                int b = (int)c % 256;
                write("%" + (b < 16 ? "0" : "") + Integer.toHexString(b));
            }
        }
    }

    /**
     * Write HTML output for a string to the stream
     */
    public void writeHtmlText(String s) throws IOException {
        // Unlike writeHtml, this also escapes '&' and leaves line breaks and spaces unchanged;
        // other chars are stored by their low 8 bits.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case  '<': write("&lt;");   break;
                case  '>': write("&gt;");   break;
                case  '"': write("&quot;"); break;
                case  '&': write("&amp;");  break;
                default:
                    if (count >= buf.length) flush();
                    buf[count++] = (byte)c;
            }
        }
    }


    /**
     * Write characters to the stream
     */
    public void write(String s) throws IOException {
        // Copies chunks sized to the free part of buf, keeping the low 8 bits of each char: with
        // 10 bytes free, a 25-char string copies 10, flushes, then copies 15.
        int X = s.length();
        int n;
        for (int x = 0; x < X; x += n) {
            int left = buf.length - count;
            if (left <= 0) {
                flush();
                left = buf.length;
            }

            n = X - x;
            if (n > left) n = left; // buf has less space than N bytes, limit

            s.getBytes(x, x + n, buf, count);
            count += n;
        }
    }


    /**
     * Only a class exactly equal to Vector is expanded, each element recursively and followed by a
     * newline, so a null element leaves an empty line; anything else, Vector subclasses included,
     * goes through toString().
     */
    public void write(Object obj) throws IOException {
        if (obj == null) return;

        Class objClass = obj.getClass();
        if (objClass.equals(Vector.class)) {
            Vector v = (Vector)obj;
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                write(e.nextElement());
                writeln();
            }
        } else {
            write(obj.toString());
        }
    }

    /**
     * The writeln after each element does not reset col, so the next non-empty element begins with
     * <br> and another newline.
     */
    public int writeHtml(Object obj, int col) throws IOException {
        if (obj == null) return col;
        Class objClass = obj.getClass();
        if (objClass.equals(Vector.class)) {
            Vector v = (Vector)obj;
            boolean newPara = true;
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                col = writeHtml(e.nextElement(), col);
                writeln();
            }
        } else {
            col = writeHtml(obj.toString(), col);
        }
        return col;
    }

    /**
     * Starting at column -1 gives the first text no <p> or <br> prefix.
     */
    public int writeHtml(Object obj) throws IOException {
        if (obj == null) return 0;
        int col = -1;
        Class objClass = obj.getClass();
        if (objClass.equals(Vector.class)) {
            Vector v = (Vector)obj;
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                col = writeHtml(e.nextElement(), col);
                writeln();
            }
        } else {
            col = writeHtml(obj.toString(), col);
        }
        return col;
    }

    public void writeHtmlForm(Object obj) throws IOException {
        if (obj == null) return;
        Class objClass = obj.getClass();
        if (objClass.equals(Vector.class)) {
            Vector v = (Vector)obj;
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                writeHtmlForm(e.nextElement());
                writeln();
            }
        } else {
            writeHtmlForm(obj.toString());
        }
    }

    public void writeHtmlText(Object obj) throws IOException {
        if (obj == null) return;
        Class objClass = obj.getClass();
        if (objClass.equals(Vector.class)) {
            Vector v = (Vector)obj;
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                writeHtmlText(e.nextElement());
                writeln();
            }
        } else {
            writeHtmlText(obj.toString());
        }
    }


    /**
     * Demonstration on standard output: plain writes, a template loaded from
     * test/BufferedOutputStream2.test through CachedFile with a null middle table, then numbers
     * through write(Object).
     */
    public static void main(String[] args) {
        try {
            Hashtable[] mappings = new Hashtable[3];
            mappings[0] = new Hashtable();
            mappings[2] = new Hashtable();

            Vector vv = new Vector();
            vv.addElement("Line1");
            vv.addElement("Line2");
            vv.addElement("Line3");

            Vector v = new Vector();
            v.addElement("line1");
            v.addElement((Object)null);
            v.addElement("line3");
            v.addElement(vv);
            v.addElement("line4");
            v.addElement(new Integer(42));
            v.addElement("line5");
            v.addElement("line6");

            mappings[0].put("a", "a0");
            mappings[0].put("b", "b0");
            mappings[0].put("c", "c0");
            mappings[0].put("v", v);
            mappings[0].put("d", "d0");
            mappings[0].put("vv", vv);
            mappings[0].put("e", "e0");
            mappings[0].put("fourty_two", new Integer(4242));
            mappings[0].put("Fourty_two", "Fourtytwo");

            mappings[2].put("a", "a1");
            mappings[2].put("f", "f1");

            BufferedOutputStream2 nos = new BufferedOutputStream2(System.out);

            nos.write("Hello");
            nos.write(", ");
            nos.writeln("world.");
            nos.write("Hello");
            nos.write(", ");
            nos.writeln("world again.");

            nos.writeln("===============");

            java.io.File tf = new java.io.File(new File("test"), "BufferedOutputStream2.test");
            nos.write(CachedFile.find(tf).bytes(), mappings);

            nos.writeln("===============");

            nos.writeln(new Integer(1));
            nos.writeln(new Integer(2));
            nos.writeln(new Integer(3));
            nos.writeln("can I have a little more");
            nos.write(new Integer(5));
            nos.write(new Integer(6));
            nos.write(new Integer(7));
            nos.write(new Integer(8));
            nos.write(new Integer(9));
            nos.write(new Integer(10));
            nos.writeln("i love you\n--------------------");
            nos.close();
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

/*<<NO-CLASSLOADER-END>>*/
}
