/*
 * Keeps named integer counters that incr increases and getStats reports and resets. Tracing and
 * logging go through an optional LogContext and do nothing without one.
 */
package tordator.stats;

import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.LogContext;

public class StatsTable
{
	public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid = "$Id: StatsTable.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

	/**
	 * While null, getTrace returns false and log does nothing.
	 */
	LogContext lc = null;
	Hashtable stats = new Hashtable();

	public StatsTable()
	{}

	public StatsTable(LogContext lc)
	{
		this.lc = lc;
	}

	public void setLogContext(LogContext lc) 
	{
		this.lc = lc;
	}

	public boolean getTrace()
	{
		if (lc != null)
			return lc.getTrace();
		else
			return false;
	}

	public void log(String s)
	{
		if (lc != null)
			lc.log(s);
	}

	/**
	 * Its own lock makes each add and each read atomic.
	 */
	class StatsNode
	{
		int i;

		StatsNode(int i)
		{
			this.i = i;
		}

		synchronized void incr(int delta)
		{
			this.i += delta;
		}

		synchronized int getValue()
		{
			return i;
		}
	}

	/**
	 * A missing name is created under the map's lock and looked up again inside it, so two threads
	 * adding the same new name share one node. Negative counts subtract.
	 */
	public void incr(String type, int count)
	{
		StatsNode i = (StatsNode) stats.get(type);
		if (i == null)
		{
			synchronized (stats)
			{
				i = (StatsNode) stats.get(type);
				if (i == null)
				{
					i = new StatsNode(0);
					stats.put(type, i);
				}
			}
		}
		if (getTrace())
			log("delta for " + type + ": " + Integer.toString(count));
		i.incr(count);
	}

	/**
	 * Subtracts the value it read instead of setting zero, so increments made in between are kept
	 * for the next report. For example, a=5 and b=0 give "a=5\n" and b is left out; the order
	 * follows the Hashtable.
	 */
	public String getStats()
	{
		StringBuffer sb = new StringBuffer(100);
		Enumeration keys = stats.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			StatsNode es = (StatsNode) stats.get(key);

			int i = es.getValue();
			if (i != 0)
			{
				sb.append(key).append("=").append(Integer.toString(i)).append("\n");
				es.incr(0 - i);
				if (getTrace())
					log("reported for " + key + ": " + Integer.toString(i));
			}
		}
		return new String(sb);
	}
}
