/*
 * Lays out a container with GridBagLayout from string properties held by a CustomLayoutMaster. The
 * constructor reads a comma list of component names, fetches and adds each component from the
 * target, and reads that component's own property for grid position, span, colours and font. It
 * then installs the finished layout on the target.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.StringTokenizer;

class CustomLayout {
    /**
     * These equal Font.PLAIN, Font.BOLD and Font.ITALIC, so parseFontType's result can go straight
     * into new Font.
     */
    private static int PLAIN = 0;
    private static int BOLD = 1;
    private static int ITALIC = 2;
    
    private static int parseFontType(String s) {
	if (s.equals("B")) {
	    return BOLD;
	} else if (s.equals("I")) {
	    return ITALIC;
	} else {
	    return PLAIN;
	}
    }

    CustomLayoutMaster clm;
    String name;
    Container target;

    CustomLayout(CustomLayoutMaster clm, ActiveContainer target, String name) {
	this.clm = clm;
	this.name = name;
	this.target = (Container)target;

	// With a name, keys take that prefix (name "chat" gives "chat.components" and "chat.input");
	// with null, keys are unprefixed.
	String prefix = "";
	if (name != null) {
	    prefix += name+".";
	}

	String components = clm.getProperty(prefix+"components", "");
	StringTokenizer st = new StringTokenizer(components, ",");

	GridBagLayout gbl = new GridBagLayout();

	while (st.hasMoreTokens()) {
	    String nextComp = st.nextToken();

	    int gridx = 0;
	    int gridy = 0;
	    int ftype = PLAIN;
	    int fsize = 12;
	    String fname = null;
	    int gridwidth = 1;
	    int gridheight = 1;
	    Color bgColor = null;
	    Color fgColor = null;

	    Component comp = target.getComponent(nextComp);
	    this.target.add(comp);

	    // The four grid numbers are required: a missing one makes nextToken throw, and a
	    // non-number makes parseInt throw. StringTokenizer merges adjacent commas, so an optional
	    // field cannot be left empty to skip it; the next value shifts into its slot.
	    String in = clm.getProperty(prefix+nextComp, "");

	    // gridx,gridy,gridwidth,gridheight[,fg][,bg][,font name][,font style][,font size]
	    StringTokenizer st2 = new StringTokenizer(in, ",");
	    gridx = Integer.parseInt(st2.nextToken());
	    gridy = Integer.parseInt(st2.nextToken());
	    gridwidth = Integer.parseInt(st2.nextToken());
	    gridheight = Integer.parseInt(st2.nextToken());
	    if (st2.hasMoreTokens()) {
		String cstr = st2.nextToken();
		try {
		    // Colours are hex RGB, so "ff0000" gives new Color(0xFF0000); an unparsable value is
		    // ignored and that colour stays unchanged.
		    int cval = Integer.parseInt(cstr, 16);
		    comp.setForeground(new Color(cval));
		} catch (Exception e) {}
	    }
	    if (st2.hasMoreTokens()) {
		String cstr = st2.nextToken();
		try {
		    int cval = Integer.parseInt(cstr, 16);
		    comp.setBackground(new Color(cval));
		} catch (Exception e) {}
	    }
	    if (st2.hasMoreTokens()) {
		fname = st2.nextToken();
	    }
	    if (st2.hasMoreTokens()) {
		ftype = parseFontType(st2.nextToken());
	    }
	    if (st2.hasMoreTokens()) {
		fsize = Integer.parseInt(st2.nextToken());
	    }
	    // A font is set only when a name was given; the style defaults to plain and the size to
	    // 12.
	    if (fname != null) {
		comp.setFont(new Font(fname, ftype, fsize));
	    }


	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridheight = gridheight;
	    gbc.gridwidth = gridwidth;
	    gbc.gridx = gridx;
	    gbc.gridy = gridy;
	    gbc.fill = gbc.BOTH;
	    gbl.setConstraints(comp, gbc);
	}

	((Container)target).setLayout(gbl);
    }
}
