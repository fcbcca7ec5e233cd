/*
 * Stops a target thread from within a task run: the constructor fixes the target and a label, and
 * each runTask call stops the target only if it is still alive and runTaskHook returns true.
 * Subclasses can replace runTaskHook to make that choice; here it always agrees.
 */
package tordator.task;

import java.util.Date;

import tordator.io.LogContext;

public class ThreadKill extends GenericTask
{

	LogContext lc = null;
	String msg = "";
	String thrdname = "";
	Thread thrd = null;

	public ThreadKill (LogContext lc, String message, Thread target)
	{
		this.lc = lc;
		msg = message;
		if (msg == null)
			msg = "";
		// A null target means the thread that builds this object, so the killer then aims at its
		// own creator.
		if (target == null)
			thrd = Thread.currentThread ();
		else
			thrd = target;
		thrdname = thrd.getName ();
		name = "Thread Killer for thread: " + thrdname;
	}

	public void runTask (java.util.Date now, TaskProperty p)
	{
		// subclasses may override runTaskHook to decide whether the thread gets killed
		if (thrd.isAlive () && runTaskHook (now, p))
		{
			lc.error ("The thread for this task did not finish and will be killed: " + msg);
			thrd.stop ();
			if (thrd.isAlive ())
				lc.error ("Thread killer could not stop the thread");
		}
	}

	public boolean runTaskHook (java.util.Date now, TaskProperty p)
	{
		return true;
	}
}
