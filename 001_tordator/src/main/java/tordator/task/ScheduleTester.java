/*
 * Drives a scheduler through one of five self-checking load tests chosen by command-line flags.
 * init must come before run, because it stores the argument array and looks up the Scheduler
 * registered as "task" in the context. run parses the flags, then takes the first mode that
 * applies, in this order: boundary timing, periodic rescheduling, per-run overhead, priority
 * ordering, or a plain stream of randomly timed runs of this object. The inner task classes report
 * back through static counters and timestamps that every instance shares.
 */
package tordator.task;

import java.util.Date;

import tordator.main.REContext;
import tordator.main.Testable;

/**
 * In the normal mode this object is itself the scheduled task, and its runTask only sleeps for a
 * random time.
 */
public class ScheduleTester extends GenericTask implements Runnable, Testable
{

    /**
     * Counts its runs in the shared per-priority arrays and stamps the time when its count reaches
     * num, so the stamps can be compared across priorities.
     */
    public class PriorityTester extends GenericTask
    {
        Scheduler sched = null;
        long num = 0;
        int priority;

        public PriorityTester(Scheduler sch, int num , int i)
        {
            this.priority = i;
            this.num = num;
            this.sched = sch;
        }

        public void runTask(Date originalDate, TaskProperty taskProp)
        {
            // A mismatch between this tester's priority and the property's priority is reported
            // through sched.error, but the run is still counted.
            if (taskProp.priority != priority)
                sched.error("PriorityTester priority "+priority+" doesnt match task priority "+taskProp.priority);
            // The index is the priority, which run keeps within 0..lowest, the same bounds it uses
            // to size these arrays.
            priorityTotals[priority]++;
            if (priorityTotals[priority]>=num)
            {
                priorityTimes[priority] = System.currentTimeMillis();
                System.out.println("PriorityTester#"+priority+" finsihed at "+priorityTimes[priority]);
            }
        }
    }

    /**
     * Counts runs in the shared static total and records end once num runs are done. run divides
     * the elapsed time by num to get a per-run cost.
     */
    public class OverheadTester extends GenericTask
    {
        Scheduler sched = null;
        long num = 0;
        public OverheadTester(Scheduler sch, long num)
        {
            this.num = num;
            this.sched = sch;
        }

        public void runTask(Date originalDate, TaskProperty taskProp)
        {
            // run sets total to zero before each timing pass, so the field's starting value of 4
            // plays no part in this count.
            total++;
            if (total>=num)
            {
                end = System.currentTimeMillis();
            }
        }
    }


    /**
     * Holds its run open until a fixed wall-clock deadline, which run places before, around or
     * after the end of the task's ttl.
     */
    public class BoundryTester extends GenericTask
    {
        Date sleepUntil = new Date();

        public BoundryTester(Date sleep)
        {
            // Copies the time instead of keeping the caller's Date, so later changes to that
            // object do not move the deadline.
            sleepUntil.setTime(sleep.getTime());
        }

        public void runTask(Date originalDate, TaskProperty taskProp)
        {
            // Milliseconds left until the deadline. Zero or less means the run started at or after
            // the deadline.
            long time = sleepUntil.getTime()-(new Date().getTime());
            if (time>0)
                try{Thread.sleep(time);}catch(InterruptedException e1){}
            else
            {
                // exceeded boundries
                System.out.println("Exceeded boundry by "+time);
                exceededBoundry++;
            }
            // Counted on every run, late or not, so boundryPass minus exceededBoundry is the
            // number of runs that slept.
            boundryPass++;
        }
    }

    /**
     * Reschedules itself until the total of its index over all runs reaches sum. The index is
     * delta in whole seconds, so the number of runs is sum / index: delta 7000 with sum 210 gives
     * 30 runs.
     */
    public  class RescheduleTester extends GenericTask
    {
        Scheduler sched = null;
        TaskHandle handle = null;
        boolean output = true;
        boolean log = true;
        long ourDelta = 0;
        long num=0;
        public RescheduleTester(Scheduler sch, long delta)
        {
            sched = sch;
            ourDelta = delta;
        }

