/*
 * A key for a scheduled run that is unique and ordered by time. Each new handle takes the next
 * value of a static counter as its id, and compareTo orders handles by date, using the ids when
 * the dates are equal.
 */
package tordator.task;

import java.util.Date;


public class TaskHandle implements Comparable
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id: TaskHandle.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   /**
    * Starts at the clock value, in milliseconds, read when the class loads, and is incremented
    * once per handle.
    */
   static long baseId = new Date().getTime();
   static Integer syncInt = new Integer( 0 );

   public String id;
   /**
    * Public and mutable: TaskInfo.setTime changes this Date in place.
    */
   public Date   date;

   public TaskHandle( Date date )
   {
      // Locks on one shared object so that two constructors never take the same counter value.
      synchronized( syncInt )
      {
         baseId++;
         this.id = "" + baseId;
      }
      this.date = date;
   }

   public int compareTo( Object obj )
   {
      TaskHandle handle = (TaskHandle) obj;

      if( handle.date.equals( date ) ) {
         return( handle.id.compareTo( id ) );
      }

      // When the dates differ, the later date sorts after the earlier one.
      return( date.after( handle.date ) ? 1 : -1 );
   }

   public String toString()
   {
      return( date + ":" + id );
   }
}
