/*
 * A canvas that draws an image inset by 2 pixels and turns each mouse click into an ActionEvent
 * whose command is the id, passed to every listener added.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button that shows an image; a click sends an ActionEvent whose command is the button's id.
 */
public class ImageButton extends Canvas {
    private Image image;
    private String id;
    private ActionListener listeners;

    public ImageButton() {
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // With no listener added, a click does nothing; the command is null if setID was
                // never called.
                if (listeners != null)
                    listeners.actionPerformed(new ActionEvent(ImageButton.this, ActionEvent.ACTION_PERFORMED, id));
            }
        });
    }

    public void setStaticImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setID(String id) {
        this.id = id;
    }

    public void addActionListener(ActionListener l) {
        // The multicaster chains the listeners, so each one added gets every event.
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    public Dimension getPreferredSize() {
        int w = image == null ? -1 : image.getWidth(this);
        int h = image == null ? -1 : image.getHeight(this);
        // Size is the image plus 2 pixels on each side, matching the inset; it falls back to 24 by
        // 24 while there is no image or its size is not yet known (-1).
        return new Dimension(w > 0 ? w + 4 : 24, h > 0 ? h + 4 : 24);
    }

    public void paint(Graphics g) {
        if (image != null) g.drawImage(image, 2, 2, this);
    }
}
