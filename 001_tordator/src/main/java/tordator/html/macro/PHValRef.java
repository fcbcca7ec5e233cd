package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import tordator.html.HTMLException;

/**
 * Part that writes the current value of one variable from the context.
 */
public class PHValRef implements PHPart {
	String var;
	
	public String getDescription() { 
		return new StringBuffer("ValRef(").append(var).append(")").toString();
	}
	public PHValRef(String var) { 
		this.var = var;
	}
	public int write(PHContext pc, Writer w) throws IOException, FileNotFoundException, HTMLException {
		Object o = pc.get(var);
		// Null writes nothing.
		if ( o == null ) return 0;
		// A macro definition writes its default body, or nothing if there is none. Another part
		// writes itself, and any other value is written through toString.
		if ( (phMacroDefClass == null ? (phMacroDefClass = classForName("tordator.html.macro.PHMacroDef")) : phMacroDefClass).isInstance(o) ) {
			PHMacroBody mb = ((PHMacroDef)o).getDefaultBody();
			if ( mb == null ) return 0;
			mb.write(pc, w);
		}
		else if ( (phPartClass == null ? (phPartClass = classForName("tordator.html.macro.PHPart")) : phPartClass).isInstance(o) ) {
			PHPart php = (PHPart)o;
			php.write(pc, w);
		}
		else w.write(o.toString());

		return 0;
	}
	
	static Class phMacroDefClass;
	static Class phPartClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
