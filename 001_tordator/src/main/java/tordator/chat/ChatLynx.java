package tordator.chat;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;

/**
 * The "chat" lynx service: the web administration of the chat rooms and of the server's lists.
 * Room commands (for the room's admins and root), on a live room named by "room":
 * <ul>
 * <li>room: its settings (the Channel's template params) with the format "settings";
 * <li>edit: sets title, topic, creatorurl, homeurl, urlenforce, bannedips, then "saved";
 * <li>transcripts: the transcript names with the list format "transcripts";
 * <li>transcript: the transcript "name" as transcript.name and transcript.text, format
 * "transcript";
 * <li>deletetranscript: deletes the transcript "name", then "saved"; the open one, or one that
 * can't be deleted, writes "notDeleted".
 * </ul>
 * Server commands (root only): lists shows the banned rooms, users and IPs and the filter words
 * (chat.bannedrooms, chat.bannedusers, chat.bannedips, chat.words) with the format "lists";
 * savelists stores those given. Refusals write "notAuth", "noRoomSpecified" or "noSuchRoom".
 */
public class ChatLynx extends GenericChatServerLynx {

    public static final String copyright = "Copyright (C) 2001 Example Labs Ltd..  All rights reserved.";

    public void service(LynxRequest req, LynxResponse res) throws IOException, HTMLException {
	String command = req.getString("command", "room");
	User user = req.getUser();
	boolean root = user != null && user.isRoot();
	res.setRespCode(LynxResponse.RC_OK);
	if (command.equals("lists") || command.equals("savelists")) {
	    if (!root) {
		req.writeTemplate("notAuth");
		return;
	    }
	    if (command.equals("savelists")) {
		String s;
		if ((s = req.getString("bannedrooms", null)) != null) chatServer.storeBannedRooms(s);
		if ((s = req.getString("bannedusers", null)) != null) chatServer.getAuthManager().storeBannedUsers(s);
		if ((s = req.getString("bannedips", null)) != null) chatServer.getAuthManager().storeBannedIPs(s);
		if ((s = req.getString("words", null)) != null && chatServer.storeAllWords(s)) chatServer.refreshFilter();
	    }
	    req.putLocal("chat.bannedrooms", chatServer.retrieveBannedRooms());
	    req.putLocal("chat.bannedusers", chatServer.getAuthManager().retrieveBannedUsers());
	    req.putLocal("chat.bannedips", chatServer.getAuthManager().retrieveBannedIPs());
	    req.putLocal("chat.words", chatServer.retrieveAllWords());
	    req.writeTemplate("lists");
	    return;
	}
	String room = req.getString("room", "").trim();
	if (room.length() == 0) {
	    req.writeTemplate("noRoomSpecified");
	    return;
	}
	room = IRCKernel.channelName(room);
	Channel c = chatServer.getChannelManager().channelByName(room);
	if (c == null) {
	    req.putLocal("chat.room", room);
	    req.writeTemplate("noSuchRoom");
	    return;
	}
	if (!root && (user == null || !c.isRoomAdmin(user.getName()))) {
	    req.writeTemplate("notAuth");
	    return;
	}
	if (command.equals("edit")) {
	    String s;
	    if ((s = req.getString("title", null)) != null) c.setTitle(s);
	    if ((s = req.getString("creatorurl", null)) != null) c.setCreatorURL(s);
	    if ((s = req.getString("homeurl", null)) != null) c.setHomeURL(s);
	    if ((s = req.getString("urlenforce", null)) != null) c.setURLEnforce(s);
	    if ((s = req.getString("bannedips", null)) != null) c.setBannedIPs(s);
	    if ((s = req.getString("topic", null)) != null) c.setTopic(s);
	    else c.saveChannelSettings();
	    req.writeTemplate("saved");
	} else if (command.equals("transcripts")) {
	    Vector v = new Vector();
	    String[] names = c.getTranscriptNames();
	    for (int i = 0; names != null && i < names.length; i++) v.addElement(names[i]);
	    req.write(v, "transcripts");
	} else if (command.equals("transcript")) {
	    String name = req.getString("name", "");
	    File f = Channel.getTranscriptFile(chatServer, room, name);
	    req.putLocal("transcript.name", f.getName());
	    req.putLocal("transcript.text", f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1") : "");
	    req.writeTemplate("transcript");
	} else if (command.equals("deletetranscript")) {
	    req.writeTemplate(c.deleteTranscript(req.getString("name", "")) ? "saved" : "notDeleted");
	} else {
	    req.putLocal(c.getTemplateParams());
	    req.writeTemplate("settings");
	}
    }
}
