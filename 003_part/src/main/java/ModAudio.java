/*
 * Builds an audio options page: a light-gray panel with 10-pixel padding. It holds a tabbed panel
 * with an Info tab and two tabs built from the given ParaChat, and it opens on Info.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

class ModAudio extends BorderPanel {

	public ModAudio(ParaChat parent)
	{
		setBackground(Color.lightGray);
		setInsets(new Insets(10, 10, 10, 10));
		setLayout(new BorderLayout());
		
		BorderPanel dff = new BorderPanel("Audio control options");
		ModRealAudio ra = new ModRealAudio(parent);
		ModIPhone ip = new ModIPhone(parent);
		
		TabbedPanel inner = new TabbedPanel();
		inner.addTabPanel(dff, "Info");
		inner.addTabPanel(ra, "RealAudio*EXP");
		inner.addTabPanel(ip, "Vocaltec IPhone");
		inner.showTab("Info");

		add("Center", inner);
	}
}
