package tordator.chat;

import java.io.PrintStream;

/**  displays thread info */
class ThreadLister
{
	public static final String copyright
		= "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";

	public static final String rcsid
		= "$Id: AdminServer.java,v 1.3 2002/07/26 08:33:07 devuser Exp $";


	/**  List info about the single thread t. */
	private static void print_thread_info
		(PrintStream out, Thread t, String indent) {
	   if(t == null)
	   return;
	   out.println(indent + "Thread: " + t.getName() + "  Priority: " +
				   t.getPriority() + ((t.isDaemon()) ? " Daemon" : "") +
				   (t.isAlive() ? " Alive" : " NOT Alive" ));
	}


	/**  detailed display thread info. */
	private static void detailed_thread_info(PrintStream out,
											Thread t, String indent) {
		if(t == null)
			return;
		out.print(indent + "Thread: " + t.getName() + "  Priority: " +
				t.getPriority() + ((t.isDaemon()) ? " Daemon" : "") +
				(t.isAlive() ? " Alive" : " NOT Alive" ));
		int stackFrames = -1;
		try {
			// countStackFrames throws IllegalThreadStateException for a thread that is not
			// suspended, and that exception is used as the test; where the method is no longer
			// supported, every thread is listed as not suspended.
			stackFrames = t.countStackFrames();
		} catch (IllegalThreadStateException e) {
			out.println(" NOT Suspended");
			return;
		} catch (UnsupportedOperationException e) {
			out.println(" NOT Suspended");
			return;
		}
		out.println( " SUSPENDED, #frames: "+stackFrames );
	}


	/**  Recursively list a thread group. */
	private static void list_thread_group(PrintStream out,
											ThreadGroup g, String indent) {
		int num_threads, num_groups;
		if(g == null)
		   return;

		num_threads = g.activeCount();
		num_groups = g.activeGroupCount();

		// activeCount is only an estimate, so enumerate may leave trailing slots null. The null
		// checks in the print helpers skip those slots.
		Thread[] threads = new Thread[num_threads];
		ThreadGroup[] groups = new ThreadGroup[num_groups];

		// With recursion off, only direct members are collected and subgroups are walked below, so
		// no thread is listed twice.
		g.enumerate(threads, false);
		g.enumerate(groups, false);

		out.println(indent + "Thread Group: "
				+ g.getName() + "  Max Priority: " +
				g.getMaxPriority() + (g.isDaemon() ? " Daemon" : "" ));

		for(int i=0 ; i < num_threads ; i++)
			detailed_thread_info(out, threads[i], indent + "    ");
		// Each nested group is indented four more spaces.
		for(int i=0 ; i < num_groups ; i++)
			list_thread_group(out, groups[i], indent + "    ");
	}

	private static void list_thread_if_name(PrintStream out,
											ThreadGroup g,String name) {
		int num_threads, num_groups;
		if(g == null)
		   return;

		num_threads = g.activeCount();
		num_groups = g.activeGroupCount();

		Thread[] threads = new Thread[num_threads];
		ThreadGroup[] groups = new ThreadGroup[num_groups];

		g.enumerate(threads, false);
		g.enumerate(groups, false);

		// enumerate may fill fewer slots than activeCount reported
		for(int i=0 ; i < num_threads ; i++)
			if (threads[i] != null && threads[i].getName().equals(name)) {
				detailed_thread_info(out, threads[i], "");
			}
		for(int i=0 ; i < num_groups ; i++)
			list_thread_if_name(out, groups[i], name);
	}

	/**  List all the threads in the entire system. */
	public static void listAllThreads(PrintStream out) {
		// Find the root thread group
		ThreadGroup current_thread_group = Thread.currentThread().getThreadGroup();
		ThreadGroup root_thread_group = current_thread_group;
		ThreadGroup parent = root_thread_group.getParent();
		// Walks up to the root group so that every thread in the VM is covered.
		while( parent != null ) {
		root_thread_group = parent;
		parent = root_thread_group.getParent();
		}

		// And list it, recursively
		list_thread_group(out,root_thread_group, "");
	}

	public static void listThreadWithName(PrintStream out, String name) {
		// Find the root thread group
		ThreadGroup current_thread_group = Thread.currentThread().getThreadGroup();
		ThreadGroup root_thread_group = current_thread_group;
		ThreadGroup parent = root_thread_group.getParent();
		while( parent != null ) {
		root_thread_group = parent;
		parent = root_thread_group.getParent();
		}

		// And list it, recursively
		list_thread_if_name(out,root_thread_group, name);
	}
}
