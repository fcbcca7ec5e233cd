/*
 * Persistence contract for tasks: saveTask writes a task, restoreTask returns a task for a name,
 * and getName identifies the store.
 */
package tordator.task;

import java.io.IOException;

public interface TaskStore
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id: TaskStore.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   void saveTask( Task task )
      throws IOException;

   Task restoreTask( String name )
      throws IOException;

   String getName();
}
