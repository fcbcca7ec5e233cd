/*
 * Provides a reusable moderator panel that keeps a per-channel list of text items and sends the
 * chosen item as a display command, either to the room or to one user. Subclasses supply the
 * storage file name, button caption and display subcommand. The constructor calls these while
 * building the grid-bag layout and loads the stored list right away. `action` dispatches button,
 * list and checkbox events. Load and save reach the server directly or through files beside the
 * code base, with the auth info base64-encoded via `encode_base64`.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URL;

public abstract class ModDisplayControl extends BorderPanel {
	ParaChat gui;

	TextField item;
	List items;
	Checkbox singleUser;
	TextField nick;
	Button getUser;
	Button doDisplay;
	Button addItem;
	Button saveItems;
	Button delItem;
	Button loadItems;

	/**
	 * Created hidden; it is protected so subclasses can reach it and show it. It broadcasts the
	 * current item through `doBroadcasting`.
	 */
	protected Button broadcast;

	/**
	 * Called from this class's constructor, before any subclass constructor body runs, so
	 * implementations must not depend on subclass fields. Null disables load and save.
	 */
	abstract String itemFilename();

	abstract String displayCaption();

	abstract String displaySubcommand();

	/**
	 * Duplicates are detected on the trimmed text.
	 */
	private void addItem(String s) {
		// check if s is already in our list
		s = s.trim();
		if (s.length() > 0) {
			for (int i = 0; i < items.countItems(); i++) {
				String z = items.getItem(i);
				if (z.equals(s))
					return;
			}
		}
		items.addItem(s);
	}

	private boolean loadItems() {
		String fn = itemFilename();
		if (fn == null)
			return false;
		try {
			// read the list from fn
			URL target;
			if (gui.directSaveToServer) {
				target = new URL("http", gui.serverName, Integer.parseInt(gui.httpPort), "/plynx/parachat/pchatd.ls"
						+ "?command=getRAData" + "&radtag=" + encode_base64(gui.getAuthInfo()) + "&room=%23"
						+ gui.channelSimpleName() + "&name=" + fn.substring(fn.indexOf('/') + 1));
			} else {
				target = new URL(gui.getCodeBase(), fn);
			}
			InputStream is1 = target.openStream();
			FilterInputStream is2 = new BufferedInputStream(is1);
			DataInputStream dis1 = new DataInputStream(is2);
			String line;
			try {
				// A read error stops the loop without a message, and the method still returns true
				// with the lines read so far.
				while ((line = dis1.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;
					if (line.charAt(0) == '#')
						continue;
					addItem(line);
				}
			} catch (Exception ex) {
				// exit silent on exception
			}
			dis1.close();
			is2.close();
			is1.close();
		} catch (Exception e) {
			// Errors opening the stream or building the URL return false without printing
			// anything; no caller here reports the result to the user.
			return false;
		}
		return true;
	}

	private boolean saveItems() {
		String fn = itemFilename();
		if (fn == null)
			return false;
		int result = -1;
		try {
			URL target = null;
			if (gui.directSaveToServer) {
				target = new URL("http", gui.serverName, Integer.parseInt(gui.httpPort), "/plynx/parachat/pchatd.ls"
						+ "?command=setRAData" + "&radtag=" + encode_base64(gui.getAuthInfo()) + "&room=%23"
						+ gui.channelSimpleName() + "&name=" + fn.substring(fn.indexOf('/') + 1));
			} else {
				target = new URL(gui.getCodeBase(), "putfile.cgi");
			}
			// An empty list is not refused here; it posts an empty body.
			StringBuffer data = new StringBuffer(512);
			for (int i = 0; i < items.countItems(); i++) {
				String s = items.getItem(i);
				data.append(s + "\n");
			}
			result = PostPut.put(target, data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success requires `PostPut.put` to return exactly 0, and the -1 default marks an
		// exception.
		if (result != 0)
			return false;
		return true;
	}

	private static final byte pem2_array[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', '+', '/' };

	/**
	 * Cuts the input at its first NUL character, then turns each three-character group into four
	 * table characters. A leftover of two characters gives three table characters plus "=", and a
	 * leftover of one gives two plus "==".
	 */
	public String encode_base64(String p) {
		String rv = "";
		if (p.indexOf(0) != -1)
			p = p.substring(0, p.indexOf(0));
		while (p.length() > 2) {
			rv += (char) pem2_array[(p.charAt(0) & 0xfd) >> 2];
			rv += (char) pem2_array[((p.charAt(0) & 0x3) << 4) | ((p.charAt(1) & 0xf0) >> 4)];
			rv += (char) pem2_array[((p.charAt(1) & 0xf) << 2) | ((p.charAt(2) & 0xfd) >> 6)];
			rv += (char) pem2_array[p.charAt(2) & 0x3f];
			p = p.substring(3);
		}
		if (p.length() == 2) {
			rv += (char) pem2_array[(p.charAt(0) & 0xfd) >> 2];
			rv += (char) pem2_array[((p.charAt(0) & 0x3) << 4) | ((p.charAt(1) & 0xf0) >> 4)];
			rv += (char) pem2_array[((p.charAt(1) & 0xf) << 2)];
			rv += "=";
		}
		if (p.length() == 1) {
			rv += (char) pem2_array[(p.charAt(0) & 0xfd) >> 2];
			rv += (char) pem2_array[((p.charAt(0) & 0x3) << 4)];
			rv += "==";
		}
		return rv;
	}

	/**
	 * Shares one constraints object: each call overwrites position and span, but fill, anchor and
	 * weights carry over from whatever the constructor last set.
	 */
	private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbl.setConstraints(c, gbc);
		add(c);
	}

	public ModDisplayControl(ParaChat p) {
		super();
		gui = p;

		setInsets(new Insets(10, 10, 10, 10));
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		// construct all GUI items here
		item = new TextField();
		items = new List();
		singleUser = new Checkbox("Single User");
		nick = new TextField();
		nick.disable();
		getUser = new Button("Get Selected User");
		doDisplay = new Button(displayCaption());
		addItem = new Button("Add Item");
		delItem = new Button("Delete Item");
		saveItems = new Button("Save to Server");
		loadItems = new Button("Load from Server");
		broadcast = new Button("Send to All Rooms");

		// Loads the stored list at construction time, using the subclass's `itemFilename`.
		loadItems();

		GridBagConstraints gbc = new GridBagConstraints();

		// Only the item list gets full fill and weight 1, so it absorbs all extra space. Later
		// components reset the weights to 0 and keep their preferred height.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// The list spans columns 0–2 and rows 1–8, under the input field at row 0. The buttons sit
		// in column 3, and the single-user controls span columns 3–4.
		add(items, gbl, gbc, 0, 1, 3, 8);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0;
		gbc.weighty = 0;
		add(item, gbl, gbc, 0, 0, 3, 1);

		add(addItem, gbl, gbc, 3, 0, 1, 1);
		add(singleUser, gbl, gbc, 3, 5, 2, 1);
		add(nick, gbl, gbc, 3, 6, 2, 1);
		add(getUser, gbl, gbc, 3, 7, 1, 1);

		add(delItem, gbl, gbc, 3, 1, 1, 1);
		add(saveItems, gbl, gbc, 3, 2, 1, 1);
		add(loadItems, gbl, gbc, 3, 3, 1, 1);
		add(doDisplay, gbl, gbc, 3, 4, 1, 1);
		add(broadcast, gbl, gbc, 3, 8, 1, 1);
		broadcast.setVisible(false);
	}

	public boolean action(Event e, Object arg) {
		if (e.target == getUser) {
			String user = gui.selectedUser();
			if (user != null)
				nick.setText(user);
			return true;
		}

		if (e.target == doDisplay) {
			String lineToServer = "pch_display " + gui.nickName + 
				" : " + displaySubcommand() + " " + item.getText();
			Checkbox cb = singleUser;
			// With "Single User" checked, the command is wrapped in `pch_meta` for the nick typed
			// or fetched into the nick field. An illegal nick is warned about and the method
			// returns false, leaving the event unhandled.
			if (cb.getState()) {
				String nickName = (nick.getText()).trim();
				if (!gui.isShortAlphaNum(nickName)) {
					gui.toUser("WARNING: The nick you picked appeared Illegal and the display message was ignored");
					return false;
				}
				lineToServer = "pch_meta " + nickName + " : " +
					lineToServer;
			}
			lineToServer = "/" + lineToServer;
			admin.sendMessage(gui, lineToServer);
			return true;
		}

		// Keeps the nick field editable only while single-user mode is on; it starts disabled to
		// match the unchecked box.
		if (e.target == singleUser) {
			Checkbox cb = singleUser;
			if (cb.getState())
				nick.enable();
			else
				nick.disable();
			return true;
		}

		if (e.target == items) {
			String i = items.getSelectedItem();
			if (i != null)
				item.setText(i);
			return true;
		}

		if (e.target == addItem) {
			addItem(item.getText());
			return true;
		}

		if (e.target == delItem) {
			int i = items.getSelectedIndex();
			if (i >= 0)
				items.delItem(i);
			return true;
		}

		if (e.target == saveItems) {
			saveItems();
			return true;
		}

		if (e.target == loadItems) {
			loadItems();
			return true;
		}

		if (e.target == broadcast) {
			doBroadcasting();
			return true;
		}

		return false;
	}

	private void doBroadcasting() {
		// The text is sent as a server "bcast" command only when it is not blank, but the field is
		// cleared either way.
		String s = item.getText().trim();
		if (s != null && s.length() != 0) {
			String cmd = "bcast " + s;
			gui.sendToServer(cmd);
		}
		item.setText("");
	}

}
