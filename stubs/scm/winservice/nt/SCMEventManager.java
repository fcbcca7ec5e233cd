/*
 * Stand-in for the bridge to the Windows service control manager (a native host these machines
 * lack): it hands service control events to its listeners. dispatchSCMEvent is what a native
 * wrapper or a test calls; and since no control manager runs here, each line of the console
 * input holding an event number (1 service stopped, 2 shutdown, 3 close, 4 logoff) is delivered
 * too. Built with the server (001_tordator/pom.xml adds this folder), whose SCMEvent it uses.
 */
package winservice.nt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class SCMEventManager implements Runnable {

    private static SCMEventManager instance;
    private Vector listeners = new Vector();

    public static synchronized SCMEventManager getInstance() {
	if (instance == null) {
	    instance = new SCMEventManager();
	    Thread t = new Thread(instance, "scm-events");
	    t.setDaemon(true);
	    t.start();
	}
	return instance;
    }

    public void addSCMEventListener(SCMEventListener l) {
	listeners.addElement(l);
    }

    public void removeSCMEventListener(SCMEventListener l) {
	listeners.removeElement(l);
    }

    public void dispatchSCMEvent(int id) {
	Vector v = (Vector) listeners.clone();
	for (int i = 0; i < v.size(); i++)
	    ((SCMEventListener) v.elementAt(i)).handleSCMEvent(new SCMEvent(id));
    }

    public void run() {
	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	    String line;
	    while ((line = in.readLine()) != null) {
		try {
		    dispatchSCMEvent(Integer.parseInt(line.trim()));
		} catch (NumberFormatException e) {
		}
	    }
	} catch (Exception e) {
	}
    }
}
