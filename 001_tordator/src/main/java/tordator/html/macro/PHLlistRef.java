/*
 * Renders a list held in the template context, choosing one of three formats by the list's size.
 * write opens a symbol scope and looks up the list, binding its size under totalName if one is
 * set. It then renders the empty format for zero items, the single format for one item, and
 * otherwise hands an enumeration of the items to the multiple format. Each path pops the scope
 * before returning.
 */
package tordator.html.macro;

import tordator.html.HTMLException;
import tordator.io.LogContext;

public class PHLlistRef implements PHPart 
{
  LogContext lc = null;

  PHPart multipleFormat = null;
  PHPart singleFormat   = null;
  PHPart emptyFormat    = null;
  String iterName       = null;
  String itemName       = null;
  String totalName      = null;

  public PHLlistRef() {
  }

  public PHLlistRef(LogContext lc, String iterName, String itemName,
		    String totalName, PHPart multipleFormat, 
		    PHPart singleFormat, PHPart emptyFormat)
  {
    this.lc             = lc;
    this.emptyFormat    = emptyFormat;
    this.singleFormat   = singleFormat;
    this.multipleFormat = multipleFormat;
    this.iterName       = iterName;
    this.itemName       = itemName;
    this.totalName      = totalName;
  }

  public int write(PHContext pc, java.io.Writer w) 
       throws java.io.IOException, java.io.FileNotFoundException, HTMLException
  {
    pc.pushSymbols();

    Object iter = pc.get(iterName == null ? "_iterator" : iterName);

    if (iter == null) {
      lc.error("no list iterator by name "+iterName);
      // The scope opened above must be popped on this early return too, or later lookups would
      // still see this list's locals.
      pc.popSymbols();
      return 0;
    }

    // Only Vector lists are rendered; other types are logged as errors.
    if (iter instanceof java.util.Vector)
    {
      java.util.Vector v = (java.util.Vector) iter;
      int n = v.size();
      
      if (lc.getTrace()) lc.log("found vector iterator "+iterName+
				"["+Integer.toString(n)+"]");

      if (totalName != null) pc.putLocal(totalName, Integer.toString(n));

      // A missing format makes the choice fall through: zero items with no empty format, or one
      // item with no single format, go to the multiple branch.
      if (n == 0 && emptyFormat != null) emptyFormat.write(pc, w);
      else if (n == 1 && singleFormat != null) {
	Object item = v.elementAt(0);
	if (item instanceof PHRendable) 
        {
	  ((PHRendable) item).write(pc, w, itemName, singleFormat);
        }
	else {
	  if (item instanceof PHMapRendable) 
          {
	    // A map-rendable item contributes all its template parameters as locals; any other item is
	    // bound under itemName by its toString text.
	    pc.putLocal(((PHMapRendable) item).getTemplateParams());
	  }
	  else {
	    pc.putLocal(itemName, item.toString());
	  }
	  singleFormat.write(pc, w);
	}
      }
      else {
	// Here "_iterator" holds an Enumeration over the vector, and "_item" holds the item name
	// itself, not an item.
	pc.putLocal("_iterator", v.elements());
	if (itemName != null) pc.putLocal("_item", itemName);
	multipleFormat.write(pc, w);
      }
    }
    else {
      lc.error("list iterators of type "+iter.getClass()+" are not supported");
    }

    pc.popSymbols();
    return 0;
  }

  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("LList(");
    sb.append(")");
    return sb.toString();
  }

}
