/*
 * Command-line harness for the macro parser. main reads options, builds a rig, writes each named
 * document to standard output, then runs an optional script of load, print, dump and map commands.
 * The rig is the PHContext that the parser and tags call back into. It holds a stack of symbol
 * tables with the global table at the bottom, a stack of base URLs, a timed document cache and log
 * output prefixed with "TR#". The constructor must run first, since it seeds the global table,
 * creates the parser, pushes the working-directory URL and registers the tags.
 */
package tordator.html.macro;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

import tordator.html.HTMLException;
import tordator.io.LogContext;
import tordator.util.TypedProperties;
import tordator.util.Utils;

public class PHTestRig implements LogContext, PHContext {

	/**
	 * Bottom of symbolStack; putGlobal writes here whichever local scope is current.
	 */
	Hashtable globalSymbols = null;
	/**
	 * Top of symbolStack and the table putLocal writes into; pushSymbols and popSymbols keep it in
	 * step.
	 */
	Hashtable symbols = null;
	Stack symbolStack = new Stack();
	/**
	 * Statistics printed by main under -t; every findDoc call adds one lookup, plus one hit when
	 * an unexpired cached doc is returned.
	 */
	int docLookups = 0;
	int cacheHits = 0;
	Stack urlStack = new Stack();
	PHParser parser = null;
	boolean verbose;
	boolean dumpParts;
	Hashtable map = null;
	/**
	 * Cache for findDoc, keyed by the name passed to parser.load; an entry is replaced once its
	 * expiry time has passed.
	 */
	Hashtable docCache = new Hashtable();
	/**
	 * Documents stored by the script's load command under a chosen name, kept apart from docCache
	 * and never expired.
	 */
	Hashtable docs = new Hashtable();

	PrintWriter pw = new PrintWriter(System.out);
	
	/**
	 * A new empty table becomes current; get still sees every outer table, but putLocal writes
	 * only here until popSymbols.
	 */
	public void pushSymbols() {
		symbols = new Hashtable();
		symbolStack.push(symbols);
		if ( getTrace() ) log("pushed symbols");
	}

	/**
	 * Makes the table below the popped one current again, so pushes and pops must be paired.
	 */
	public void popSymbols() {
		symbolStack.pop();
		symbols = (Hashtable)symbolStack.peek();
		if ( getTrace() ) log("popped symbols");
	}

	public void putGlobal(String key, Object val) {
		globalSymbols.put( key, val);
	}
	
	public void putLocal(String key, Object val) {
		if ( key == null ) error("pushing null name");
		else if ( val == null ) error("pushing null value for " + key);
		symbols.put(key, val);
	}

	/**
	 * Copies each entry through the single-pair putLocal, so every pair lands in the current
	 * table; a null map adds nothing.
	 */
	public void putLocal(Hashtable map) {
		if ( map != null ) {
			Enumeration emap = map.keys();
			while ( emap.hasMoreElements() ) {
				String key = (String)emap.nextElement();
				Object val = map.get(key);
				putLocal(key, val);						
			}
		}
	}

	public void pushURL(URL url) {
		if ( getTrace() ) log("in PHTestRig:pushedURL, pushed URL " + url);
		urlStack.push(url);
	}
		
	public void popURL() {
		urlStack.pop();
		if ( getTrace() ) log("popped URL");
	}
		
	public Enumeration getURLs() {
		return urlStack.elements();
	}

	/**
	 * Top of the URL stack, which starts with the working-directory URL pushed by the constructor.
	 */
	public URL getURL() {
		return (URL)urlStack.peek();
	}
		
