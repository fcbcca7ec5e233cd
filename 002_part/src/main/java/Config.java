/*
 * Holds the chat client's settings as one shared static table of string keys, built from built-in
 * defaults, a config file and an optional language file fetched relative to the applet's code
 * base, with applet parameters able to override them. init must run first. It creates the layered
 * Properties, loads and merges the files, adds lower-case copies of keys, reads the two override
 * switches and the list of permitted applet parameters, and copies old upper-case parameter names
 * onto current keys. The get family then answers each lookup in a fixed order: ad keys go through
 * their own switch, then applet parameters when allowed, then file values, then the defaults.
 * Every field is static, so all callers see the same settings.
 */
import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds no instance state; the public constructor only resets the static tables.
 */
public final class Config {

	/**
	 * Live settings table whose defaults layer is theDefault, so getProperty falls back to the
	 * built-in value for any key that was never loaded. It stays null until initVariables runs,
	 * and until then get returns null.
	 */
	private static Properties properties = null;
	/**
	 * Holds built-in values only, filled from defaultTable; getBoolean(key) reads it directly when
	 * a loaded value is not a recognised boolean word.
	 */
	private static Properties theDefault = null;
	/**
	 * Used as a set, with each name mapped to itself, of applet parameters still honoured after
	 * initAllowedHtml turns general override off; null means there is no such list.
	 */
	private static Hashtable allowedAppletParms = null;
	/**
	 * Source of applet parameters for every lookup; it is null when the class is set up through
	 * the public constructor.
	 */
	private static Applet guiApplet;

	public static final String CONFIG_DIR = "conf/";
	public static final String CONFIG_FILE = CONFIG_DIR + "chat.conf";

	/**
	 * Both switches start true and are only ever set to false in this class; initVariables does
	 * not reset them, so a false left by an earlier init call stays in force.
	 */
	private static boolean allowOverride = true;
	private static boolean allowAdOverride = true;

	/**
	 * Read by initSpecial: a value of false or no stops applet parameters from overriding non-ad
	 * keys.
	 */
	public static final String ALLOW_OVERRIDE = "ctrl.Override";
	public static final String ALLOW_AD_OVERRIDE = "ctrl.AdsOverride";
	/**
	 * Names are separated by commas or spaces; when this key is present, only the listed
	 * parameters can override and allowOverride is cleared.
	 */
	public static final String ALLOWED_APPLET_PARMS = "ctrl.AllowedAppletParms";		// pass in as applet parms

	public static final String UI_UPPER_AD = "ctrl.UpperAd";
	public static final String UI_LOWER_AD = "ctrl.LowerAd";
	public static final String UI_LOGO_AD = "ctrl.LogoAd";
	public static final String UI_TEXT_AD = "ctrl.TextAd";
	public static final String UI_LANGUAGE = "ctrl.Language";
	public static final String UI_AC = "ctrl.Ac";
	public static final String UI_ON_CONNECT = "ctrl.OnConnect";
	public static final String UI_MULTILINEINPUT = "ctrl.MultilineInput";
	public static final String UI_NO_PRIVATE = "ctrl.NoPrivate";
	public static final String UI_NO_USERINFO = "ctrl.NoUserInfo";
	public static final String UI_NO_FLOAT = "ctrl.NoFloat";
	public static final String UI_NO_SURF = "ctrl.NoSurf";
	public static final String UI_NO_FAQ = "ctrl.NoHelp";
	public static final String UI_NO_CONTROLS = "ctrl.NoControls";
	public static final String UI_NO_CONNECT = "ctrl.NoConnect";
	public static final String UI_LOGINONLOAD = "ctrl.LoginOnLoad";
	public static final String UI_DISCONNECTONBACK = "ctrl.DisconnectOnBack";
	public static final String UI_NO_IGNORE = "ctrl.NoIgnore";

