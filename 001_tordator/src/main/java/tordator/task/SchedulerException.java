/*
 * An IOException subtype for scheduler failures, so code that already handles IOException also
 * catches it. It carries either the given message or a fixed fallback text.
 */
package tordator.task;

import java.io.IOException;

public class SchedulerException extends IOException
{
    //------------------------------------------------------------------
    //   Static Fields
    //------------------------------------------------------------------
    public static final String copyright =
        "Copyright (C) 2001 Example Software Co..  All rights reserved.";
    public static final String rcsid = "$Id: SchedulerException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public SchedulerException(String msg)
    {
        super(msg);
    }
    
    /**
     * Supplies a fixed message, so an exception built without one still has descriptive text.
     */
    public SchedulerException()
    {
        super("An unknown SchedulerException has occured");
    }

}
