/*
 * Holds the HTML fragments of a menu style, one for each kind of menu piece, fetched from the site
 * as template bytes when the style is built.
 */
package tordator.lynx;

class MenuStyle
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: MenuStyle.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    byte[] active;
    byte[] disabled;
    byte[] enabled;
    byte[] label;
    byte[] gap;
    byte[] subHead;
    byte[] spacer;
    byte[] begin;
    byte[] end;

    MenuStyle(Site site, LynxPlugin serv, String name)
    {
	// Each template name joins the style name and a suffix, as in default.active.html; gap comes
	// from the .delim.html file.
	active = site.getTBytes(serv, name+".active.html");
	disabled = site.getTBytes(serv, name+".disabled.html");
	enabled = site.getTBytes(serv, name+".enabled.html");
	label = site.getTBytes(serv, name+".label.html");
	gap = site.getTBytes(serv, name+".delim.html");
	begin = site.getTBytes(serv, name+".begin.html");
	end = site.getTBytes(serv, name+".end.html");
	spacer = site.getTBytes(serv, name+".spacer.html");
	subHead = site.getTBytes(serv, name+".subhead.html");
    }
}
