/*
 * Loads the toolbar button images from an icons folder under a given code base and looks them up
 * by name. The constructor first fills a table mapping each name constant to an entry with its GIF
 * file name, then starts each image loading and blocks on a MediaTracker until all have finished
 * or failed, so the order initItems then initImages is required. The tracker is tied to
 * ParaChat.staticApplet, which must be set before this class is constructed. getIconImage returns
 * null for a name with no entry.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ButtonIcons manages available button icon.
 */
public class ButtonIcons
{
public static final String CREATE_ROOM			="createRoom";
public static final String CREATE_ROOM_ACTIVE	="createRoomAc";

public static final String CHAT_HELP			="chatHelp";
public static final String CHAT_HELP_ACTIVE		="chatHelpAc";

public static final String CHAT_IMAGES			="chatImages";
public static final String CHAT_IMAGES_ACTIVE	="chatImagesAc";

public static final String IGNORE_USER			="ignoreUser";
public static final String UNIGNORE_USER		="unignoreUser";

public static final String PRIVATE_CHAT			="privateChat";

public static final String SEARCH_USER			="searchUser";
public static final String SEARCH_USER_ACTIVE	="searchUserAc";

public static final String VIEW_ROOMS			="viewRooms";
public static final String VIEW_ROOMS_ACTIVE	="viewRoomsAc";

public static final String EXIT_ROOM			="exitRoom";
public static final String EXIT_ROOM_ACTIVE		="exitRoomAc";

public static final String CONNECT_CHAT			="connectChat";

URL 			classCodebase;

private static final String iconDir="icons/";

/**
 * Maps icon name to an IconItem holding its file name and, once loaded, its image.
 */
private Hashtable		imageTable;

public ButtonIcons(URL ccb)
{
	classCodebase	=ccb;
	imageTable		=new Hashtable(16);
	initItems();
	initImages();
}

/**
 * A name not in the table returns null; the image can also be null if none was obtained.
 */
public Image getIconImage(String name)
{
IconItem	item;

	item=(IconItem)imageTable.get(name);
	if (item==null)
		return null;
	return item.image;
}

private URL constructURL(String imageFileName)
{
URL url;
	url=null;
	try
	{
		url=new URL(classCodebase,iconDir+imageFileName);
	}
	catch (MalformedURLException e)
	{
		e.printStackTrace();
	}
	return url;
}

private void initImages()
{
MediaTracker tracker;
Toolkit			toolkit;
IconItem		item;
int				i;
	tracker	=new MediaTracker(ParaChat.staticApplet);
	toolkit	=Toolkit.getDefaultToolkit();
	
	Enumeration e=imageTable.elements();

	i			=0;

	// Each image gets its own tracker ID from i; entries without an image are skipped and take no
	// ID.
	while (e.hasMoreElements())
		{
		item=(IconItem)e.nextElement();

		item.image=toolkit.getImage(constructURL(item.filename));
		if (item.image==null)
			{
			System.out.println("## WARNING,no downloaded image.");
			continue;
			}
		tracker.addImage(item.image,i++);
		}

	try
		{
		// Blocks the constructor until every tracked image loads or fails.
		tracker.waitForAll();
		}
	catch (InterruptedException e2)
		{
		// Interruption returns at once, so some images may not be fully loaded.
		return;
		}
}


/**
 * Each entry is keyed by its own name field, so getIconImage looks it up with the same constant.
 */
private void initItems()
{
IconItem		item;

item=new IconItem();
item.name		=	CREATE_ROOM;
item.filename	=	"create_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name		=	CREATE_ROOM_ACTIVE;
item.filename	=	"create_bt2.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=CHAT_HELP;
item.filename		="help_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name		=	CHAT_HELP_ACTIVE;
item.filename	=	"help_bt2.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=CHAT_IMAGES;
item.filename		="images_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name		=	CHAT_IMAGES_ACTIVE;
item.filename	=	"images_bt2.gif";
imageTable.put(item.name,item);

//---
item=new IconItem();
item.name			=SEARCH_USER;
item.filename		="search_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name		=	SEARCH_USER_ACTIVE;
item.filename	=	"search_bt2.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=VIEW_ROOMS;
item.filename		="view_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name		=	VIEW_ROOMS_ACTIVE;
item.filename	=	"view_bt2.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=VIEW_ROOMS;
item.filename		="view_bt.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=PRIVATE_CHAT;
item.filename		="private_bt.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=IGNORE_USER;
item.filename		="ignore_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name			=UNIGNORE_USER;
item.filename		="unignore_bt.gif";
imageTable.put(item.name,item);
//---
item=new IconItem();
item.name			=EXIT_ROOM;
item.filename		="exit_bt.gif";
imageTable.put(item.name,item);

item=new IconItem();
item.name			=EXIT_ROOM_ACTIVE;
item.filename		="exit_bt2.gif";
imageTable.put(item.name,item);


item=new IconItem();
item.name			=CONNECT_CHAT;
item.filename		="connect_bt.gif";
imageTable.put(item.name,item);
}

} // end class ButtonIcons
