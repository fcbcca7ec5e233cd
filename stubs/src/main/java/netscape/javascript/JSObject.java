/*
 * Stand-in for the browser's netscape.javascript.JSObject, an applet's view of the JavaScript of
 * its page. JDK 17's jdk.jsobject no longer has getWindow(Applet) and no browser hosts the applet
 * here, so this class takes that module's place when javac and java run with --limit-modules
 * (java.desktop, java.scripting, jdk.dynalink). An applet's window is a JavaScript global scope
 * of its own, run by the served Nashorn engine (org.openjdk.nashorn:nashorn-core).
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JSObject {

    static Hashtable windows = new Hashtable();
    ScriptEngine engine;

    JSObject(ScriptEngine engine) {
	this.engine = engine;
    }

    public static synchronized JSObject getWindow(Applet applet) {
	JSObject w = (JSObject) windows.get(applet);
	if (w == null) {
	    ScriptEngine e = new ScriptEngineManager().getEngineByName("nashorn");
	    if (e == null)
		throw new RuntimeException("no JavaScript engine on the class path");
	    w = new JSObject(e);
	    windows.put(applet, w);
	}
	return w;
    }

    public Object eval(String script) {
	try {
	    return engine.eval(script);
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }
}
