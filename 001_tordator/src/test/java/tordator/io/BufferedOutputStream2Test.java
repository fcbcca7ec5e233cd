/*
 * Evaluates one byte template against two lookup tables and compares the whole output, covering
 * plain and escaped values, a checked test, a missing name and text that only looks like a
 * command.
 */
package tordator.io;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** HTTP-8: the byte templates the services write their pages with */
public class BufferedOutputStream2Test {

  @Test
  public void templateCommands() {
    Hashtable user = new Hashtable();
    user.put("name", "a<b&c");
    Hashtable site = new Hashtable();
    site.put("name", "shadowed");
    site.put("color", "red");
    String out = BufferedOutputStream2.eval(("N=$val(name)\nI=$htmli(name)\nC=$checked(color==\"red\")\n"
      + "M=$val(missing).\nP=$5 (about)\n").getBytes(), new Hashtable[] { user, site });
    // The first table wins, so name is a<b&c and not "shadowed"; a missing name prints nothing and
    // "$5" stays as written.
    assertEquals("N=a<b&c\nI=a&lt;b&amp;c\nC=CHECKED\nM=.\nP=$5 (about)\n", out);
  }
}
