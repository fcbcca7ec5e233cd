package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

/** A reference to a variable, checked against a value */
public class PHCheckedRef implements PHPart
{
    String var = null;
    String ref = null;

    /** build from variable name and reference
    Parameters:
        var - variable name
        ref - reference to check against
    */
    public PHCheckedRef (String var, String ref)
    {
        this.var = var;
        this.ref = ref;
    } /* PHCheckedRef() */

    /** impl of PHPart.write, writes CHECKED if the variable's value equals the reference
        Parameters:
            pc - context to get macro from
            w - writer to write value to
    */
    public int write (PHContext pc, Writer w) throws IOException
    {
        // The variable may be unset, a macro definition, a macro reference or any other object.
        // Each case is reduced to a string before comparing.
        Object o = pc.get(var);
        String s = null;
        if (o == null)
        {
            // An unset variable compares as the empty string, so a ref of "" writes CHECKED.
            s = "";
        }
        else
        if (o instanceof PHMacroDef)
        {
            PHMacroBody mb = ((PHMacroDef)o).getDefaultBody();
            // A definition with no default body, or a body that evaluates to null, writes nothing
            // at all.
            if (mb == null)
                return 0;
            PHConst pco = PHMacroRef.eval (pc, mb);
            if (pco == null)
                return 0;
            s = pco.toString();
        }
        else
        if (o instanceof PHMacroRef)
        {
            PHConst pco = PHMacroRef.eval (pc, (PHMacroRef)o);
            if (pco == null)
                return 0;

            s = pco.toString();
        }
        else
        {
            s = o.toString();
        }

        // Exact, case-sensitive comparison; a null ref never matches.
        if (s.equals(ref))
        {
            w.write ("CHECKED");
        }

        return 0;
    } /* write() */

    /** impl of PHPart.getDescription() */
    public String getDescription()
    {
        return new StringBuffer().append("Checked(").append(var).append("==").append(ref).append(")").toString();
    } /* getDescription() */


} /* PHCheckedRef */
