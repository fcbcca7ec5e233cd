/*
 * A task's scheduling record: the handle that holds its next run date, the task, its repeat
 * settings, and fields for cancellation, start time and the running thread. Records are ordered by
 * their handles, so by date and then by id. updateSchedule moves the next run date by writing
 * directly into the handle's Date.
 */
package tordator.task;

import java.util.Date;


class TaskInfo implements Comparable
{
   /**
    *** This is the copyright string
    **/
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";

   /**
    *** This is the RCS ID string
    **/
   public static final String rcsid = "$Id: TaskInfo.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   public static final String VERSION = "1";

   public TaskHandle handle = null;
   public String version = VERSION;
   public Task task = null;
   public long delta = 0;
   public boolean rescheduleFromStart = false;
   public boolean strict = true;
   public int priority = 0;
   public boolean permanent = true;
   public boolean cancelled = false;
   public Date started = null;
   /**
    * In milliseconds. TaskInfoComparator adds it to started to get the time by which a run is due
    * to stop.
    */
   public long ttl = 10000;
   public Thread thread = null;

   public TaskInfo()
   {
   }

   public TaskInfo( byte[] data )
   {
   }

   /**
    * Stores hndl as the handle and leaves every other field at its default.
    */
   public TaskInfo( TaskHandle hndl )
   {
      this.handle = hndl;
   }

   public TaskInfo(
      TaskHandle hndl, Task tsk, long del,
      boolean reschedule, int prio, boolean perm,
      long timeToLive )
   {
      this.handle = hndl;
      this.version = VERSION;
      this.task = tsk;
      this.delta = del;
      this.rescheduleFromStart = reschedule;
      this.priority = prio;
      this.permanent = perm;
      this.ttl = timeToLive;
   }

   /**
    * Throws ClassCastException for anything other than a TaskInfo, and NullPointerException when
    * either handle is null.
    */
   public int compareTo( Object obj )
   {
      return( this.handle.compareTo( ((TaskInfo) obj).handle ) );
   }

   public String toString()
   {
      if ( this.task != null ) {
         return( this.task.getName() + ":" + this.handle );
      }
      return( "(null):" + this.handle );
   }

   public long getTime()
   {
      return( this.handle.date.getTime() );
   }

   /**
    * Mutates the Date the handle holds, so any ordered structure that contains the handle sees its
    * key change in place.
    */
   public void setTime( long millis )
   {
      this.handle.date.setTime( millis );
   }

   // called when task runs to reschedule to a new time
   public void updateSchedule()
   {
      Date date = this.handle.date;
      Date now = new Date();
      // From the start, the next time is the previous scheduled time plus delta, which keeps a
      // fixed cadence. Otherwise it is delta after the moment this method is called.
      if ( this.rescheduleFromStart ) {
         if ( !this.strict ) {
            // Non-strict mode skips missed slots. With a scheduled time of 0, delta 2000 and now
            // at 5000, it steps through 2000 and 4000 and stops at 6000. Strict mode takes the
            // single step to 2000 even though that time has passed.
            do {
               setTime( getTime() + this.delta );
            } while ( getTime() < now.getTime() );
         }
         else {
            setTime( getTime() + this.delta );
         }
      }
      else {
         // schedule from complete to delta time
         setTime( now.getTime() + this.delta );
      }
   }
}