	public static final String UI_NO_USERS = "ctrl.NoUserList";
	public static final String UI_NO_COUNT = "ctrl.NoCount";
	public static final String UI_NO_ROOM = "ctrl.NoRoom";
	public static final String UI_NO_USER = "ctrl.NoUser";
	public static final String UI_NO_INPUT = "ctrl.NoInput";
	public static final String UI_NO_SEND = "ctrl.NoSend";
	public static final String UI_NO_EMAIL = "ctrl.NoEmail";
	public static final String UI_NO_REAL = "ctrl.NoReal";
	public static final String UI_NO_PASS = "ctrl.NoPass";
	public static final String UI_RUN_SIGNUP = "ctrl.Signup";
	public static final String UI_LIST_LEFT = "ui.UsersLeft";

	public static final String UI_ADMIN_BAN_IP = "ctrl.AdminBanIP";

	public static final String UI_CONTROL_FONT = "label.ControlFont";
	public static final String UI_CONTROL_SETTINGS = "label.ControlSettings";
	public static final String UI_CONTROL_ABOUT = "label.ControlAbout";
	public static final String UI_CONTROL_FONT_SIZE = "label.ControlFontSize";
	public static final String UI_CONTROL_FONT_STYLE = "label.ControlFontStyle";
	public static final String UI_CONTROL_FONT_COLOR = "label.ControlFontColor";
	public static final String UI_CONTROL_WIN_COLOR = "label.ControlWindowColor";
	public static final String UI_DOUBLE_SPACE = "label.DoubleSpace";
	public static final String UI_BEEP_ENTER = "label.BeepEnter";
	public static final String UI_BEEP_EXIT = "label.BeepExit";
	public static final String UI_JOIN_MSG = "label.JoinMessage";
	public static final String UI_PAGE_ADMIN = "label.PageAdmin";

	// translated...
	public static final String UI_NICKNAME = "label.Nickname";
	public static final String UI_REALNAME = "label.Realname";
	public static final String UI_EMAILADDR = "label.Email";
	public static final String UI_PASSWORD = "label.Password";

	public static final String UI_BGCOLOR = "ui.BgColor";
	public static final String UI_FGCOLOR = "ui.FgColor";
	public static final String UI_LIST_FG = "ui.UsersFg";
	public static final String UI_LIST_BG = "ui.UsersBg";
	public static final String UI_USERS_LIST = "ui.UsersList";
	public static final String UI_RENDERER = "ui.Renderer";
	public static final String UI_UNICODENICK = "ui.UnicodeNick";
	public static final String UI_FAQURL = "ui.HelpPage";
	public static final String UI_LOGIN_INFO = "ui.LoginInfo";

	public static final String UI_MOD_HELP = "ui.Mod.MenuHelp";
	public static final String UI_MOD_FAQ = "ui.Mod.MenuFAQ";

	// color strings
	public static final String UI_COLOR_WHITE = "label.White";
	public static final String UI_COLOR_BLACK = "label.Black";
	public static final String UI_COLOR_RED = "label.Red";
	public static final String UI_COLOR_GREEN = "label.Green";
	public static final String UI_COLOR_BLUE = "label.Blue";
	public static final String UI_COLOR_GRAY = "label.Gray";
	public static final String UI_COLOR_YELLOW = "label.Yellow";
	public static final String UI_COLOR_MEGENTA = "label.Magenta";
	public static final String UI_COLOR_CYAN = "label.Cyan";
	public static final String UI_COLOR_VIOLET = "label.Violet";

	// fonts
	public static final String UI_TEXT_FONT = "label.TextFont";
	public static final String UI_FONT_SMALL = "label.FontSmall";
	public static final String UI_FONT_MEDIUM = "label.FontMedium";
	public static final String UI_FONT_LARGE = "label.FontLarge";
	public static final String UI_FONT_XLARGE = "label.FontXlarge";
	public static final String UI_FONT_REGULAR = "label.FontRegular";
	public static final String UI_FONT_BOLD = "label.FontBold";
	public static final String UI_FONT_ITALIC = "label.FontItalic";

	// translated
	public static final String UI_TYPE_HERE = "ui.TypeHere";
	public static final String UI_PRIVATE_CHAT = "ui.PrivateChatTo";

