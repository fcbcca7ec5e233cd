/*
 * Runs a chat server that accepts client connections on a daemon thread and hands each one to the
 * session manager, or answers it with a single redirect line while redirection is on. init must
 * run before start. init checks the license file against the DSA public key that this object
 * itself supplies. It then loads settings, builds the authenticator, the session, auth, channel
 * and remote managers, the language filter, the room ban list and the message table, and registers
 * three lynx handlers. start then brings up the admin server, the TCP poller, the HTTP servlets
 * and the accept loop. Settings live in serverProps; an optional dynamic config file overrides
 * selected keys through the getDynamic methods.
 */
package tordator.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import tordator.chat.auth.Authenticator;
import tordator.html.macro.PHMapRendable;
import tordator.http.HTTPServer;
import tordator.io.BufferedOutputStream2;
import tordator.io.LogContext;
import tordator.io.Logger;
import tordator.license.Licensable;
import tordator.license.LicenseException;
import tordator.lynx.Lynx;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.LynxServiceException;
import tordator.lynx.Site;
import tordator.lynx.SiteNotFoundException;
import tordator.lynx.User;
import tordator.main.GenericREMember;
import tordator.main.InstallLynx;
import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.main.REMember;
import tordator.net.PServerSocket;
import tordator.net.PSocket;
import tordator.net.PSocketManager;
import tordator.stats.StatsCollector;
import tordator.util.EncodedFiles;
import tordator.util.MD5;
import tordator.util.MessageTable;
import tordator.util.StringList;
import tordator.util.TextReader;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * This program is the chat server. It handles all chat
 * network traffic, user connects, channel joins, etc.
 * 
 */
