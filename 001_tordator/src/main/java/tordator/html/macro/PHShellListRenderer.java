package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import tordator.html.HTMLException;

/*
 * PHShellListRenderer
 *
 * Will place the list renderer inside the variable named by contentName
 * and use the shell template to render the list.
 * This allows lists to have ``headers'' and ``footers''.
 * An empty list is rendered with the empty template, if there is one.
 */
public class PHShellListRenderer implements PHPart {

	PHPart		  shell = null;
	PHPart		  empty = null;
	
	PHListItemRenderer irend = null;
	/**
	 * Consumed by the first write; any later write sees an empty list.
	 */
	Enumeration    e = null;
	String 	   contentName = null;
	
    public PHShellListRenderer(PHListItemRenderer irend, Enumeration e, PHPart shell, String contentName,PHPart empty) {
    	this.irend = irend;
    	this.e = e;
    	this.shell = shell;
    	this.contentName = contentName;
    	this.empty = empty;
    }

    public int write(PHContext pc,Writer w) throws IOException, FileNotFoundException, HTMLException {

    	// Checked only when there is an empty template. Without one, an empty list still goes
    	// through the shell with an inner renderer that writes nothing.
    	if ((empty!=null) && (!e.hasMoreElements())) {
    		  return empty.write(pc, w);
    	} else {  	
        	PHSimpleListRenderer slr = new PHSimpleListRenderer(irend, e);        
        	// The shell renders the items by referencing the variable named contentName, so it
        	// must be set before the shell is written.
        	pc.putLocal(contentName, slr);
        	if (shell == null)
        		throw new HTMLException("no shell template for list");
        	return shell.write(pc, w);
    	}
    }

    public String getDescription() {
    	return "([])";
    }
}
