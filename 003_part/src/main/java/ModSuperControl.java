import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Panel;

class ModSuperControl extends BorderPanel
{

	public ModSuperControl(ParaChat gui) {

		// build our window contents
		setBackground( Color.lightGray );
		setInsets( new Insets( 10, 10, 10, 10 ) );

		// create all of the sub-panels we need		
		Panel infoPane = new BorderPanel( "Super User Options" );
		Panel bPane = new ModSuperMessage(gui);
		Panel expPane = new ModSuperExpel(gui);
		Panel aUpPane = new ModUpperAdControl(gui);
		Panel aLowPane = new ModLowerAdControl(gui);

		// tie them into tabbed panels
		TabbedPanel myPanel = new TabbedPanel();
		myPanel.addTabPanel(infoPane, "Info");
		myPanel.addTabPanel(bPane, "Message");
		myPanel.addTabPanel(expPane, "Ban User");

		// display
		myPanel.showTab("Info");

		// set into the parent window
		setLayout(new BorderLayout());
		// The layout is set before adding, so "Center" is a BorderLayout constraint. The tabs are
		// Info, Message and Ban User, with Info shown first.
		add("Center", myPanel);
	}
}
