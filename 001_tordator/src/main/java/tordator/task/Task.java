/*
 * Contract for schedulable work. runTask receives the original date and the TaskProperty, and a
 * task exposes its name, description, raw data and its TaskStore.
 */
package tordator.task;

import java.util.Date;

public interface Task
{
   public static final String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public static final String rcsid = "$Id: Task.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   void runTask( Date originalDate, TaskProperty ti )
      throws Exception;

   String getName();

   String getDescription();

   byte[] data();

   TaskStore getTaskStore();
}
