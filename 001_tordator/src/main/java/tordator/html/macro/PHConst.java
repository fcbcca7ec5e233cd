package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

/** A constant in a doc */
public class PHConst implements PHPart
{
    String val;

    /** get actual value of this const */
    public String toString()
    {
        return val;
    }

    /** compare with string */
    public boolean equals(String s)
    {
        // A null argument counts as empty, so it equals a const whose value is "".
        if (s == null)
            s = "";
        // This overloads Object.equals rather than overriding it, so collections do not call it.
        return s.equals(val);
    }

    /** build without a value */
    public PHConst()
    {
    }

    /** build from constant */
    public PHConst (String val)
    {
        this.val = val;
    } /* PHConst() */

    /** impl of PHPart.write, write constant to writer
        Parameters:
            pc - context to get stuff from
            w - writer to write to
    */
    public int write (PHContext pc, Writer w) throws IOException
    {
        // val is null after the no-argument constructor and must be set before writing.
        w.write (val);
        return 0;
    } /* write */

    /** impl of PHPart.getDescription() */
    public String getDescription()
    {
        return new StringBuffer().append("Const(\"").append(val).append("\")").toString();
    } /* getDescription() */

} /* PHConst */
