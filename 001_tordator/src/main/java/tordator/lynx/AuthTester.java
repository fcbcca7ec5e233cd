/*
 * Runs scripted tests of a site's authentication manager from command-line options. The outer run
 * reads the options only to learn the thread count, then starts that many daemon Instance threads,
 * each given the same argument array and the context's "plynxd" member. Each Instance reads the
 * full option list again and resolves its site, auth manager and user. It may perform an action,
 * then replays a script file line by line: "@" lines choose the current command, and plain lines
 * are operands for it. An Instance that finds its site registers itself as an auth listener, so
 * user create, change and delete events are logged while the script runs.
 */
package tordator.lynx;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import tordator.io.Logger;
import tordator.main.REContext;
import tordator.main.Testable;
import tordator.util.Utils;

/**
 * init must be called before run so that args and context are set; with args still null, the
 * option loop throws inside the try and usage is printed instead.
 */
public class AuthTester implements Runnable, Testable {
    static public final String copyright =
	"Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid =
	"$Id: AuthTester.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    String[] args = null;
    Lynx lynx = null;
    REContext context = null;
    /**
     * Number of worker threads taken from -threads; stays 1 when the option is absent.
     */
    int numThreads = 1;

    /**
     * Keeps the arguments and context so that run can hand both to each Instance.
     */
    public void init(String[] args, REContext context) {
	this.args = args;
	this.lynx = (Lynx)context.findMember("plynxd");
	this.context = context;
    }    

    public void run() {
		Thread.currentThread().setName("AuthTester");
        
	int i = 0;
	try {
	    // This first pass only checks option names and reads -threads; options that take a value
	    // skip it with i++, so a value is never read as an option name, while -suffix takes no
	    // value.
	    for (i = 0; i < args.length; i++) {

		if (args[i].equals("-site")) {
		    i++;
		} else if (args[i].equals("-user")) {
		    i++;
		} 
                else if (args[i].equals("-file")) {
                    i++;
                }
                else if (args[i].equals("-threads")) {
                    // ++i moves to the value; a missing or non-numeric value throws into the catch
                    // below, which prints usage before any thread starts.
                    numThreads = (new Integer(args[++i])).intValue();
                }
                else if (args[i].equals("-log")) {
                    i++;
                }
                else if (args[i].equals("-suffix")) {
                    // do nothing
                }
                else if (args[i].equals("-action")) {
                    i++;
                }
                else {
                    // An unknown option also stops the run before any thread is started.
                    throw(new AuthTesterException("Invalid command line option "+args[i]));
                }
	    }
            // Each thread's index, 0 to numThreads-1, becomes its Instance number, e.g. -threads 3
            // starts AuthTester_0, AuthTester_1 and AuthTester_2.
            for (i =0; i < numThreads; i++)
            {
                Instance inst = new Instance(i);
                inst.init(args, context);
                Thread thread = new Thread(inst, "AuthTester_"+i);
                // Daemon threads do not keep the JVM alive, so the tests end when the rest of the
                // program exits.
                thread.setDaemon(true);
                thread.start();

            }

	} catch (Exception e) {
	    System.out.println("Problem reading command line "+e.getMessage());
	    usage();
	    
	    return;
	}
    }

    public void usage() {
        System.out.println("Auth Tester program Usage:");
	System.out.println("-action <action> -site <sitename> -user <username>");
	System.out.println("action should be one of: ");
    }

    /**
     * One test worker whose fields carry state from line to line of the script: mgr is the current
     * auth manager, user the last user looked up or created, command the last "@" command and
     * params its split pieces, so each plain line acts on what earlier lines left behind.
     */
    public class Instance implements Runnable, AuthListener {
        String[] args = null;
        Lynx lynx = null;
        int number = 1;
        String suffix = "";
        String siteSuffix = "";
        String action = null;
        String sitename = null;
        String username = null;
        Site site = null;
        User user = null;
        AuthManager mgr = null;
        String filename = "";
        String[] params = null;
        String command;
        String logdir = null;
        /**
         * Default logger used until -log names a directory; log() writes through whichever logger
         * is current.
         */
        Logger logger = new Logger();
        String name="";

        public Instance(int i)
        {
            super();
            // The thread index, used for the user suffix and the "test" marker text.
            number = i;
        }
        
        /**
         * Unlike the outer init, only args and lynx are kept; the context is not stored.
         */
        public void init(String[] args, REContext context) {
            this.args = args;
            this.lynx = (Lynx)context.findMember("plynxd");
        }

