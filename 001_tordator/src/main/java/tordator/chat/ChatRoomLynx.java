/*
 * Serves a site's chat pages: "applet" fills in and writes the user or guest applet page, and
 * "rooms" writes a list of the site's chat rooms with each room's state. Both read per-room
 * settings from site properties under "site.chat.<room>.", and both hand template bytes plus an
 * array of parameter tables to the output stream, slot 0 holding values built for this request,
 * slot 1 the chat server's and slot 2 the site's. Any other command gets RC_REPORT_PROBLEM.
 */
package tordator.chat;

import java.io.IOException;
import java.util.Hashtable;

import tordator.anexa.Anexa;
import tordator.io.BufferedOutputStream2;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.Site;
import tordator.lynx.User;
import tordator.util.TypedProperties;

public class ChatRoomLynx extends GenericChatServerLynx {

    public static final String copyright =
	"Copyright (C) 2001 Example Chat Co..  All rights reserved.";
    public static final String rcsid = "$Id: ChatRoomLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void service(LynxRequest req, LynxResponse res)
	throws IOException {
	BufferedOutputStream2 out = res.getOutputStream();
	// Defaults to "applet" when the request has no command.
	String command = req.getString("command", "applet");
	req.getPath();
	Site site = req.getSite();
	User user = req.getUser();

	if (command.equals("applet")) {
	    Hashtable[] map = new Hashtable[3];
	    map[2] = site.getTemplateParams();
	    map[1] = chatServer.getTemplateParams();
	    map[0] = new Hashtable();
	    AuthManager amgr = chatServer.getAuthManager();

	    User chatUser = user;
	    // Visitors who are not site members chat as the site's anonymous user and get the guest
	    // template below.
	    if (!site.isMember(user)) {
		chatUser = site.getAnonymousUser();
	    }
	    // Read from the chat user's "pchatd.password" property, falling back to the requesting
	    // user's name.
	    String passwd = chatUser.getProperty("pchatd.password", user.getName());
	    String nickName = null;
	    // Anonymous users get a fresh nickname from the auth manager built on the server's
	    // anonymous prefix; members chat under their own name.
	    if (chatUser.isAnonymous()) {
		nickName =
		    amgr.nextAnonymousNick(chatServer.getAnonymousUserPrefix());
	    } else {
		nickName = user.getName();
	    }

	    // siteChannel picks the room's settings; for "lobby" the keys become
	    // "site.chat.lobby.channel", "site.chat.lobby.private" and so on, and without a channel
	    // key the name comes from Anexa.defaultChannelName.
	    String siteRoomName = req.getString("siteChannel", "channel");
	    TypedProperties siteProps = site.getProperties();

	    String srp = new StringBuffer().
		append("site.chat.").append(siteRoomName).append(".").
		toString();
	    String channelName =
		siteProps.getString(
			new StringBuffer().append(srp).append("channel").
			    toString(),
			Anexa.defaultChannelName(site, siteRoomName));

	    String disconnectOnBack = siteProps.getString(
		new StringBuffer().append(srp).append("disconnectonback").
		    toString(), "true");

	    boolean allowPrivate =
		siteProps.getBoolean(
			new StringBuffer().append(srp).append("private").
			    toString(),
			true);
	    boolean leaveJoinMsgs =
		siteProps.getBoolean(
			new StringBuffer().append(srp).append("leavejoinmsg").
			    toString(),
			true);
	    boolean loginOnLoad =
		siteProps.getBoolean(
			new StringBuffer().append(srp).append("loginonload").
			    toString(),
			false);
	    boolean surfAllowed =
		siteProps.getBoolean(
			new StringBuffer().append(srp).append("surf").toString(),
			true);
	    // The main key overrides the text key, and a leading '#' is dropped, so "#ffffff" becomes
	    // "ffffff" in the FGCOLOR param; bgcolor below works the same way.
	    String fgcolor = siteProps.getString("site.html.text.fgcolor", "#ffffff");
	    fgcolor = siteProps.getString("site.html.main.fgcolor", fgcolor);
	    if (fgcolor.startsWith("#")) {
		fgcolor = fgcolor.substring(1);
	    }
	    String bgcolor = siteProps.getString("site.html.body.bgcolor", "#ffffff");
	    bgcolor = siteProps.getString("site.html.content.bgcolor", bgcolor);
	    if (bgcolor.startsWith("#")) {
		bgcolor = bgcolor.substring(1);
	    }
	    siteProps.getString(
		    new StringBuffer().append(srp).append("faqurl").toString(),
		    "http://www.chatvendor.example/faq.htm");

	    // Each applet flag param is added only when the site setting differs from its default, so
	    // an absent entry leaves that template slot unset.
	    if (!leaveJoinMsgs) {
		map[0].put("chat.applet.param.nojoinmsg",
			   "<param name=NOJOINMSG value=TRUE>");
	    }
	    if (loginOnLoad) {
		map[0].put("chat.applet.param.lol",
			   "<param name=LOGINONLOAD value=TRUE>");
	    }
	    if (!allowPrivate) {
		map[0].put("chat.applet.param.noprivate", "<param name=NOPRIVATE value=TRUE>");
	    }
	    if (!surfAllowed) {
		map[0].put("chat.applet.param.nosurf", "<param name=NOSURF value=TRUE>");
	    }
	    // Nickname, password, colors and real name are always set, each as a complete param tag
	    // with a quoted value.
	    map[0].
		put("chat.applet.param.nickname",
		    new StringBuffer().append("<param name=NICKNAME value=\"").
			append(nickName).append("\">").
			toString());
	    map[0].
		put("chat.applet.param.password",
		    new StringBuffer().append("<param name=PASSWORD value=\"").
			append(passwd).append("\">").
			toString());
	    map[0].
		put("chat.applet.param.fgcolor",
		    new StringBuffer().append("<param name=FGCOLOR value=\"").
			append(fgcolor).append("\">").
			toString());
	    map[0].put("chat.applet.param.bgcolor",
		       new StringBuffer().append("<param name=BGCOLOR value=\"").
			   append(bgcolor).append("\">").
			   toString());
	    map[0].put("chat.applet.param.realname",
		       new StringBuffer().append("<param name=REALNAME value=\"").
			   append(chatUser.getRealName()).append("\">").
			   toString());

	    map[0].put("chat.applet.channel", channelName);
	    map[0].put("chat.applet.port",
		       Integer.toString(chatServer.getClientPort()));
	    map[0].put("chat.applet.host", chatServer.getClientHost());
	    map[0].put("chat.applet.disconnectonback", disconnectOnBack);

	    // Both templates are loaded under the template name, e.g. "default.applet.user.html" and
	    // "default.applet.guest.html", and the one matching the chat user is written.
	    String tname = req.getString("template", "default");
	    byte[] applet =
		findTemplateBytes(new StringBuffer().append(tname).append(".applet.user.html").toString());
	    byte[] gapplet =
		findTemplateBytes(new StringBuffer().append(tname).
				  append(".applet.guest.html").toString());
	    byte[] b = null;
	    if (chatUser.isAnonymous()) {
		b = gapplet;
	    } else {
		b = applet;
	    }
	    out.write(b, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("rooms")) {
	    // Slot 3 is filled inside the loop with the current room's parameters.
	    Hashtable[] map = new Hashtable[4];
	    map[2] = site.getTemplateParams();
	    map[1] = chatServer.getTemplateParams();
	    map[0] = new Hashtable();
	    String tname = req.getString("template", "default");
	    TypedProperties siteProps = site.getProperties();
	    // Non-members get the notauth page instead of the list.
	    if (!site.isMember(user)) {
		byte[] noauth =
		    site.getTBytes(req,
				   new StringBuffer().append(tname).append(".notauth.html").
				   toString());
		out.write(noauth, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    // Site room names; when the key is missing only the begin and end templates are written.
	    String[] channels =
		siteProps.getStringArray("site.chat.channels", null);

	    byte[] rbegin =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".rbegin.html").
			       toString());
	    byte[] rend =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".rend.html").
			       toString());
	    byte[] ropen =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".ropen.html").
			       toString());
	    byte[] rclosed =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".rclosed.html").
			       toString());
	    byte[] rmopen =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".rmopen.html").
			       toString());
	    byte[] inactive =
		site.getTBytes(req,
			       new StringBuffer().append(tname).append(".inactive.html").
			       toString());

	    ChannelManager cm = chatServer.getChannelManager();
	    out.write(rbegin, map);
	    if (channels != null) {
		for (int i = 0; i < channels.length; i++) {
		    String siteRoomName = channels[i];
		    String srp =
			new StringBuffer().append("site.chat.").
			append(siteRoomName).append(".").toString();
		    String channelName =
			siteProps.getString(
				new StringBuffer().append(srp).append("channel").
				    toString(),
				Anexa.defaultChannelName(site, siteRoomName));
		    // A room with no live channel is written with the inactive template and just its name;
		    // a live one uses its own parameters and the closed, moderated-open or open template,
		    // in that order of precedence.
		    Channel ch = cm.channelByName(channelName);
		    if (ch == null) {
			map[3] = new Hashtable();
			map[3].put("channel.name", channelName);
			out.write(inactive, map);
		    } else {
			map[3] = ch.getTemplateParams();
			if (ch.closeReason != null) {
			    out.write(rclosed, map);
			} else if (ch.isModerated()) {
			    out.write(rmopen, map);
			} else {
			    out.write(ropen, map);
			}
		    }
		}
	    }
	    out.write(rend, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	// Reached only when the command is neither "applet" nor "rooms".
	res.setRespCode(LynxResponse.RC_REPORT_PROBLEM,
			new StringBuffer().append("unknown command: ").
			append(command).toString());
    }
}
