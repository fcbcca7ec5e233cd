/*
 * A scope of named LynxAttr values linked to an enclosing scope. Lookups fall back through the
 * parents.
 */
package tordator.lynx;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

public class LynxEvalContext implements LynxAttr
{
    Hashtable symbols = new Hashtable();
    LynxEvalContext parent = null;

    /**
     * The nearest scope wins. If this scope maps "x" and its parent does too, this scope's value
     * is returned; a name found in no scope gives null.
     */
    public LynxAttr getAttr(String name)
    {
	LynxAttr val = (LynxAttr) symbols.get(name);
	if (val != null)
	    return val;
	else if (parent != null)
	    return parent.getAttr(name);
	else
	    return null;
    }

    public LynxAttr getParent()
    {
	return parent;
    }

    public void write(Writer w) throws IOException
    {
    }

    public void putAttr(String name, LynxAttr val)
    {
    }

    LynxEvalContext(LynxEvalContext parent)
    {
	this.parent = parent;
    }
}