	// buttons
	public static final String UI_BUTTON_OK = "button.OKconnect";
	public static final String UI_BUTTON_SEND = "button.Send";
	public static final String UI_BUTTON_SUBMIT = "button.Submit";
	public static final String UI_BUTTON_CONNECT = "button.Connect";

	public static final String UI_BUTTON_SURF = "button.Surf";
	public static final String UI_BUTTON_HELP = "button.Help";
	public static final String UI_BUTTON_CONTROLS = "button.Controls";
	public static final String UI_BUTTON_FLOAT = "button.Float";
	public static final String UI_BUTTON_PRIVATE = "button.Private";
	public static final String UI_BUTTON_IGNORE = "button.Ignore";	// ignore user button
	public static final String UI_BUTTON_ACCEPT = "button.IgnoreAccept";
	public static final String UI_BUTTON_USER = "button.UserInfo";	// user info button
	public static final String UI_BUTTON_UNFLOAT = "button.Unfloat";

	public static final String UI_BUTTON_SIGNOUT = "button.SignOut";
	public static final String UI_BUTTON_EXITPRI = "button.ExitPrivate";

	public static final String UI_BUTTON_FORWARD = "button.Forward";
	public static final String UI_BUTTON_ANSWER = "button.Answer";
	public static final String UI_BUTTON_EDIT = "button.Edit";
	public static final String UI_BUTTON_DELETE = "button.Delete";
	public static final String UI_BUTTON_DELALL = "button.DelAll";
	public static final String UI_BUTTON_POST = "button.Post";

// ads.
	public static final String UI_POPUP_URL = "ui.PopupURL";
	public static final String UI_POPUP_DELAY = "ui.PopupDelay";

	// min ui text configuration commands
	public static final String UI_TEXT_MAX = "ui.TextMax";
	public static final String UI_USER_NUM = "ui.UserCount";

// Chat Room configuration.
	public static final String UI_RICHCHAT_BG = "ui.ChatBgColor";
	public static final String UI_CHAT_USER_FG = "ui.ChatUserFg";
	public static final String UI_CHAT_SYSTEM_FG = "ui.ChatSystemFg";
	public static final String UI_CHAT_LINK_FG = "ui.ChatLinkFg";
	public static final String UI_CHAT_TEXT_FG = "ui.ChatTextFg";


// signup input commands
	public static final String INPUT_NICKNAME = "ctrl.Nickname";
	public static final String INPUT_REALNAME = "ctrl.RealName";
	public static final String INPUT_EMAILADDR = "ctrl.EmailAddr";
	public static final String INPUT_PASSWORD = "ctrl.Password";
	public static final String INK_LEVEL = "ctrl.InkLevel";

	public static final String CLOSE_PRIVATE = "ctrl.ClosePrivate";

// network commands
	public static final String NET_SERVER_NAME = "ServerName";
	public static final String NET_SERVER_PORT = "ServerPort";
	public static final String NET_HTTP_PORT = "HTTPPort";
	public static final String NET_CHANNEL = "Channel";
	public static final String NET_SIGNUP_NAME = "net.SignupServerName";
	public static final String NET_SIGNUP_PORT = "net.SignupPort";
	public static final String NET_PORT_POOL = "net.PortPool";
	public static final String NET_HEARTBEAT = "net.Heartbeat";
	public static final String NET_NO_DIRECT_SAVE = "net.NODSTS";
	public static final String NET_CONNECTALG = "net.Protocol";

	// messages
	public static final String MSG_NOJOINMSG = "ctrl.NoJoin";
	public static final String MSG_JOINED = "msg.Joined";
	public static final String MSG_LEFT = "msg.Left";
	public static final String MSG_LOGGED_OFF = "msg.LoggOff";
	public static final String MSG_DISCONNECTED = "msg.Disconnected";
	public static final String MSG_EMAIL_ALERT = "msg.EmailAlert";
	public static final String MSG_CONNECT_FAILED = "msg.ConnectionFailed";
	public static final String MSG_SELECT_CHANNEL = "msg.SelectChannel";
	public static final String MSG_SELECT_USER = "msg.SelectUser";
	public static final String MSG_IGNORE_USER = "msg.Ignore";
		public static final String MSG_STOP_IGNORING = "msg.StopIgnoring";	// message displayed when a user stopped ignoring
	public static final String MSG_NOT_LOAD_CODE = "msg.CouldNotLoadCode";
	public static final String MSG_COMMAND_EXCEPTION = "msg.CommandExpection";
	public static final String MSG_QUESTION_SUBMITTED = "msg.QuestionSubmitted";
	public static final String MSG_PAGE_FOUND = "msg.PageFound";
	public static final String MSG_PAGE_REQUEST = "msg.PageRequest";

