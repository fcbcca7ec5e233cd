/*
 * Runs the chat protocol for one Session: parseMessage takes each line from the client, applies
 * the spam check, splits off the upper-cased command and hands it to dispatch. Login needs NICK
 * and USER, in either order, and happens as soon as the second of them arrives; when login is lazy
 * it waits for the first ENTER or JOIN, so that the room can be checked with the login. Until then
 * only MODE, PASS, USER, NICK, SERVER, PCH_CREATORURL, PING, PONG and QUIT are served. ENTER
 * builds a ChatControl challenge, PARACHAT carries the client's answer, and JOIN tests that answer
 * before it joins. Any IRCException a handler throws ends the connection with the exception's
 * message as the reason.
 */
package tordator.chat;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The chat protocol of one session: each line the client sends is parsed here and answered.
 * Login (PASS, USER, NICK), rooms (ENTER, JOIN), talk (PRIVMSG), moderation, queries, paging and
 * the room and server administration commands. Refusals the client must survive go back as
 * "2009 touser" lines; fatal ones (login or join refused) end the connection with a 444 line.
 */
public class IRCKernel {

    public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";

    PChatServer server;
    Session session;
    /**
     * Per-session switch: both the load check and the private-message length limit need it to be
     * true.
     */
    boolean spamDetection = true;
    /** from PASS */
    String password = null;
    /** from MODE paraver; 0 when the client is not the applet */
    int clientVersion = 0;
    /**
     * Null until a user login or a server link succeeds; cleanOut relies on that to skip parting
     * and logout.
     */
    String nick = null;
    /**
     * Kept after the user leaves a room, so whois can still report the last room.
     */
    String lastChannelName = null;
    String creatorURL = "";

    /** from NICK */
    private String userNick = null;
    /** from USER: the user name and the real name */
    private String userName = null;
    private String realName = null;
    private boolean anonymous = false;
    private boolean loggedIn = false;
    /**
     * The room the user is in: null before the first join and after cleanOut.
     */
    private Channel channel = null;
    /**
     * Made by each ENTER. While it is null, join performs no encryption check.
     */
    private ChatControl control = null;
    /** the gaps between messages, in ms: a small average is a heavy load */
    private movingAverage load = new movingAverage(8, 60000);
    /**
     * Zero until the first message, so that message adds no gap to the average.
     */
    private long lastMessage = 0;

    public IRCKernel(Session s) {
        session = s;
        server = s.getServer();
    }

    public String getCreatorURL() { return creatorURL; }
    public Channel getChannel() { return channel; }
    public void setAnonymous(boolean b) { anonymous = b; }
    public void setNick(String n) { nick = n; }

    /** the room's message table when in a room, else the server's */
    public String translateMessage0(String key) {
        return translate(key, null);
    }

    public String translateMessage1(String key, Object arg) {
        return translate(key, new Object[] { arg });
    }

    String translate(String key, Object[] args) {
        // Inside a room the room's message table is used, so each room can word its replies its
        // own way.
        if (channel != null) return channel.translateMessage(key, args);
        return server.translateMessage(key, args);
    }

    /** a note to this client only */
    public void sysMessage(String text) {
        session.send(":parachat 2009 system : touser " + text);
    }

    void sysKey(String key) { sysMessage(translateMessage0(key)); }

    String host() { return server.getHost(); }

    /**
     * The socket has closed: leave the room and the logins.
     */
    public void cleanOut() {
        // Parts only when both are set: a session that never logged in has no nick to remove.
        if (channel != null && nick != null) channel.part(nick, session);
        channel = null;
        if (nick != null && server.getAuthManager() != null) server.getAuthManager().logout(nick, session);
    }

    // -----------------------------------------------------------------------
    // parsing
    // -----------------------------------------------------------------------

    /**
     * Handles one line from the client; never throws.
     */
    public void parseMessage(String line) {
        try {
            // The hook sees every raw line, even a null one.
            UserHooks.fromClient(session, line);
            if (line == null) return;
            line = line.trim();
            if (line.length() == 0) return;
            // When this returns false the session has already been terminated, so the line is
            // dropped.
            if (!checkLoad()) return;
            int sp = line.indexOf(' ');
            // For "join #lobby key" this gives cmd "JOIN" and rest "#lobby key".
            String cmd = (sp == -1 ? line : line.substring(0, sp)).toUpperCase();
            String rest = sp == -1 ? "" : line.substring(sp + 1).trim();
            dispatch(cmd, rest, line);
        } catch (IRCException e) {
            // Login and join refusals come here: the exception's message becomes the reason for
            // disconnecting. Other exceptions are only logged, and the session stays open.
            session.terminateConnectionWithReason(e.getMessage());
        } catch (Exception e) {
            server.error("problem with message \"" + line + "\" from " + nick, e);
        }
    }

