/*
 * Collects named counters for a server member, reports them and resets them on request, and
 * watches heap use. After init registers it with the context as a counter sink, counts passed to
 * count(who, s, n) add to the inherited table. Its own log, warning, error and count calls go back
 * to the context, tagged with its identifier. A servlet registered with the httpd member replies
 * with the current counters, and getStats zeroes them as it reads. With a positive clicker delta,
 * start runs a daemon thread that checks memory and reports late wake-ups. init must run before
 * start, shutdown or any logging call, since these use the context it sets.
 */
package tordator.stats;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.http.HTTPServer;
import tordator.io.BufferedOutputStream2;
import tordator.io.CounterSink;
import tordator.io.LogContext;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.util.TypedProperties;
import tordator.util.Utils;

final public class StatsCollector
	extends StatsTable
	implements REMember, LogContext, CounterSink
{
	public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid = "$Id: StatsCollector.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

	/**
	 * Settings for tracing, the clicker and the memory limits; init takes the given defaults, else
	 * the context's, else an empty set.
	 */
	private TypedProperties props = null;
	/**
	 * Only read, by getTemplateParams.
	 */
	private int flushInterval = 0;

	/**
	 * Created in init only when pstats.clicker.delta is positive; start and shutdown skip it while
	 * it is null.
	 */
	Thread clicker = null;
	private String identifier = "pstats";
	public Lynx lynx = null;
	private String host = null;
	/**
	 * Stays -1 until init stores the given port.
	 */
	private int port = -1;

	public String getHost()
	{
		return host;
	}
	public int getPort()
	{
		return port;
	}
	private REContext context = null;
	private File license = null;
	private boolean traceFlag = false;

	public boolean getTrace()
	{
		return traceFlag;
	}
	public void setTrace(boolean b)
	{
		traceFlag = b;
	}

	// Template method for Installable

	public void initInstallForm(String form, TypedProperties props) 
	{
	}

	public Vector parseInstallForm(String form, LynxRequest req, TypedProperties props) 
	{
		Vector msgs = new Vector(); // Vector[String]

		return msgs;
	}

	public Vector checkInstallForm(String form, TypedProperties props)
	{
		Vector msgs = new Vector(); // Vector[String]

		return msgs;
	}

	/**
	 * Returns null, whereas the two form methods above return an empty Vector.
	 */
	public Vector completeInstall(REContext context, LogContext lc, TypedProperties props)
		// returns Vector[String]
	{
		return null;
	}

	/**
	 * One shared map: each getTemplateParams call overwrites the same four keys and returns this
	 * same instance.
	 */
	Hashtable tparams = new Hashtable();

	public Hashtable getTemplateParams()
	{
	    tparams.put("member.type",    "pstats");
	    tparams.put("member.name",    identifier);
	    tparams.put("member.trace",   getTrace() ? "enabled" : "disabled");
	    tparams.put("stats.flush.interval",   Integer.toString(flushInterval));
	    
	    return tparams;
	}

	// Template method for REMember
	public void clearCache()
	{
	}

	public File getLicenseFile()
	{
		return license;
	}
	public REContext getContext()
	{
		return context;
	}
	public String getIdentifier()
	{
		return identifier;
	}
	public TypedProperties getDefaultProperties()
	{
		return props;
	}

	/**
	 * Each of these forwards to the context with the identifier as the source name, so it needs
	 * context set by init.
	 */
	public void error(String what, Throwable t)
	{
		context.error(identifier, what, t); // context[name, text]
	}

	public void error(String what)
	{
		context.error(identifier, what); // context[name, text]
	}

	public void warning(String what)
	{
		context.warning(identifier, what); // context[name, text]
	}

	public void log(String what)
	{
		context.log(identifier, what); // context[name, text]
	}

	/**
	 * Goes to the context under this identifier, not straight into this table.
	 */
	public void count(String s)
	{
		context.count(identifier, s, 1);
	}

	public void count(String s, int n)
	{
		context.count(identifier, s, n);
	}

	/**
	 * Counter sink entry point: who is ignored, so equal names from different sources add into one
	 * counter.
	 */
	public void count(String who, String s, int n)
	{
		incr(s, n);
	}

	// Template method for LogContext
	public TypedProperties getProperties()
	{
		return props;
	}

	/**
	 * Only the trace flag is read again; the clicker and memory settings are read once, in init.
	 */
	public void loadProperties()
	{
		log("reloading properties");

		traceFlag = props.getBoolean("pstats.trace", false);
	}
	/**
	 * The exception is dropped; only the message is reported.
	 */
	public void warning(Exception e, String msg)
	{
		this.warning(msg);
	}

	public StatsCollector()
	{
		super();
	}

	public StatsCollector(LogContext lc)
	{
		super(lc);
	}

	/**
	 * Measures how late each wake-up is. For example, with delta 1000, warn 1000 and error 4000:
	 * waking after 1800 ms gives diff 800, which is ignored; after 2500 ms, diff 1500 gives a
	 * warning and click.warning +1; after 6000 ms, diff 5000 gives an error and click.error +1.
	 */
	class Clicker implements Runnable
	{
		int delta = 0;
		long lastClick = 0;
		int warnLoss = 0;
		int errLoss = 0;
		StatsCollector sc;

		public Clicker(StatsCollector sc, int delta, int warnLoss, int errLoss)
		{
			this.sc = sc;
			this.delta = delta;
			this.warnLoss = warnLoss;
			this.errLoss = errLoss;
		}

		public void run()
		{
			sc.log("started click daemon");

			long now = System.currentTimeMillis();

			// delta never changes inside the loop, so the loop ends only when the thread is
			// stopped.
			while (delta > 0)
			{
				sc.checkFreeMemory();
				try
				{
					// now was read before checkFreeMemory, so the time spent checking memory also
					// counts as lost time.
					lastClick = now;
					Thread.sleep(delta);
				}
				catch (InterruptedException e)
				{
					// An interrupted sleep is only logged; the short sleep gives a diff below
					// zero, which falls under any non-negative warnLoss.
					sc.log(e.toString());
				}

				now = System.currentTimeMillis();

				int diff = (int)((now - lastClick) - delta);

				if (diff < warnLoss)
					continue;
				if (diff < errLoss)
				{
					sc.warning("lost " + Integer.toString(diff) + "ms");
					sc.incr("click.warning", 1);
					continue;
				}
				sc.error("lost " + Integer.toString(diff) + "ms");
				sc.incr("click.error", 1);
			}
		}
	}

	class StatsServlet extends HttpServlet
	{
		StatsCollector pstats;

		protected StatsServlet(StatsCollector pstats)
		{
			this.pstats = pstats;
		}

		public void init(ServletConfig config)
			throws ServletException
		{
		}

		public String getServletInfo()
		{
			return "StatsCollector Stats Sevlet: Copyright by Example Corp 1998, All Rights Reserved" ;
		}

		/**
		 * Replies with the counters as key=value lines; since reading them zeroes them, two quick
		 * requests see separate sets of increments.
		 */
		public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
		{
			Enumeration e = req.getHeaderNames();

			Hashtable args = new Hashtable();

			for (e = req.getParameterNames(); e.hasMoreElements();)
			{
				while (e.hasMoreElements())
				{
					String name = (String) e.nextElement();
					String vals[] = req.getParameterValues(name);
					if (vals != null && vals.length > 0)
						args.put(name, vals[0]);
				}
			}
			res.setContentType("text/html");
			res.getOutputStream();
			BufferedOutputStream2 bos = new BufferedOutputStream2(res.getOutputStream());
			bos.writeln(pstats.getStats());
			// Pushes the buffered text out to the response stream.
			bos.flush();
			res.setStatus(200);
		}
	}
	/**
	 * Order matters: the context is set before log and addCounterSink, which go through it, and
	 * props is resolved before loadProperties and the clicker settings are read. The context must
	 * hold a member named httpd that is an HTTPServer.
	 */
	public void init(
		String identifier,
		int port,
		REContext context,
		TypedProperties dfltProps)
		throws IOException, LicenseException
	{
		// Without a context, one is created for this member.
		if (context == null)
			context = ParaServer.createContext(null, this);
		this.context = context;
		this.license = context.getLicenseFile();
		this.identifier = identifier;
		log("enabling stats");
		context.addCounterSink(this);
		if (dfltProps != null)
			props = dfltProps;
		if (props == null && context != null)
			props = context.getProperties();
		if (props == null)
			props = new TypedProperties();
		this.context = context;
		this.port = port;
		loadProperties();

		HTTPServer httpd = (HTTPServer) context.findMember("httpd");
		httpd.addServlet("/stats/collect/*/*", new StatsServlet(this));

		int clDelta = props.getInteger("pstats.clicker.delta", 0);
		int clWarn = props.getInteger("pstats.clicker.warn", 1000);
		// The error limit defaults to four times the warn limit, for example 1000 gives 4000.
		int clErr = props.getInteger("pstats.clicker.error", clWarn * 4);
		if (clDelta > 0)
		{
			// The thread is only created here; start() runs it.
			clicker = new Thread(new Clicker(this, clDelta, clWarn, clErr));
			clicker.setName("click-" + clDelta + "-" + clWarn + "-" + clErr);
			clicker.setDaemon(true);
		}

		// Limits on used heap in bytes; the defaults are about 71.5, 85.8 and 90.6 MB.
		memWarnUsed = props.getInteger("pstats.clicker.memory.warn", 75000000);
		memErr1Used = props.getInteger("pstats.clicker.memory.err1", 90000000);
		memErr2Used = props.getInteger("pstats.clicker.memory.err2", 95000000);
		// Starting at OK means the first check above the warning limit is reported.
		memPercState = 0;
	}
	/**
	 * Reports only when the level changes, so a steady level gives one message. MB is computed by
	 * integer division, for example 80000000 bytes gives 76 MB. A return to OK goes through the
	 * default branch as a plain log line.
	 */
	public void setMemPerc(int newState) 
	{
		if (newState == memPercState)
			return;
		memPercState = newState;
		switch (newState)
		{
		case MEMPERC_WARN:
			warning("memory use now " + Long.toString(totalMemory/(1024*1024)) + " MB");
			break;
		case MEMPERC_ERR_1:
			error("memory use now " + Long.toString(totalMemory / (1024*1024)) + " MB");
			break;
		case MEMPERC_ERR_2:
			error("memory use now " + Long.toString(totalMemory / (1024*1024)) + " MB");
			break;
		default:
			log("memory use now " + Long.toString(totalMemory / (1024*1024)) + " MB");
		}
	}

	/**
	 * Used heap (total minus free) in bytes, from the last checkFreeMemory call.
	 */
	long totalMemory = 0L;
	int memWarnUsed = 0;  // memory warning level in bytes
	int memErr1Used = 100;  // first memory error level in bytes
	int memErr2Used = 100;  // second memory error level in bytes
	int memPercState = 0;

	public final static int MEMPERC_OK = 0;
	public final static int MEMPERC_WARN = 1;
	public final static int MEMPERC_ERR_1 = 2;
	public final static int MEMPERC_ERR_2 = 3;
	
	/**
	 * The highest limit exceeded wins, and it must be exceeded strictly: with the defaults,
	 * 92000000 bytes gives ERR_1, and exactly 95000000 also gives ERR_1.
	 */
	public void checkFreeMemory() // checks current free memory
	{
		Runtime rt = Runtime.getRuntime();
		totalMemory = rt.totalMemory() - rt.freeMemory();
		if (getTrace())
		    log("memory use now " + Long.toString(totalMemory/(1024*1024)) + " MB");
		if (totalMemory > memErr2Used)
			setMemPerc(MEMPERC_ERR_2);
		else if (totalMemory > memErr1Used)
			setMemPerc(MEMPERC_ERR_1);
		else if (totalMemory > memWarnUsed)
			setMemPerc(MEMPERC_WARN);
		else
			setMemPerc(MEMPERC_OK);
	}

	/**
	 * The sink is removed before the counters are drained, so no more counts arrive. Anything not
	 * yet reported becomes one warning line, with newlines replaced by spaces; getStats returns ""
	 * when every counter is zero.
	 */
	public void shutdown(String reason)
	{
		log("shutdown: " + reason);
		log("disabling stats");
		context.removeCounterSink(this);
		if (clicker != null)
			clicker.stop();
		String stats = getStats();
		if (!stats.equals(""))
			warning("loosing stats: " + Utils.replace(stats, "\n", " "));
	}

	public void start()
		throws IOException
	{
		// Thread.start throws if called twice on the same thread, so start must run at most once.
		if (clicker != null)
			clicker.start();
	}

	public void stop()
	{
	}

	/**
	 * A missing user or a missing command gives not-found with a warning. "misc" gives OK and any
	 * other command gives a server error; no body is written in any case.
	 */
	public void service(LynxRequest req, LynxResponse res)
		throws IOException
	{
		TypedProperties params = req.getParameters();
		String command = params.getString("command", null);

		User user = req.getUser();
		if (user == null)
		{
			warning("direct lynx request with null user");
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		}

		if (command == null)
		{
			warning("direct lynx request without command");
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		}

		res.getOutputStream();

		if (command.equals("misc"))
		{

			res.setRespCode(LynxResponse.RC_OK);
		}
		else
		{
			res.setRespCode(LynxResponse.RC_SERVER_ERROR);
		}
		return;
	}
}
