/*
 * Parses a nested category tree from a text stream and can print it back in the same syntax. Each
 * category is a name of letters and digits, an optional quoted title, then a ';', a braced list of
 * subcategories, or nothing. parseSiteCat calls itself once per child, reading one character ahead
 * and pushing back any character it does not consume. main parses each file named on the command
 * line and dumps the resulting tree.
 */
package tordator.lynx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.util.Enumeration;
import java.util.Vector;

public class SiteCategory {
  Vector kids = null;
  String name = null;
  String title = null;

  /**
   * c is the first character; the character after the category (one that is not its ';' or
   * '}') is given back to the stream, so the caller reads it next.
   */
  public static SiteCategory parseSiteCat(PushbackInputStream is, char c)
      throws IOException {
    // parse the (optional) name
    for (; Character.isSpace(c); c = (char) is.read())
      ;

    // Any other non-name character, such as a stray ';', is consumed and yields null.
    if (!Character.isLetterOrDigit(c)) {
      // this is an empty category (e.g., we ended a definition)
      // just return, leaving the parent's '}' to the parent
      if (c == '}') is.unread(c);
      return (null);
    }

    System.out.println("doing name");
    String name = "";
    for (; Character.isLetterOrDigit(c); c = (char) is.read()) {
      name += c;
    }
    // Without a quoted title, the name doubles as the title.
    String title = name;

    System.out.println("name is \"" + name + "\"");

    for (; Character.isSpace(c); c = (char) is.read())
      ;

    if (c == '"') {
      // want a title
      System.out.println("doing title");
      title = "";
      // Reads up to the closing quote or end of stream; read() returning -1 casts to the char
      // 0xFFFF, which is why the test compares against (char) -1.
      for (c = (char) is.read(); (c != (char) -1) && (c != '"'); c = (char) is.read()) {
        title += c;
      }
      if (c == '"')
        c = (char) is.read();
      System.out.println("title is \"" + title + "\"");
    }

    for (; Character.isSpace(c); c = (char) is.read())
      ;

    SiteCategory cat = new SiteCategory(name, title);
    if (c == '{') {
      System.out.println("starting subcats");
      // Each pass hands the character just read to a recursive call as its first character; a
      // character that the child pushes back is read again by the next read() here, and the loop
      // stops at '}' or end of stream.
      for (c = (char) is.read(); (c != (char) -1) && (c != '}'); c = (char) is.read()) {
        SiteCategory subCat = parseSiteCat(is, c);
        if (subCat != null) {
          // have new subcat
          cat.addElement(subCat);
        }
      }
      System.out.println("done with subcats");
    } else if (c == ';') {
      System.out.println("got semicolon");
    } else if (c != (char) -1) {
      // A character that starts the next sibling, such as the first letter of its name, is pushed
      // back for the caller.
      is.unread(c);
    }
    return cat;
  }

  public SiteCategory(String name, String title) {
    this.name = name;
    this.title = title;
    kids = new Vector();
  }

  public Enumeration elements() {
    return kids.elements();
  }

  /**
   * True for both a null and an empty child list; the constructor always creates an empty list, so
   * a category parsed with "{}" prints as a leaf.
   */
  public boolean isLeaf() {
    if (kids == null) {
      return true;
    } else if (kids.size() == 0) {
      return true;
    }
    return false;
  }

  public String getTitle() {
    return title;
  }

  public String getName() {
    return name;
  }

  public void addElement(SiteCategory kidCat) {
    kids.addElement(kidCat);
  }

  /**
   * Indents two spaces per level and prints children one level deeper, ending leaves with ';' and
   * wrapping the others in braces, the same syntax parseSiteCat reads.
   */
  public void dump(PrintStream pos, int level) {
    int i = 0;
    for (i = 0; i < level; i++) {
      pos.print("  ");
    }
    pos.print(name);
    pos.print(" \"" + title + "\"");
    if (isLeaf()) {
      pos.println(";");
    } else {
      pos.println(" {");

      for (i = 0; i < level; i++) {
        pos.print("  ");
      }

      Enumeration e = elements();
      while (e.hasMoreElements()) {
        SiteCategory subCat = (SiteCategory) e.nextElement();
        subCat.dump(pos, level + 1);
      }

      pos.println("}");
    }
  }

  public static void main(String[] args) {
    for (int i = 0; i < args.length; i++) {
      try {
        PushbackInputStream is = new PushbackInputStream(new FileInputStream(new File(args[i])));
        try {
          // Starting from a space lets the parser skip it and read the first real character from
          // the file.
          SiteCategory cat = parseSiteCat(is, ' ');
          cat.dump(System.out, 0);
        } finally {
          is.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
