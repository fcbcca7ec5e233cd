/*
 * Lets a room admin view or replace the ad shown in a chat room panel, kept as a one-line script
 * file at scriptRoot/<room>/start_<panel>.ups. service checks the room and admin rights, then
 * either displays the script through getReplyShow and show, or first calls setPanel to rewrite it.
 * setPanel fills missing request values from the old script via getPic and getURL, may fetch a new
 * image into the room directory, and writes "img <image> ct <url>". isWithin keeps room, panel and
 * image paths inside scriptRoot.
 */
package tordator.chat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.StringTokenizer;

import tordator.html.HTMLException;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.User;
import tordator.util.ImageFetch;

public class ChatPanelLynx extends GenericChatServerLynx {

    public static final String copyright =
	"Copyright (C) 2001 Example Chat Co..  All rights reserved.";
    public static final String rcsid = "$Id: ChatPanelLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /**
     * Byte limit handed to ImageFetch for each fetched image; stays 0 when "maximgsize" is absent
     * or not a number.
     */
    int maxImgSize;
    /**
     * Set by init from the "clientroot" parameter; service refuses to run while it is null or not
     * an existing writable directory.
     */
    File scriptRoot = null;

    public ChatPanelLynx() {
	maxImgSize = 0;
    }

    public synchronized void init(Lynx lynx, String name,
				  LynxParams initParams) {
	super.init(lynx, name, initParams);

	scriptRoot = new File(initParams.get("clientroot"), "scripts");
	maxImgSize = 0;
	try {
	    maxImgSize = Integer.parseInt(initParams.get("maximgsize"));
	} catch (Exception ignore) {
	}
    }

    /**
     * Returns the first line of the panel's script, or null when a name escapes scriptRoot, the
     * file is missing, or reading fails. A leading '#' on the room is dropped, so "#lobby" and
     * "lobby" with panel "up" both read scriptRoot/lobby/start_up.ups.
     */
    private String show(String room, String panel) {
	if (room.startsWith("#")) {
	    room = room.substring(1);
	}
	File roomDir = new File(scriptRoot, room);
	File panelScript = new File(roomDir, new StringBuffer().
				    append("start_").append(panel).
				    append(".ups").toString());
	String s = "";
	// Checked before touching the file so names such as "../x" cannot reach files outside
	// scriptRoot.
	if (!isWithin(scriptRoot, roomDir) || !isWithin(roomDir, panelScript)) {
	    return null;
	}
	if (!panelScript.exists()) {
	    return null;
	} else {
	    try {
		FileInputStream fis = new FileInputStream(panelScript);
		DataInputStream dis = new DataInputStream(fis);
		s = dis.readLine();
		dis.close();
	    } catch (Exception e) {
		lynx.error("error while reading panel ad script", e);
		return null;
	    }
	}
	if (chatServer.getTrace()) 
	    chatServer.log(new StringBuffer().
			   append("ad panel script is: ").
			   append(s).toString());
	return s;
    }

