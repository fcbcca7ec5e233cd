/*
 * Runs Task objects at given times. schedule and reschedule wrap each task in a TaskInfo, put it
 * on the shared queue and wake the dispatcher thread. The dispatcher takes the due entry with the
 * lowest priority number, ties going by TaskInfo order, and runs it inline. With a positive ttl it
 * runs the task instead in its own daemon thread listed on runaways. A watchdog thread watches
 * only the head of runaways and hands a still-live thread to ThreadKill once started + ttl has
 * passed. start must follow init, and stop clears running and wakes both threads.
 */
package tordator.task;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import tordator.io.LogContext;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.util.TypedProperties;

/**
 * The task scheduler member ("task"). Due tasks run by priority (0 is the highest), then by
 * handle. A task with a ttl runs in its own thread on the runaway list and is killed when it
 * passes started + ttl; a task without one runs in the dispatcher thread.
 */
public class Scheduler implements REMember, LogContext, Runnable
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";

   private String identifier = "task";
   private REContext context = null;
   private TypedProperties props = null;
   private File license = null;
   private boolean traceFlag = false;
   /**
    * The largest allowed priority number, set to task.priorities - 1 by loadProperties; 4 before
    * init.
    */
   private int lowest = 4;

   /** TaskInfos waiting for their time */
   private Vector queue = new Vector();
   /** TaskInfos running in their own thread, ordered by TaskInfoComparator */
   private Vector runaways = new Vector();
   private TaskInfoComparator runawayOrder = new TaskInfoComparator();

   private Thread dispatcher = null;
   private Thread watchdog = null;
   /**
    * The dispatcher and watchdog loops run while this is set; start sets it, stop clears it.
    */
   private boolean running = false;

   /**
    * All four counters are changed and read under the queue lock.
    */
   private int scheduled = 0;
   private int ran = 0;
   private int failed = 0;
   private int killed = 0;

   // -----------------------------------------------------------------------
   // scheduling API
   // -----------------------------------------------------------------------

   public TaskHandle schedule( Date start, TaskProperty tp )
   {
      // The start Date is copied, so a later change to the caller's Date does not move the task.
      TaskInfo info = new TaskInfo( new TaskHandle( new Date( start.getTime() ) ),
         tp.task, tp.delta, tp.rescheduleFromStart, tp.priority, tp.permanent, tp.ttl );
      info.strict = tp.strict;
      return enqueue( info );
   }

   public TaskHandle schedule( long delayMs, TaskProperty tp )
   {
      // The delay counts from now; a zero or negative delay makes the task due at once.
      return schedule( new Date( System.currentTimeMillis() + delayMs ), tp );
   }

   public TaskHandle schedule( long delayMs, Task task, long delta, int priority,
      boolean permanent, long ttl )
   {
      // Tasks scheduled this way do not reschedule from their start.
      return schedule( delayMs, new TaskProperty( task, delta, false, priority, permanent, ttl ) );
   }

   /**
    * Queues the task again at its next time counted from originalDate (or from now, unless it
    * reschedules from its start).
    */
   public TaskHandle reschedule( Date originalDate, TaskProperty tp )
   {
      TaskInfo info = new TaskInfo( new TaskHandle( new Date( originalDate.getTime() ) ),
         tp.task, tp.delta, tp.rescheduleFromStart, tp.priority, tp.permanent, tp.ttl );
      info.strict = tp.strict;
      info.updateSchedule();
      return enqueue( info );
   }

   private TaskHandle enqueue( TaskInfo info )
   {
      // Priorities are clamped: with 5 priorities, 7 becomes 4 and -1 becomes 0.
      if ( info.priority < 0 ) info.priority = 0;
      if ( info.priority > lowest ) info.priority = lowest;
      synchronized( queue ) {
         queue.addElement( info );
         scheduled++;
         // Waking the dispatcher lets it recompute its wait, so a new task that is due sooner is
         // not held back by the old wait.
         queue.notifyAll();
      }
      return info.handle;
   }

   public int getLowestPriority()
   {
      return lowest;
   }

   public String showStats()
   {
      synchronized( queue ) {
         return "Scheduler " + identifier + ": scheduled " + scheduled + ", ran " + ran
            + ", failed " + failed + ", killed " + killed + ", queued " + queue.size()
            + ", running " + runaways.size();
      }
   }

   // -----------------------------------------------------------------------
   // dispatcher and watchdog
   // -----------------------------------------------------------------------

   /** the due task with the highest priority, or null; called holding the queue lock */
   private TaskInfo nextDue( long now )
   {
      TaskInfo best = null;
      for ( int i = 0; i < queue.size(); i++ ) {
         TaskInfo t = (TaskInfo) queue.elementAt( i );
         // Entries not yet due are skipped.
         if ( t.getTime() > now ) continue;
         // Among due entries A at priority 2 and B at priority 1, B wins. At equal priority the
         // one that compares lower wins.
         if ( best == null || t.priority < best.priority
            || ( t.priority == best.priority && t.compareTo( best ) < 0 ) ) {
            best = t;
         }
      }
      return best;
   }

   public void run()
   {
      while ( running ) {
         TaskInfo info = null;
         synchronized( queue ) {
            long now = System.currentTimeMillis();
            info = nextDue( now );
            if ( info == null ) {
               // The wait is at most 1 s, shortened to the nearest start time. A task due in 300
               // ms gives 300, and an empty queue gives 1000.
               long wait = 1000;
               for ( int i = 0; i < queue.size(); i++ ) {
                  long d = ((TaskInfo) queue.elementAt( i )).getTime() - now;
                  if ( d < wait ) wait = d;
               }
               // The wait is clamped to at least 1 ms because wait(0) would block until notified.
               try { queue.wait( wait < 1 ? 1 : wait ); } catch ( InterruptedException e ) { }
               // The loop comes back to the running test, so a stop wakes it and ends it.
               continue;
            }
            // The entry is removed under the lock, and the task runs outside it, so a task can
            // call schedule while it runs.
            queue.removeElement( info );
         }
         dispatch( info );
      }
   }

   private void dispatch( final TaskInfo info )
   {
      // With a ttl of zero or less the task runs in the dispatcher thread, and no other due task
      // starts until it returns.
      if ( info.ttl <= 0 ) {
         runOne( info );
         return;
      }
      Thread t = new Thread( new Runnable() {
         public void run()
         {
            runOne( info );
            // The thread takes itself off runaways when done. If the watchdog already removed it,
            // this does nothing.
            synchronized( runaways ) {
               runaways.removeElement( info );
            }
         }
      } );
      t.setName( "task-" + info );
      t.setDaemon( true );
      // thread and started are set before the entry is listed, because the watchdog reads both as
      // soon as it sees it.
      info.thread = t;
      info.started = new Date();
      synchronized( runaways ) {
         int i = 0;
         while ( i < runaways.size() && runawayOrder.compare( runaways.elementAt( i ), info ) < 0 ) i++;
         runaways.insertElementAt( info, i );
         // Waking the watchdog lets it recompute its wait for a possibly new head.
         runaways.notifyAll();
      }
      t.start();
   }

   private void runOne( TaskInfo info )
   {
      if ( traceFlag ) log( "running " + info );
      try {
         // The task gets its scheduled time and a TaskProperty built from its TaskInfo.
         info.task.runTask( new Date( info.getTime() ), new TaskProperty( info ) );
         synchronized( queue ) { ran++; }
      } catch ( ThreadDeath td ) {
         throw td;
      } catch ( Throwable e ) {
         synchronized( queue ) { failed++; }
         error( "task " + info + " failed", e );
      }
   }

   /** kills runaway threads past their deadline */
   class Watchdog implements Runnable
   {
      public void run()
      {
         while ( running ) {
            TaskInfo late = null;
            synchronized( runaways ) {
               long wait = 1000;
               // Only the head is examined, so the order kept by TaskInfoComparator decides whose
               // deadline is watched.
               if ( runaways.size() > 0 ) {
                  TaskInfo first = (TaskInfo) runaways.elementAt( 0 );
                  // For example, started at t, ttl 5000 and now t + 3000 give d = 2000. That is
                  // above the 1000 cap, so the watchdog waits 1000 and looks again.
                  long d = first.started.getTime() + first.ttl - System.currentTimeMillis();
                  if ( d <= 0 ) {
                     late = first;
                     runaways.removeElementAt( 0 );
                  } else if ( d < wait ) {
                     wait = d;
                  }
               }
               if ( late == null ) {
                  try { runaways.wait( wait ); } catch ( InterruptedException e ) { }
                  continue;
               }
            }
            // A thread that has finished but has not yet removed itself is only dropped, not
            // killed.
            if ( late.thread.isAlive() ) {
               synchronized( queue ) { killed++; }
               // ThreadKill runs here in the watchdog thread, outside the runaways lock.
               new ThreadKill( Scheduler.this, "task " + late + " ran over its ttl of "
                  + late.ttl + " ms", late.thread ).runTask( new Date(), new TaskProperty( late ) );
            }
         }
      }
   }

   // -----------------------------------------------------------------------
   // REMember interface
   // -----------------------------------------------------------------------

   public void init( String identifier, int port, REContext context, TypedProperties props )
   {
      this.identifier = identifier;
      this.context = context;
      // A null props falls back to the context's properties.
      this.props = props != null ? props : context.getProperties();
      this.license = context.getLicenseFile();
      loadProperties();
   }

   public void loadProperties()
   {
      traceFlag = props.getBoolean( "task.trace", false );
      // task.priorities 5 gives priorities 0 to 4; a value of 0 or less gives only priority 0.
      lowest = props.getInteger( "task.priorities", 5 ) - 1;
      if ( lowest < 0 ) lowest = 0;
   }

   public void start()
   {
      // running must be set before the threads start, or both loops would end at once.
      running = true;
      dispatcher = new Thread( this );
      dispatcher.setName( identifier );
      dispatcher.start();
      // The watchdog is a daemon thread, while the dispatcher thread, left non-daemon, keeps
      // running until stop.
      watchdog = new Thread( new Watchdog() );
      watchdog.setName( identifier + "-watchdog" );
      watchdog.setDaemon( true );
      watchdog.start();
      log( "scheduler started with priorities 0 to " + lowest );
   }

   public void shutdown( String reason )
   {
      log( "shutting down: " + reason );
      stop();
   }

   public void stop()
   {
      // No running task is interrupted; the dispatcher ends only after the task it is running
      // returns.
      running = false;
      synchronized( queue ) { queue.notifyAll(); }
      synchronized( runaways ) { runaways.notifyAll(); }
   }

   public void clearCache() { }
   public TypedProperties getProperties() { return props; }
   public void setTrace( boolean flag ) { traceFlag = flag; }
   public boolean getTrace() { return traceFlag; }
   public REContext getContext() { return context; }
   public String getIdentifier() { return identifier; }
   public File getLicenseFile() { return license; }

   /**
    * One table, refilled on each getTemplateParams call.
    */
   Hashtable tparams = new Hashtable();

   public Hashtable getTemplateParams()
   {
      tparams.put( "member.type", "task" );
      tparams.put( "member.name", identifier );
      tparams.put( "member.trace", traceFlag ? "enabled" : "disabled" );
      tparams.put( "task.stats", showStats() );
      return tparams;
   }

   public void initInstallForm( String form, TypedProperties props ) { }
   public Vector parseInstallForm( String form, LynxRequest req, TypedProperties props ) { return new Vector(); }
   public Vector checkInstallForm( String form, TypedProperties props ) { return new Vector(); }
   public Vector completeInstall( REContext context, LogContext lc, TypedProperties props ) { return null; }

   public void service( LynxRequest req, LynxResponse res )
   {
      // Every request gets response code 3 and no body.
      res.setRespCode( 3 );
   }

   // -----------------------------------------------------------------------
   // LogContext interface
   // -----------------------------------------------------------------------

   public void error( String what, Throwable t ) { context.error( identifier, what, t ); }
   /**
    * Every log and count call is passed to the context under this member's identifier.
    */
   public void error( String what ) { context.error( identifier, what ); }
   public void warning( String what ) { context.warning( identifier, what ); }
   public void log( String what ) { context.log( identifier, what ); }
   public void count( String which ) { context.count( identifier, which, 1 ); }
   public void count( String which, int n ) { context.count( identifier, which, n ); }
}
