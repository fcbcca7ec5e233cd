/*
 * main builds a WinService, which registers itself as a listener with SCMEventManager, then starts
 * a background thread and pauses before running ParaServer.main on the calling thread. The
 * background thread logs its arguments, keeps console output if any argument is "test" and
 * otherwise sends stdout and stderr to files under winlog. It then logs a heartbeat every four
 * hours until interrupted. A JS_SERVICE_STOPPED event interrupts that thread, which logs and calls
 * System.exit, ending the JVM including the server; the other events are only logged.
 */
package winservice.nt;

import java.io.File;
import java.util.Date;

import tordator.main.ParaServer;

public class WinService extends Object implements Runnable, SCMEventListener {
    private Thread thread = null;
    private String[] args = null;
    /**
     * Static and never set back to true, so once a "test" argument is seen, redirection stays off
     * for every later instance in the same JVM.
     */
    private static boolean isRedirecting = true;
    /**
     * 14,400,000 ms = 4 hours between heartbeat log lines.
     */
    private static final long sleepTime = 14400000;
    private static final String LOG_DIR = "winlog";
    private static final String OUT_FILE = "service.txt";
    private static final String ERR_FILE = "service_err.txt";

    /**
     * Starts the service thread, then runs the server.
     *
     * @see ParaServer#main(String[])
     */
    public static void main(String[] args) {
        WinService service = new WinService(args);
        service.start();
        // Runs on the calling thread while the service thread keeps running beside it.
        ParaServer.main(args);
    }

    /**
     * constructor
     */
    public WinService(String[] args) {
        this.args = args;
        SCMEventManager scm = SCMEventManager.getInstance();
        scm.addSCMEventListener(this);
    }

    /**
     * start servicer, start the service thread.
     */
    public void start() {
        thread = new Thread(this);
        thread.start();
        //give a short pause to allow service to start.
        try {
            // The pause gives run() time to check arguments and redirect output before
            // ParaServer.main starts; an interrupt only cuts the wait short and is otherwise
            // ignored.
            Thread.sleep(6000);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * stop sevice
     */
    public void stop() {
        if (null != thread) {
            // The interrupt wakes the sleep in run(), whose catch sets the flag again so the loop
            // exits; the null check covers a stop after run has cleared the field.
            thread.interrupt();
        }
    }

    /**
     * Main service
     */
    public void run() {
        logMessage("ParaServer Service is starting.");

        // check the args
        if (null != args && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String testing = "test";
                // Matching ignores case, so "TEST" or "Test" also keeps output on the console.
                if (testing.equalsIgnoreCase(args[i])) {
                    isRedirecting = false;
                }
                logMessage("service: Arg " + (i + 1) + ": " + args[i]);
            }
        }

        if (isRedirecting) {
            // Done once, before the loop; the results of the Redirect calls are ignored, so a
            // stream whose file fails to open stays on the console.
            redirectStd();
        }

        // run until interrupted
        while (!thread.isInterrupted()) {
            Date rightnow = new Date();
            logMessage("ParaChat Service running, " + rightnow.toString());
            try {
                Thread.yield();
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
                // restore the flag cleared by sleep so the loop ends
                Thread.currentThread().interrupt();
            }
        }

        // thread is terminating
        thread = null;
        Date now = new Date();
        logMessage("ParaChat Service terminating, " + now.toString());
        // Ends the whole JVM with status 0, so stopping the service also stops ParaServer on the
        // main thread.
        System.exit(0);
    }

    // Implementation of SCMEventListener interface.
    public void handleSCMEvent(SCMEvent e) {
        int scmEventID = e.getID();

        // Only JS_SERVICE_STOPPED acts; the other three known ids and any unknown id are just
        // logged.
        switch (scmEventID) {
            case SCMEvent.JS_SERVICE_STOPPED:
                logMessage("RECEIVED JS_SERVICE_STOPPED EVENT.");
                logMessage("Stopping service.");
                stop();
                break;
            case SCMEvent.JS_SHUTDOWN:
                logMessage("RECEIVED JS_SHUTDOWN EVENT.");
                break;
            case SCMEvent.JS_CLOSE:
                logMessage("RECEIVED JS_CLOSE EVENT.");
                break;
            case SCMEvent.JS_LOGOFF:
                logMessage("RECEIVED JS_LOGOFF EVENT.");
                break;
            default:
                logMessage("Unrecognized Event ID.");

        }
    }

    /**
     * log message
     *
     * @param msg log message
     */
    public synchronized void logMessage(String msg) {
        // synchronized keeps lines from the service thread and event callbacks from mixing, and
        // flushing both streams pushes pending output to the redirect files at once.
        System.out.println(msg);
        System.out.flush();
        System.err.flush();
    }

    private void redirectStd() {
        Redirect.redirectOut(getOutFile());
        Redirect.redirectErr(getErrFile());
    }

    private String getOutFile() {
        mkDir();
        // A relative path, so winlog lives under the process's working directory, for example
        // winlog\service.txt on Windows.
        String filename = LOG_DIR + File.separator + OUT_FILE;
        return filename;
    }

    private String getErrFile() {
        mkDir();
        String filename = LOG_DIR + File.separator + ERR_FILE;
        return filename;
    }

    private void mkDir() {
        File filedir = new File(LOG_DIR);
        if (filedir.exists()) {
            return;
        } else {
            // mkdir creates only this one level and its result is ignored; if it fails, the later
            // file open fails and the redirect returns false.
            filedir.mkdir();
        }
    }
}