public final class PChatServer implements Runnable , REMember , 
			PHMapRendable , DSAPublicKey , DSAParams , Licensable
{
    public static final String copyright =
	"Copyright (C) 2002 Northwind Labs..  All rights reserved.";
    
    public static final String rcsid =
	"$Id: PChatServer.java,v 1.13 2002/07/26 08:33:07 devuser Exp $";

    /**
     * Shared registry: start appends each server here, even when it opened no listening port.
     */
    public static Vector servers = new Vector();

    /**
     * Accept-loop thread; start creates it only when serverPort is positive.
     */
    private Thread thread = null;
    /**
     * Listening socket. run keeps looping while it is non-null, and newServerSocket closes and
     * replaces it.
     */
    private PServerSocket socket = null;
    private Logger logger = null;
    private SessionManager sessions = null;
    private ChannelManager channels = null;
    /**
     * Assigned at the end of start, so getServer returns whichever server started most recently.
     */
    public static PChatServer lastServer = null;
    private AuthManager auths = null;
    private RemoteServerManager remotes = null;
    private TypedProperties serverProps = null;
    /**
     * Built by redirOn as a complete protocol line; run uses it only while redirMode is also true.
     */
    private String redirString = null;
    private boolean redirMode = false;
    /**
     * Read in loadProperties and pushed to tunnelServlet there and in start, so the servlet
     * follows the config.
     */
    private boolean allowTunneling = true;
    private TunnelServlet tunnelServlet = null;
    private MessageTable messageTable = null;
    private boolean denyURLadmin = true;
    private boolean allowRoaming = false;

    private boolean isAllowprivate = true;
    
    // service configurations
    private String serverCreatorURL = null;
    private String creatorDomains = null;
    private String disallowedURL = null;
    private LogContext logcontext = null;
    private String encLevel = null; 
    
    private static final String FILTER_FILE = "language.filter";
    private static final String DYNAMIC_FILE = "dynamic.conf";
    /**
     * Replaced as a whole by readDynamic; the getDynamic methods check it before serverProps.
     */
    private TypedProperties dynamicProps = new TypedProperties();
    
    Lynx lynx = null;
    StatsCollector pstats = null;
    /**
     * Built in loadProperties; isTraceIP needs loadProperties to have run first.
     */
    private StringList monitoredIPs = null;
    /**
     * Filled by getLicense from the same bytes that were signature-checked.
     */
    private TypedProperties licenseProps = null;
    private boolean showCopyright = true;    
    private String identifier = "pchatd";
    /**
     * Both trial fields are reset and set again on every getLicense call.
     */
    private boolean isTrial = false;
    private String trialMessage = null;  
    private static final String SERVER_TRIAL_MESSAGE = "Thank you for downloading Trial ParaChat Server. Please visit www.northwind-labs.example to purchase your license.";
    private boolean isFiltered = false;
    /**
     * Keys are room names; addBannedRoom stores them lowercased and without the leading '#'. null
     * until a ban list is read or a name is added.
     */
    private Hashtable bannedRooms = null;
    
    public static final String featureName = "ParaChat";
    public static final String versionName = "4.01";
    public static final String CONFIG_DIR = "config";
    public static final String DEFAULT_TRANSCRIPT_DIR = "logs";
    public static final String BAN_ROOM_FILE = "BannedRooms.conf";
    public static final String APPLET_PCHAT_DIR = "pchat";
    public static final String APPLET_CLASSES_DIR = "classes";
    public static final String APPLET_SCRIPTS_DIR = "scripts";
    public static final String APPLET_AD_LOWER = "default_lp.ups";
 
    //
    // Auto-recognized properties.
    //

    // ParaLynx standard properties
    
    /** root directory that all files are under */
    public static final String SERVER_ROOT_DIR = "pchatd.home";
    /** name of the configuration file */
    public static final String PCHAT_CONFIG = "pchatd.config";

    // pchatd-specific properties    
    /** port number to listen on */
    public static final String PCHAT_PORT = "pchatd.port";
    /* The client port number */
    public static final String PCHAT_CLIENT_PORT = "pchatd.clientport";
    /** host name as it will appear in server-to-client messages */
    public static final String PCHAT_HOST = "pchatd.host";
    /** client host name as it will appear in server-to-client messages */
    public static final String PCHAT_CLIENT_HOST = "pchatd.clienthost";
    /**
     * Exposed for callers, but loadProperties sets traceFlag from PCHAT_TRACE_REAL, not from this
     * key.
     */
    public static final String PCHAT_TRACE = "pchatd.trace";    
    private static final String PCHAT_TRACE_REAL = "pchatd.tracepara";
    public static final String PCHAT_MAXSESSIONS = "pchatd.maxsessions";
    public static final String PCHAT_MINSESSIONS = "pchatd.minsessions";
    /** number of message-of-the-day lines */
    public static final String PCHAT_MOTD_LINE_COUNT = "pchatd.motdlines";
    /** prefix to motd property names */
    public static final String PCHAT_MOTD_LINE_PREFIX = "pchatd.motd";
    /** root for user profiles */
    public static final String PCHAT_USER_PROFILES = "pchatd.userprofiles";
    /** root for room profiles */
    public static final String PCHAT_ROOM_PROFILES = "pchatd.chanprofiles";
    public static final String PCHAT_CONNECT_LOG_PREFIX = "pchatd.logfile";
    public static final String PCHAT_CONNECT_LOG_FORMAT = "pchatd.logformat";
    public static final String PCHAT_MIN_CLIENT_VERSION = "pchatd.minclientver";
    public static final String PCHAT_CAN_LIST_ROOMS = "pchatd.canlistrooms";
    public static final String PCHAT_ADMIN_PASSWORD = "pchatd.adminpasswd";
    public static final String PCHAT_ADMIN_PORT = "pchatd.adminport";
    public static final String PCHAT_RESERVED_PREFIX = "pchatd.reservedPrefix";
    public static final String PCHAT_REAPER_SLEEP = "pchatd.reapersleep";
    public static final String PCHAT_REAPER_HIGHPRIORITY = "pchatd.reaper.highpriority";
    public static final String PCHAT_REAPER_GARBAGECOLLECT = "pchatd.reaper.garbagecollect";

    /** Enforcement of URL */
    public static final String PCHAT_ENFORCE_URL = "pchatd.enforce_url";
    /** Spam load before warnings start */
    public static final String PCHAT_SPAMLOAD_WARN = "pchatd.spamload_warn";
    /** Spam load before disconnection */
    public static final String PCHAT_SPAMLOAD_DISCONNECT = "pchatd.spamload_disconnect";
    /** Maximum length of a private messge before it's "spam" */
    public static final String PCHAT_SPAM_LENGTH = "pchatd.spammaxlength";
    /** Pattern used to compute password signatures */
    public static final String PCHAT_SIGNATURE_PATTERN = "pchatd.sigpattern";
    /** Maximum number of sessions permitted per channel */
    public static final String PCHAT_MAX_PER_CHANNEL = "pchatd.maxperchan";
    public static final String PCHAT_MAX_IDLE_TIME = "pchatd.max_idle_time";
    public static final String PCHAT_MAX_IP_SUPPRESSION = "pchatd.ip_suppression";
    public static final String PCHAT_READ_USER_PROFILES = "pchatd.readuserprofiles";
    public static final String PCHAT_SPAM_DETECTION = "pchatd.spam_detection";

    public static final String PCHAT_PASSWORD = "pchatd.password";
    public static final String PCHAT_PRIVLEVEL = "pchatd.privlevel";
    /** Command to run upon connection. */
    public static final String PCHAT_ONCONNECT = "pchatd.onconnect";
    /** Protection of RABR */
    public static final String PCHAT_PROTECT_RABR = "pchatd.protect_rabr";
    /** Allow tunneling */
    public static final String PCHAT_ALLOW_TUNNELING = "pchatd.allowTunneling";    
    /** Allowed IP */
    public static final String PCHAT_ALLOWED_IP = "pchatd.allowed_ip";

    /** Lazy Login */
    public static final String PCHAT_LAZY_LOGIN = "pchatd.lazylogin";
    /** Redirection string */
    public static final String PCHAT_REDIR_STRING = "pchatd.redirstring";
    /** Chat server too busy */
    public static final String PCHAT_ERR_TOO_MANY_USETS = "pchatd.errTooManyUsers";

    public static final String PCHAT_SPECIAL_CHAR = "pchatd.special.char";
    public static final String PCHAT_SPECIAL_REPLACE = "pchatd.special.replace";
    public static final String PCHAT_ALLOW_REMOTE_PRIVMSG = "pchatd.allow_remote_privmsg";
    public static final String PCHAT_DEFAULT_HOME_URL = "pchatd.home_url";
    public static final String PCHAT_IS_ANONYMOUS = "pchatd.anonymous";
    public static final String PCHAT_ANONYMOUS_PREFIX = "pchatd.anonymous.prefix";
    public static final String PCHAT_CHALLENGE_CLIENT = "pchatd.challenge.client";
    public static final String PCHAT_DENY_URL_ADMIN = "pchatd.denyURLadmin";
  
   
    /** user class to authenticate entry */
    public static final String PCHAT_USERCLASSES_AUTH = "pchatd.userclasses.auth";
    /**
     * Authenticator class that init loads by reflection when PCHAT_USERCLASSES_AUTH is unset.
     */
    public static final String PCHAT_DEFAULT_AUTH = "tordator.chat.auth.LynxAuthenticator";
    
    /** language filter class */
    public static final String PCHAT_FILTER_CLASS = "pchatd.languagefilter.class";

    /** Site promotion shown to user upon connection */
    public static final String PCHAT_SITE_PROMOTION = "pchatd.SitePromotion";
    
    public static final String PCHAT_SHOW_COPYRIGHT = "pchatd.ShowCopyright";
    
    /** name of transcript directory */
    public static final String TRANSCRIPT_LOG_DIR = "pchatd.logdir";

    /** name of temporary directory */
    public static final String PCHAT_TEMP_DIR = "pchatd.tmpdir";

    /** default redirect room name */
    public static final String DEFAULT_ROOM_NAME = "pchatd.defaultroomname";

    // httpd-specific properties for PChatServer to use

    /** HTTP port number to listen on */
    public static final String HTTP_PORT = "httpd.port";
    /** HTTP root directory */
    public static final String HTTP_ROOT_DIR = "httpd.htdocs";

    
    /** server log directory */
    public static final String SERVER_LOG_DIR = "pchatd.logfile.dir";
    /** Root of the applet client parts */
    public static final String APPLET_ROOT = "paralynx.plugin.chatpanel.clientroot";
    /** whether or not roaming by clients is to be allowed */
    public static final String ALLOW_ROAM = "pchatd.AllowRoaming";
    /** whether or not private chat is to be allowed */
    public static final String ALLOW_PRIVATE_CHAT = "pchatd.allowprivate";
    /** Creator url for this server */
    public static final String SERVER_CREATOR_URL = "pchatd.CreatorUrl";
    /** Creator domain list for this server */
    public static final String SERVER_CREATOR_DOMAIN = "pchatd.CreatorDomains";
    /** Disallowed url for this server */
    public static final String SERVER_BANNED_URL = "pchatd.DisallowedUrl";
    /** Monitored IP addresses */
    public static final String MONITORED_IP = "pchatd.MonitoredIps";
    /** Whether profanity filter is turned on for this service */
    public static final String PCHAT_IS_PROFANITY = "pchatd.profanityfilter";
    /** restriction of message encryption */
    public static final String ENCRYPTION_LEVEL = "pchatd.encryption";
    public static final String MESSAGE_DEFAULT = "pchatd.messages.default";
    public static final String PSSD_HOST = "pssd.host";
    public static final String PSSD_PORT = "pssd.port";

    public static final String DYNAMIC_TOPIC = "pchatd.DefaultTopic";
    public static final String DYNAMIC_SITE_ROOMS = "pchatd.SiteRooms";
    
    /**
     * The instance and static license accessors return the same constants, so feature and version
     * are fixed per build.
     */
    public String licVersion(){ return versionName; }
    public String licFeature(){ return featureName; }
    public boolean licVisible() { return true; }
    public static String licVersionS(){ return versionName; }
    public static String licFeatureS(){ return featureName; }
    public static boolean licVisibleS() { return true; }   
    
    public boolean isTrial()
    { return isTrial; }
    
    public String getTrialMessage()
	{ return trialMessage; }  
    
    public boolean isDenyURLadmin(){
	return denyURLadmin;
    }

    public String getEncryptionLevel(){
	return encLevel;
    }
    

    public boolean isAllowRoaming(){
	return allowRoaming;
    }

    /**
     * Verifies the license file and caches its settings. The file is read once into b and checked
     * with SHA/DSA against this object's key. It is then parsed again as properties, which are
     * tested for feature enablement, version, expiry, host address and trial start. Every failure
     * surfaces as a LicenseException, except a version mismatch, which ends the JVM.
     */
    public void getLicense(File lic) throws LicenseException
      {
          byte [] b = null;
      	try
          {
	      // initVerify(this) uses this object as the DSAPublicKey; its getters read rsaProps, so
	      // fillrsaProps must have run first, as init arranges.
	      Signature verifier = Signature.getInstance("SHA/DSA");
	      verifier.initVerify( this );
	      
	      // Parse license file to get signature and sign remainder

	      FileInputStream fis = new FileInputStream(lic);
	      // The whole file is held in b so the signature pass and the property parse both see the
	      // same bytes.
	      b = new byte[(int)lic.length()];
	      fis.read(b);
	      fis.close();
	      DataInputStream dis = 
		  new DataInputStream(new ByteArrayInputStream(b));
	      String s;
	      String key = "";
	      
	      // Blank lines and lines starting with '#' are skipped. license.key lines are joined
	      // (text after the first '=') into the signature. Every other line feeds the verifier one
	      // char at a time as a byte, without line ends: lines "a=1" and "b=2" are verified as the
	      // bytes of "a=1b=2".
	      while((s = dis.readLine()) != null)
	      {
		  if( s.length() > 0 && s.charAt(0) != '#' )
		  {
		      if( s.startsWith("license.key") )
			  key += s.substring(s.indexOf("=") + 1);
		      else
			  for( int i = 0; i < s.length(); i++ )
			      verifier.update((byte) s.charAt(i));
		  }
	      }
	      dis.close();

	      // The signature bytes come from fromRW. The LicenseException thrown here is caught just
	      // below and rethrown with the inner exception's text as its message.
	      if( key == null || ! verifier.verify(fromRW(key)) )
		  throw new LicenseException("Corrupted license file: " + 
					    lic.getAbsolutePath());
	  }
	catch(Exception e)
	  {
	      e.printStackTrace();
	      throw new LicenseException(e.toString());
	  }
	
	// Second pass over the same bytes, now as properties, so the license.key line is visible as an
	// ordinary key too.
	DataInputStream dis = 
	    new DataInputStream(new ByteArrayInputStream(b));
	// Now re-parse file, using TypedProperties
	
	licenseProps = new TypedProperties();
	
	try
	  {
	      licenseProps.load(dis);
	  }
	catch(Exception e)
	  {
	      e.printStackTrace();
	      throw new LicenseException(e.toString());
	  }
	
	// Next consult fully parsed license to see if we're enabled.
	
	if( ! licenseProps.getBoolean("license."+licFeature()+".enabled", 
                                  false))
         throw new LicenseException(licFeature()+
                                    " not covered by this license");

        // Check for version match

	String vrsString = licenseProps.getString("license."+
						   licFeature()+".version", "all");
        
        // "all" skips the check. Otherwise isValidVersion must accept the code version, or the
        // process exits with status 88 instead of throwing.
        if ( ! vrsString.equals("all") &&  ! isValidVersion( licVersion(), vrsString)) {
	    System.out.println( "license version " + vrsString + 
				" does not cover " + 
				licVersion());
            System.out.println("Fatal Error: Invalid license version");
            System.out.println("See http://www.northwind-labs.example/server/");
            System.exit(88);
	}
        // Check if License Expired

        String expString = licenseProps.getString("license."+
                                                   licFeature()+".expires", "never");
        
	// "never" disables expiry; any other value goes through the Date(String) parser and must lie
	// in the future.
	if ( ! expString.equals("never"))
          {	
            Date expires = new Date(expString);
            if( expires.before(new Date()) )
              throw new LicenseException(licFeature()+
       " license expired on "+ expires);
         }

        // Check if the ip of the server computer is right

        String nodeString = licenseProps.getString("license."+
                                                   licFeature()+".server", "*");
        
	// "*" accepts any host. Otherwise the first four bytes of the local host address are formatted
	// in dotted decimal and must equal the licensed value exactly.
	if ( ! nodeString.equals("*"))
          {
	      try
                {
                    byte [] ba = InetAddress.getLocalHost().getAddress();
                    String bs = Integer.toString(ba[0]&0xff) + "." + 
                              Integer.toString(ba[1]&0xff) + "." +
                              Integer.toString(ba[2]&0xff) + "." +
                              Integer.toString(ba[3]&0xff);
       
                  if (!bs.equals(nodeString)) 
                    {
                        throw new LicenseException(
                        licFeature()+" license only valid on IP host "
            +nodeString);
                    }
                }
               catch (Exception e) {
                // The mismatch exception thrown above is also caught here, so a wrong host is
                // reported with the "could not be verified" message.
                throw new LicenseException(
      licFeature()+" license could not be verified against host address:" +
      e.toString());
              }      

         }
         // check the start date of limited trial licenses
	 this.isTrial = false;
	 this.trialMessage = null;
        // Trial detection uses fixed key names rather than keys built from licFeature(); "trial"
        // is compared case-insensitively.
        String security = licenseProps.getString("license.ParaChat.security", null);
        if(security != null && security.equalsIgnoreCase("trial")) {
		// we have a trial license.
		this.isTrial = true;
		this.trialMessage = SERVER_TRIAL_MESSAGE;
	    String starts = licenseProps.getString("license.ParaChat.starts", null);
	    
	    log("start date, " + starts);
	    Date startDate = null;
	    // A trial license without a start date is rejected.
	    if( starts == null) {
		System.out.println("Error: invalid license. Error #ST02");
		throw new LicenseException("Error: invalid license. error #ST02");
	    }
	    // The start date is shifted by a fixed millisecond offset before comparing; if the shifted
	    // start still lies in the future, the license is rejected.
	    startDate = new Date(starts);
	    // shift the start date by a fixed offset
	    startDate.setTime(-1702967296L + startDate.getTime());
	    
	    /* compare date */
	    Date rightnow = new Date();
	    if( rightnow.before(startDate)) {
		System.out.println("Error: invalid license. Error #ST05");
		System.out.println("Your system clock may be incorrect.");
		throw new LicenseException("Error: invalid license. error #ST05");
	    }
	}
        log("got valid ParaChat license");
        
        // Defaults to 50. loadProperties later caps maxSessions with this, so getLicense must run
        // before loadProperties, as init does.
        licMaxSessions = licenseProps.getInteger("license.pchatd.maxsessions",50);
          
      }

      /**
       * Parses both strings as floats and accepts when the license version is at least the code
       * version. With code "4.01", license "4.5" passes and "4" fails. Any parse error is printed
       * and counts as a mismatch.
       */
      private boolean isValidVersion( String codeVersion, String licenseVersion )
	  {
	      log("code license,"+codeVersion); 
	      log("code license,"+licenseVersion);
	      float codeVer = (float)0.0;
	      float licenseVer = (float)0.0;
	      try{
		  codeVer = Float.valueOf(codeVersion).floatValue();
		  licenseVer = Float.valueOf(licenseVersion).floatValue();
		  return (licenseVer>=codeVer);
	      }catch(Exception ex){
		  ex.printStackTrace();
	      }
	      return false;  
	  } 
    public TypedProperties getLicenseProp() {
        return licenseProps;
    }
    
    
    /**
     * Stores the public key and domain parameters as decimal strings plus format and algorithm
     * names; the getters below parse them on demand.
     */
    public static void fillrsaProps( Properties rsaProps)
      {
        rsaProps.put( "fmt","X.509");
          rsaProps.put( "alg","DSA");
         rsaProps.put( "y","84039014324368218233728990486126586000862345580908832010808136248135725504819133314129655804835815291309596544118003552364460926063830474949438673089659961528541341265140196511836767145006460111922781720502593484651109018276182458328159577661925451183118214278987295707148105899000397783577543887440347664558");
          rsaProps.put( "q","864205495604807476120572616017955259175325408501");
          rsaProps.put( "p","178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");
          rsaProps.put( "g","174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");
	}
    

      /**
       * Each call parses a fresh BigInteger from rsaProps; calling before fillrsaProps fails
       * because rsaProps is still null.
       */
      public BigInteger getP()
      { return new BigInteger(rsaProps.getProperty("p")); }
    
      public BigInteger getQ()
      { return new BigInteger(rsaProps.getProperty("q")); }
    
      public BigInteger getG()
      { return new BigInteger(rsaProps.getProperty("g")); }

      public BigInteger getY()
      { return new BigInteger(rsaProps.getProperty("y")); }

      public String getAlgorithm()
      { return rsaProps.getProperty("alg"); }
  
      public String getFormat()
      { return rsaProps.getProperty("fmt"); }
  
      public byte [] getEncoded()
      { return null; }
    
      /**
       * The same object serves as both the key and its parameter set.
       */
      public DSAParams getParams()
      { return this; }
  
      private static byte ver1 = 1;
      private static byte ver0 = 0;
      
      /**
       * Created and filled in init before getLicense runs.
       */
      Properties rsaProps;

  

          /**
           * Requires a "0001" prefix and returns null otherwise. The rest is read in pairs, each
           * char minus '0' giving a nibble, combined as (high << 4) + low. For example, "000112"
           * yields one byte, (1<<4)+2 = 18. An odd-length remainder throws, which getLicense turns
           * into a LicenseException.
           */
          private static byte [] fromRW( String s )
          {
          if( ! s.startsWith("0001"))
          return null;
          
          s = s.substring(4);
          byte [] ba = new byte[s.length()/2];
          for( int i = 0; i < s.length(); i += 2 )
          ba[i/2]= (byte)(((s.charAt(i)-'0') << 4) + (s.charAt(i+1) - '0'));
          return ba;
          }
  

  
          public static boolean verify (File testfile){
          return false;   
      }
      
    private String host =null;
    private String clientHost = null;
    private int serverPort = -1;
    private int clientPort = -1;
    /**
     * Stored by debug; no shown code reads it.
     */
    private int debug_level;

    public String getHost() { return host; }
    public String getClientHost() { return clientHost; }
    public int getPort() { return serverPort; }
    public int getClientPort() { return clientPort; }

    /**
     * Re-reads the profanity flag through getDynamicBool on every call, overwriting the value
     * loadProperties set from serverProps alone.
     */
    public boolean isFiltered()
    { 
	isFiltered = getDynamicBool(PCHAT_IS_PROFANITY,false);
	return this.isFiltered; 
    }

    public boolean isAllowPrivate()
    { return this.isAllowprivate; }

    /** Retrieve list of banned rooms (words), separated by newlines. */

    public String retrieveBannedRooms()
    {
	if( bannedRooms == null )
	    return "";
	Vector vect = TextReader.hashToVector(bannedRooms);
	TextReader.sortStringVector(vect);
	String rooms = TextReader.vectorToNewLineString(vect);
	return rooms;
    }


    /** Retrieve List of banned room name from string (separated by ,\n) and
    save them to room profile area. */

    public boolean storeBannedRooms(String wordlist)
    {
	Hashtable hash = TextReader.linesToHashtable(wordlist);
	bannedRooms = hash;
	Vector vect =TextReader.hashToVector(hash);
	TextReader.sortStringVector(vect);
	File file = getBannedRoomNameFile();
	boolean isOK = TextReader.saveToFile(file, vect, true);
	return isOK;
    }

    /** Save the current banned room name list to the room profile area. */

    public boolean saveBannedRooms()
    {
	Hashtable hash = bannedRooms;
	Vector vect =TextReader.hashToVector(hash);
	TextReader.sortStringVector(vect);
	File file = getBannedRoomNameFile();
	boolean isOK = TextReader.saveToFile(file, vect, true);
	return isOK;
    }


    /** Add a name to the banned room name list. */

    public boolean addBannedRoom(String banroom)
    {
	if( bannedRooms == null )
	    bannedRooms = new Hashtable(4);
	if( banroom.charAt(0) == '#' )
	    banroom = banroom.substring(1);
	banroom = banroom.toLowerCase();
	bannedRooms.put(banroom, banroom);
	return saveBannedRooms();
    }


    /** Retrieve list of banned user names (separated by newlines). */

    public String retrieveBannedUsers()
    {
	// auths stays null until init builds it, so early callers get this message instead of a list.
	if( auths == null ) {
	    error("banned users, auth is null");
	    return "An error occurred. Please discontinue and contact your chat admin";
	}
	return auths.retrieveBannedUsers();
    }

    public boolean storeBannedUsers(String wordlist)
    {
	if( auths == null ) {
	    error("store banned users, auth is null");
	    return false;
	}
	return auths.storeBannedUsers(wordlist);
    }



    /** Retrieve list of banned IP addresses (separated by newlines). */

    public String retrieveBannedIPs()
    {
	if( auths == null ) {
	    error("banned users, auth is null");
	    return "An error occurred. Please discontinue and contact your chat admin";
	}
	return auths.retrieveBannedIPs();
    }

    public boolean storeBannedIPs(String wordlist)
    {
	// Unlike the other ban accessors, this one returns false here without logging.
	if( auths == null ) {
	    return false;
	}
	return auths.storeBannedIPs(wordlist);
    }


    /** Retrieve list of profane words. */

    public String retrieveAllWords()
    {
	// With no language filter, the word list is empty.
	if( profaneFilter == null )
	    return "";
	return profaneFilter.retrieveAllWords();
    }


    /** Get file name for file stored banned room names. */

    public File getBannedRoomNameFile()
    {
	String profdir = getProperties().getString(PCHAT_ROOM_PROFILES, "rooms");
	File banfile = new File(profdir, BAN_ROOM_FILE);
	if( getTrace() )
	    trace("server: server banned rooms: " + banfile);
	return banfile;
    }


    /** Read room ban list. May generate warnings. */

    public void readRoomBanList()
    {
	File banfile = getBannedRoomNameFile();
	bannedRooms = TextReader.getHashtableFromFile(banfile);
	if( bannedRooms == null )
	  warning("banned room name list not loaded.");
	if( getTrace() )
	    trace("auth: banned rooms: " + bannedRooms);
	return;
    }

    /** Get default redirect room name. */

    public String getDefaultRedirectRoom()
    {
	String  defRoom = getProperties().getString(
	    PChatServer.DEFAULT_ROOM_NAME,
	    "#Temporary");
	if( defRoom.charAt(0) != '#' )
	    defRoom = "#" + defRoom;
	return defRoom;
    }


    /** Check if a given name is one of the banned room. */

    public boolean isBannedRoomName(String chname)
    {
	if( bannedRooms == null )
	    return false;
	chname = chname.toLowerCase();
	// if there's exact match, always ban.
	if( bannedRooms.containsKey(chname) )
	   return true;
	// remove leading #, and try again.
	if( chname.charAt(0) == '#' )
	    chname = chname.substring(1);
	// try again.
	if( bannedRooms.containsKey(chname) )
	    return true;
	chname = "#" + chname;
	return bannedRooms.containsKey(chname);
    }



    /** Store the profane words. */

    public boolean storeAllWords(String allWords)
    {
	if( profaneFilter == null )
	    return false;
	return profaneFilter.storeAllWords(allWords);
    }

    public String getSoftware()
    { return "v" + versionName; }
    
    private REContext context = null;
    private File license = null;
    
    /**
     * Set by loadProperties from PCHAT_TRACE_REAL and by setTrace; it gates trace() and the
     * getTrace checks.
     */
    private boolean traceFlag = false;
    
    public boolean getTrace() { return traceFlag; }
    public void setTrace(boolean b) { traceFlag = b; }
    
    
      /**
       * Seeds default values for an install form before it is shown. "general": the chat port is
       * the HTTP port minus 100 (7877 gives 7777), and the session limit comes from the license
       * default of 1000. "files": the connect log prefix and the applet root under
       * htdocs/pchat/classes. "irc": a minimum client version. "misc": the client port copies the
       * chat port. "users" and "rooms" seed nothing.
       */
      public void initInstallForm( String form, TypedProperties props )
      {
        if( form.equals("general") )
        {
              props.put( PCHAT_HOST, props.getString( "httpd.host", "" ) );
              props.put( PCHAT_PORT, Integer.toString(
              props.getInteger( HTTP_PORT, 7877)-100 ) );
        int licMaxSess = props.getInteger("license.pchatd.maxsessions", 1000);
        props.put( PCHAT_MAXSESSIONS, Integer.toString(licMaxSess) );
              props.put( "tmp." + PCHAT_MOTD_LINE_PREFIX,
            "Welcome to ParaChat v" + versionName );
         }
         else if( form.equals("files") )
         {
              props.put( PCHAT_CONNECT_LOG_PREFIX, props.getString(
              SERVER_LOG_DIR, props.getString(TRANSCRIPT_LOG_DIR, "logs")) + File.separator + "connect" );
              File httpddir = new File(
                   props.getString(HTTP_ROOT_DIR, ""));
              File pchatdir = new File(httpddir,APPLET_PCHAT_DIR);
              File classdir = new File(pchatdir, APPLET_CLASSES_DIR);
              props.put( APPLET_ROOT, classdir.getAbsolutePath() );
         }
         else if( form.equals("irc") )
         {
              props.put( PCHAT_MIN_CLIENT_VERSION, "206");
           }
         else if( form.equals("users") )
         {
           }
           else if( form.equals("rooms") )
         {
           }
          else if( form.equals("misc") )
         {
          props.put(PCHAT_CLIENT_PORT,
                Integer.toString(props.getInteger(PCHAT_PORT,-1)));
         }
           return;
      }    
      
      
      /**
       * Copies submitted form values into props and returns messages for bad input. "general"
       * returns early after splitting the message-of-the-day text on CR/LF; StringTokenizer drops
       * empty tokens. "Hi\nBye" gives pchatd.motd1=Hi, pchatd.motd2=Bye and pchatd.motdlines=2.
       * Unknown form names add an error message.
       */
      public Vector parseInstallForm( String form, LynxRequest req,
      TypedProperties props )
      {
           Vector msgs = new Vector();
           
            if( form.equals("general") )
            {
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_PORT, "port", msgs );
         props.put( PCHAT_HOST, req.getReqString(PCHAT_HOST,""));
         props.put( PCHAT_ALLOW_TUNNELING, req.getReqString(PCHAT_ALLOW_TUNNELING,""));
         GenericREMember.parseInstallInteger( req, props, -1,
                PCHAT_MAXSESSIONS, "max chat sessions", msgs );
		StringTokenizer tok = new StringTokenizer( 
		req.getReqString("tmp."+PCHAT_MOTD_LINE_PREFIX,""), "\n\r" );
		int lineCount = 0;
		while( tok.hasMoreTokens() )
		    props.put( PCHAT_MOTD_LINE_PREFIX + 
			       ++lineCount, tok.nextToken().trim());
		props.put( PCHAT_MOTD_LINE_COUNT, Integer.toString(lineCount));
                return msgs;
            }
            else if( form.equals("files") )
            {
        props.put( PCHAT_USER_PROFILES, req.getReqString(
              PCHAT_USER_PROFILES, "") );
        props.put( PCHAT_ROOM_PROFILES, req.getReqString(
              PCHAT_ROOM_PROFILES, "") );
        props.put( APPLET_ROOT, req.getReqString( APPLET_ROOT, "") );
            props.put( PCHAT_CONNECT_LOG_PREFIX, req.getReqString(
              PCHAT_CONNECT_LOG_PREFIX, "") );
            props.put( PCHAT_CONNECT_LOG_FORMAT, req.getReqString(
              PCHAT_CONNECT_LOG_FORMAT, "") );
            }
            else if( form.equals("irc") )
            {
              props.put( PCHAT_MIN_CLIENT_VERSION, req.getReqString(
              PCHAT_MIN_CLIENT_VERSION, "") );
            props.put( PCHAT_CAN_LIST_ROOMS, req.getReqString(
              PCHAT_CAN_LIST_ROOMS, "false") );
            }
           else if( form.equals("users") )
            {
             props.put( PCHAT_ADMIN_PASSWORD, req.getReqString(
              PCHAT_ADMIN_PASSWORD, "") );
         props.put( PCHAT_RESERVED_PREFIX, req.getReqString(
              PCHAT_RESERVED_PREFIX, "") );
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_REAPER_SLEEP, "reaper sleep time", msgs );
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_ADMIN_PORT, "admin port number", msgs );
            }
            else if( form.equals("rooms") )
            {
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_SPAMLOAD_WARN, "default spamload warning limit", msgs );
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_SPAMLOAD_DISCONNECT, "default spamload disconnect limit", msgs );
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_MAX_PER_CHANNEL, "default max sessions per room", msgs );
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_MAX_IDLE_TIME, "default max user idle time", msgs );
         props.put( PCHAT_ENFORCE_URL, req.getReqString( PCHAT_ENFORCE_URL, ""));
         props.put( PCHAT_MAX_IP_SUPPRESSION, req.getReqString(PCHAT_MAX_IP_SUPPRESSION, ""));
         props.put( PCHAT_ALLOW_REMOTE_PRIVMSG,req.getReqString( PCHAT_ALLOW_REMOTE_PRIVMSG,
		"true"));
            }           
            else if( form.equals("misc") )
            {
         GenericREMember.parseInstallInteger( req, props, -1,
            PCHAT_CLIENT_PORT, "client port", msgs );
            }
            else
              msgs.addElement( "no such install form: " + form );
      
        return msgs;
      } 
      
      
            /**
             * Validates the props gathered for a form and returns human-readable problems, empty
             * when all pass.
             */
            public Vector checkInstallForm( String form,
     TypedProperties props )
      {
      Vector msgs = new Vector();
      
            if( form.equals("general") )
        {
          int port = props.getInteger(PCHAT_PORT,-1);
      if( port <= 0 )
            msgs.addElement( new String(
              "no valid port number specified" ));
        else if( ! GenericREMember.portIsFree(port) )
            msgs.addElement( new String( "port " + port + " is already in use" ));
        int maxSess = props.getInteger( PCHAT_MAXSESSIONS, 0 );      
        int licMaxSess = props.getInteger("license.pchatd.maxsessions", 1000);      
        // A licensed limit of 0 disables the session-limit comparison.
        if( licMaxSess != 0 && maxSess > licMaxSess )
        {
            msgs.addElement( new String( "server wide session limit of " +
                Integer.toString(maxSess) + " exceeds the licensed limit of "
                 + Integer.toString(licMaxSess) ) );
        }
        }
            else if( form.equals("files") || form.equals("irc") )
            {
            }
           else if( form.equals("users") )
            {
         int adminPort = props.getInteger(PCHAT_ADMIN_PORT,-1);
         // 0 is accepted as a valid admin port and skips the free-port check; negative values are
         // rejected.
         if( adminPort < 0 )
            msgs.addElement( new String(
              "invalid admin port number specified" ));
         else if( adminPort != 0 &&  ! GenericREMember.portIsFree(adminPort) )
            msgs.addElement( new String( "admin port " + adminPort + " is already in use" ));
            }
            else if( form.equals("rooms") )
            {
         int spamWarn = props.getInteger(PCHAT_SPAMLOAD_WARN,-1);
         int spamDisc = props.getInteger(PCHAT_SPAMLOAD_DISCONNECT,-1);
         // -1 (the default) is allowed for both limits.
         if( spamWarn < -1 )
            msgs.addElement( new String( "invalid spam warning limit: " +
             spamWarn));
        if( spamDisc < -1 )
            msgs.addElement( new String( "invalid spam disconnect limit: " +
             spamDisc ));
        // A disconnect limit above the warning limit is reported: warn 5 with disconnect 10 adds a
        // message, while -1/-1 passes.
        if( spamDisc > spamWarn )
           msgs.addElement( new String( "spam disconnect limit (" + spamDisc +
            ") should be < spam warning limit (" + spamWarn + ")" ));
            }
            else if( form.equals("misc") )
           {
          int clientPort = props.getInteger(PCHAT_CLIENT_PORT,-1);
      if( clientPort <= 0 )
            msgs.addElement( new String(
              "invalid client port number specified" ));
        else if( ! GenericREMember.portIsFree(clientPort) )
            msgs.addElement( new String( "client port " + clientPort + " is already in use" ));
           }
           else
              msgs.addElement( "no such install form: " + form );
      
        return msgs;
      }  
    
    /**
     * The lynx member doubles as a LogContext.
     */
    public LogContext getLynxLogContext(){
	return lynx;
    }
    
    public LogContext getLogContext(){
	return logcontext;
    }
    
      /**
       * Creates the directories and seed files for a fresh install and returns error strings. A
       * missing or non-positive chat port means nothing is done and an empty list is returned.
       * Directory and ban-list failures stop the method before any HTML is written. A failure
       * writing the two seed files returns at once. The room profile steps come last.
       */
      public Vector completeInstall(REContext context, LogContext lc, 
          TypedProperties newConfig )
      {
	  
	  Vector errors = new Vector();

	  logcontext = lc;
	  
	  int port = newConfig.getInteger(PCHAT_PORT,0);
	  if( port <= 0 )
	      return errors;

	  File tmpDir = 
	      new File(newConfig.getString(PChatServer.PCHAT_TEMP_DIR, "tmp"));
	  if( ! tmpDir.exists() )
	      tmpDir.mkdirs();
	  
	  String err = null;

	  // Create empty log directory

	  File logDir = 
	      new File(newConfig.getString(TRANSCRIPT_LOG_DIR, "logs"));
	  if( ! logDir.exists() &&  ! logDir.mkdirs() )
	      errors.addElement("could not create server log directory "
				+ logDir.getAbsolutePath() +
				". Check directory permissions.");

	  // Create empty user profiles directory

	  File ud =
	      new File(newConfig.getString(PCHAT_USER_PROFILES, "."));
	  if ( ! ud.exists()  &&  ! ud.mkdirs() )
	      errors.addElement("could not create user profile directory "+
				ud.getAbsolutePath() + ". Check dir permissions");
       	  
	  // Install empty ban list
	  File blf = new File( ud, "banlist");
	  try
              {
		  FileOutputStream fos = new FileOutputStream(blf);
		  fos.close();
	      } catch(Exception e)
		  {
		      errors.addElement(e.toString());
		  }

	  // If the above failed, abort now.
	  if( ! errors.isEmpty() )
	      return errors;

	  // Install initial testroom.html file

	  File httpd = new File(newConfig.getString(HTTP_ROOT_DIR,"httpd"));
	  File trh = new File(httpd,"testroom.html");
	   
	  // insert default_lp.ups
	  File lpUps 
	      = new File(new File(new File(new File(httpd,"pchat"),"classes"),"scripts"),"default_lp.ups");
	  byte [] testRoomHtml =
	      EncodedFiles.getBytes("install/testroom.html");
	  byte [] lpUpsTxt = 
	      EncodedFiles.getBytes("install/default_lp.ups");
	  try
              {
		  FileOutputStream fos = new FileOutputStream(trh);
		  BufferedOutputStream2 bos = new BufferedOutputStream2(fos);
		  // newConfig is handed to the writer along with the embedded bytes.
		  bos.write(testRoomHtml,newConfig);
		  bos.close();
		  
		  fos = new FileOutputStream(lpUps);
		  bos = new BufferedOutputStream2(fos);
		  bos.write(lpUpsTxt,newConfig);
		  bos.close();
		      
	      } catch(Exception e)
		  {
		      errors.addElement(e.toString());
		      return errors;
	      }

	  // Install initial room profile area if necessary

	  TypedProperties testRoomProps = null;
	  testRoomProps = 
			  ParaServer.loadProperties(EncodedFiles.getBytes("install/testroom.profile"));

	  // PCHAT_ROOM_PROFILES must be set: new File with a null path throws NullPointerException.
	  File rpd = new File(
	      newConfig.getString(PCHAT_ROOM_PROFILES, null));
	  if( ! rpd.exists() &&  ! rpd.mkdirs() )
	      errors.addElement("could not create room profile directory "+
				rpd.getAbsolutePath() + ", check dir permissions");

	  if( ( err =
		InstallLynx.saveProps(testRoomProps,
				      rpd.getPath(),"#TestRoom.profile")) != null )
	      errors.addElement("could not save default room profile: " + err);

	  return errors;
      }
    
    
    /**
     * One shared table, refilled on each getTemplateParams call; the three managers add their own
     * entries to it.
     */
    Hashtable tparams = new Hashtable();
    
    public Hashtable getTemplateParams()
    {
	tparams.put( "member.type", "pchatd" );
        tparams.put( "member.name", identifier );
	tparams.put( "member.feature", featureName );
	tparams.put( "member.version", versionName );
	tparams.put( "member.trace", getTrace()?"enabled":"disabled");
	tparams.put( "host", host);
	tparams.put( "port", Integer.toString(serverPort));
	tparams.put( "clientport", Integer.toString(clientPort));
	tparams.put( "allowTunneling", allowTunneling?"enabled":"disabled");
        // The managers are passed as arguments, so the table can be filled even before init has
        // created them.
        AuthManager.setTemplateParams( auths, tparams );
        SessionManager.setTemplateParams( sessions, tparams );
        ChannelManager.setTemplateParams( channels, tparams );
        return tparams;
    }	
    
    
    public  void authEvent(Session sess, String msg)
    {
	warning( "AuthEvent: session " +sess.getIdentifier()+" from "+
		 sess.getInetAddress() + ": "+msg );
    }

    
    /**
     * Overwritten by loadProperties, which caps it at licMaxSessions.
     */
    private int maxSessions = 500;
    /**
     * Placeholder until getLicense replaces it with the licensed value.
     */
    private int licMaxSessions = 50;
    
    public int getMaxSessions() { return maxSessions; }

    public void clearCache()
    {
	return;
    }    
    /**
     * Matches when the address starts with one of the monitored entries; monitoredIPs must have
     * been built by loadProperties.
     */
    public boolean isTraceIP(String inetAddress){
	
	if( monitoredIPs.containsAsPrefix(inetAddress) ){
	    return true;
	}
	return false;
    }
    
    public File getLicenseFile() { return license; }
    
    public REContext getContext() { return context; }
    
    public String getIdentifier() { return identifier; }
    
    public TypedProperties getDefaultProperties() { return serverProps; }
    
    private Authenticator authenticator = null;

    public Authenticator getAuthenticator() { return authenticator; }
    
    /**
     * Each logging helper tags the message with this server's identifier before passing it to the
     * context.
     */
    public void error(String what, Throwable t) 
    { context.error(identifier,what,t); }
    
    public void error(String what) 
    { context.error(identifier,what); }
    
    public void warning(String what) 
    { context.warning(identifier,what); }
    
    public void log(String what) 
    { context.log(identifier,what); }
    
    public void count(String what, int n)
    { context.count(identifier,what,n); }

    public void count(String what)
    { context.count(identifier,what,1); }
    
    
    /**
     * Reloads only the message-of-the-day keys, from the given file or from the configured config
     * path, into serverProps. Lines missing in the file become "****". A file that cannot be read
     * leaves the old lines unchanged. getMotd reads through getDynamic, so dynamic values still
     * win.
     */
    public void refreshMotd(String filename)
    {
	TypedProperties motdProps = new TypedProperties();
	String cmdprop;
	if( filename == null )
	    cmdprop = serverProps.getString(PCHAT_CONFIG,null);
	else
	    cmdprop = filename;
	
	log("reading motd from: " + cmdprop);
	if( cmdprop ==null)
	    return;
	try
	    {
		File propfile = new File(cmdprop);
		FileInputStream fis = new FileInputStream(propfile);
		
		motdProps.load(fis);
		fis.close();
	    }
	catch( FileNotFoundException ex )
	    {
		error("Unable to load motd: "+cmdprop,ex);
		return;
	    }
	catch (IOException ex)
	    {
		error("Error while loading motd: "+cmdprop,ex);
		return;
	    }
	
	int numLines = motdProps.getInteger( PCHAT_MOTD_LINE_COUNT, 0 );
	serverProps.putValue(PCHAT_MOTD_LINE_COUNT, numLines+"" );
	for( int i = 1; i <= numLines; i++ )
	    {
		String key = PCHAT_MOTD_LINE_PREFIX + i;
		serverProps.putValue( key, motdProps.getString( key, "****") );
	    }
    }
    
    
    /**
     * Loads the file into a new TypedProperties built from the current settings and swaps it in
     * only if loading succeeds, then dumps it to stdout. Cached fields such as host or maxSessions
     * do not change until loadProperties runs.
     */
    public void refreshProps(String filename)
    {
	TypedProperties newProps = new TypedProperties(serverProps);
	String cmdprop;
	if( filename == null )
	    cmdprop = serverProps.getString(PCHAT_CONFIG,null);
	else
	    cmdprop = filename;
	
	log("reading props from: " + cmdprop);
	if( cmdprop ==null)
	    return;
	try
	    {
		File propfile = new File(cmdprop);
		FileInputStream fis = new FileInputStream(propfile);
		
		newProps.load(fis);
		fis.close();
	    }
	catch( FileNotFoundException ex )
	    {
		warning("File not found: "+cmdprop);
		return;
	    }
	catch (IOException ex)
	    {
		error("Error while loading props: "+cmdprop,ex);
		return;
	    }
	
	serverProps = newProps;
	serverProps.save(System.out,"New property settings");
    }       
    public String getSiteRooms()
    {
	String str = getDynamic( DYNAMIC_SITE_ROOMS, "");

	return str;
    }

    public TypedProperties getDynamic(){
	return this.dynamicProps;	
    }
    
    /** first look up dynamicProps first, if not exist, look up serverProps. */
    public String getDynamic(String config){
	String returnProp = null;
	returnProp = this.dynamicProps.getString(config,null);
	if( returnProp != null )
	    return returnProp;
	returnProp = this.serverProps.getString(config, null);
	return returnProp;
    }
    
    /** first look up dynamicProps first, if not exist, look up serverProps. */
    public String getDynamic(String config, String defaultValue){
	String returnProp = null;
	returnProp = this.dynamicProps.getString(config,null);
	if( returnProp != null )
	    return returnProp;
	returnProp = this.serverProps.getString(config, defaultValue);
	return returnProp;
    }
    
    /** first look up dynamicProps first, if not exist, look up serverProps. */
    public int getDynamicInt(String config, int defaultValue){
	String returnProp= null;
	returnProp = this.dynamicProps.getString(config,null);
	if( returnProp != null )
	    return this.dynamicProps.getInteger(config, defaultValue);
	return this.serverProps.getInteger(config, defaultValue);
	
    }
    
    /** first look up dynamicProps first, if not exist, look up serverProps. */
    public boolean getDynamicBool(String config, boolean defaultValue){
	String returnProp= null;
	returnProp = this.dynamicProps.getString(config,null);
	if( returnProp != null )
	    return this.dynamicProps.getBoolean(config, defaultValue);
	return this.serverProps.getBoolean(config, defaultValue);
    }

    private void setDynamic(){
	this.showCopyright = this.dynamicProps.getBoolean(PCHAT_SHOW_COPYRIGHT, true);
    }
    /* Read the dynamic config file */
    public boolean readDynamic(){
	File file = getDynamicFile();
	if( file == null ){
	    System.out.println("warn, unable to get dynamic config file.");
	    warning("unable to get dynamic config file.");
	    return false;
	}	
	String filename = file.getPath();
	TypedProperties newprop = new TypedProperties();
	
	log("reading dynamic props from: " + filename);
	
	try
	    {
		
		FileInputStream fis = new FileInputStream(file);
		
		newprop.load(fis);
		fis.close();
	    }
	catch( FileNotFoundException ex )
	    {
		System.out.println("File not found: "+filename);
		warning("File not found: "+filename);
		return false;
	    }
	catch (IOException ex)
	    {
		System.out.println("Error while loading props: "+filename + ex);
		error("Error while loading props: "+filename,ex);
		return false;
	    }
	this.dynamicProps = newprop;
	if( getTrace() ){
	    log("new dynamic properties," + this.dynamicProps);
	}
	setDynamic();
	
	return true;
    }
    
    private File getDynamicFile(){
	
	  File file = null;
      String rootpath = serverProps.getString(SERVER_ROOT_DIR, null);
      
      if (rootpath == null) {
          return null;
      }
      file = new File(rootpath, CONFIG_DIR);
      file = new File(file, DYNAMIC_FILE);
      return file;
    }
    
    public boolean getChallenge(){
	return this.challengeFlag;
    }
    
    public String[] getMotd() 
    { 	
	
	int numLines = getDynamicInt(PCHAT_MOTD_LINE_COUNT, 0);
	
	String[] motd = new String[numLines + 2];
	
	String trial = "";
	if( isTrial() )
	    trial = getTrialMessage();
	
	String copyright = "(c)1996-2002 Northwind Labs [ http://www.northwind-labs.example ] "+getSoftware();
	if( !showCopyright )
	    copyright = "";
	
	motd[ 0 ] =  copyright ;

        motd[1] =  getDynamic(PCHAT_SITE_PROMOTION, " ");
        motd[1] = trial + motd[1];
	for(int i=1;i<=numLines;i++)
	    motd[i+1] = getDynamic(PCHAT_MOTD_LINE_PREFIX + i, " ");
	
	return motd; 
    }
    
    public TypedProperties getProperties() { return serverProps; }
    
    public AuthManager getAuthManager() { return auths; }
    
    public ChannelManager getChannelManager() { return channels; }
    
    public SessionManager getSessionManager() { return sessions; }
    
    public RemoteServerManager getRemoteServerManager() { return remotes; }
    
      public void stop()
      { }
        
      /**
       * Broadcasts a shutdown notice through the auth manager and disconnects its sessions. Before
       * init (auths null) it only logs. Neither the listening socket nor the thread is closed
       * here.
       */
      public void shutdown(String reason)
      {
        log( "shutdown initiated!");
        
      if( reason == null )
      reason =
              "Please try again later";
      
      if( auths != null )
 {
   auths.send( ":parachat 2009 system : touser *** THE SERVER IS BEING SHUTDOWN: " + reason );
                auths.disconnect();
 } 
      
      }
      
      public boolean challengeFlag = false;
      public char specialChar = '>';
      public String specialReplace = null;
      public String signaturePattern = null;
      
    public void loadProperties()
    {
      log( "reloading properties... (not picking up some)" );
            // the properties that are picked up here take effect immediately
            
        host = serverProps.getString(PCHAT_HOST,host);
	clientHost = serverProps.getString(PCHAT_CLIENT_HOST,host);
        traceFlag = serverProps.getBoolean(PCHAT_TRACE_REAL,false);
	  allowTunneling = serverProps.getBoolean(PCHAT_ALLOW_TUNNELING,true);
        specialChar = serverProps.getString(PCHAT_SPECIAL_CHAR,">").charAt(0);
        specialReplace = serverProps.getString(PCHAT_SPECIAL_REPLACE,null);
        signaturePattern = serverProps.getString(PCHAT_SIGNATURE_PATTERN,null);
        anonymousUserPrefix = serverProps.getString(PCHAT_ANONYMOUS_PREFIX,null);
        maxSessions = serverProps.getInteger(PCHAT_MAXSESSIONS,licMaxSessions);
        
       if( licMaxSessions != 0 && licMaxSessions < maxSessions)
        {
          warning( "ParaChat configuration asks for a session limit of "
              + Integer.toString(maxSessions) +  " but the license indicates a limit of "
             + Integer.toString(licMaxSessions) );
            maxSessions = licMaxSessions;
        }
              
      getMotd();
	this.challengeFlag = serverProps.getBoolean(PCHAT_CHALLENGE_CLIENT,false);
	
	this.allowRoaming = serverProps.getBoolean(ALLOW_ROAM,false);

	this.denyURLadmin = serverProps.getBoolean(PCHAT_DENY_URL_ADMIN,false);

	this.isAllowprivate = serverProps.getBoolean(ALLOW_PRIVATE_CHAT,true);

	this.serverCreatorURL = serverProps.getString(SERVER_CREATOR_URL,null);

	this.creatorDomains =serverProps.getString(SERVER_CREATOR_DOMAIN,null);
	 
	this.disallowedURL = serverProps.getString(SERVER_BANNED_URL,null);
	String monIP = serverProps.getString(MONITORED_IP,"");
	
	 this.isFiltered = serverProps.getBoolean(PCHAT_IS_PROFANITY, false);

	this.encLevel = serverProps.getString(ENCRYPTION_LEVEL,"chat");

	// The monitored-IP list is rebuilt from scratch on each reload.
	this.monitoredIPs = new StringList(monIP, 16, true);
	
	this.showCopyright = serverProps.getBoolean(PCHAT_SHOW_COPYRIGHT,true);

	 // The servlet exists only after start, so a reload before start leaves tunneling to be set
	 // there.
	 if ( this.tunnelServlet != null  )
	     tunnelServlet.setEnabled(allowTunneling);

	readDynamic();

    }
    
      /**
       * Optionally refreshes the context's properties, then wakes the accept loop by connecting to
       * this server's own host and port and closing at once. The loop treats that connection like
       * any other.
       */
      public void restart(boolean reload_properties)
      { 
        if( reload_properties )
            context.refreshProperties();
      
          log( "restart initiated!");
                
        try
          { 
          // unblock server thread 
        PSocket unlock = new PSocket( host, serverPort );
              unlock.close();
          } 
          catch( IOException ex )
          {
        error( "restart: IOException while unblocking server thread", ex );
          }
      }
    
    private String getMonitoredIPs()
    {
	if( monitoredIPs == null )
	    return "";
	return monitoredIPs.toString();
    }
      

      //
      // Error printing customized for this service
      //
      
      public void debug(int i)
      { debug_level = i; }

        
      public void trace(String msg)
      {
          if(traceFlag) 
            log(msg);
      }
        

      /**
       * Logs with the exception, then throws a RuntimeException carrying only the message.
       */
      public void fatal(Exception e, String msg)
      {
	  error("*** Fatal Error, aborting: "+msg,e);
	  throw new RuntimeException(msg);
      }
        
      public void fatal(String msg)
      {
	  error("*** Fatal Error, aborting: "+msg);
	  throw new RuntimeException(msg);
      }
        
      public void warning(Exception e, String msg)
      { warning(msg); }
      
      /**
       * Sends a 551 line to every connected client through auths; run then sends the same line to
       * each new connection. auths must exist, so this is only usable after init.
       */
      public void redirOn(String hostinfo)
      {
           redirMode = true;
           redirString = ":" + getHost() + " 551 system : " + hostinfo;
             auths.send( redirString );
           trace( "server redirection turned ON to "+hostinfo);
      }       
      
      public void redirOff()
      {      
           redirMode = false;
           redirString = null;
           trace( "server redirection turned OFF");
      }
      
      /**
       * Writes the redirect line, flushes and closes the socket; write errors are only traced.
       */
      protected  void redir(PSocket s)
      {
      trace( "redirecting client request: " + redirString );
      try
         {
          PrintStream str = new PrintStream(new BufferedOutputStream(s.getOutputStream()));
          str.println( redirString );
          str.flush();
          s.close();
         }
         catch( IOException ex )
         { trace("while sending redirection:"+ex); }
      }    
    
      /**
       * Accept loop that ends only when socket becomes null. A failed accept tries to open a fresh
       * server socket and skips the iteration, because ns stays null. Connections are dropped
       * while sessions is null.
       */
      public void run()
      {
	  while (socket != null)
	      {
		  PSocket ns = null;
		  try 
		      {
			  ns = socket.accept();
		      }
		  catch (Exception e) 
		      {
			  error("failed to accept incoming connection on "+
				socket +" opening a new one",e);
			  try 
			      {
			       newServerSocket(); 
			      } 
			  catch( IOException iox )
			      {
			       error( "Failed to reopen new Server Socket", iox ); 
			      }
		      } 
		  
		if( socket != null && ns != null && sessions != null )
		    {
		if( redirMode && redirString != null )
		  redir(ns);
		    else
		  sessions.handleConnection(ns);
		    }    	
	    }
	}
      
    /**
     * Closes the previous socket before binding a new one on serverPort with a backlog of 128.
     */
    protected void newServerSocket() throws IOException
    {
        if( socket != null )
            socket.close();
        // create new socket
        socket = new PServerSocket(serverPort,128);
    }

    private LanguageFilter profaneFilter = null;
    public LanguageFilter getLanguageFilter() { return profaneFilter; }
    
    /**
     * Returns false when no filter exists.
     */
    public boolean refreshFilter(){
	if( profaneFilter == null )
	    return false;
	
        return profaneFilter.refreshData();
    }
    
    /**
     * Builds <root>/config/language.filter as a canonical path. Returns null when no root is
     * configured or canonicalizing fails; whether the file exists is not checked here.
     */
    private String getFilterFile(){
	File file = null;
	
	String rootpath = serverProps.getString(SERVER_ROOT_DIR, null);

	if (rootpath == null) {
	    return null;
	}
	file = new File(rootpath, CONFIG_DIR);
	file = new File(file, FILTER_FILE);
	try {
	    String name = file.getCanonicalPath();
	    return name;
	} catch (IOException ex) { return null; }
    }
    
    
    /**
     * Chooses the filter class from config and falls back to the file-based filter with a warning.
     * Class names ending in FileWordFilter are built directly with the filter file path. Any other
     * class is created by reflection with its no-arg constructor. Every failure leaves
     * profaneFilter null and logs a warning.
     */
    private void createLanguageFilter(){
		profaneFilter = null;
		String filterClass = 
			getProperties().
			getString(PChatServer.PCHAT_FILTER_CLASS, null);
		if( filterClass == null ){
		    warning("language filter class not specified in server config.");
		    filterClass = "tordator.chat.FileWordFilter";
		}
		filterClass = filterClass.trim();

		if( filterClass.endsWith("FileWordFilter") ){
		    String filename = getFilterFile();
		    if( filename == null )
			{
			    warning("language filter file not found.");
		    	return;
		    	}
		    
		    profaneFilter = new FileWordFilter(filename);
		    log("language filter created:" + filterClass);
		    return;
		}
		
		try {
		profaneFilter = 
			(LanguageFilter) Class.forName(filterClass).newInstance();
		} catch ( ClassNotFoundException ex) {
		    profaneFilter = null;
		    warning("filter class not found.");
		    return; 
		}  catch ( InstantiationException ex) {
		    profaneFilter = null;
		    warning("filter not created. instantiation exception.");
		    return;
		}  catch ( IllegalAccessException ex) {
		    profaneFilter = null;
		    warning("filter not created. illegal access exception.");
		    return;
		} catch (Exception ex){
		    profaneFilter = null;
		    warning("filter not created. " + ex);
            return;
        }

		if( getTrace() )
		    warning("language filter created.");
    }
    
    /**
     * Wires the server up, in this order: context, license, properties, ports, settings,
     * authenticator, managers, filter, ban list, messages, lynx handlers. A LicenseException from
     * getLicense aborts init before any settings are read.
     */
    public void init(String identifier, int port, 
		     REContext context, TypedProperties dfltProps) 
	throws IOException , LicenseException
      {
      if( context == null )
            context = ParaServer.createContext( null, this );
        this.context = context;
      license = context.getLicenseFile();
        this.identifier = identifier;
      lynx = (Lynx) context.findMember("plynxd");
      rsaProps = new Properties();
      fillrsaProps(rsaProps);
        getLicense(license);
      
      // Settings precedence: the dfltProps argument, then the context's properties, then an empty
      // set.
      if( dfltProps != null )
        serverProps = dfltProps;
        if( serverProps == null && context != null )
      serverProps = context.getProperties();
      if( serverProps == null ) 
        serverProps = new TypedProperties();
           
        this.context = context;
          
	// A port argument of -1 means "take it from config"; the client port then defaults to the
	// server port.
	if( port == -1 )
	    serverPort = serverProps.getInteger(PCHAT_PORT,-1);
	else
	    serverPort = port;

          clientPort = serverProps.getInteger(PCHAT_CLIENT_PORT,serverPort);
          logger = context.getLogger();
        loadProperties();

                    
        try
            {  
              String userauth = this.getProperties().getString(PCHAT_USERCLASSES_AUTH,PCHAT_DEFAULT_AUTH);
              if( getTrace() )
                log("auth: " + userauth);
             
              // A failure here is only logged, leaving authenticator null; getExtendedNickToken
              // needs it later.
              authenticator = (Authenticator) Class.forName(userauth).newInstance();
              authenticator.init(this, this.getProperties() );
            }   
        catch( Exception e )
        { error( "Could not create an authenticator", e ); }

            sessions = new SessionManager( this );
            auths = new AuthManager( this );
            channels = new ChannelManager( this );
        remotes = new RemoteServerManager( this );
            
            socket = null;
		
		createLanguageFilter();
            readRoomBanList();
            
        // On this first call messageTable is still null and is passed as getMessageTable's
        // fallback; translateMessage needs this table set.
        messageTable = getMessageTable(
        serverProps.getString(MESSAGE_DEFAULT,"en" ));

	    
	    System.out.println( "ParaChat "+versionName +" "+
            	translateMessage("SERVER_STARTUP",null) );
        
        ChatPanelLynx cplynx = new ChatPanelLynx();
        ChatLynx clynx = new ChatLynx();
        ChatRoomLynx crlynx = new ChatRoomLynx();
        // The lynx member is looked up again and must exist, or registering the three handlers
        // throws.
        lynx = (Lynx) context.findMember("plynxd");
        lynx.addLynx("chatpanel",cplynx);
        lynx.addLynx("chat",clynx);
        lynx.addLynx("chatroom",crlynx);
        
        if( getTrace() )
        {
          if( passwdIsSignature() )
            log( "signature pattern is (" + signaturePattern + ")" );
          else
          log( "no signature pattern -- passwords are passwords" );
        }
        
        pstats = (StatsCollector) context.findMember("pstats");

    }  


    public Site findSite( String name )
    throws SiteNotFoundException, LynxServiceException, IOException {
       return lynx.findSite(name);
     }
    
    private Hashtable knownMessageTables = new Hashtable();
    /**
     * Caches one table per language name. The bundle class comes from
     * pchatd.messages.<name>.class, with an English default. A load failure is logged and the
     * table is still built around a null bundle. The current messageTable is passed in alongside
     * the bundle.
     */
    public synchronized MessageTable getMessageTable(String name)
    {
    MessageTable mt = (MessageTable) knownMessageTables.get(name);
    if( mt != null )
        return mt;
    ListResourceBundle mtr = null;
        String className = 
    serverProps.getString(
    "pchatd.messages."+name+".class", "tordator.chat.PChatMessages_en");
        try
    {
        Class cl = Class.forName(className);
        mtr = (ListResourceBundle) cl.newInstance();
    }
    catch( Exception e )
    { error( "failed to load class " + className +
     " for message table " + name, e ); }

        mt = new MessageTable(mtr, messageTable);
        if( mt != null )
            knownMessageTables.put( name, mt );

        return mt;
    }

    public String translateMessage( String msgCode, Object[] args )
    { return messageTable.format(msgCode,args); }

    String anonymousUserPrefix = null;
    String getAnonymousUserPrefix(){
	return anonymousUserPrefix;
    }
    
    /**
     * Without a configured prefix no nick is anonymous.
     */
    public boolean isAnonymousNick(String nick){
	if( getAnonymousUserPrefix() != null && nick != null )
	    return nick.startsWith(getAnonymousUserPrefix());
	return false;
    }
    
    /**
     * Brings the server up after init. Admin server or poller failures are logged and start
     * continues. The HTTP member must exist for the two servlets. The accept thread is created
     * only when serverPort is positive. Pseudo sockets and a configured redirect are set up before
     * the listening socket opens.
     */
    public void start() throws IOException
    {
	log("chat server port is " + Integer.toString(serverPort));
	try {
	    new AdminServer("admind",this);
	    new TCPPoller("tcp-pchatd",this, serverProps);
	} catch (Exception e) { error(
	    "COULD NOT START CHAT SERVER",e);
	}
	
	

	HTTPServer httpd = (HTTPServer) context.findMember("httpd");
	// The tunnel servlet is created once and reused if start runs again.
	if( tunnelServlet == null )
	    {
		tunnelServlet = new TunnelServlet();
	    }
	httpd.addServlet("/PCHAT/TUNNEL/*/*",tunnelServlet);
	tunnelServlet.setEnabled(this.allowTunneling);	
	AdNetServlet ans = new AdNetServlet();
	ans.setServer(this);
	httpd.addServlet("/pchat/adnet/*/*",ans);	    
	
	if( serverPort > 0 )
	    {
		thread = new Thread(this);
		thread.setName( this.identifier );
		thread.setDaemon(true);
		thread.setPriority(Thread.MAX_PRIORITY);
		
		String psockHost = serverProps.getString(PSSD_HOST, null);
		
		if( psockHost != null )
		    {
			int psockPort = serverProps.getInteger(PSSD_PORT,-1);
			if( psockPort > 0 )
			    PSocketManager.usePseudoSockets(psockHost, psockPort);
		    }
		// look for a redir string
		String red = serverProps.getString(
						   PCHAT_REDIR_STRING, null );
		
		if( red != null )
		    redirOn( red );
		
		newServerSocket();
		
		thread.start();
		
		log("listening on "+host+":"+serverPort);
	    }
	
	// Registration happens whether or not a listening port was opened.
	servers.addElement(this);

	lastServer = this;
	System.out.flush();	
	trace("ParaChat Server has started.");
		
    }
    
    public static PChatServer getServer(){
	return lastServer;
    }
    
    /**
     * Always the fixed "logs" directory under the context root; TRANSCRIPT_LOG_DIR is not
     * consulted.
     */
    public File getTranscriptDir(){
        
        return new File(this.context.getRootDir(), DEFAULT_TRANSCRIPT_DIR);
    }
    
    /** should return a non-null File object for valid args. */
    public File getRawRoomDataFile(String roomName,String dataName)
    {   
	if( dataName.indexOf("..") != -1 )
	    return null;
	
	if( roomName.indexOf("..") != -1 )
	    return null;
	
	dataName.replace('/',File.separatorChar);
	
	File f = new File(context.getRootDir(),"radata");
	
	return new File( new File(f,roomName), dataName );
    }
    
      
    
    /** returns number of bytes read */
    /** room directory is created if necessary. */
    public int setRawRoomData(User user, String roomName,
			      String dataName, int size, InputStream is)
      throws IOException
    {
	File f = getRawRoomDataFile(roomName, dataName);
	if( f == null )
	    throw new IOException("invalid room data name: " + roomName + ":" + dataName);
	File dir = new File( f.getParent() );
	
	if( ! dir.exists() )
	    {
		if( dir.mkdirs() )
		    {
			if( getTrace() )
			    log("created room raw data directory "+dir.getPath());
		    }
		else
		    error("could not create room raw data directory "+
			  dir.getPath());
	    }
	
        BufferedOutputStream2 fos = new BufferedOutputStream2(
						      new FileOutputStream(f));

	int n = 0;

        try
            {

		n = fos.write(size,is);

	    } catch(Exception e)
		{
		    error("error during setRAData",e);
		} finally
		    {
			try { fos.close(); } catch(Exception ignore) { }
		    }
	return n;
    }
    
    /**
     * Writes nothing for a rejected or missing path. A directory produces its entry names, one per
     * line. A file has its bytes copied into bos, with errors logged and the input always closed.
     */
    public void getRawRoomData(User user, String roomName, 
			       String dataName, BufferedOutputStream2 bos)
      throws IOException
    {
	File f = getRawRoomDataFile(roomName, dataName);
	if( f == null || ! f.exists() )
	    return;
	
	if( f.isDirectory() )
	    {
		String[] names = f.list();
		// write names
		for( int i = 0; i < names.length; i++ )
		    bos.writeln(names[i]);
		return;
	    }
	FileInputStream is = new FileInputStream(f);
	BufferedInputStream bis = new BufferedInputStream(is);
	try
	    {

		bos.write(bis);

	    } catch(Exception e)
		{
		    error("error during getRAData",e);
		} finally
		    {
			try { bis.close(); } catch(Exception ignore) { }
		    }
    }

    
    /**
     * Root, or an admin of the room (from its profile when it is not live: the room made for
     * the check is dropped again).
     */
    public boolean isRoomAdmin(User user, String roomName) throws IRCException
    {
	if( user.isRoot() )
	    return true;
	Channel c = channels.findChannel(roomName, null);
	boolean admin = c.isRoomAdmin(user.getName());
	if( c.size() == 0 )
	    channels.delete(c);
	return admin;
    }

    /**
     * Dispatches a direct lynx request on its "command" parameter. A missing user or command gives
     * RC_NOT_FOUND. getRAData and setRAData both need "room" and "name". setRAData also needs a
     * room admin and replies with the stored byte count. arooms is for root only and lists
     * "name,size" lines. Unknown commands get RC_SERVER_ERROR.
     */
    public void service(LynxRequest req, LynxResponse res) throws IOException
    {
	TypedProperties params = req.getParameters();
	String command = params.getString("command", null);
	User user = req.getUser();

	if( user == null )
	    {
		warning("direct lynx request with null user");
		res.setRespCode(LynxResponse.RC_NOT_FOUND);
		return;
		}

	if( command == null )
	    {
		warning("direct lynx request without command");
		res.setRespCode(LynxResponse.RC_NOT_FOUND);
		return;
	    }
	
	BufferedOutputStream2 os = res.getOutputStream();
	
	if( command.equals("getRAData") )
	    {
		String roomName = params.getString("room", null);
		if( roomName == null )
		    {
			warning("no room name specified for getRAData:"+
				req.toString());
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		    }
		
		String dataName = params.getString("name", null);
		if( dataName == null )
		    {
			warning("no data name specified for getRAData:"+
			req.toString());
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		    }
		
		if( getTrace() )
		    log("retrieved "+roomName+":"+dataName);
		getRawRoomData(user, roomName, dataName, os);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	else if( command.equals("setRAData") )
	    {
		String roomName = params.getString("room", null);
		if( roomName == null )
		    {
			warning("no room name specified for setRAData:"+
				req.toString());
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		    }
		
		String dataName = params.getString("name", null);
		if( dataName ==null )
		    {
			warning("no data name specified for setRAData:"+
				req.toString());
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		    }	  

		try {
		    if (! isRoomAdmin(user, roomName)) {
			warning("setRAData for " + roomName + " by non-admin " + user.getName());
			res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
			return;
		    }
		} catch (IRCException e) {
		    error("could not check the admins of " + roomName, e);
		    res.setRespCode(LynxResponse.RC_SERVER_ERROR);
		    return;
		}
		InputStream is = req.getInputStream();
		int size = req.getInputSize();
		int n = setRawRoomData(user, roomName, dataName, size, is);
		
		os.writeln(Integer.toString(n));

		if( getTrace() )
		    log("saved "+n+"/"+size+" bytes of "+
			" to "+roomName + ":" + dataName);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	else if( command.equals("arooms") )
	    {
		if( ! user.isRoot() )
		    {
		// Non-root users get RC_NOT_FOUND rather than an authorization code.
		warning("direct arooms request for non-root user:" +
				user.toString());
			res.setRespCode(LynxResponse.RC_NOT_FOUND);
			return;
		    }
		
		ChannelManager cm = getChannelManager();
		Enumeration keys = cm.channels();
		while( keys.hasMoreElements() )
		    {
			String chName = (String) keys.nextElement();
			Channel ch  = cm.channelByName(chName);
			// Skips names whose channel is gone by the time it is looked up.
			if( ch == null )
			    continue;
			os.write( ch.getName() );
			os.write( "," );
			os.write( Integer.toString( ch.size() ) );
			os.writeln();
		    }
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	res.setRespCode(LynxResponse.RC_SERVER_ERROR);
	return;
    }
    /**
     * Statistics are recorded only when a pstats member was found in init.
     */
    public void newSessionCreated(){
	if( pstats != null )
	    pstats.incr("chat/sessions/created",1);
    }
    
    
    public void chatMinutes(int n){
	if( pstats!= null )
	    pstats.incr("chat/sessions/minutes",n);
    }

    /* Get the creator urls for this service */
    public String getCreatorDomains(){
	return creatorDomains;
    }

    /* Get the disallowed urls for this service */
    public String getDisallowedURLs(){
	return this.disallowedURL;
    }

    /* Get the server creator url */
    public String getServerCreatorURL(){
	return this.serverCreatorURL;
    }
	/**
	 * With no checker set, isValidCreatorURL rejects every URL.
	 */
	CreatorUrlChecker creatorUrlChecker = null;
    public void setCreatorUrlChecker(CreatorUrlChecker creatorUrlChecker) {
	if(this.traceFlag)
	    log("setting creatorURLchecker to "+creatorUrlChecker);
	this.creatorUrlChecker = creatorUrlChecker;
    }
    
    // Check for the validity of the url   
    public boolean isValidCreatorURL( Channel c, String url){
	if( this.creatorUrlChecker == null )
	    return false;
	return this.creatorUrlChecker.isValidCreatorURL( c, url);
    }
    
    /**
     * nextToken with a delimiter set also changes the tokenizer's delimiters for later calls, so
     * callers continue with space, '!', ':' and '@' as separators.
     */
    public String getNickToken(StringTokenizer t)
    {
    String s =  t.nextToken(" !:@");
        return getNickToken(s);
    }
    
    public String getExtendedNickToken(StringTokenizer t)
    {
    String s =  t.nextToken(" !:@");
        return getExtendedNickToken(s);
    }
    
    public String getNickToken(String s)
    {
    return s;
    }
    
    /**
     * Keeps a leading '#' or '&' and sanitizes only the rest, so "#Bob" becomes '#' plus the
     * sanitized "Bob". A lone "#" and empty or null input come back unchanged. Needs a non-null
     * authenticator.
     */
    public String getExtendedNickToken(String s)
    {
    if( s == null || 
        s.length() == 0 ) 
        return s;
        
    char ch = s.charAt(0);
    
    if( ch == '#' || ch == '&' )
        {
          String rest = s.substring(1);
          if( rest != null && rest.length() != 0 )
        return ch + getAuthenticator().sanitizeUserName(rest); 
            else
        return s;
        }
    else
    return getAuthenticator().sanitizeUserName(s);
    }
    
    public boolean passwdIsSignature()
    { return signaturePattern != null; }
    /**
     * Accepts everything when no pattern or a blank pattern is set. Otherwise %c is replaced by
     * the channel and %n by the nick, and the MD5 string of the result must equal s exactly.
     * Pattern "%n@%c" with nick "bob" and channel "#chat" expects the MD5 of "bob@#chat".
     */
    public boolean isValidSignature( String s, String nick, String channelName ){
	if( this.signaturePattern == null || this.signaturePattern.trim().equals(""))
	{
	    warning( "no signature pattern -- assume its ok" );
	    return true;
	}

        String clearText, expectedSignature;


        if( getTrace() )
           log( "checking signature "+s+
            " for nick="+nick+", channel="+channelName+", goop="+signaturePattern);

  	clearText = Utils.replace(signaturePattern,"%c", channelName);
  	clearText = Utils.replace(clearText,"%n",nick);
	
	if( getTrace() )
	    log( "clear text would have been " + clearText );

	expectedSignature = new MD5(clearText).toString();
	
	if(  ! expectedSignature.equals(s) )
	    {
		if( getTrace() )
		    log( "expected: " + expectedSignature + ", got: "+ s );
              
		return false;
	    }
	else {
	    if( getTrace() )
		log( "correct MD5 signature: "+s);
      
	    return true;
	}
	
    }
}