    /**
     * The spam checks: false when the session has been ended.
     */
    boolean checkLoad() {
        long now = System.currentTimeMillis();
        // Records the gap in ms since the previous line. The timestamp is updated before the
        // switches are tested, so the average stays current even while detection is off.
        if (lastMessage > 0) load.addDataPoint(now - lastMessage);
        lastMessage = now;
        if (!spamDetection || !server.getDynamicBool(PChatServer.PCHAT_SPAM_DETECTION, true)) return true;
        float avg = load.getAverage();
        int disconnect = server.getDynamicInt(PChatServer.PCHAT_SPAMLOAD_DISCONNECT, -1);
        // A small average means fast typing. Threshold 200 with lines about 100 ms apart: average
        // near 100 < 200, session ended. A threshold of 0 or below turns the check off.
        if (disconnect > 0 && avg < disconnect) {
            session.terminateConnectionWithReason(translateMessage1("SPAM_DISCONNECT", session.getInetAddress()));
            return false;
        }
        int warn = server.getDynamicInt(PChatServer.PCHAT_SPAMLOAD_WARN, -1);
        // Checked only when the disconnect threshold did not end the session; warns but keeps the
        // line.
        if (warn > 0 && avg < warn) sysMessage(translateMessage1("SPAM_WARNING", load.toString()));
        return true;
    }

    void dispatch(String cmd, String rest, String line) throws IRCException {
        if (cmd.equals("MODE")) { mode(rest); return; }
        // The password is only stored here.
        if (cmd.equals("PASS")) { password = rest; return; }
        if (cmd.equals("USER")) { user(rest); return; }
        if (cmd.equals("NICK")) { nick(rest); return; }
        if (cmd.equals("SERVER")) { serverLink(rest); return; }
        if (cmd.equals("PCH_CREATORURL")) { creatorURL = rest; return; }
        if (cmd.equals("PONG") || cmd.equals("PING")) return;
        if (cmd.equals("QUIT")) { session.snipSession(); return; }
        // Lazy-login path: the room named in ENTER or JOIN goes to login. A refusal throws and
        // ends the connection. On success loggedIn is now true, so the command below is handled as
        // usual.
        if ((cmd.equals("ENTER") || cmd.equals("JOIN")) && !loggedIn && userNick != null && realName != null)
            login(channelName(firstWord(rest)));
        if (!loggedIn) {
            // Numeric 451 refuses every other command before login.
            session.send(":" + host() + " 451 * :" + translateMessage0("NOT_CONNECTED_YET"));
            return;
        }
        if (cmd.equals("ENTER")) enter(rest);
        else if (cmd.equals("PARACHAT")) answer(rest);
        else if (cmd.equals("JOIN")) join(rest);
        else if (cmd.equals("PRIVMSG")) privmsg(rest);
        else if (cmd.equals("MODERATE")) { if (channel != null) channel.doModerateMessage(line, nick); }
        else if (cmd.equals("PCH_WHOIS")) whois(firstWord(rest));
        else if (cmd.equals("PCH_PAGE")) page();
        else if (cmd.equals("QUERY")) query(rest);
        else if (cmd.equals("BCAST")) bcast(rest);
        else if (cmd.equals("KILLROOM")) killroom(rest);
        else if (cmd.equals("TOPIC")) topic(rest);
        else if (cmd.equals("EXPEL")) expel(rest);
        else if (cmd.equals("ROOM")) room(rest);
        else if (cmd.equals("PCH_DISPLAY")) display(rest);
        else if (cmd.equals("PCH_META")) meta(rest);
        else session.send(":" + host() + " 421 " + nick + " " + cmd + " :Unknown command");
    }

    /**
     * firstWord("a b c") is "a", and afterWord("a b c") is "b c"; with no space they give the
     * whole string and "".
     */
    static String firstWord(String s) {
        int sp = s.indexOf(' ');
        return sp == -1 ? s : s.substring(0, sp);
    }

