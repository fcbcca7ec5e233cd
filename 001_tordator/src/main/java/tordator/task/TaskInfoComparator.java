package tordator.task;

import java.util.Comparator;

/**
 * This class is used to compare TaskInfo objects. First by scheduled
 * stop time (if any) to run by and then if tie by Unique Handle.
 */
class TaskInfoComparator implements Comparator
{
    public TaskInfoComparator() { }

    public int compare(
        Object o1,
        Object o2 )
    {
        TaskInfo t1 = (TaskInfo)o1;
        TaskInfo t2 = (TaskInfo)o2;
        // Deadline is started + ttl. A task that has not started counts as 0, so it sorts before
        // every started task.
        long time1 = 0;
        if (t1.started!=null)
            time1 = t1.started.getTime()+t1.ttl;
        long time2 = 0;
        if (t2.started!=null)
            time2 = t2.started.getTime()+t2.ttl;

        if ( time1 == time2 ) {
            // Ties with a null handle sort that side first.
            if ( t1.handle == null ) return -1;
            if ( t2.handle == null ) return 1;
            return( t1.handle.id.compareTo( t2.handle.id ) );
        }

        return( time1 < time2 ) ? -1 : 1;
    }
}