	public static final String DOMINANT_COLOR = "ui.DominantColor";
		public static final String MSG_NO_SELECTED_ROOM = "msg.NoSelectedRoom";
		public static final String MSG_NO_ROOM_NAME = "msg.NoRoomName";
		public static final String MSG_SELECT_SEARCHED_USER = "msg.SelectSearchedUser";
		public static final String MSG_SELECT_SEARCHED_CHANNEL = "msg.SelectSearchedChannel";

	// new key, old upper-case applet parameter name
	private static String[][] compatibles = {
		{ UI_MULTILINEINPUT, "MULTILINEINPUT" },
		{ UI_NO_PRIVATE, "NOPRIVATE" },
		{ UI_NO_SURF, "NOSURF" },
		{ UI_NO_FLOAT, "NOFLOAT" },
		{ UI_FAQURL, "FAQURL" },
		{ UI_BGCOLOR, "BGCOLOR" },
		{ UI_FGCOLOR, "FGCOLOR" },
		{ UI_ON_CONNECT, "ONCONNECT" },
		{ UI_RENDERER, "RENDERER" },
		{ NET_HEARTBEAT, "HEARTBEAT" },
		{ MSG_NOJOINMSG, "NOJOINMSG" },
		{ UI_LOGINONLOAD, "LOGINONLOAD" },
		{ INPUT_NICKNAME, "NICKNAME" },
		{ INPUT_REALNAME, "REALNAME" },
		{ INPUT_EMAILADDR, "EMAILADDR" },
		{ INPUT_PASSWORD, "PASSWORD" },
		{ NET_CONNECTALG, "CONNECTALG" } };

