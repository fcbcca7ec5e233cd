/*
 * A package-private SchedulerException with no constructor of its own; its implicit constructor
 * gives the unknown-error message.
 */
package tordator.task;

class ScheduleTesterException extends SchedulerException
{
    public static final String copyright =
        "Copyright (C) 2001 Example Software Co..  All rights reserved.";
    public static final String rcsid = "$Id: ScheduleTester.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
}