	public PHTestRig(boolean verbose, boolean dumpParts, Properties map, Hashtable customTags) {
		this.verbose = verbose;
		this.dumpParts = dumpParts;
		this.map = map;

		globalSymbols = new Hashtable();
		// Before any push, the global table is also the current one, so the map's entries become
		// global symbols.
		symbols = globalSymbols;
		symbolStack.push(symbols);
		putLocal(map);

		parser = new PHParser(this);

		parser.defineSimpleTag("mytag");

		try {
			File currentDir = new File((String)System.getProperties().get("user.dir"), ".");
			String fullname = currentDir.getAbsolutePath();
			// getAbsolutePath may return a path that does not start with '/', so one is added to
			// make the URL path absolute.
			if ( fullname.charAt(0) != '/' ) fullname = "/" + fullname;
			URL url = new URL("file", "", fullname);		
			this.pushURL(url);
		}
		catch (Exception ue) {
			error("could not push local URL", ue);
			System.exit(1);
		}
		
		// Each entry maps a tag name to a class name; a class that fails to load is logged and
		// skipped, and the remaining tags are still defined.
		Enumeration e = customTags.keys();
		while ( e.hasMoreElements() ) {
			String name = (String)e.nextElement();
			String clName = (String)customTags.get(name);
			try {
				Class cl = Class.forName(clName);
				parser.defineCustomTag(name, cl, true, true);
			}
			catch (Exception ee) { error("problem with tag class", ee); }
		}
		
		// Built-in tags are registered after the custom ones. include and incl share one class and
		// differ only in the last flag.
		parser.defineCustomTag("PLYNX", PHTestTag.class, true, true);
		parser.defineCustomTag("include", PHIncludeTag.class, true, true);
		parser.defineCustomTag("incl", PHIncludeTag.class, true, false);
		parser.defineCustomTag("define", PHDefineTag.class, true, false);
		parser.defineCustomTag("subst", PHSubstTag.class, true, false);
		parser.defineCustomTag("switch", PHSwitchTag.class, true, false);
		parser.defineCustomTag("ltest", PHListTestTag.class, true, false);
		parser.defineCustomTag("llist", PHLlistTag.class, true, false);
		parser.defineCustomTag("repeat", PHRepeatTag.class, true, false);
	}
	
	public boolean getTrace() { return verbose; }

	public void log(String s) {
		System.out.println("TR# " + s);
	}
	
	public void error(String msg, Throwable t) {
		log("ERR " + msg + ": " + t.getMessage());
		t.printStackTrace();
	}

	public void warning(String msg) {
		log("WARN " + msg);
	}
	
	public void error(String msg) {
		log("ERR " + msg);
	}

	// statistics
	public void count(String s) { }
	public void count(String s, int n) { }

	/**
	 * Reuses a cached doc until its expiry, compared with the current time in milliseconds, has
	 * passed; it then reloads through the parser and overwrites the entry. Example: three calls
	 * for the same unexpired name give docLookups 3 and cacheHits 2.
	 */
	public PHDoc findDoc(String name) throws IOException, FileNotFoundException {
		docLookups++;
		PHDoc doc = (PHDoc)docCache.get(name);
		if ( doc != null ) {
			if ( doc.getExpiry() < System.currentTimeMillis() ) doc = null;
		}
		if ( doc == null ) {
			doc = parser.load(this, name);
			docCache.put(name, doc);
		}
		else cacheHits++;
		return doc;
	}
	
	/**
	 * The innermost table holding the name wins, the global table last. An unknown name yields a
	 * placeholder string, never null.
	 */
	public Object get(String name) {
		for ( int i = symbolStack.size() - 1; i >= 0; i-- ) {
			Object o = ((Hashtable)symbolStack.elementAt(i)).get(name);
			if ( o != null ) return o;
		}
		return "[unknown: " + name + "]";
	}

	public PHMacroDef findMacroDef() {
		return null;
	}

	/**
	 * Parses path afresh on every call, bypassing docCache, and stores the result under name for
	 * print and dump.
	 */
	public void load(String name, String path) throws IOException, FileNotFoundException, HTMLException {
		PHDoc doc = parser.load(this, path);
		docs.put(name, doc);
	}
		
	/**
	 * Write failures are printed into the output instead of thrown, so a script carries on with
	 * its next line; the banners appear only in verbose mode.
	 */
	public void print(String name) throws IOException {
		PHDoc doc = (PHDoc)docs.get(name);
		if (verbose) pw.println("--------------- start of " + name + " ------");
		try {
			doc.write(this, pw);
		}
		catch (Exception e) {
			pw.println("ooops: " + e.getMessage());
		}
		if ( verbose ) pw.println("--------------- end of " + name + " ------");
		pw.flush();
	}
		
	public void dump(String name) {
		PHDoc doc = (PHDoc)docs.get(name);
		doc.dump(pw);
		pw.flush();
	}