    static String afterWord(String s) {
        int sp = s.indexOf(' ');
        return sp == -1 ? "" : s.substring(sp + 1).trim();
    }

    /**
     * "lobby" becomes "#lobby". Names starting with '#' or '&', and the empty string, are returned
     * unchanged.
     */
    static String channelName(String s) {
        if (s.length() > 0 && s.charAt(0) != '#' && s.charAt(0) != '&') return "#" + s;
        return s;
    }

    // -----------------------------------------------------------------------
    // login
    // -----------------------------------------------------------------------

    void mode(String rest) {
        if (rest.equalsIgnoreCase("para u+")) {
            if (session.unicodePermitted()) {
                // The mode is echoed to the client before both directions of the session switch to
                // Unicode.
                session.send("MODE para u+");
                session.setUnicodeOut(true);
                session.setUnicodeIn(true);
            } else {
                sysKey("UNICODE_NOT_AVAILABLE");
            }
        } else if (firstWord(rest).equalsIgnoreCase("paraver")) {
            try {
                // A missing or non-numeric version resets it to 0.
                clientVersion = Integer.parseInt(afterWord(rest));
            } catch (NumberFormatException e) {
                clientVersion = 0;
            }
        } else {
            sysKey("MODE_SET_NOT_AUTHORIZED");
        }
    }

    void user(String rest) throws IRCException {
        if (loggedIn) {
            sysKey("SWITCH_NOT_AUTHORIZED");
            return;
        }
        int colon = rest.indexOf(':');
        userName = firstWord(rest);
        // "USER u1 h s :Real Name" gives userName "u1" and realName "Real Name"; with no colon,
        // the real name is everything after the first word.
        realName = colon == -1 ? afterWord(rest) : rest.substring(colon + 1);
        // Whichever of USER or NICK arrives second triggers login, unless login is lazy.
        if (userNick != null && !lazyLogin()) login(null);
    }

    void nick(String rest) throws IRCException {
        if (loggedIn) {
            sysKey("SWITCH_NOT_AUTHORIZED");
            return;
        }
        userNick = firstWord(rest);
        if (realName != null && !lazyLogin()) login(null);
    }

    /** with a signature password the login waits for the room the signature covers */
    boolean lazyLogin() {
        return server.passwdIsSignature() || server.getProperties().getBoolean(PChatServer.PCHAT_LAZY_LOGIN, false);
    }

    void login(String channelName) throws IRCException {
        String n = server.getExtendedNickToken(userNick);
        if (!server.getAuthManager().login(n, realName, session, channelName))
            throw new IRCLoginException(translateMessage0("USER_NAME_NOT_VALID"));
        // The nick is set only after the auth manager accepts it, so a failed login leaves nick
        // null.
        nick = n;
        loggedIn = true;
        String h = host();
        // Sends the welcome sequence: 001, then the message of the day between 375 and 376, one
        // 372 line per non-blank line.
        session.send(":" + h + " 001 " + nick + " :" + translateMessage0("SUCCESSFULLY_CONNECTED"));
        session.send(":" + h + " 375 " + nick + " :- " + h + " Message of the day -");
        String[] motd = server.getMotd();
        for (int i = 0; i < motd.length; i++) {
            if (motd[i] != null && motd[i].trim().length() > 0) session.send(":" + h + " 372 " + nick + " :- " + motd[i]);
        }
        session.send(":" + h + " 376 " + nick + " :End of /MOTD command");
        AuthManager auths = server.getAuthManager();
        if (auths.isSuperUser(nick)) session.send(":" + h + " 2017 " + nick + " :You are a superuser");
        if (auths.isHostAdmin(nick)) session.send(":" + h + " 2022 " + nick + " :You are a host admin");
        String siteRooms = server.getSiteRooms();
        if (siteRooms != null && siteRooms.trim().length() > 0) session.send("room siterooms " + siteRooms.trim());
    }