	// built-in default values
	private static String[][] defaultTable = {

		// ads, etc.
		{ ALLOW_OVERRIDE, "true" },
		{ ALLOW_AD_OVERRIDE, "true" },
		{ UI_UPPER_AD, "true" },
		{ UI_LOWER_AD, "true" },
		{ UI_LOGO_AD, "true" },
		{ UI_TEXT_AD, "false" },
		{ UI_AC, "false" },
		{ UI_DISCONNECTONBACK, "true" },

		// the following are translated.
		{ UI_NICKNAME, "User Name [required]" },
		{ UI_REALNAME, "Your Full Name [optional]" },
		{ UI_EMAILADDR, "Email Address [optional] " },		// notice the space before ].
		{ UI_PASSWORD, "Your Password [optional]" },

		{ UI_CONTROL_FONT, "Font" },
		{ UI_CONTROL_SETTINGS, "Settings" },
		{ UI_CONTROL_ABOUT, "About" },
		{ UI_CONTROL_FONT_SIZE, "Font Size" },
		{ UI_CONTROL_FONT_STYLE, "Font Style" },
		{ UI_CONTROL_FONT_COLOR, "Font Color" },
		{ UI_CONTROL_WIN_COLOR, "Window Color" },
		{ UI_DOUBLE_SPACE, "Double Space" },
		{ UI_BEEP_ENTER, "Beep on Enter" },
		{ UI_BEEP_EXIT, "Beep on Exit" },
		{ UI_JOIN_MSG, "Join/Leave Message" },
		{ UI_PAGE_ADMIN, "Page Room Admin" },
		{ UI_BGCOLOR, "CCCC99" },
		{ UI_FGCOLOR, "000000" },

		{ UI_USERS_LIST, "extended" },
		{ UI_RENDERER, "DrawText" },
		{ UI_FAQURL, "http://www.chat.example/faq" },

		{ UI_LOGIN_INFO, "" },

		{ UI_USER_NUM, "User(s) in" },

		{ UI_COLOR_WHITE, "White" },
		{ UI_COLOR_BLACK, "Black" },
		{ UI_COLOR_RED, "Red" },
		{ UI_COLOR_GREEN, "Green" },
		{ UI_COLOR_BLUE, "Blue" },
		{ UI_COLOR_GRAY, "Gray" },
		{ UI_COLOR_YELLOW, "Yellow" },
		{ UI_COLOR_MEGENTA, "Magenta" },
		{ UI_COLOR_CYAN, "Cyan" },
		{ UI_COLOR_VIOLET, "Violet" },

		{ UI_TEXT_FONT, "Text Font" },
		{ UI_FONT_SMALL, "Small" },
		{ UI_FONT_MEDIUM, "Medium" },
		{ UI_FONT_LARGE, "Large" },
		{ UI_FONT_XLARGE, "Extra Large" },
		{ UI_FONT_REGULAR, "Regular" },
		{ UI_FONT_BOLD, "Bold" },
		{ UI_FONT_ITALIC, "Italic" },

		{ UI_TYPE_HERE, "Type here" },
		{ UI_PRIVATE_CHAT, "private chat with" },

		{ UI_BUTTON_OK, "OK, Connect!" },
		{ UI_BUTTON_SEND, "Send" },
		{ UI_BUTTON_SUBMIT, "Ask" },
		{ UI_BUTTON_CONNECT, "Connect" },

		{ UI_BUTTON_SURF, "Surf" },
		{ UI_BUTTON_HELP, "Help" },
		{ UI_BUTTON_CONTROLS, "Controls" },
		{ UI_BUTTON_FLOAT, "Float" },
		{ UI_BUTTON_PRIVATE, "Private Chat" },
		{ UI_BUTTON_IGNORE, "Ignore User" },
		{ UI_BUTTON_ACCEPT, "Accept User" },
		{ UI_BUTTON_USER, "User Info" },
		{ UI_BUTTON_UNFLOAT, "Shrink" },

		{ UI_BUTTON_SIGNOUT, "Log off" },
		{ UI_BUTTON_EXITPRI, "Exit" },

		{ UI_BUTTON_FORWARD, "Forward" },
		{ UI_BUTTON_ANSWER, "Answer" },
		{ UI_BUTTON_EDIT, "Edit" },
		{ UI_BUTTON_DELETE, "Delete" },
		{ UI_BUTTON_DELALL, "Delete All" },
		{ UI_BUTTON_POST, "Post" },

		// network.
		{ NET_CONNECTALG, "t" },

		// messages.
		{ MSG_JOINED, "has joined room" },
		{ MSG_LEFT, "has left room" },
		{ MSG_LOGGED_OFF, "You logged off" },
		{ MSG_DISCONNECTED, "Disconnected:" },
		{ MSG_CONNECT_FAILED, "Connection failed." },
		{ MSG_SELECT_USER, "Please select a user." },
		{ MSG_SELECT_CHANNEL, "Please select a chat room." },
		{ MSG_IGNORE_USER, "Ignored:" },
		{ MSG_STOP_IGNORING, "You have stopped ignoring" },

		{ MSG_NOT_LOAD_CODE, "Could not dynamically load code for command:" },
		{ MSG_COMMAND_EXCEPTION, "Command Exception:" },

		{ MSG_QUESTION_SUBMITTED, "Your question has been submitted." },
		{ MSG_PAGE_FOUND, "You will be contacted by operator ASAP." },
		{ MSG_PAGE_REQUEST, "Request for Assistance." },

		{ DOMINANT_COLOR, "FF0000" },

			{ MSG_NO_SELECTED_ROOM, "You must select a chat room from the list below." },
			{ MSG_NO_ROOM_NAME, "You must enter an alpha-numeric room name." },
			{ MSG_SELECT_SEARCHED_USER, "Please select a user from the search list below." },
			{ MSG_SELECT_SEARCHED_CHANNEL, "Please select a chat room from the search list below." }
		};


