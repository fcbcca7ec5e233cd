/*
 * Storage for schedule data, keyed by name. Data under a name can be appended from a byte array or
 * a stream, copied out to an OutputStream, or deleted. Only append and delete declare IOException.
 */
package tordator.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage for named schedule data.
 */
public interface ScheduleStore
// ====================================================================
{
   /**
    * Interface fields are implicitly static and final, so these strings are constants seen by
    * every implementation.
    */
   public String copyright =
      "Copyright (C) 2001 Example Software Co..  All rights reserved.";
   public String rcsid = "$Id:";

   //-----------------------------------------------------------------

   void append( String name, byte[] data )
      throws IOException;

   //-----------------------------------------------------------------

   void append( String name, InputStream data )
      throws IOException;

   //-----------------------------------------------------------------

   void read( String name, OutputStream out );

   //-----------------------------------------------------------------

   void delete( String name )
      throws IOException;

   //-----------------------------------------------------------------
}