    /**
     * A peer server: "SERVER &lt;snick&gt; &lt;hostID&gt; :&lt;info&gt;" after PASS; the session
     * then carries the peer's multiplexed connections.
     */
    void serverLink(String rest) throws IRCException {
        StringTokenizer t = new StringTokenizer(rest, " ");
        // Needs at least a server nick and a host id, and is refused on a session that is already
        // logged in.
        if (t.countTokens() < 2 || loggedIn) throw new IRCFatalException("bad server registration");
        String snick = t.nextToken();
        String hostID = t.nextToken();
        int colon = rest.indexOf(':');
        // "SERVER s1 h7 :east" gives snick s1, hostID h7 and info "east"; with no colon, the info
        // is the host id.
        String info = colon == -1 ? hostID : rest.substring(colon + 1);
        server.getAuthManager().loginServer(snick, info, session);
        nick = snick;
        loggedIn = true;
        server.getRemoteServerManager().newServerSession(hostID, session);
        session.getKernel().nick = snick;
        server.log("server link " + hostID + " (" + info + ") from " + session.getInetAddress());
    }

    // -----------------------------------------------------------------------
    // rooms
    // -----------------------------------------------------------------------

    void enter(String rest) {
        String ch = channelName(firstWord(rest));
        // Each ENTER replaces any earlier challenge, so only the latest room's answer counts.
        control = new ChatControl();
        control.setChatServer(server);
        control.setEncryptionLevel(encryptionLevel(ch));
        control.setEnterChannel(ch);
        session.send(control.getEncryptionString(ch, nick));
    }

    /** the room's encryption level: a live room's, else its profile's, else the server's */
    String encryptionLevel(String ch) {
        // Order of precedence: the live room's level, then the level in the room's profile, then
        // the server default.
        Channel c = server.getChannelManager().channelByName(ch);
        if (c != null) return c.getEncryptionLevel();
        Properties p = server.getAuthenticator() == null ? null : server.getAuthenticator().getRoomProperties(ch);
        String level = p == null ? null : p.getProperty(Channel.CH_ENCRYPTION);
        return level == null ? server.getEncryptionLevel() : level.trim();
    }

    /** the client's answer to the challenge of ENTER: "PARACHAT &lt;phrase&gt; &lt;encrypted phrase&gt;" */
    void answer(String rest) {
        // A PARACHAT answer with no ENTER before it is ignored.
        if (control == null) return;
        StringTokenizer t = new StringTokenizer(rest, " ");
        String phrase = t.hasMoreTokens() ? t.nextToken() : null;
        // Tokens that are missing are passed as null.
        control.checkEncryption(phrase, t.hasMoreTokens() ? t.nextToken() : null);
    }