	/**
	 * Resets the shared tables to the built-in defaults with no applet attached; main uses this to
	 * reach saveDefault without loading any file.
	 */
	public Config() {
		initVariables (null);
	}

	// load compatibles table entries.
	private static void populateOld() {
		// Each old upper-case name is looked up through get, so it obeys the same applet-parameter
		// rules as any key. A hit is written under the new key, replacing any file value there;
		// for example an applet parameter NOSURF=true makes ctrl.NoSurf "true".
		for (int i=0; i<compatibles.length; i++) {
			String s = get (compatibles[i][1]);
			if (s != null) properties.put(compatibles[i][0], s);
		}
	}

	public static void init(Applet applet) {
		initVariables (applet);
		// Both files are resolved against the code base, so chat.conf is read from conf/ beside
		// the applet classes. loadFile's result is ignored, so a failed load leaves the defaults
		// in force.
		URL codeBase = applet.getCodeBase ();

		// open default files.
		loadFile (codeBase, CONFIG_FILE, properties);
		// Lower-case copies are added right after each load so that a key can be found under its
		// exact spelling or under its all-lower-case spelling.
		lowerCase (properties);

		// override with language file if any.
		String lang = get (UI_LANGUAGE);
		// ctrl.Language is read through get after the main file is in, so it can come from that
		// file or, while override is still allowed, from an applet parameter. Its value becomes a
		// file name under conf/.
		if (lang != null) {

			// property objects for overriding strings.
			Properties tmpProperties = new Properties ();

			// try to load language file.
			loadFile (codeBase, CONFIG_DIR + lang, tmpProperties);
			// Every key in the language file replaces the same key from chat.conf, and keys the
			// language file lacks keep their earlier values.
			copyNewLang (tmpProperties, properties);
			lowerCase (properties);
		}
		// The switches are read only after both files are merged, so either file can turn them
		// off. They are read before populateOld so that the old parameter names obey them.
		initSpecial (properties);
		// Runs after initSpecial; a parameter list clears allowOverride whatever ctrl.Override
		// says.
		initAllowedHtml (properties);
		populateOld();
		// This final pass also gives the keys written by populateOld their lower-case copies.
		lowerCase (properties);
	}

	private static void initAllowedHtml(Properties properties) {
		String paramString = properties.getProperty (ALLOWED_APPLET_PARMS);
		// With no list configured, any list from an earlier call is dropped and allowOverride is
		// left as it was.
		if (paramString == null) {
			allowedAppletParms = null;
			return;
		}

		allowedAppletParms = new Hashtable (17);
		// Commas and spaces both separate names and empty tokens are skipped, so "ui.BgColor,
		// ui.FgColor" yields exactly ui.BgColor and ui.FgColor.
		StringTokenizer st = new StringTokenizer (paramString, ", ");
		while (st.hasMoreTokens ()) {
			String str = st.nextToken ();
			allowedAppletParms.put (str, str);
		}

		// only the listed applet parameters may override from now on
		allowOverride = false;
	}

	private static void initSpecial(Properties properties) {
		// An absent key reads as "true", so only an explicit false or no clears the flag; case is
		// ignored and surrounding spaces are trimmed. Nothing here sets a flag back to true.
		if (isFalse (properties.getProperty (ALLOW_OVERRIDE, "true").trim())) {
			allowOverride = false;
		}

		if (isFalse (properties.getProperty (ALLOW_AD_OVERRIDE, "true").trim()) ) {
			allowAdOverride = false;
		}
	}

	// i18n, every entry of the language file replaces the current one.
	private static void copyNewLang(Properties newLang, Properties properties) {
		// Keys arrive in hash order, which does not matter because each key is written
		// independently.
		Enumeration e = newLang.keys();
		while (e.hasMoreElements ()) {
			Object key = e.nextElement ();
			properties.put (key, newLang.get (key));
		}
	}

