/*
 * Writes the body of each switch case whose evaluated value occurs as a substring of the evaluated
 * switch value, and falls back to the default case body when no case matches. The constructor
 * scans the case vector once to remember the default body. write then evaluates the switch value
 * and each case value through PHMacroRef.eval against the given PHContext. With multiple set,
 * every matching case writes its body; otherwise writing stops after the first match.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.io.LogContext;

public class PHContainsSwitchRef extends PHSwitchRef
{
    Vector cases = null;
    PHPart swVal = null;
    LogContext lc = null;
    PHPart defaultCaseBody = null;
    boolean multiple = false;

    /** build from logging context, switch value, and vector of cases
     *
     * Parameters:
     *      lc - logging context
     *      swVal - value to switch on
     *      cases - vector of cases for switch
     *      multiple - break on first match (false) or not
     */
    public PHContainsSwitchRef (LogContext lc, PHPart swVal, Vector cases, boolean multiple)
    {
        this.lc = lc;
        this.cases = cases;
        this.swVal = swVal;
        this.multiple = multiple;

        // If several cases are marked default, the last one's body is kept, because each one
        // overwrites the field.
        for (Enumeration e = cases.elements(); e.hasMoreElements(); )
        {
            PHSwitchCase cse = (PHSwitchCase)e.nextElement();
            if (cse.getIsDefault())
            {
                defaultCaseBody = cse.getBody();
            }
        }

        if (defaultCaseBody != null && lc.getTrace())
            lc.log (new StringBuffer().append("default case is ").append(defaultCaseBody.toString()).toString());
    }

    public int write (PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException
    {
        PHConst swEVal = PHMacroRef.eval (pc, this.swVal);

        // A null evaluation is treated as the empty string, so only an empty case value can match
        // it.
        String swVal = swEVal == null ? "" : swEVal.toString();


        int matchCount = 0;

        for (Enumeration e = cases.elements(); e.hasMoreElements(); )
        {
            PHSwitchCase cse = (PHSwitchCase)e.nextElement();

            String val = "";

            PHPart pval = cse.getValue();
            if (pval != null)
            {
                PHConst pcVal = PHMacroRef.eval (pc, pval);
                if (pcVal != null)
                    val = pcVal.toString();
            }
            // A default case without a value is left to the default branch below.
            if (cse.getIsDefault() && val.length() == 0)
                continue;

            if (lc.getTrace())
                lc.log (new StringBuffer().append("comparing case value \"").append(val).append("\" with switch value \"").append(swEVal).append("\"").toString());

            // indexOf is a substring test, so an empty case value matches any switch value: for
            // switch value "abc", the case values "b" and "" both match, while "d" does not.
            if (swVal.indexOf(val) != -1) {


                PHPart cseBody = cse.getBody();
                if (cseBody != null)
                    cseBody.write (pc, w);
                if (multiple) {
                    matchCount++;
                } else {
                    if (lc.getTrace())
                        lc.log ("stopping after first match");

                    return 0;
                }
            }
        }
        // Only reached with multiple set or when nothing matched; any match suppresses the default
        // body.
        if (matchCount > 0)
            return 0;

        if (defaultCaseBody != null)
            defaultCaseBody.write (pc, w);
        return 0;
    }

    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append ("ContainsSwitch(");
        sb.append (")");
        return sb.toString();
    }

}