        public void runTask(Date originalDate, TaskProperty taskProp)
        {
            // run builds each property from this tester's own delta, and the check below reports
            // any property whose delta differs from ourDelta.
            int delta = (int)taskProp.delta;
            // Integer division turns milliseconds into the prime the delta was built from, e.g.
            // 11000 gives 11.
            int index = delta/1000;
            num++;
            if (ourDelta!=delta)
            {
                sched.error("RescheduleTester with delta#"+this.ourDelta+
                    " is not consistent with the task delta of "+delta);
                return;
            }

            // After k runs the slot holds k * index. It reaches sum exactly because sum is a
            // product of primes that includes each index in use.
            totals[index]+=index;
            if (log)
                sched.log("Running reschedule task#"+index+" = "+totals[index]+" at "+originalDate.getTime());
            if (output)
                System.out.println("Running reschedule task#"+index+" = "+totals[index]+" at "+originalDate.getTime());
            // run builds every RescheduleTester property with rescheduleFromStart set to true. Any
            // other value ends the chain with an error and no further reschedule.
            if ( !taskProp.rescheduleFromStart )
            {
                sched.error("RescheduleTester is not initialized correctly, must be setup to reschedule from the start for each new task");
                return ;
            }
            else if (totals[index] < sum)
            {
                handle = sched.reschedule( originalDate, taskProp );
            }
            else if (totals[index] == sum)
            {
                // ouput totals, end of test
                if (sum/index!=num)
                    sched.error("Number of times task#"+index+" was called "+num+" does not equal the expected value of "+(sum/(long)index));
                // A task with index n first runs n seconds after startDate and repeats every n
                // seconds for sum/n runs. If every repeat lands exactly delta later, each task's
                // diff is sum * 1000 ms, e.g. 210000 for sum 210.
                long diff = originalDate.getTime()-startDate.getTime();
                sched.log("Finished reschedule task#"+index+" = "+totals[index]+" from "+startDate.getTime()+" to "+originalDate.getTime()+" for a difference of "+diff+" seconds");
                System.out.println("Finished reschedule task#"+index+" = "+totals[index]+" from "+startDate.getTime()+" to "+originalDate.getTime()+" for a difference of "+diff+" seconds");
                System.out.println(sched.showStats());
            }
            else
            {
                sched.error("Task#"+index+" exceeded the maximum count of "+sum+" to a value of "+totals[index]);
            }
        }
    }


    /**
     * Indexed by delta in seconds. The 18 slots cover the largest index used, 17.
     */
    static long[] totals = new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Two modes share this field: the reschedule setup stores its task count here, and the
     * overhead test uses it as its run counter.
     */
    static int total = 4;
    static Date startDate=null;
    /**
     * Target for the reschedule test: the product of the first num primes, never above
     * 2*3*5*7*11*13*17.
     */
    static long sum=0;
    static long end=0;
    static int boundryPass=0;
    static int exceededBoundry=0;
    static int lowest = 0;
    /**
     * Both arrays are sized to getLowestPriority()+1 only in the priority mode and stay null
     * otherwise.
     */
    static int[] priorityTotals;
    static long[] priorityTimes;
    public static final String copyright =
        "Copyright (C) 2001 Example Software Co..  All rights reserved.";
    public static final String rcsid = "$Id: ScheduleTester.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /****************************************************************/

    public ScheduleTester()
    {
        super("SchedulerTester");
    }

    /****************************************************************/

