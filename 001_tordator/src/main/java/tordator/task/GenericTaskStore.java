/*
 * Persists a task as one file per task name inside a directory created by the constructor.
 * saveTask writes the task's data bytes to a file named after the task. restoreTask reads the
 * bytes of a named file back into a new GenericTask.
 */
package tordator.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores task data as one file per task in a directory under "TaskStore".
 * 
 */
public class GenericTaskStore implements tordator.task.TaskStore
// ------------------------------------------------------------------------
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id: GenericTaskStore.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
   
   //---------------------------------------------------------------------
   
   protected String name;
   protected File dir;
   
   //---------------------------------------------------------------------
   
   public GenericTaskStore( String id )
   {
      name = id;
      // The path is relative to the working directory, so the id "genericTaskStore" gives
      // TaskStore/genericTaskStore. mkdirs also creates missing parents, and its result is not
      // checked, so an existing directory is accepted.
      dir = new File( "TaskStore" + File.separatorChar + name );
      dir.mkdirs();
   }

   //---------------------------------------------------------------------

   public void saveTask( Task task )
      throws IOException
   {
      // The task name is the file name, so two tasks with the same name share one file and the
      // later save replaces the earlier one.
      File file = new File( dir, task.getName() );
      FileOutputStream strm = new FileOutputStream( file );
      try
      {
         // A task without data is saved as an empty file.
         if( task.data() != null )
            strm.write( task.data() );
      }
      finally
      {
         strm.close();
      }
   }

   //---------------------------------------------------------------------

   public Task restoreTask( String name )
      throws IOException
   {
      File file = new File( dir, name );
      FileInputStream strm = new FileInputStream( file );
      byte[] buf = new byte[ strm.available() ];
      strm.read( buf );
      strm.close();
      // The result is a plain GenericTask whatever class was saved, so its runTask does nothing.
      GenericTask task = new GenericTask( name, buf );
      return( task );
   }

   //---------------------------------------------------------------------

   public String getName()
   {
      return( name );
   }
   
   //---------------------------------------------------------------------

}