    void join(String rest) throws IRCException {
        StringTokenizer t = new StringTokenizer(rest, " ");
        if (!t.hasMoreTokens()) return;
        String chName = channelName(t.nextToken());
        String key = t.hasMoreTokens() ? t.nextToken() : null;
        // "JOIN #r PRIVATE" makes the room private and uses no key.
        boolean priv = "PRIVATE".equalsIgnoreCase(key);
        if (priv) key = null;
        if (channel != null) {
            // Without roaming, a user already in a room is refused and stays where they are.
            if (!server.isAllowRoaming()) {
                sysKey("SWITCH_NOT_AUTHORIZED");
                return;
            }
            channel.part(nick, session);
            channel = null;
        }
        if (server.isBannedRoomName(chName)) {
            sysKey("BANNED_ROOM_NAME");
            // A banned name is reported, then replaced by the server's redirect room.
            chName = server.getDefaultRedirectRoom();
        }
        if (control != null) {
            control.setJoinChannel(chName);
            // By this point any earlier room has already been left. A failed check throws and ends
            // the connection.
            if (!control.isEncryptionOK()) throw new IRCException(translateMessage1("DENY_IMPOSTER_ROOM", chName));
        }
        Channel ch = server.getChannelManager().join(chName, nick, session, key);
        channel = ch;
        lastChannelName = ch.getName();
        session.setRoomTrace(ch.getTraceBoolean());
        session.setAllowRemotePrivateMessages(ch.getAllowRemotePrivateMessages());
        if (priv) ch.setPrivate(true, nick);
        String joinLine = UserHooks.toRoom(ch, ":" + nick + "!" + userName + "@" + session.getInetAddress() + " JOIN :" + ch.getName());
        // A user hidden from the room sees their own JOIN line, but the others do not.
        if (ch.isShowingUsers(nick)) ch.send(joinLine);
        else session.send(joinLine);
        session.send(":local 332 " + ch.getName() + " :" + ch.getTopic());
        String h = host();
        StringBuffer names = new StringBuffer();
        for (Enumeration e = ch.getAllNicknames(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            if (!ch.isShowingUsers(n)) continue;
            // Names are batched into 353 lines. The buffer is flushed once it passes 400
            // characters, before the next name is added, and the last 353 line is always sent,
            // even when it is empty.
            if (names.length() > 400) {
                session.send(":" + h + " 353 " + nick + " = " + ch.getName() + " :" + names);
                names.setLength(0);
            }
            names.append(' ').append(n);
        }
        session.send(":" + h + " 353 " + nick + " = " + ch.getName() + " :" + names);
        session.send(":" + h + " 366 " + nick + " " + ch.getName() + " :End of /NAMES list");
        if (ch.isRoomAdmin(nick)) {
            session.send(":" + h + " 381 " + nick + " :You are an administrator of " + ch.getName());
            // Room admins also learn why the room is closed, if it is.
            if (ch.closeReason != null) sysMessage(translateMessage1("SORRY_ROOM_CLOSED", ch.closeReason));
        }
        ch.sendModerate(session);
    }

    boolean isSuperUser() {
        return server.getAuthManager().isSuperUser(nick);
    }

    boolean isRoomAdmin(Channel ch) {
        return isRoomAdminOf(ch, nick);
    }

    static boolean isRoomAdminOf(Channel ch, String who) {
        return ch != null && ch.isRoomAdmin(who);
    }

    // -----------------------------------------------------------------------
    // talk
    // -----------------------------------------------------------------------

    void privmsg(String rest) {
        String target = firstWord(rest);
        String text = afterWord(rest);
        // The IRC-style leading colon on the text is removed.
        if (text.startsWith(":")) text = text.substring(1);
        if (target.length() == 0) return;
        if (channel != null) {
            FilterReply reply = new FilterReply();
            channel.filterMessage(text, reply);
            text = reply.filteredString;
        }
        // When a replacement is configured, text whose first character is the special character
        // has that character swapped for the replacement.
        if (server.specialReplace != null && text.length() > 0 && text.charAt(0) == server.specialChar)
            text = server.specialReplace + text.substring(1);
        if (target.charAt(0) == '#' || target.charAt(0) == '&') {
            // Messages to a room are allowed only for the room the sender is currently in.
            if (channel == null || !channel.getName().equals(target)) {
                sysKey("MESSAGE_FAILED");
                return;
            }
            if (channel.isModerated() && !channel.canSpeak(nick)) {
                sysMessage(channel.getNoSpeakMessage());
                return;
            }
            channel.send(":" + nick + " PRIVMSG " + target + " :" + text, session);
            return;
        }
        // Private messages need permission from both the server and, when the sender is in a room,
        // that room.
        if (!server.isAllowPrivate() || (channel != null && !channel.isAllowPrivate())) {
            sysKey("MESSAGE_NO_PRIVATE");
            return;
        }
        // The length limit applies only to private messages, and a limit of 0 or below turns it
        // off.
        int maxLength = server.getDynamicInt(PChatServer.PCHAT_SPAM_LENGTH, -1);
        if (spamDetection && maxLength > 0 && text.length() > maxLength) {
            sysKey("SPAM_WARNING_LENGTH");
            return;
        }
        Session to = server.getAuthManager().sessionByNick(target);
        if (to == null) {
            sysKey("MESSAGE_FAILED");
            return;
        }
        if (!to.allowsRemoteMessagesFrom(session)) {
            sysKey("MESSAGE_NO_CROSS_PRIVATE");
            return;
        }
        to.send(":" + nick + " PRIVMSG " + target + " :" + text);
    }

    void whois(String who) {
        AuthManager auths = server.getAuthManager();
        Session s = auths.sessionByNick(who);
        if (s == null || s.getKernel() == null) {
            sysKey("NO_USER_INFO_AVAILABLE");
            return;
        }
        boolean admin = isRoomAdmin(channel);
        String ip = s.getInetAddress();
        // While suppression is on, only admins of the asker's room see the IP.
        if (!admin && server.getProperties().getBoolean(PChatServer.PCHAT_MAX_IP_SUPPRESSION, false)) ip = "-";
        String room = s.getKernel().lastChannelName;
        String name = auths.getName(who);
        // Argument order for USER_INFO: nick, IP, last room, idle seconds, registered name.
        Object[] args = { who, ip, room == null ? "-" : room, new Long(s.getIdleTime() / 1000), name == null ? "" : name };
        // Counts as privileged if the user is a superuser or an admin of the room that user is in.
        boolean privs = auths.isSuperUser(who) || isRoomAdminOf(s.getKernel().getChannel(), who);
        sysMessage(translate("USER_INFO", args) + " " + translateMessage0(privs ? "HAS_ADMIN_PRIVS" : "IS_STANDARD_USER"));
    }

    void page() {
        String target = channel == null ? null : channel.getPageTarget();
        if (target == null) {
            sysKey("NO_PAGE_TARGET_SET");
            return;
        }
        session.send(":parachat 2009 system : rpl_page " + target);
    }

    void query(String rest) {
        String what = firstWord(rest);
        String arg = afterWord(rest);
        ChannelManager cm = server.getChannelManager();
        if (what.equalsIgnoreCase("channels")) {
            if (!server.getProperties().getBoolean(PChatServer.PCHAT_CAN_LIST_ROOMS, true)) {
                sysKey("LIST_NOT_ATHORIZED");
                return;
            }
            // Superusers get the data of every room; everyone else gets only the public rooms.
            String[] lines = isSuperUser() ? cm.getChannelData() : cm.getPublicChannelData();
            for (int i = 0; i < lines.length; i++) session.send(lines[i]);
        } else if (what.equalsIgnoreCase("getusers")) {
            String[] lines = cm.getUserNames(channelName(arg));
            if (lines == null) {
                sysKey("ROOM_INFO_NOT_AVAILABLE");
                return;
            }
            for (int i = 0; i < lines.length; i++) session.send(lines[i]);
        } else if (what.equalsIgnoreCase("searchuser")) {
            session.send("room userfound" + cm.findUser(arg));
        } else {
            sysKey("LIST_NOT_AVAILABLE");
        }
    }

    // -----------------------------------------------------------------------
    // administration
    // -----------------------------------------------------------------------

    void bcast(String text) {
        if (!isSuperUser()) {
            sysKey("DISPLAY_NOT_AUTHORIZED");
            return;
        }
        server.getAuthManager().send(":parachat 2009 system : touser " + text);
    }

    void killroom(String rest) {
        String room = channelName(firstWord(rest));
        if (!isSuperUser()) {
            sysMessage(translateMessage1("ROOM_KILL_NOT_AUTHORIZED", room));
            return;
        }
        // A length below 2 catches a missing name, since channelName("") stays "".
        if (room.length() < 2 || server.getChannelManager().channelByName(room) == null) {
            sysKey("ROOM_KILL_USAGE");
            return;
        }
        String reason = afterWord(rest);
        server.getChannelManager().killRoom(room, reason.length() == 0 ? translateMessage0("ROOM_HAS_BEEN_EMPTIED") : reason);
    }

    void topic(String text) {
        // isRoomAdmin is false outside any room, so TOPIC needs the user to be in a room they
        // administer.
        if (!isRoomAdmin(channel)) {
            sysKey("SET_TOPIC_NOT_AUTHORIZED");
            return;
        }
        if (text.length() == 0) {
            sysKey("SET_TOPIC_USAGE");
            return;
        }
        channel.setTopic(text);
    }

    /**
     * expel &lt;nick&gt; [banip|banc|userserver|roomserver], expel &lt;ip&gt; ipserver, expel _ip
     * &lt;ip&gt;
     */
    void expel(String rest) {
        StringTokenizer t = new StringTokenizer(rest, " ");
        if (!t.hasMoreTokens()) {
            sysKey("EXPEL_USAGE");
            return;
        }
        String who = t.nextToken();
        String how = t.hasMoreTokens() ? t.nextToken() : "";
        AuthManager auths = server.getAuthManager();
        // "expel _ip <ip>" bans the IP in the caller's own room and disconnects no one.
        if (who.equals("_ip")) {
            if (!isRoomAdmin(channel) || how.length() == 0) {
                sysKey(how.length() == 0 ? "EXPEL_USAGE" : "EXPEL_NOT_AUTHORIZED");
                return;
            }
            channel.banIP(how);
            return;
        }
        if (how.equals("ipserver")) {
            if (!isSuperUser()) {
                sysKey("EXPEL_NOT_AUTHORIZED");
                return;
            }
            Session s = auths.sessionByNick(who);
            // If no session has that nick, the word given is banned as an IP itself.
            String ip = s == null ? who : s.getInetAddress();
            auths.addBannedIP(ip);
            if (s != null) s.terminateConnectionWithReason(translateMessage1("EXPELLED_BY", nick));
            return;
        }
        Session s = auths.sessionByNick(who);
        Channel ch = s == null || s.getKernel() == null ? null : s.getKernel().getChannel();
        if (ch == null) {
            sysKey("USER_NOT_IN_ROOM");
            return;
        }
        if (!isRoomAdmin(ch)) {
            // Gets a different refusal when the target is in the caller's own room rather than
            // another one.
            sysKey(channel == ch ? "EXPEL_NOT_AUTHORIZED" : "NOT_ADMIN_FOR_USER");
            return;
        }
        // Server-wide bans also need superuser rights, on top of being admin of the target's room.
        if ((how.equals("userserver") || how.equals("roomserver")) && !isSuperUser()) {
            sysKey("EXPEL_NOT_AUTHORIZED");
            return;
        }
        // "banc" passes true to the room ban. A mode word not listed here expels the user without
        // banning.
        if (how.equals("banip") || how.equals("banc")) ch.addIPToBanList(who, how.equals("banc"));
        else if (how.equals("userserver")) auths.addBannedUser(who);
        else if (how.equals("roomserver")) server.addBannedRoom(ch.getName());
        // Every expel that gets this far ends the target's connection.
        s.terminateConnectionWithReason(translateMessage1("EXPELLED_BY", nick));
    }

    void room(String rest) {
        if (!isRoomAdmin(channel)) {
            sysKey("NO_ADMIN_PRIVS_FOR_ROOM");
            return;
        }
        String sub = firstWord(rest);
        String arg = afterWord(rest);
        if (sub.equalsIgnoreCase("close")) {
            // The close reason defaults to the standard closing message.
            channel.CloseRoom(arg.length() == 0 ? translateMessage0("ROOM_HAS_BEEB_CLOSED") : arg);
            sysKey("ROOM_HAS_BEEB_CLOSED");
        } else if (sub.equalsIgnoreCase("open")) {
            channel.OpenRoom();
            sysKey("ROOM_HAS_BEEN_REOPENED");
        } else if (sub.equalsIgnoreCase("kill")) {
            server.getChannelManager().killRoom(channel.getName(), arg.length() == 0 ? translateMessage0("ROOM_HAS_BEEN_EMPTIED") : arg);
        } else if (sub.equalsIgnoreCase("log")) {
            log(arg);
        } else if (sub.equalsIgnoreCase("password") && arg.length() > 0) {
            channel.setRoomPassword(arg);
            sysKey("ROOM_PASSWORD_SET");
        } else if (sub.equalsIgnoreCase("nopassword")) {
            channel.disableRoomPassword();
            sysKey("ROOM_PASSWORD_CLEARED");
        } else if (sub.equalsIgnoreCase("moderate")) {
            channel.doModerate(arg.length() == 0 ? null : arg);
            sysMessage(arg.length() == 0 ? translateMessage0("ROOM_MODERATION_TURNED_ON")
                       : translateMessage1("ROOM_MODERATION_TURNED_ON_MSG", arg));
        } else if (sub.equalsIgnoreCase("nomoderate")) {
            channel.noModerate();
            sysKey("ROOM_MODERATION_TURNED_OFF");
        } else if (sub.equalsIgnoreCase("nospeakers")) {
            channel.noSpeakers();
            sysMessage(translateMessage1("ROOM_SPEAKERS_ARE", channel.getSpeakers()));
        } else if (sub.equalsIgnoreCase("addspeakers") || sub.equalsIgnoreCase("delspeakers")
                   || sub.equalsIgnoreCase("addmoderators") || sub.equalsIgnoreCase("delmoderators")) {
            for (StringTokenizer t = new StringTokenizer(arg, " "); t.hasMoreTokens();) {
                String n = t.nextToken();
                if (sub.equalsIgnoreCase("addspeakers")) channel.addSpeaker(n);
                else if (sub.equalsIgnoreCase("delspeakers")) channel.delSpeaker(n);
                else if (sub.equalsIgnoreCase("addmoderators")) channel.addModerator(n);
                else channel.delModerator(n);
            }
            // The reply lists the resulting speakers or moderators after the change.
            if (sub.toLowerCase().endsWith("speakers")) sysMessage(translateMessage1("ROOM_SPEAKERS_ARE", channel.getSpeakers()));
            else sysMessage(translateMessage1("ROOM_MODERATORS_ARE", channel.getModerators()));
        } else if (sub.equalsIgnoreCase("getspeakers")) {
            sysMessage(translateMessage1("ROOM_SPEAKERS_ARE", channel.getSpeakers()));
        } else if (sub.equalsIgnoreCase("getmoderators")) {
            sysMessage(translateMessage1("ROOM_MODERATORS_ARE", channel.getModerators()));
        } else if (sub.equalsIgnoreCase("pagetarget") && arg.length() > 0) {
            // "pagetarget -save x" sets target x and saves it; without -save, the whole argument
            // becomes the target.
            boolean save = firstWord(arg).equals("-save");
            channel.setPageTarget(save ? afterWord(arg) : arg, save);
            sysMessage(translateMessage1("ROOM_PAGE_TARGET_IS", channel.getPageTarget()));
        } else if (sub.equalsIgnoreCase("reread")) {
            channel.rereadChannelSettings();
            sysKey("ROOM_SETTINGS_REREAD_FROM_FILE");
        } else if (sub.equalsIgnoreCase("filterOn") || sub.equalsIgnoreCase("filterOff")) {
            channel.setFilter(sub.equalsIgnoreCase("filterOn"));
        } else {
            sysKey("ROOM_COMMAND_HELP");
        }
    }

    /** room log off|status|list|delete &lt;file&gt;|&lt;file&gt; */
    void log(String arg) {
        String sub = firstWord(arg);
        if (sub.length() == 0) {
            sysKey("TRANSCRIPTS_USAGE");
        } else if (sub.equalsIgnoreCase("off")) {
            channel.transcriptOff();
            sysKey("TRANSCRIPTS_TURNED_OFF");
        } else if (sub.equalsIgnoreCase("status")) {
            String cur = channel.getCurrentLogfileName();
            sysMessage(cur == null ? translateMessage0("TRANSCRIPT_NONE") : translateMessage1("TRANSCRIPT_CURRENT", cur));
        } else if (sub.equalsIgnoreCase("list")) {
            String[] names = channel.getTranscriptNames();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; names != null && i < names.length; i++) sb.append(' ').append(names[i]);
            sysMessage(translateMessage1("TRANSCRIPTS_LIST", sb.toString()));
        } else if (sub.equalsIgnoreCase("delete")) {
            String file = afterWord(arg);
            sysMessage(translateMessage1(channel.deleteTranscript(file) ? "TRANSCRIPT_DELETED" : "TRANSCRIPT_NOT_DELETED", file));
        } else {
            // Any other word is taken as the name of a transcript to start.
            sysKey(channel.transcriptOn(sub) ? "TRANSCRIPTS_TURNED_ON" : "TRANSCRIPTS_TURNED_FAILED");
        }
    }