	/**
	 * Reads Java properties format from the URL and overwrites entries that have the same key. Any
	 * exception, such as a missing file or a bad URL, is printed as a short code and reported as
	 * false, after the stream is closed if it had been opened.
	 */
	private static boolean loadFile(URL codeBase, String file, Properties properties) {
		FilterInputStream dataIn = null;
		try {
			URL url = new URL (codeBase, file);	
			URLConnection connection = url.openConnection ();	
			connection.setDoInput (true);
			dataIn = new DataInputStream (connection.getInputStream ());
			FilterInputStream in = new BufferedInputStream (dataIn);
			properties.load (in);
			in.close ();
			dataIn.close ();
		} catch (Exception e) {
			System.out.println ("error 3892.");
			if (dataIn != null) {
				try {
					dataIn.close ();
				} catch (IOException ioe) {
				}
			}
			return false;
		}
		return true;
	}

	public static String get(String key) {
		// Before init or the constructor there is no table, so every lookup yields null.
		if (properties == null) return null;

		String theStr = null;

		// ads are handled separately.
		if (isAdPanels (key) ) {
			// Ad keys skip allowOverride and the permitted list entirely and follow only
			// allowAdOverride.
			return getAdPanelConfig (key);
		}

		// While general override is on, any applet parameter wins over the files for any non-ad
		// key.
		if (allowOverride) {

			// override config from applet parms.
			theStr = guiApplet.getParameter (key);
		}
		if (theStr != null) return theStr;

		// The permitted list is checked by exact, case-sensitive key. It only changes the result
		// once allowOverride is false, because otherwise the same parameter was already tried
		// above.
		if (allowedAppletParms != null && allowedAppletParms.containsKey (key)) {
			theStr = guiApplet.getParameter (key);
		}
		if (theStr != null) return theStr;

		// Falls through to file values and then to the built-in defaults through the Properties
		// default chain, and gives null if neither has the key. Example: with only ui.BgColor
		// permitted and no file entry, get("ui.FgColor") ignores the applet and returns "000000".
		return properties.getProperty (key);
	}

	public static String get(String key, String defaultValue) {
		String val = get (key);
		// Only an absent key uses defaultValue; a present value is returned even when it is empty.
		if (val == null) return defaultValue;
		else return val;
	}

	/**
	 * Integer.parseInt does not trim, so "25" gives 25 but " 25" or "abc" prints a message and
	 * returns defaultValue.
	 */
	public static int getInt(String key, int defaultValue) {
		String val = get (key);
		if (val == null) return defaultValue;

		int theInt = defaultValue;

		try {
			theInt = Integer.parseInt (val);
		} catch (NumberFormatException e) {
			System.out.println ("error E651. integer:" + val);
		}

		return theInt;
	}

	public static boolean getBoolean (String key, boolean defaultValue) {
		String value = get (key);
		if (value == null) return defaultValue;

		// Surrounding spaces are removed before matching, so " Yes " gives true; any value other
		// than true, yes, false or no (for example "1") gives defaultValue.
		value = value.trim ();
		if (isTrue (value) ) return true;
		else if (isFalse (value)) return false;
		else return defaultValue;
	}

	/**
	 * Unlike the two-argument form, an absent key gives false, and an unrecognised value falls
	 * back to the built-in default from theDefault rather than to a caller's value. Example:
	 * ctrl.UpperAd set to "maybe" returns true from its default "true"; a key with no built-in
	 * default returns false.
	 */
	public static boolean getBoolean (String key) {
		String value = get (key);
		if (value == null) return false;

		value = value.trim ();
		if (isTrue (value) ) {
			return true;
		} else if (isFalse (value)) {
			return false;
		} else {
			return stringToBoolean (theDefault.getProperty (key));
		}
	}

	public static void save(OutputStream out, String comment) {
		// Properties.save writes only the entries held in this table, including the lower-case
		// copies, and not the defaults layer, so values that were never loaded are not written.
		properties.save (out, comment);
	}

	// ASCII only.
	public static void saveDefault(OutputStream out, String comment) {
		if (theDefault == null) {
			System.out.println ("error, default is not initialized.");
		}

		// Writes the built-in table alone, whatever has been loaded since.
		theDefault.save (out, comment);
	}

