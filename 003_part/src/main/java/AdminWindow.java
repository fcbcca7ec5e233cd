/*
 * Builds the moderator console window that gathers the admin panels into one tabbed view. Each
 * panel is built with the shared ParaChat object, so the constructor stores gui and its session
 * before init runs. The Super tab exists only when the session reports isSU(), because that panel
 * is created and added under the same check. The window takes half the screen, or 600x450 if the
 * screen size can't be read, and disposes itself when closed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;

/**
 * Admin Window
 */
class AdminWindow extends Frame
{
ParaChat		gui;
ChatSession		session;

Panel						panelWelcome;
ModRoomConfig				panelRoomConfig;
ModCruiseTab				panelCruiseControl;
ModSuperControl				panelSuperControl;
ModUserTab					panelUserControl;
ModMessageTab				panelMessageControl;
ModPagerControl				panelPagerControl;
ModModeration				panelModeration;
TabbedPanel					mainTabbedPanel;


public AdminWindow(ParaChat gui)
{
	super("ParaChat Admin Console");
	this.gui=gui;
	this.session=gui.session;
	init();
}


public void init()
{
Dimension screenSize;
Dimension applet_size;
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());

	panelWelcome=
		ControlPanel.createAboutPanel();
	panelRoomConfig=
		new ModRoomConfig(gui);
	panelCruiseControl=
		new ModCruiseTab(gui);
	panelModeration=
		new ModModeration(gui);
	if (session.isSU())
		panelSuperControl=
			new ModSuperControl(gui);

	
	panelMessageControl	=
		new ModMessageTab(gui);
	panelUserControl	=
		new ModUserTab(gui);
	panelPagerControl=
		new ModPagerControl(gui);
	
	mainTabbedPanel=new TabbedPanel();

	add("Center",mainTabbedPanel);

	mainTabbedPanel.addTabPanel(panelWelcome,		"About");
	mainTabbedPanel.addTabPanel(panelRoomConfig,"Configure");
	mainTabbedPanel.addTabPanel(panelUserControl,"User");
	mainTabbedPanel.addTabPanel(panelMessageControl,"Messages");
	mainTabbedPanel.addTabPanel(panelCruiseControl,	"Cruise");
	mainTabbedPanel.addTabPanel(panelPagerControl,"Paging");
	mainTabbedPanel.addTabPanel(panelModeration,"Moderation");
	if (session.isSU())
		mainTabbedPanel.addTabPanel(panelSuperControl,"Super");
	// Every tab is registered before this call, so the About tab can be selected by its title.
	mainTabbedPanel.showTab("About");
	
	try
	{
		// If the toolkit throws, the catch falls back to a fixed 600x450 size; a 1280x1024 screen
		// gives 640x512.
		screenSize=
			Toolkit.getDefaultToolkit().getScreenSize();
		applet_size=
			new Dimension(screenSize.width/2, screenSize.height/2);		
	}
	catch (Exception e)
	{
		applet_size=
			new Dimension(600, 450);
	}
	resize(applet_size);
	show();
	invalidate();
	validate();
	repaint();
}

/**
 * Closing disposes the frame; returning false for other events lets default handling run.
 */
public boolean handleEvent(Event event)
{
	if (event.id==Event.WINDOW_DESTROY)
		{
		dispose();
		return true;
		}
	else
		return false;
}
};
