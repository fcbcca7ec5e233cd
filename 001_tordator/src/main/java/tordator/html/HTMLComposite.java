/*
 * Holds an ordered list of segments as a single segment; the scanner builds one when a level ends
 * with more than one part. Printing joins each part's text inside brackets, and visiting passes
 * the walker to each part in order.
 */
package tordator.html;

import java.util.Enumeration;
import java.util.Vector;

public class HTMLComposite implements HTMLSegment
{
  
  public final static String copyright =
      "Copyright (C) 2001 Example Corp..  All rights reserved.";

  public static final String rcsid = "$Id: HTMLComposite.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  Vector parts;

  public String toString() {
    if (parts == null) {
      return "(null)";
    }

    StringBuffer sb = new StringBuffer(50);
    sb.append("[");
    boolean first = true;
    for (Enumeration e = parts.elements();
            e.hasMoreElements();) {

      if (!first) {
        sb.append(" ,");
      }
      first = false;

      HTMLSegment s = (HTMLSegment)e.nextElement();
      if (s == null)
        sb.append("(NULL)");
      else
        sb.append(s.toString());
    }

    sb.append("]");
    return new String(sb);
  }

  public HTMLComposite(Vector v) {
    parts = v;
  }

  public int visit(HTMLWalker w) {
    int rc = 0;

    for (Enumeration e = parts.elements();
            e.hasMoreElements();) 
    {
      HTMLSegment s= (HTMLSegment)e.nextElement();
      // The first nonzero code from a part stops the walk over the remaining parts and is returned
      // as this composite's result.
      rc = s.visit(w);
      if (rc != 0) break;
    }
    return rc;
  }
}