	/**
	 * Each call creates fresh tables and discards anything loaded before, but it leaves the
	 * override switches and the permitted list untouched.
	 */
	private static void initVariables(Applet applet) {
		Config.guiApplet = applet;
		theDefault = new Properties ();
		properties = new Properties (theDefault);
		setDefaultValues (theDefault);
	}

	// adds a lower-case copy of every key.
	private static void lowerCase(Properties properties) {
		// The original keys stay. Only entries stored in this table are copied, not the defaults
		// layer, so a built-in default is still found only by its exact key. Re-putting a
		// lower-case key that is met again just rewrites the same value. Any exception is printed
		// and ends the pass.
		try {
		Enumeration e = properties.keys ();
		while (e.hasMoreElements ()) {

			Object k = e.nextElement ();
			String key = (String) k;
			Object value = properties.get (key);
			properties.put (key.toLowerCase(), value);
		}
		} catch (Exception e) {
			System.out.println ("MS sucks.");
			e.printStackTrace();
		}
	}

	private static void printCompatible() {
		// Prints each pair as new key = old parameter name; only main calls this.
		System.out.println ("### start of compatibles.");
		for (int i=0; i<compatibles.length; i++) {
			System.out.println (compatibles[i][0] + "=" + compatibles[i][1]);
		}

		System.out.println ("### end of compatibles.");
	}

	private static void setDefaultValues(Properties properties) {
		for (int i=0; i<defaultTable.length; i++) {
			// Rows are put in order, so a later row with a repeated key would overwrite an earlier
			// one.
			properties.put (defaultTable[i][0], defaultTable[i][1]);
		}
	}

	private static boolean isTrue(String key) {
		// Null counts as neither true nor false, so callers fall back to their own default.
		// Matching ignores case but not surrounding spaces, which callers trim first.
		if (key == null) return false;
		return (key.equalsIgnoreCase ("true") || key.equalsIgnoreCase ("yes"));
	}

	private static boolean isFalse(String key) {
		if (key == null) return false;
		return (key.equalsIgnoreCase ("false") || key.equalsIgnoreCase ("no"));
	}

	private static boolean stringToBoolean(String val) {
		// Anything other than true or yes, including null, gives false; the isFalse check does not
		// change the result.
		if (isTrue (val)) return true;
		if (isFalse (val)) return false;
		return false;
	}

// ad sections.

	private static boolean isAdPanels(String key) {
		// The seven ad keys are matched ignoring case, so get("ctrl.upperad") is routed to
		// getAdPanelConfig as well.
		if (key.equalsIgnoreCase (UI_UPPER_AD) ||
		key.equalsIgnoreCase (UI_LOWER_AD) ||
		key.equalsIgnoreCase (UI_LOGO_AD) ||
		key.equalsIgnoreCase (UI_TEXT_AD) ||
		key.equalsIgnoreCase (UI_POPUP_URL) ||
		key.equalsIgnoreCase (UI_POPUP_DELAY) ||
		key.equalsIgnoreCase (UI_AC) ) return true;

		return false;
	}

	private static String getAdPanelConfig(String key) {
		String theStr = null;

		// allowAdOverride starts true and is cleared when the config file sets ctrl.AdsOverride
		// to false; only then are applet parameters ignored for ad keys.
		if (allowAdOverride) theStr = guiApplet.getParameter (key);
		if (theStr != null) return theStr;
		// The lookup uses the caller's spelling. A lower-case spelling still finds file values
		// through the copies made by lowerCase, but the built-in default, for example for
		// ctrl.UpperAd, matches only its exact key.
		return properties.getProperty (key);
	}

	// writes the default table to properties.conf.
	public static void main(String[] args) {
		FileOutputStream fos = null;
		try {
			// The file is created in the current working directory; if it cannot be opened,
			// nothing else runs.
			fos = new FileOutputStream ("properties.conf");
		} catch (IOException e) {
			System.out.println ("write error, properties file.");
			return;
		}

		// Constructing the class creates the default tables that saveDefault needs; no config file
		// is read, so only the built-in values are written.
		new Config ();
		Config.saveDefault (fos, "#class properties\n");
		// The old-to-new name mapping goes to standard output, not into the file.
		printCompatible ();
	}
}