    private void setPanel(String room, String panel, String gifURL,
			  String ctTarget) {
	if (room.startsWith("#")) {
	    room = room.substring(1);
	}
	File roomDir = new File(scriptRoot, room);
	if (!isWithin(scriptRoot, roomDir)) {
	    lynx.log(new StringBuffer().
		     append("room name not usable as directory: ").append(room).toString());
	    return;
	}
	if (!roomDir.exists()) {
	    roomDir.mkdir();
	}

	// show gives null when no script exists; getPic and getURL then yield "", so ctTarget and
	// gifURL are never null after the fallbacks below.
	String oldScripts = show(room, panel);
	String oldPic = getPic(oldScripts);
	String oldCT = getURL(oldScripts);
	if (ctTarget == null) {
	    ctTarget = oldCT;
	}
	if (ctTarget.trim().length() == 0) {
	    ctTarget = oldCT;
	}
	if (gifURL == null) {
	    gifURL = oldPic;
	}
	if (gifURL.trim().length() == 0) {
	    gifURL = oldPic;
	}
	// Neither the request nor an old script supplied an image, so no script is written.
	if (isEmpty(gifURL)) {
	    return;
	}
	File panelScript = new File(roomDir, new StringBuffer().
				    append("start_").append(panel).
				    append(".ups").toString());
	if (!isWithin(roomDir, panelScript)) {
	    lynx.log(new StringBuffer().
		     append("panel name not usable as file name: ").append(panel).toString());
	    return;
	}
	if (gifURL == null) {
	    if (panelScript.exists()) {
		panelScript.delete();
		lynx.log("no image data -- deleting script");
	    } else {
		lynx.log("no image data");
	    }
	    return;
	}

	URL url = null;
	try {
	    if ((gifURL.length() > 0) && (! gifURL.equals(oldPic))) {
		lynx.log(new StringBuffer().append("to load image:").
			 append(gifURL).toString());
		url = new URL(gifURL);
		String proto = url.getProtocol();
		// Only http and https images are fetched; another scheme, or an unparsable URL caught
		// below, leaves the old script untouched.
		if (!("http".equalsIgnoreCase(proto) || "https".equalsIgnoreCase(proto))) {
		    lynx.log(new StringBuffer().
			     append("image URL not allowed: ").append(gifURL).toString());
		    return;
		}
	    }
	} catch (Exception ex) {
	    lynx.log(new StringBuffer().
		     append("exception in loading URL: ").append(gifURL).toString());
	    return;
	}
	String imgName = gifURL;
	try {
	    if (url != null) {
		String imgPath = url.getFile();
		File remoteImg = new File(imgPath);
		imgName = remoteImg.getName();
		File localImg = new File(new File(scriptRoot, room), imgName);
		if (!isWithin(roomDir, localImg)) {
		    lynx.log(new StringBuffer().
			     append("image name not usable as file name: ").append(imgName).toString());
		    return;
		}
		ImageFetch f = null;
		try {
		    f = new ImageFetch(url, maxImgSize, localImg);
		    f.start();
		} catch (Exception e) {
		    lynx.error("error while fetching panel ad", e);
		    return;
		}
		// Stored relative to the client root, e.g. "scripts/lobby/b.gif", which is the form getPic
		// later returns as oldPic.
		imgName = new StringBuffer().append("scripts").
		    append(File.separator).append(room).append(File.separator)
		    .append(imgName).toString();
	    }
	} catch (Exception ex) {
	    lynx.error("error while fetchig image for ad panel", ex);
	    return;
	}
	try {
	    FileOutputStream fos = new FileOutputStream(panelScript);
	    lynx.log(new StringBuffer().
		     append("writing script ").append(panelScript.getAbsolutePath()).toString());
	    PrintStream pos = new PrintStream(fos);
	    // Writes the single line that show reads back; the ct part is left out when there is no
	    // target.
	    pos.print(new StringBuffer().append("img ").append(imgName).toString());
	    if (ctTarget != null && ! ctTarget.trim().equals("")) {
		pos.print(new StringBuffer().append(" ct ").append(ctTarget).toString());
	    }
	    pos.println("");
	    pos.close();
	} catch (Exception e) {
	    lynx.error("error while updating panel ad script", e);
	}
    }