    long maxSleepTime=4000;
    /**
     * Used as the ttl of the tasks in every mode except the normal one, where it is the upper
     * bound of a random ttl.
     */
    long maxTaskTime=3000;
    long pause=0;
    long num=4;
    long future=60000;
    boolean reschedule=false;
    /**
     * A value of 2 means no boundary test. The values -1, 0 and 1 place the deadline before,
     * around and after the end of the ttl.
     */
    long boundry=2;
    long range=0;
    boolean overhead=false;
    boolean priority=false;
    String[] args = null;
    Scheduler sched = null;

    /****************************************************************/

    public void init(String args[], REContext ctx)
    {
        this.args = args;
        // If init has not run, args is null and run only prints usage.
        this.sched = (Scheduler)ctx.findMember("task");
    }

    /****************************************************************/

    public void runTask(Date originalDate, TaskProperty taskProp)
    {
        // Sleeps a random whole number of milliseconds from 0 to maxSleepTime-1. The -reschedule
        // flag lowers that bound to 5.
        long time = (long)Math.floor(Math.random()*maxSleepTime);
        sched.log("Running test task, resting for "+time+" milliseconds");
        System.out.println("Running test task, resting for "+time+" milliseconds");
        try{Thread.sleep(time);}catch(InterruptedException e1){}
        sched.log("Finished test task");
    }

    /****************************************************************/

