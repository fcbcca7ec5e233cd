/*
 * A task that does nothing when run, holding a name and an optional byte array that
 * GenericTaskStore writes out and reads back. toString and getDescription both return getName(),
 * so a subclass that overrides getName changes all three. The no-argument constructor names the
 * task "unknown" and leaves data null, which the store saves as an empty file.
 */
package tordator.task;

import java.util.Date;

/**
 * The GenericTask is a task that does nothing when it runs.
 *
 */
public class GenericTask implements tordator.task.Task
// ------------------------------------------------------------------------
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id: GenericTask.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   //---------------------------------------------------------------------

   protected String name = null;
   protected byte[] data = null;
   protected TaskStore store = null;

   //---------------------------------------------------------------------

   public GenericTask()
   {
      name = "unknown";
   }

   //---------------------------------------------------------------------

   public GenericTask( String id )
   {
      name = id;
   }

   //---------------------------------------------------------------------

   public GenericTask( String id, byte[] data )
   {
      name = id;
      // Keeps the caller's array itself, so later changes to that array show up in data() and in
      // what the store saves.
      this.data = data;
   }

   //---------------------------------------------------------------------

   public void runTask( Date originalDate, TaskProperty taskProp )
      throws Exception
   {
   }

   //---------------------------------------------------------------------

   public String getName()
   {
      return( name );
   }

   //---------------------------------------------------------------------

   public String toString()
   {
      return( getName() );
   }

   //---------------------------------------------------------------------

   public String getDescription()
   {
      return( getName() );
   }

   //---------------------------------------------------------------------

   public byte[] data()
   {
      return( data );
   }

   //---------------------------------------------------------------------

   public synchronized TaskStore getTaskStore()
   {

      // Synchronized so concurrent first calls create only one store per task. Each task object
      // still gets its own GenericTaskStore, and every one of them uses the same
      // TaskStore/genericTaskStore directory.
      if( store == null )
         store = new GenericTaskStore( "genericTaskStore" );

      return( store );
   }

   //---------------------------------------------------------------------

}
