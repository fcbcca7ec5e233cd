package tordator.chat;

/**
*  This class kills stale Sessions.
*/
public class Reaper implements Runnable {

    public static final String copyright = "Copyright (C) 2001 M Square Inc..  All rights reserved.";
    public static final String rcsid = "$Id: Reaper.java,v 1.1 2002/06/18 07:23:38 dong Exp $";

    private SessionManager smgr;
    Thread t;
    boolean alternator;
    boolean runGc;
    private int reapSleepTime;

    private int GCInterval = 30; // reaper cycles between collections
    private int GCTimer = 0;


    /**
     *Constructor
     * @param s The session manager that this reaper reaps.
     */
    public Reaper(SessionManager s, int sleeptime) {
	smgr = s;
	t = new Thread(this);
	t.setName("Reaper");
	t.setDaemon(true); // doesn't hold up VM shutdown
	// This constructor leaves runGc false, so only tryGC() ever collects garbage.
	t.setPriority(java.lang.Thread.MAX_PRIORITY);
	reapSleepTime = sleeptime;
	alternator = false;
	t.start();
    } // Reaper

    public Reaper(SessionManager s, int sleeptime, boolean highPriority, boolean gc) {
	smgr = s;
        t = new Thread(this);
	t.setName("Chat Session Reaper");
	t.setDaemon(true); // doesn't hold up VM shutdown
	if(highPriority)
	    t.setPriority(java.lang.Thread.MAX_PRIORITY);
	reapSleepTime = sleeptime;
	runGc = gc;
	alternator = false;
        t.start();
    } // Reaper


    /**
     *Main loop: sleeps, kills idle sessions and now and then collects garbage.
     */
    public void run() {
	while (true) {
	    smgr.trace("Reaper sleeps.");
	    try {
		Thread.sleep(reapSleepTime);
	    } catch (InterruptedException e) {
		smgr.error("****Reaper inturuppted - going back to sleep");
		// An interrupt skips reaping for that cycle and goes straight back to sleep.
		continue;
	    }
	    smgr.trace("Reaper awake.");

	    smgr.killIdleSessions();

	    // every second cycle, finalize and collect if enabled
	    if (runGc && alternator) {
		smgr.trace("Synchronous finalization");
		System.runFinalization(); // aggresively finalize dead objects

		smgr.trace("Synchronous garbage collection");
		System.gc(); // aggresively garbage collect dead objects
	    }
	    // alternator starts false, so the synchronous pass above runs on cycles 2, 4, 6 and so on.
	    alternator = !alternator;
	    
	    tryGC();

	}
    } // run

    /**
     * GCTimer starts at 0, so the first call only takes it to -1 and the second collects. After a
     * reset to 30, 31 calls count it down to -1 and the 32nd collects.
     */
    private void tryGC()
    {
        if(GCTimer < 0)
        {
            GCTimer = GCInterval;
            // A negative GCInterval would fire on every call, so it falls back to 10.
            if(GCTimer < 0)
                GCTimer = 10;
            System.gc();
        }else
        {
            GCTimer--;
        }
    }

} // Reaper
