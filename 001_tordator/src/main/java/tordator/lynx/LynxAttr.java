/*
 * A node in a tree of named values that can look up a child by name, reach its parent and write
 * itself to a Writer.
 */
package tordator.lynx;

import java.io.IOException;
import java.io.Writer;

public interface LynxAttr
{
    public LynxAttr getAttr(String name);
    public LynxAttr getParent();
    public void write(Writer w) throws IOException;
}
