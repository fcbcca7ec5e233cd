/*
 * Canvas whose setInit takes text, columns and rows but keeps none of them.
 */
import java.awt.Canvas;

/** 
 * Multiline Label
 */
public class MultiLineLabel extends Canvas
{
  public void setInit (String str, int cols, int rows)
  {
    return;
  }
}
