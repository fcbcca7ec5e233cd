/*
 * Lets a list item supply a table of template parameters for rendering.
 */
package tordator.html.macro;

public interface PHMapRendable
{
  public java.util.Hashtable getTemplateParams();
}
