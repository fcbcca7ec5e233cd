/*
 * Stand-in for the web browser that hosts the chat applet (no browser with an applet plug-in runs
 * on JDK 17): a Frame that gives the applet its stub and context -- the page's parameters, their
 * names matched case-insensitively as browsers do, and the codebase -- then init() and start();
 * closing the window stops and destroys it. Documents and status lines the applet shows are
 * printed; there is no sound.
 *
 *   java browser.AppletHost <applet class> <codebase URL> <width> <height> [name=value ...]
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    Hashtable params = new Hashtable();
    URL codeBase, docBase;
    public Applet applet;
    public Frame frame;
    /** the documents the applet showed, as "url target" */
    public Vector shown = new Vector();

    /** the applet in its frame, inited, shown and started; params are "name=value" */
    public static AppletHost open(String appletClass, URL codeBase, int width, int height, String[] params)
	throws Exception {
	AppletHost host = new AppletHost();
	host.codeBase = codeBase;
	host.docBase = new URL(codeBase, "chat.html");
	for (int i = 0; i < params.length; i++) {
	    int eq = params[i].indexOf('=');
	    host.params.put(params[i].substring(0, eq).toLowerCase(), params[i].substring(eq + 1));
	}
	host.applet = (Applet) Class.forName(appletClass).newInstance();
	host.applet.setStub(host);
	host.frame = new Frame(appletClass);
	host.frame.add("Center", host.applet);
	host.frame.setSize(width, height);
	host.applet.init();
	host.frame.setVisible(true);
	host.applet.start();
	return host;
    }

    public static void main(String[] args) throws Exception {
	String[] params = new String[args.length - 4];
	System.arraycopy(args, 4, params, 0, params.length);
	final AppletHost host = open(args[0], new URL(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), params);
	host.frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		host.applet.stop();
		host.applet.destroy();
		System.exit(0);
	    }
	});
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return docBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return applet; }

    public Enumeration getApplets() {
	Vector v = new Vector();
	v.addElement(applet);
	return v.elements();
    }

    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
	System.out.println("show document " + url + " in " + target);
	shown.addElement(url + " " + target);
    }
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return new Vector().iterator(); }
}