    /** pch_display &lt;nick&gt; : &lt;directive&gt; to the room */
    void display(String rest) {
        // "n1 : hi" sends "hi" to the room; everything before " : " is ignored.
        int sep = rest.indexOf(" : ");
        if (!isRoomAdmin(channel) || sep == -1) {
            // A missing separator is reported before the caller's authority is checked.
            sysKey(sep == -1 ? "DISPLAY_FAILED" : "DISPLAY_NOT_AUTHORIZED");
            return;
        }
        channel.send(":" + nick + " 2009 " + channel.getName() + " : " + rest.substring(sep + 3));
    }

    /** pch_meta &lt;target&gt; : pch_display &lt;nick&gt; : &lt;directive&gt; to one user */
    void meta(String rest) {
        if (!isRoomAdmin(channel)) {
            sysKey("META_COMMAND_NOT_AUTHORIZED");
            return;
        }
        String target = firstWord(rest);
        // The last separator is used, so "t1 : pch_display n1 : d" sends only "d".
        int sep = rest.lastIndexOf(" : ");
        Session to = server.getAuthManager().sessionByNick(target);
        if (to == null || sep == -1) {
            sysKey("META_COMMAND_FAILED");
            return;
        }
        to.send(":" + nick + " 2009 " + target + " : " + rest.substring(sep + 3));
    }
}
