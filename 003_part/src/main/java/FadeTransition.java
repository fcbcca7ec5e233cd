/*
 * Builds the frames of a dissolve from the current image to the next. A cached table scatters the
 * pixel indices of one cell into rows. init then copies each row's next-image pixels into a
 * working buffer in turn, snapshotting the buffer after each row, so later cells show more of the
 * next image.
 */
import java.awt.Component;

/**
 * Fade transition effect
 */
public class FadeTransition extends BillTransition {
  private static final int CELLS = 7;
  private static final int MULTIPLIER = 6102575;

  /**
   * Returns eight rows of ppc indices each, covering 0 to ppc*8-1, after which the last row is set
   * to null; h only steers the choice of block size.
   */
  private static int[][] createRandomArray(int pixels, int h) {
    int cells = 8;
    int ppc = pixels / cells;
    int[][] ret = new int[cells][ppc];
    int fill_count[] = new int[cells];
    for (int i = 0; i < cells; i++) fill_count[i] = 0;

    int total = ppc * cells;

    int seed = (int) System.currentTimeMillis();
    int steps = 10;
    while (((ppc % steps) > 0 || (h % steps) == 0) && steps > 1) --steps;
    int new_ppc = ppc / steps;
    int new_total = total / steps;
    for (int i = 0; i < new_ppc; i++) {
      seed = seed * MULTIPLIER;
      // The top three bits of the seed choose one of the eight rows.
      int base = seed >>> 29;
      ret[base][fill_count[base]++] = i;
    }
    seed += 20560;
    try {
      Thread.sleep(150);
    } catch (InterruptedException ignored) {
    }

    for (int i = new_ppc; i < new_total; i++) {
      seed = seed * MULTIPLIER;
      int base = seed >>> 29;
      // When a row already holds new_ppc entries, the index passes on to the next row, wrapping
      // back to 0.
      while (fill_count[base] >= new_ppc) {
        ++base;
        if (base >= cells) base = 0;
      }
      ret[base][fill_count[base]++] = i;
    }
    for (int j = 0; j < 7; j++) {
      for (int i = new_ppc; i < ppc; i += new_ppc) {
        // Since new_total equals new_ppc*cells, each repeated block is the first block shifted by
        // a whole multiple of new_total, for example by 120, then 240.
        int niccy = i * cells;
        for (int k = 0; k < new_ppc; k++)
          ret[j][i + k] = ret[j][k] + niccy;
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException ignored) {
      }
    }
    ret[CELLS] = null;
    return ret;
  }

  public void init(Component component, int[] curPixels, int[] nextPixels) {
    init(component, curPixels, nextPixels, CELLS);
    System.arraycopy(current_pixels, 0, work_pixels, 0, pixels_per_cell);
    // The table is shared per class and cell size, so it is built only on first use.
    int positions[][] = (int[][]) object_table.get(getClass().getName() + pixels_per_cell);
    if (positions == null) {
      positions = createRandomArray(pixels_per_cell, cell_h);
      object_table.put(getClass().getName() + pixels_per_cell, positions);
    }
    int len;
    for (int j = 0; j < CELLS; j++) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      len = positions[j].length;
      for (int i = 0; i < len; i++) {
        final int p = positions[j][i];
        work_pixels[p] = next_pixels[p];
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException ignored) {
      }
      // work_pixels keeps the changes from earlier rows, so cell j carries every row up to j.
      createCellFromWorkPixels(j);
    }
    work_pixels = null;
  }
}