    public void run()
    {
        // get parameters
        if (this.args == null)
        {
            usage();
            return;
        }
        try
        {
            // Flags that take a value read the next element through ++i. A missing value, or one
            // that is not an int, throws and ends in usage. Unknown flags are skipped.
            for (int i = 0; i <this.args.length; i++)
            {
                if (this.args[i].equals("-sleep"))
                    this.maxSleepTime = new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-pause"))
                    this.pause = new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-max"))
                    this.maxTaskTime = new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-num"))
                    this.num = new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-future"))
                    this.future = new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-reschedule"))
                {
                    this.reschedule=true;
                    // Flags are applied in order, so a -sleep that comes after -reschedule
                    // overrides this value of 5.
                    this.maxSleepTime=5;
                }
                else if (this.args[i].equals("-boundry"))
                    this.boundry=new Integer(this.args[++i]).longValue();
                else if (this.args[i].equals("-overhead"))
                    this.overhead = true;
                else if (this.args[i].equals("-priority"))
                    this.priority = true;
                else if (this.args[i].equals("-range"))
                    this.range = new Integer(this.args[++i]).longValue();
            }
        }
        catch(Exception e)
        {
            usage();
            return;
        }
        int i=0;

        // run boundry test
        if (this.boundry != 2)
        {
            System.out.println("Using boundry "+this.boundry+" num "+this.num+
                " future "+this.future+" max "+this.maxTaskTime+
                " range "+this.range+" pauseing "+this.pause);
            for (i=0;i<this.num;i++)
            {
                Date runUntilDate = new Date();
                // This local hides the static startDate, so the boundary test never touches the
                // shared field.
                Date startDate = new Date();
                long tfuture = (long)Math.floor(Math.random()*this.future);
                long tpause = this.pause;
                // A negative -pause gives a random pause below its magnitude between schedules,
                // e.g. -500 gives 0 to 499 ms.
                if (this.pause<0)
                    tpause = (long)Math.floor(Math.random()*-this.pause);
                startDate.setTime(startDate.getTime()+tfuture);
                // Before the offset is added, the deadline is exactly one ttl after the start,
                // since the property below uses maxTaskTime as its ttl.
                runUntilDate.setTime(startDate.getTime()+this.maxTaskTime);

                // add range
                long offset = (long)Math.floor(Math.random()*this.range);
                // With range 1000 the raw offset is 0..999. A boundry of -1 turns it into -999..0,
                // a boundry of 0 shifts it to -500..499, and any other value leaves it after the
                // ttl.
                if (this.boundry == -1)
                    offset=-1*offset; // before
                else if (this.boundry == 0)
                    offset=(long)(-.5*this.range + offset); // sometimes before, sometimes after
                // else after (1)

                runUntilDate.setTime(runUntilDate.getTime()+offset); // boundry time

                BoundryTester bndry = new BoundryTester(runUntilDate);
                // Arguments: delta 0, reschedule from the start, priority 0, not permanent, ttl
                // maxTaskTime.
                TaskProperty tp = new TaskProperty( bndry, 0, true, 0, false, this.maxTaskTime);
                System.out.println("Scheduling to run in "+tfuture+" offset "+offset);
                this.sched.schedule( startDate, tp );
                try{Thread.sleep(tpause);}catch(InterruptedException e2){}
            }
            // Waits three times the latest possible finish, (maxTaskTime + future + range) * 3 ms,
            // before reading the counters.
            try{Thread.sleep((this.maxTaskTime+this.future+this.range)*3);}catch(InterruptedException e1){}
            System.out.println("Ran "+this.num+" tasks and completed "+this.boundryPass+" exceeded "+this.exceededBoundry);
            System.out.println(this.sched.showStats());
            return;
        }

        // run reschedule test
        if (this.reschedule)
        {
            // sum is the product of the first num primes (num 4 gives 2*3*5*7 = 210). Any other
            // num, including 0 or more than 6, gets 510510, the product through 17.
            if (this.num==1)
                this.sum=2;
            else if (this.num==2)
                this.sum=6;
            else if (this.num==3)
                this.sum=30;
            else if (this.num==4)
                this.sum=210;
            else if (this.num==5)
                this.sum=2310;
            else if (this.num==6)
                this.sum=30030;
            else
                this.sum=510510;
            // At most seven tasks, one for each prime delta below. A num of 0 or less schedules
            // none.
            this.total=(int)Math.min(this.num,7);

            // reschedule
            TaskProperty tp[] = new TaskProperty[7];
            for (i = 0; i < this.total; i++)
            {
                // The i-th prime in seconds, given in milliseconds, so that RescheduleTester can
                // recover the prime from the delta.
                int delta = 0;
                if (i==0)
                    delta = 2*1000;
                if (i==1)
                    delta = 3*1000;
                if (i==2)
                    delta = 5*1000;
                if (i==3)
                    delta = 7*1000;
                if (i==4)
                    delta = 11*1000;
                if (i==5)
                    delta = 13*1000;
                if (i==6)
                    delta = 17*1000;

                // create reschedule tuple
                RescheduleTester task = new RescheduleTester( this.sched, delta );
                TaskProperty tpp = new TaskProperty( task, delta, true, 0, false, this.maxTaskTime);
                tp[i]=tpp;
            }

            // Shared start time, five seconds ahead. Each task's first run is at startDate plus
            // its own delta, not at startDate itself.
            ScheduleTester.startDate = new Date();
            ScheduleTester.startDate.setTime(ScheduleTester.startDate.getTime()+5000);
            this.sched.log("Aiming for "+this.sum+" starting at "+ScheduleTester.startDate.getTime()+" finishing at "+(ScheduleTester.startDate.getTime()+(this.num*1000)));

            // start now
            System.out.println("Aiming for "+this.sum+" starting at "+ScheduleTester.startDate.getTime()+" finishing at "+(ScheduleTester.startDate.getTime()+(this.num*1000)));
            for (i = 0; i < this.total; i++)
                this.sched.schedule( new Date(ScheduleTester.startDate.getTime()+tp[i].delta), tp[i] );
            // Returns at once. The chain goes on through the reschedule calls in each task, and
            // this mode never calls shutdown.
            return;
        }

        // determin overhead in completing tasks
        if (this.overhead)
        {
            // One task object is scheduled num times, so all the runs share its counter.
            OverheadTester task = new OverheadTester(this.sched,this.num);
            TaskProperty tp = new TaskProperty( task, 0, true, 0, false, this.maxTaskTime );
            this.total = 0;
            long start = System.currentTimeMillis();
            for (i = 0; i <this.num; i++)
                this.sched.schedule( 0, tp);
            // Allows 25 ms per run before reading end, e.g. num 200 waits 5000 ms.
            try{Thread.sleep(this.num*25);}catch(Exception e){};

            // Average milliseconds per scheduled run, e.g. end - start = 1000 over 200 runs gives
            // 5.0.
            float totalTime = (this.end-start)/(float)this.num;
            this.total = 0;
            start = System.currentTimeMillis();
            // Calls runTask directly the same number of times to time the counting alone. That
            // time is then subtracted from the scheduled average.
            for (i = 0; i <this.num; i++)
                task.runTask(null, null);
            this.end = System.currentTimeMillis();
            float nullTime = (this.end-start)/(float)this.num;
            totalTime = totalTime - nullTime;
            String queued = "(including queueing on the runaway queue)";
            // The label depends only on whether maxTaskTime, the ttl given to these tasks, is
            // zero.
            if (this.maxTaskTime==0)
                queued = "(not queued on the runaway queue)";
            System.out.println("Overhead in completing a task is "+totalTime+" milli-seconds "+queued);

            System.out.println(this.sched.showStats());
            return;
        }

        // test priority and priority runaway queues
        if (this.priority)
        {
            this.lowest = this.sched.getLowestPriority();
            // The arrays cover priorities 0 through lowest, inclusive.
            ScheduleTester.priorityTotals = new int[this.lowest+1];
            ScheduleTester.priorityTimes = new long[this.lowest+1];
            Task tasks[] = new Task[this.lowest+1];
            for (i=0;i<=this.lowest;i++)
            {
                ScheduleTester.priorityTotals[i]=0;
                ScheduleTester.priorityTimes[i]=0;
                PriorityTester task = new PriorityTester(this.sched, (int)(this.num), i);
                tasks[i]=task;
            }
            /// start 10 seconds from now
            Date start = new Date(System.currentTimeMillis()+10000);
            // Every run of every priority gets the same start date, so the order in which the
            // priorities finish comes from the scheduler alone.
            for (i = 0; i <=this.lowest; i++)
            {
                for (int j = 0; j <this.num; j++)
                {
                    TaskProperty tp = new TaskProperty( tasks[i], 0, true, i, false, this.maxTaskTime );
                    this.sched.schedule( start, tp);
                }
            }
            // Waits the 10-second lead plus 25 ms per run, e.g. lowest 3 and num 4 gives 10000 +
            // 16*25 = 10400 ms.
            try{Thread.sleep(10000+this.num*(this.lowest+1)*25);}catch(Exception e){};

            System.out.println(this.sched.showStats());
            return;
        }

        // run normal test
        if (this.num==0) this.num = 2147483647L;
        for (i = 0; i <this.num; i++)
        {
            // tmax is a random value below maxTaskTime, and tfuture a random delay below future.
            long tmax = (long)Math.floor(Math.random()*this.maxTaskTime);
            long tfuture = (long)Math.floor(Math.random()*this.future);
            // floor(random * lowest) gives 0..lowest-1, so the lowest priority itself is never
            // picked here.
            int priority = (int)Math.floor(Math.random()*this.sched.getLowestPriority());
            this.sched.schedule(tfuture, this, 0, priority, false, tmax);
            // A random wait of up to two seconds spreads the schedule calls out over time.
            try{Thread.sleep((int)Math.floor(Math.random()*2000));}catch(Exception e){}
        }

        // stop
        System.out.println(this.sched.showStats());
        // Only the normal mode ends with shutdown. The other modes return and leave the scheduler
        // running.
        this.sched.shutdown("done testing");
    }

    public static void usage()
    {
        System.out.println("Task Tester program Usage:");
        System.out.println("-sleep <max time to sleep> 4000");
        System.out.println("-max <max task time of execution> 3000");
        System.out.println("-future <max time inthe future the task will start> 60000");
        System.out.println("-num <number of tasks to create> 20");
    }
}
