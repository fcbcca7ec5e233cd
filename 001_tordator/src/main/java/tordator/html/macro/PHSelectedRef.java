/*
 * Writes the bare word SELECTED when the context value named by var, taken as a string, equals
 * ref, so an option can be marked as chosen.
 */
package tordator.html.macro;

import java.io.IOException;
import java.io.Writer;

/*
 * PHSelectedRef
 *
 * Will output SELECTED bare word if the
 * value of the variable is equal to the ref.
 */
public class PHSelectedRef implements PHPart {

    String var = null;
	String ref = null;

    public String getDescription() {
    	return "SelectRef(" + var + ")";
    }

    public PHSelectedRef(String var, String ref) {
    	this.var = var;
		this.ref = ref;
    }

    public int write(PHContext pc,Writer w) throws IOException {
       
  	    Object o = pc.get(var);

		// A missing variable counts as the empty string, so a ref of "" matches it. Macro
		// definitions and macro references are evaluated first, and nothing is written when there
		// is no default body or the evaluation yields null.
		String s = null;
		if (o == null)
			s = "";
		else 
			if (PHMacroDef.class.isInstance(o)) {
			PHMacroBody mb = ((PHMacroDef) o).getDefaultBody();
			if (mb == null) return OK;
			PHConst pco = PHMacroRef.eval(pc, mb);
			if (pco == null) return OK;
				s = pco.toString();
			} else 
				if (PHMacroRef.class.isInstance(o)) { 
				PHConst pco = PHMacroRef.eval(pc, (PHMacroRef) o);
				if (pco == null) return OK;
					s = pco.toString();
				} else 	{
					s = o.toString();
				}
        	if (s.equals(ref)) {
            	w.write("SELECTED");
        	}
        
        return OK;
    }
}