    /**
     * A non-blank room and room-admin rights come first; a failing admin check is reported through
     * the miscException template. Panel defaults to "up", and an empty imgurl counts as absent.
     */
    public void service(LynxRequest req, LynxResponse res)
	throws IOException, HTMLException {

	String command = req.getString("command", "show");
	req.getPath();
	req.getSite();
	User user = req.getUser();
	String room = req.getString("room", null);
	if ((room == null) || room.trim().equals("")) {
	    req.writeTemplate("noRoomSpecified");
	    return;
	}
	if (command == null) {
	    command = "";
	}
	try {
	    if (!chatServer.isRoomAdmin(user, IRCKernel.channelName(room))) {
		req.writeTemplate("notRoomAdmin");
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		chatServer.warning("chat rooom panel access attempted by non-admin");
		return;
	    }
	} catch (Exception e) {
	    req.put("message", e.getMessage());
	    req.writeTemplate("miscException");
	    return;
	}

	if (scriptRoot == null) {
	    chatServer.error("no script root specified in paralynx config");
	    req.put("message", "no script root");
	    req.writeTemplate("miscException");
	    return;
	}
	if (!(scriptRoot.exists() && scriptRoot.canWrite())) {
	    req.put("message",
		    new StringBuffer().append("cannot store in: ").
		    append(scriptRoot).toString());
	    chatServer.error(new StringBuffer().append("directory does not exist or is not writable: ").
			     append(scriptRoot.getAbsolutePath()).toString());
	    req.writeTemplate("miscException");
	    return;
	}
	String panel = req.getString("panel", null);
	String gifData = req.getString("imgurl", null);
	lynx.log(new StringBuffer().append("imgurl is: ").append(gifData).toString());
	if (panel == null) {
	    panel = "";
	}
	panel = panel.trim();
	if (panel.equals("")) {
	    panel = "up";
	}
	if ((gifData != null) && (gifData.length() == 0)) {
	    gifData = null;
	}
	String script;
	// Only "edit" changes the script; any other command, including the default "show", just
	// displays it.
	if (command.equals("edit")) {
	    String ctTarget = req.getString("cturl", null);
	    lynx.log(new StringBuffer().append("cturl: ").append(ctTarget).toString());
	    setPanel(room, panel, gifData, ctTarget); // store ad data (image)

	    script = getReplyShow(room, panel);
	    req.putLocal("chatpanel.script", script);
	    req.writeTemplate("uploading");
	    res.setRespCode(LynxResponse.RC_OK);
	} else {
	    script = getReplyShow(room, panel);
	    req.putLocal("chatpanel.script", script);
	    req.writeTemplate("show");
	    res.setRespCode(LynxResponse.RC_OK);
	}
    }

    /**
     * Returns the second whitespace-separated token, the image after "img", or "" when there is no
     * script or too few tokens.
     */
    private String getPic(String scripts) {
	if (scripts == null) {
	    return "";
	}
	StringTokenizer st = new StringTokenizer(scripts);
	if (st.hasMoreTokens()) {
	    st.nextToken();
	    if (st.hasMoreTokens()) {
		return st.nextToken();
	    }
	}
	return "";
    }

    /**
     * Returns the fourth token, the URL after "ct"; "img a.gif" alone has two tokens, so it gives
     * "".
     */
    private String getURL(String scripts) {
	if (scripts == null) {
	    return "";
	}
	StringTokenizer st = new StringTokenizer(scripts);
	int index = 0;
	while (st.hasMoreTokens()) {
	    if (++index == 4) {
		return st.nextToken();
	    } else {
		st.nextToken();
	    }
	}
	return "";
    }

    private boolean isEmpty(String string) {
	if (string == null) {
	    return true;
	}
	return string.length() == 0;
    }

    /**
     * Compares canonical paths, so ".." is resolved first, and appends the separator to the base
     * so /s/room2 is not counted as inside /s/room. When both resolve to the same path the result
     * is true, or base.isDirectory() if the File objects differ; an IOException counts as outside.
     */
    private boolean isWithin(File base, File f) {
	try {
	    String b = base.getCanonicalPath();
	    String p = f.getCanonicalPath();
	    if (p.equals(b)) {
		return f != null && base.getCanonicalFile().equals(f.getCanonicalFile())
		    && !f.equals(base) ? base.isDirectory() : true;
	    }
	    String prefix = b.endsWith(File.separator) ? b : b + File.separator;
	    return p.startsWith(prefix);
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * Substitutes "(no script)" for null so the show and uploading pages always get text.
     */
    private String getReplyShow(String room, String panel) {
	String script = show(room, panel);
	if (script == null) {
	    script = "(no script)";
	}
	return script;
    }
}
