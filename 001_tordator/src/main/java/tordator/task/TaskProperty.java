/*
 * Public, mutable scheduling settings handed to the scheduler and passed back to runTask: the
 * task, repeat delta, reschedule-from-start mode, strict, priority, permanent and ttl. It mirrors
 * TaskInfo without the handle or the run state. The package-private constructor copies these
 * settings from a TaskInfo.
 */
package tordator.task;

public class TaskProperty
{
   //------------------------------------------------------------------
   //   Static Fields
   //------------------------------------------------------------------
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id:";

   public Task task = null;
   public long delta = 0;
   public boolean rescheduleFromStart = false;
   /**
    * No constructor parameter sets strict. It stays true unless the TaskInfo copy constructor or a
    * caller changes the field.
    */
   public boolean strict = true;
   public int priority = 0;
   public boolean permanent = true;
   public long ttl = 10000;

   TaskProperty( TaskInfo taskInfo )
   {
      // Passes six settings to the public constructor, then copies strict separately, because that
      // constructor has no parameter for it.
      this(taskInfo.task, taskInfo.delta, taskInfo.rescheduleFromStart,
        taskInfo.priority, taskInfo.permanent, taskInfo.ttl);
        this.strict = taskInfo.strict;
   }

   public TaskProperty(
      Task tsk, long del, boolean reschedule, int prio, boolean perm,
     long timeToLive )
   {
      this.task = tsk;
      this.delta = del;
      this.rescheduleFromStart = reschedule;
      this.priority = prio;
      this.permanent = perm;
      this.ttl = timeToLive;
   }

   public String toString()
   {
      if ( this.task != null ) {
         return( this.task.getName() );
      }
      return( "(null)" );
   }
}
