/*
 * Builds a clip-art picker panel. It loads an IconCollection from a base URL, then lays out two
 * grids of image buttons. Each button is tagged with its icon ID and wired to the caller's
 * ActionListener. The constructor stores the listener first, loads the icons, and then builds the
 * layout, because getButton reads both the icons field and theListener. getCollection hands the
 * loaded collection to callers.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.net.URL;

public class ImgLibPanel extends Panel {

    /**
     * Filled by configImageButton with one button per ID from getAllIDs, in the order that list
     * gives.
     */
    private ImageButton image_bt[]; 
    private IconCollection icons;
    private ActionListener theListener;
    
    public ImgLibPanel(URL baseurl, ActionListener listener) {
        // Must be set before buildLayout, because getButton attaches theListener to every button
        // it adds to the grids.
        theListener = listener;	
        ParaBugger.debug("to put up clip art.");
	// Must run before buildLayout: getButton calls icons.getIconImage, so icons has to exist by
	// then.
	configImageButton(baseurl, listener);
     	buildLayout();
        ParaBugger.debug("image panel layout is done.");

	doLayout();
    }

    
    public IconCollection getCollection() {
	return icons;
    }
    
    private void configImageButton(URL baseurl, ActionListener listener) {

	// create an image collection
	icons = new IconCollection(baseurl);
	ParaBugger.debug("clip art has been created.");
        
	// preloading all images
	String data = null;
	Image image = null;
	
	// The ID list sizes the array; an empty list gives a zero-length array and the loop never
	// runs.
	String[] id = icons.getAllIDs();
	   
	// configure the set of the image buttons
	int counter = id.length;
       	image_bt = new ImageButton[counter];
             
        for (int i = 0; i < counter; i++) {
            image_bt[i] = new ImageButton();
            data = id[i];
            image = icons.getIconImage(data);
            image_bt[i].setStaticImage(image);
            image_bt[i].setID(data);
            image_bt[i].addActionListener(listener);
        }
    }

    /**
     * Center gets the 24-icon grid under its instruction label; South gets the 13-icon grid under
     * its own label.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());

        Panel p_click = clickPanel();  

	Panel p_non_click = nonClickPanel();
     	add("Center", p_non_click);
     
	add("South", p_click); 
    }

    private Panel nonClickPanel() {
     	Panel middle_panel = new Panel();
	middle_panel.setLayout(new BorderLayout());

     	Label click_label = new Label();
	shrinkFont(click_label);
     	click_label.setText("Click once on the image you want to add to your chat message");

        // non-clickable images
        Panel p_gif = addNonClickImages();
       
      	middle_panel.add("North", click_label); 
     	middle_panel.add("Center", p_gif);

     	return middle_panel;
    }
    
    private Panel clickPanel() {
    	Panel bottom_panel = new Panel();
	bottom_panel.setLayout(new BorderLayout());
       
	Label label = new Label();
	shrinkFont(label);
	label.setText("Insert clickable images to your chat message!"); 
       
    	Panel p_jpg = addClickImages();
       
	bottom_panel.add("North", label);
     	bottom_panel.add("Center", p_jpg);
     
    	return bottom_panel;
    }

    private Panel addNonClickImages() {
	Panel p_gif = new Panel();
        // Two rows of 12 columns with no gaps holds exactly the 24 buttons added below.
        p_gif.setLayout(new GridLayout(2, 12, 0, 0));
      
	p_gif.add(getButton("smiley"));
        p_gif.add(getButton("bigmouth"));
	p_gif.add(getButton("flirt"));
	p_gif.add(getButton("pucker"));
	p_gif.add(getButton("sealed"));
        p_gif.add(getButton("sad"));
	p_gif.add(getButton("verysad"));
	p_gif.add(getButton("sleepy"));
	p_gif.add(getButton("mad"));
	p_gif.add(getButton("drunk"));
        p_gif.add(getButton("devilish")); 
     	p_gif.add(getButton("punk"));
	p_gif.add(getButton("lips"));
	p_gif.add(getButton("heart"));
	p_gif.add(getButton("rose"));
	p_gif.add(getButton("wink"));
	p_gif.add(getButton("beer"));
	p_gif.add(getButton("wine"));
	p_gif.add(getButton("coffee"));
	p_gif.add(getButton("aspirin"));
	p_gif.add(getButton("thumbsup"));
	p_gif.add(getButton("thumbsdwn"));
	p_gif.add(getButton("horseshoe"));
	p_gif.add(getButton("dervish"));
  
	return p_gif; 
    }

    private Panel addClickImages() {
     	Panel p_jpg = new Panel();

     	// One row of 13 columns, matching the 13 buttons added below.
     	p_jpg.setLayout(new GridLayout(1, 13, 0, 0));

	p_jpg.add(getButton("peacock")); 
	p_jpg.add(getButton("money")); 
	p_jpg.add(getButton("tv"));
	p_jpg.add(getButton("tower"));
	p_jpg.add(getButton("computer"));
	p_jpg.add(getButton("auto")); 
	p_jpg.add(getButton("soccer"));
	p_jpg.add(getButton("die"));
	p_jpg.add(getButton("shopping")); 
        p_jpg.add(getButton("family")); 
        p_jpg.add(getButton("pencil"));
	p_jpg.add(getButton("crystalball")); 
	p_jpg.add(getButton("yingyang")); 
 
     	return p_jpg;
    }

    /**
     * Makes a new button for one icon ID. The same string is both the lookup key into icons and
     * the ID set on the button.
     */
    private ImageButton getButton(String name) {
	ImageButton btn = new ImageButton();
	Image img = icons.getIconImage(name);
	btn.setStaticImage(img);
	btn.setID(name);
	btn.addActionListener(theListener);
	return btn;
    }

    /**
     * A plain 10-point Dialog font keeps the instruction labels small.
     */
    private void shrinkFont(Component comp) {
	comp.setFont(new Font("Dialog", Font.PLAIN, 10));
    }
}