	/**
	 * Goes through findDoc, so a document named twice on the command line is parsed once unless it
	 * has expired; the result is always 0.
	 */
	int doDoc(String arg) throws IOException, FileNotFoundException, HTMLException {
		if (verbose) log("processing " + arg);
		PHDoc doc = findDoc(arg);
		if (verbose) log("part list:");
		if (dumpParts) doc.dump(pw);
		if (verbose) log("writing output for " + arg);
		
		doc.write(this, pw);
		pw.flush();
		return 0;
	}
		
	public static void main(String[] args) {
		int i = 0;
		boolean verbose = false;
		boolean dumpParts = false;
		boolean timeit = false;
		
		TypedProperties map = new TypedProperties();
		File scriptFile = null;
		Hashtable customTags = new Hashtable();
		
		// Options are read until the first argument that does not start with '-'. Each option
		// moves i past the values it consumes, and an unknown option is skipped on its own.
		// Example: "-tag x Cls a.html" leaves i at 3, pointing at a.html.
		while ( i < args.length ) {
			String arg = args[i];
			if ( arg.startsWith("-") ) {
				i++;
				if (arg.equals("-t")) {
					timeit = true;
				}
				else if (arg.equals("-v")) verbose = true;
				else if (arg.equals("-d")) dumpParts = true;
				else if (arg.equals("-s")) scriptFile = new File(args[i++]);
				else if (arg.equals("-map")) {
					File mapFile = new File(args[i++]);
					try {
						map.load(mapFile);
					}
					catch (Exception e) {
						System.out.println("OOOPS: " + e.getMessage());
						e.printStackTrace();
					}
				}
				else if (arg.equals("-tag")) {
					String tagName = args[i++];
					String clName = args[i++];
					customTags.put(tagName, clName);
				}
			}
			else break;
		}
		
		PHTestRig ptr = new PHTestRig(verbose, dumpParts, map, customTags);
		
		// Every remaining argument is a document; a failure on one is printed and the loop goes on
		// to the next.
		for (; i < args.length; i++) {
			try {
				ptr.doDoc(args[i]);
			}
			catch (Exception e) {
				System.out.println("OOOPS: " + e.getMessage());
				e.printStackTrace();
			}
		}
		if ( scriptFile != null ) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(scriptFile);
				DataInputStream dis = new DataInputStream(fis);
				String line = dis.readLine();
				while ( line != null ) {
					long now = System.currentTimeMillis();
					// Lines starting with # are skipped and not timed; a line with an unrecognised
					// command does nothing but is still timed.
					if ( ! line.startsWith("#") ) {
						// Commands are split on spaces: "load name path", "print name", "dump
						// name", "map key value", "echo text" and "quit".
						String[] cmd = Utils.splitString(line, " ");
						// Skips the first five characters, the word and its space, so "echo hi"
						// prints "hi" and a bare "echo" prints an empty line.
						if ( cmd[0].equals("echo") ) System.out.println(line.length() > 5 ? line.substring(5) : "");
						else if ( cmd[0].equals("load") ) ptr.load(cmd[1], cmd[2]);
						else if ( cmd[0].equals("print") ) ptr.print(cmd[1]);
						else if ( cmd[0].equals("dump") ) ptr.dump(cmd[1]);
						else if ( cmd[0].equals("map") ) ptr.putLocal(cmd[1], cmd[2]);
						else if ( cmd[0].equals("quit") ) break;
						
						long delta = System.currentTimeMillis() - now;
						if ( timeit ) System.out.println("TIME " + Long.toString(delta) + " ms '" + line + "'");
					}
					line = dis.readLine();
				}
				dis.close();
			}
			catch (Exception e) {
				System.out.println("OOOPS: " + e.getMessage());
				e.printStackTrace();				
			}
			finally {
				if ( fis != null ) try { fis.close(); } catch (IOException ce) { }
			}
		}
		if ( timeit ) {
			System.out.println(Integer.toString(ptr.docLookups) + " doc lookups");
			System.out.println(Integer.toString(ptr.cacheHits) + " cache hits");
		}
	}
		

	/**
	 * Inside PHTestRig this member class shadows the top-level PHTestTag, so the PLYNX
	 * registration in the constructor names this inner class.
	 */
	class PHTestTag extends PHDynTag {
		public PHTestTag() {
		}
	}
}
