import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;

/**
 * Base of a billboard transition from one image to the next in steps (cells): a subclass fills
 * work_pixels step by step and makes each step's image with createCellFromWorkPixels.
 */
public abstract class BillTransition {
    /** tables a transition computes once and shares, by name */
    protected static Hashtable object_table = new Hashtable();
    protected int[] current_pixels, next_pixels, work_pixels;
    protected int pixels_per_cell, cell_w, cell_h;
    protected Image[] cells;
    protected Component component;

    public void init(Component component, int[] curPixels, int[] nextPixels, int cellCount) {
        this.component = component;
        current_pixels = curPixels;
        next_pixels = nextPixels;
        pixels_per_cell = curPixels.length;
        work_pixels = new int[pixels_per_cell];
        cell_w = component.getSize().width;
        cell_h = component.getSize().height;
        cells = new Image[cellCount];
    }

    public abstract void init(Component component, int[] curPixels, int[] nextPixels);

    protected void createCellFromWorkPixels(int cell) {
        cells[cell] = component.createImage(
            new MemoryImageSource(cell_w, cell_h, work_pixels.clone(), 0, cell_w));
    }
}
