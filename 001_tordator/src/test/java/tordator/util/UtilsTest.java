/*
 * Pins the helpers' edge cases: null input gives null, empty input gives an empty array, and
 * message lookup falls back to a parent table and then to the key.
 */
package tordator.util;

import static org.junit.Assert.*;

import java.util.ListResourceBundle;

import org.junit.Test;

/** CORE-21: the shared helpers' rules the callers rest on */
public class UtilsTest {

  @Test
  public void splitStringKeepsEmptyFields() {
    // The empty field between the two separators is kept.
    assertArrayEquals(new String[] {"member", "", "1"}, Utils.splitString("member::1", ":"));
    assertEquals(0, Utils.splitString("", ",").length);
    assertNull(Utils.splitString(null, ","));
    // With false, empty fields are dropped; splitStr drops them too, including a leading one.
    assertArrayEquals(new String[] {"a", "b"}, Utils.splitString("a::b", ":", false));
    assertArrayEquals(new String[] {"a", "b"}, Utils.splitStr(",a,,b", ","));
    assertNull(Utils.splitStr(null, ","));
  }

  @Test
  public void replaceAndJoin() {
    // A null replacement removes the pattern.
    assertEquals("#room_", Utils.replace("#room_%c", "%c", null));
    assertEquals("a.b.c", Utils.replace("a_b_c", "_", "."));
    assertEquals("a,b", Utils.joinString(new String[] {"a", "b"}, ","));
    assertNull(Utils.joinString((String[]) null, ","));
    assertEquals("profile", Utils.getExtension(new java.io.File("users/a.profile")));
    assertNull(Utils.checkPassword(""));
    // Only the shape of the result is pinned: null for the empty string, non-null for "a:b".
    assertNotNull(Utils.checkPassword("a:b"));
  }

  static class Bundle extends ListResourceBundle {
    protected Object[][] getContents() {
      // Under MessageFormat quoting, the doubled quote comes out as one quote, as the expected
      // text shows.
      return new Object[][] { { "CLOSED", "La stanza e'' stata chiusa da {0}." } };
    }
  }

  static class Parent extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] { { "OPEN", "Room {0} is open." } };
    }
  }

  @Test
  public void messageTableFallsBackToParentThenKey() {
    // it has no OPEN key and so uses en's text; a key neither table has formats to the key itself.
    MessageTable en = new MessageTable(new Parent(), null);
    MessageTable it = new MessageTable(new Bundle(), en);
    assertEquals("La stanza e' stata chiusa da bob.", it.format("CLOSED", new Object[] {"bob"}));
    assertEquals("Room #r is open.", it.format("OPEN", new Object[] {"#r"}));
    assertEquals("NO_SUCH", it.format("NO_SUCH", null));
  }

  @Test
  public void md5AndTokens() {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5("abc").toString());
    // The token is 16 characters long, and a different seed from a new machine gives a different
    // token.
    String t = new PCTokenMachine().getNextToken("someone".hashCode());
    assertEquals(16, t.length());
    assertNotEquals(t, new PCTokenMachine().getNextToken(16));
  }
}