        public void run() {
            // Without init the worker exits at once.
            if (args == null)
            {
                return;
            }
            // Taken from the thread, so getName and getAuthName report names such as
            // "AuthTester_0".
            name = Thread.currentThread().getName();
            System.out.println("Starting thread: "+getName());    
            int i = 0;
            try {
                // Second, full pass over the same options, now storing their values; -threads is
                // skipped because the outer class already used it.
                for (i = 0; i < args.length; i++) {
                    if (args[i].equals("-site")) {
                        sitename = args[++i];
                    } else if (args[i].equals("-user")) {
                        username = args[++i];
                    } 
                    else if (args[i].equals("-file")) {
                        filename = args[++i];
                    }
                    else if (args[i].equals("-threads")) {
                        i++;
                    }
                    else if (args[i].equals("-log")) {
                        logdir = args[++i];
                    }
                    else if (args[i].equals("-suffix")) {
                        // With -suffix, thread 2 gets the suffix "_2", so parallel threads work on
                        // distinct users such as bob_2; site names get no suffix.
                        this.suffix = "_" + number;
                        this.siteSuffix = "";
                    }
                    else if (args[i].equals("-action")) {
                        this.action = args[++i];
                    }
                    else {
                        throw(new AuthTesterException("Invalid command line option "+args[i]));
                    }
                }
            } catch (Exception e) {
                System.out.println("Problem reading command line "+e.getMessage());
                usage();
    
                return;
            }
            // Suffixes are applied here once for the startup user; script lines append suffix to
            // their own names separately.
            sitename = sitename+siteSuffix;
            username = username+suffix;
            
            try {
                if (logdir != null && logdir.length() > 0)
                {
                    // The file logger gets the -log directory and the thread name, so each
                    // thread's output is kept apart.
                    logger = new Logger(new File(logdir), Thread.currentThread().getName(), 32767);
                }
                if (this.sitename != null && !sitename.equals("") ) {
                    // The site lookup is tried at most twice and stops at the first non-null
                    // result; if both give null, mgr and user stay null and later steps that use
                    // them fail inside their own try blocks.
                    for (int j = 0; j < 2; j++)
                    {
                        site = lynx.findSite(sitename);
            
                        if (site != null) {
                            this.mgr = site.getAuthManager();
                            // Registering routes the manager's events to userCreated, userChanged
                            // and userDeleted below.
                            this.mgr.addAuthListener((AuthListener)this);
           
            
                            if (username != null && !username.equals("")) {
                                try {
                                    // An AuthException from the lookup is taken to mean no such
                                    // principal, and the user is created instead; any other
                                    // failure, such as a ClassCastException for a principal that
                                    // is not a User, is only logged.
                                    user = (User)mgr.findPrincipal(username);
                                }
                                catch (AuthException ignore) {
                                    try {
                                        user = mgr.createUser(username);
                                    }
                                    catch (AuthException ae) {
                                        lynx.error("Couldnt create user "+username+" for site "+sitename
                                                +" because: "+ae.getMessage());
                                    }
                                }
                                catch (Exception e) {
                                    lynx.error("Couldnt find user "+username+" for site "+sitename+" becasue: ", e);
                                }
                            }
                            // Leaves the retry loop once the site is found.
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                System.out.println("Error initializing: "+e.getMessage());
            }
            
            try {
                // Of the recognised actions, deleteuser removes the user resolved above; any
                // failure is printed and the script phase still runs.
                if (action != null)
                {
                    if (action.equals("createsite"))
                    {
                    
                    }
                    else if (action.equals("deletesite"))
                    {
                        
                    }            
                    else if (action.equals("editsite"))
                    {
                        
                    }            
                    else if (action.equals("createuser"))
                    {
                        
                    }            
                    else if (action.equals("deleteuser"))
                    {
                        mgr.deleteUser(user);
                    }            
                }
            }
            catch (Exception e) {
                System.out.println("Error performing action "+this.action+": "+e.getMessage());
            }
            
            try {
                // An empty filename, i.e. no -file option, skips the script phase.
                if (filename.length() > 0) {
        
                    File fil = new File(filename);
                    FileInputStream inStr = new FileInputStream(fil);
                    DataInputStream din = new DataInputStream(inStr);
                    // The finally block closes the stream however the loop ends.
                    try {
        
                    while(true) {
                        // Each line has its own try, so a failing line is logged with its message
                        // and stack trace and the loop goes on with the next line.
                        try {
                            String line = din.readLine();
        
                            // readLine returns null at end of file, the normal way out of the
                            // loop.
                            if (line == null)
                                break;
        
                            line = line.trim();
                            if (line.length() == 0)
                                continue;
            
                            lynx.log("Reading line "+line);
                            // Lines starting with "#" or "!" are comments.
                            if (line.startsWith("#") || line.startsWith("!") || line.equals(""))
                                continue;
                            else if (line.startsWith("@pause"))
                            {
                                // "@pause" only prints a prompt; no input is read and the script
                                // goes on.
                                System.out.println("Please enter to continue");
                                continue;
                            }
                            else if (line.startsWith("@")) {
                                // With "-" as separator, "@site-main" gives command "site" and
                                // params[1] "main", "@clear" clears the manager's cache, and
                                // "@test-step1" logs and prints "Test on thread:0 step1" on thread
                                // 0; the command set here applies to the plain lines that follow.
                                params = Utils.splitString(line.substring(1), "-"); 
                                command = params[0];
                                if (command.equals("site")) {
                                    // This local shadows the sitename field; if no site is found,
                                    // mgr keeps its previous value.
                                    String sitename = params[1]+siteSuffix;
                                    site = lynx.findSite(sitename);
                                    if (site != null) {        
                                        this.mgr = site.getAuthManager();
                                    }
                                }
                                else if (command.equals("clear")) {

                                    mgr.clearCache();
                                    Consolidate();    
                                }
                                else if (command.equals("test"))
                                {
                                    String testdoc = "Test on thread:"+number;
                                    if (params.length > 1)
                                        testdoc = testdoc + " " + params[1];
                                    log(testdoc);
                                    System.out.println(testdoc);
                                }
                                // An "@" line is never treated as an operand.
                                continue;
                            }
            
                            // A plain line that comes before any "@" line finds command null,
                            // throws, and is logged by the per-line catch.
                            if (command.equals("create"))
                            {
                                // create: on thread 1 with -suffix, the line "alice" creates user
                                // "alice_1".
                                user = mgr.createUser(line+this.suffix);
                                Consolidate();
                            }
                            else if (command.equals("cache"))
                            {
                                // cache: reads the manager's knownUsers table directly, so mgr
                                // must be a ProfileAuthManager; otherwise the cast throws and the
                                // line is logged as an error.
                                Object tmp = ((ProfileAuthManager)mgr).knownUsers.get(line+suffix);
                                if (tmp != null)
                                {
                                    lynx.log("User "+line+suffix+" is in the cache");
                                }
                                else
                                {
                                    lynx.log("User "+line+suffix+" is NOT in the cache");
                                }
                                Consolidate();
                            }
                            else if (command.equals("validate"))
                            {
                                // validate: "alice-secret" checks the password "secret" for alice
                                // plus suffix; without a "-" part the password tried is empty.
                                String[] p = Utils.splitString(line, "-");
                                user = (User)mgr.findPrincipal(p[0]+suffix);
                                String testpsswd = "";
                                if (p.length > 1)
                                {
                                    testpsswd = p[1];
                                }
                                mgr.verifyPasswd(user, testpsswd);
                                Consolidate();
                            }
                            else if (command.equals("edit"))
                            {
                                // edit: "alice-color=red,size=" sets color to "red" and size to
                                // "", reading each one back and logging an error on mismatch; a
                                // line with no "-" part has no p[1] and fails as a whole, while a
                                // bad pair fails only its own step.
                                String[] p = Utils.splitString(line, "-");
                                user = (User)mgr.findPrincipal(p[0]+suffix);
                                String[] ourParams = Utils.splitString(p[1], ",");
                                for (int i1=0; i1 < ourParams.length; i1++)
                                {
                                    try
                                    {
                                        String[] props = Utils.splitString(ourParams[i1], "=");
                                        String testprop = "";
                                        if (props.length > 1)
                                            testprop = props[1];
                                        user.setProperty(props[0], testprop);
                                        String test = user.getProperty(props[0], "");
                                        if (!test.equals(testprop))
                                            lynx.error("Editprops for user "+user+" property "+props[0]+" to value "+testprop+" failed");
                                    }
                                    catch (Exception e)
                                    {
                                        lynx.error("Failed to edit user "+user+" using "+line+" because: "+e.getMessage());
                                    }
                                }
                                Consolidate();    
                            }
                            else if (command.equals("test"))
                            {
                                // test: a line ending in "not", such as "bob-not", expects the
                                // lookup of bob plus suffix to fail, and finding the user is
                                // reported; any other line expects the user to exist.
                                if (line.endsWith("not"))
                                {
                                    try
                                    {
                                        String[] p = Utils.splitString(line, "-");
                                        user = (User)mgr.findPrincipal(p[0]+suffix);
                                        log("Failed Test of user "+line+": user ("+user+") that should not exist does exist");
                                        System.out.println("Failed Test of user "+line+": user ("+user+") that should not exist does exist");
                                        continue;
                                    }
                                    catch (Exception e)
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        String[] p = Utils.splitString(line, "-");
                                        user = (User)mgr.findPrincipal(p[0]+suffix);
                                        if (p.length > 1)
                                        {
                                            String[] props;
                                            String[] ourParams = null;
                                            // "bob-count=2" compares the user's reference count
                                            // with 2; any other second part, e.g.
                                            // "bob-color=red,age=", lists expected property
                                            // values, where a missing value means "".
                                            if (!p[1].startsWith("count"))
                                            {
                                                ourParams = Utils.splitString(p[1], ",");
                                                for (int i1=0; i1 < ourParams.length; i1++)
                                                {
                                                    props = Utils.splitString(ourParams[i1], "=");
                                                    String val = user.getProperty(props[0], "");
                                                    String testprop = "";
                                                    if (props.length > 1)
                                                        testprop = props[1];
                                                    if (!val.equals(testprop))
                                                    {
                                                        log("Failed Test of user ("+user+") value "+line+":actual edit value for "+props[0]+" is "+val+" which does not equal intended test value of "+testprop);
                                                        System.out.println("Failed Test of user ("+user+") value "+line+":actual edit value for "+props[0]+" is "+val+" which does not equal intended test value of "+testprop);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                ourParams = Utils.splitString(p[1], "=");
                                                int count = user.getRefCount();
                                                // A non-numeric count throws and is reported by the
                                                // catch below under the "cannot find the user"
                                                // message.
                                                int testc = (new Integer(ourParams[1]).intValue());
                                                if (count != testc)
                                                {
                                                    log("Failed Test of user ("+user+") count "+line+": actual user count of "+count+" does not equal intended test count of "+testc);
                                                    System.out.println("Failed Test of user ("+user+") count "+line+": actual user count of "+count+" does not equal intended test count of "+testc);
                                                }
            
                                            }
            
            
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Every exception in the check lands here, not only a
                                        // failed lookup.
                                        log("Failed Test of user "+line+": cannot find the user, which should exist, because: "+e.getMessage());
                                        System.out.println("Failed Test of user "+line+": cannot find the user, which should exist, because: "+e.getMessage());
                                    }
                                }
                                Consolidate();    
                            }
                            else  {
                                // Any other command runs by reflection: the user line plus suffix
                                // is looked up, then the public no-argument method named by the
                                // lowercased command is invoked on this Instance, e.g. "@add"
                                // followed by "bob" calls add() for bob; a failed lookup skips the
                                // line.
                                try {
                                    this.user = (User) mgr.findPrincipal(line+suffix);
                                }
                                catch (Exception e) {
                                    e.printStackTrace(System.out);
                                    lynx.error("Could not find user "+line+suffix);
                                    continue;
                                }
                                // getMethod finds only public methods, so package-private ones
                                // such as Consolidate and log cannot be reached from a script; a
                                // null parameter-type array means a method without parameters.
                                Method method = this.getClass().getMethod(command.toLowerCase(), null);
                                lynx.log("Invoking "+method);
                                method.invoke(this, null);
                            }
                        }
                        catch (Exception e) { 
                            lynx.error("Error executing file "+filename+" : "+e.getMessage());
                            e.printStackTrace(System.out);
                        }
                    }
                    } finally {
                        din.close();
                    }
                } // filename > 0
            } // Overall Try Block
            catch (Exception e) { 
                lynx.error("Error reading file "+filename+" : "+e.getMessage());

            }
        }
    
        void Consolidate() {
    
        }
    
        /**
         * find, delete, save, add and sub act on the user set by the reflective lookup just before
         * them.
         */
        public void find() {
            lynx.log("User "+user+" props: "+user.getProperties()+" REF# "+user.getRefCount());
            Consolidate();
        }
    
        public void delete() throws AuthException {
            mgr.deleteUser(user);
            Consolidate();
        }
    
        public void save() throws AuthException {
            user.save();
        }
            
        /**
         * add and sub change the user's reference count, which "test" lines with "count=" then
         * check.
         */
        public void add() {
            user.addRef();
            Consolidate();
        }
    
        public void sub() {
            user.removeRef();
            Consolidate();
        }
    
        public void validate() {
            mgr.verifyPasswd(user, params[1]);
            Consolidate();
        }

        public void usage() {
            System.out.println("Auth Tester program Usage:");
            System.out.println("-action <action> -site <sitename> -user <username>");
            System.out.println("action should be one of: ");
        }

        void log(String str) {
            logger.log(str);
        }
        /**
         * Shared by the three listener callbacks below; each event is logged with its user and
         * operation.
         */
        protected void eventFired(AuthEvent sae) {
            lynx.log("User "+sae.getUser()+" fired "+sae.getOp());
        }
    
        public String getName() {
            return name;
            
        }
        /**
         * The listener identifies itself by its thread name.
         */
        public String getAuthName() {
             return getName();
            
        }
        
        public void userDeleted(AuthEvent sae) {
            eventFired(sae);
        }
        public void userChanged(AuthEvent sae) {
            eventFired(sae);
        }
        public void userCreated(AuthEvent sae) {
            eventFired(sae);
        }
    }
}
