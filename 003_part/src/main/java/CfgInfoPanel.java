/*
 * Draws a fixed list of room-configuration tasks inside a captioned panel. Only these lines are
 * drawn, since the inherited paint with its border and caption isn't called; positions are fixed
 * pixels.
 */
import java.awt.Graphics;

class CfgInfoPanel extends BorderPanel
{
public CfgInfoPanel(String label)
{
super(label);
}
public void paint(Graphics g)
{
	g.drawString("Use this to:",							20,	20);
	g.drawString("Manage Topics",							40,	40);
	g.drawString("Open and Close your Room",				40,	70);
	g.drawString("Start and stop recording session Transcripts",	
																40,	100);
	g.drawString("Set and reset Room Passwords",			40,	130);
}
} // end class CfgInfoPanel
