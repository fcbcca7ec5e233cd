/*
 * A page part that looks up a named variable in the context when written and emits it. A macro
 * definition writes its default body, another part writes itself, and any other value writes its
 * toString text. A null value or a missing default body writes nothing.
 */
package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;

public class PHValRef implements PHPart {
	String var;
	
	public String getDescription() { 
		return new StringBuffer("ValRef(").append(var).append(")").toString();
	}
	public PHValRef(String var) { 
		this.var = var;
	}
	/**
	 * The result is 0 in every branch.
	 */
	public int write(PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException {
		Object o = pc.get(var);
		if ( o == null ) return 0;
		if ( o instanceof PHMacroDef ) {
			PHMacroBody mb = ((PHMacroDef)o).getDefaultBody();
			if ( mb == null ) return 0;
			mb.write(pc, w);
		}
		else if ( o instanceof PHPart ) {
			PHPart php = (PHPart)o;
			php.write(pc, w);
		}
		else w.write(o.toString());

		return 0;
	}
	

}
