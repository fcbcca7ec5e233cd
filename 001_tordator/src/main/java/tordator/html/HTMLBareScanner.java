package tordator.html;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Single-pass scanner: open tags sit on tagStack, and for each one segStack holds the enclosing
 * level's segment list. Unclosed tags are force-closed at end of input. Parse state is not cleared
 * by scan, so call reset() before scanning again.
 */
public class HTMLBareScanner implements HTMLScanner {
  
  public final static String copyright =
      "Copyright (C) 2001 Example Corp..  All rights reserved.";

  public static final String rcsid = "$Id: HTMLBareScanner.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  public static String[] simpleTagNames = {
    "area",     "base",  "basefont",  "bgsound",  "br",       "col", 
    "colgroup", "hr",    "img",       "input",    "isindex",  "link",   
    "meta",     "nextid","plaintext", "spacer",   "tbody",    "tfoot", 
    "thead",    "wbr"
  };

  /**
   * Each pair is {tag, parent}, as passed to defineDelimiterTag.
   */
  public static String[][] delimiterTagNames = {
    {"li",     "ul"  },
    {"li",     "ol"  },
    {"option", "select" }
  };

  Hashtable simpleTags = new Hashtable();
  Hashtable delimTags        = new Hashtable();
  Hashtable customScannedTags = new Hashtable();
  Hashtable customBuiltTags   = new Hashtable();


  // "state"
  Vector segments = new Vector();
  Stack segStack  = new Stack();
  Stack tagStack  = new Stack();

  /**
   * Debug logging; does nothing.
   */
  private void log(String s) {
  }

  /**
   * Clears only parse state; tag definitions stay.
   */
  public void reset() {
    segments = new Vector();
    segStack = new Stack();
    tagStack = new Stack();
  }

  /**
   * Predefine a delimiter tag. The closing delimiter is optional.
   * Opening a delimiter tag closes the nearest open tag of the same
   * kind, unless one of its parent tags is open above it.
   *
   * For example, with LI inside UL:
   *
   *       <ul>  <li> <li> <li> </ul>
   */
  public void defineDelimiterTag(String tag, String peer) {
    Hashtable h = (Hashtable)delimTags.get(tag.toLowerCase());
    log("delim tag " + tag + "/" + peer);
    if (h == null) {
      h = new Hashtable();
      delimTags.put(tag.toLowerCase(),h);
    }
    // The peer is stored as given but looked up by lowercase tag name, so it only matches when
    // passed in lowercase.
    h.put(peer,peer);
  }
  
  public void defineSimpleTag(String tagName) {
    log("simple tag " + tagName);
    // Only the key's presence is checked; the stored value is unused.
    simpleTags.put(tagName.toLowerCase(), tagName);
  }

  public void defineCustomTag(String tag, HTMLScanner scanner) {
    log("custom scanned tag " + tag);
    customScannedTags.put(tag.toLowerCase(), scanner);
  }

  public void defineCustomTag(String tag, HTMLSegmentFactory tf) {
    log("custom built tag " + tag);
    customBuiltTags.put(tag.toLowerCase(), tf);
  }

  public HTMLSegment scan(InputStream is) 
      throws IOException,HTMLException {
    return scan(is,null);
  }


  /**
   * Empty or null gives null, and one element is returned unwrapped. Otherwise the vector itself
   * becomes the composite's parts.
   */
  public static HTMLSegment optimizeSegments(Vector v) {
    if (v == null)
      return null;
    if (v.size() == 0)
      return null;

    if (v.size() == 1)
      return (HTMLSegment)v.elementAt(0);
    else
      return new HTMLComposite(v);
  }


  /**
   * c is the first char after "<!". "<!doctype x>" yields the text "<!doctype x" and returns '>',
   * which the main loop then takes as the start of the next text segment.
   */
  int ffToEndOfTag(int c, InputStream is) throws IOException {

    // something like <!bin> or <!doctype>; kept as a plain string.
    // The closing '>' is left in c for the caller.

    StringBuffer sb = new StringBuffer(256);

    sb.append("<!");
    while (c != -1 && c != '>') {
      if (c != -1)
        sb.append((char)c);
      c = is.read();
    }

    segments.addElement(new HTMLString(sb.toString()));
    return c;
  }

  /**
   * c is the first char after the dashes. Stops at "-->" and returns the char after it; at end of
   * input the text read so far is kept and -1 returned.
   */
  int ffToEndOfComment(int c, InputStream is) throws IOException {
    
    // <!-- xxx -- could look like a comment end but isn't, etc.

    StringBuffer sb = new StringBuffer(256);

    // this assumes the <!-- is done, and this is a comment.
    // the comment is kept as an HTMLString.

    // <!-- whatever -- whatever --> 

    sb.append("<!--");
    while (c != -1) 
    {
      if (c == '-') 
      {
        sb.append((char)c);
        c = is.read();
        
        if (c == '-') 
        {
          sb.append((char)c);
          c = is.read();

          if (c == '>') 
          {
            sb.append((char)c);
            segments.addElement(new HTMLString(sb.toString()));
            return is.read();
          }
        }
      }
      else 
      {
        sb.append((char)c);
        c = is.read();
      }
    }

    segments.addElement(new HTMLString(sb.toString()));
    return c;
  }

  /**
   * Wraps the current segment list as the top tag's contents, then restores the list that was
   * saved when the tag opened. segStack must hold that saved list, or pop throws
   * EmptyStackException.
   */
  public void closeTopTag() {

    HTMLTag stag = (HTMLTag)tagStack.pop();
    log("force-finalizing "+stag.getName()+" segment: "+segments);
    HTMLSegment hc = null;
    HTMLSegment seg = optimizeSegments(segments);
    HTMLSegmentFactory tf = 
               (HTMLSegmentFactory)customBuiltTags.get(stag.getName().toLowerCase());
    if (tf != null) 
    {
      // The third argument is false here and true for simple tags, matching HTMLConstruct's single
      // flag.
      hc = tf.createSegment(stag,seg,false);
    }
    else 
    {
      hc = new HTMLConstruct(stag,seg);
    }
    
    segments = (Vector)segStack.pop();
    segments.addElement(hc);
  }

  public HTMLSegment scan(InputStream is, HTMLTag startTag) 
    throws IOException, HTMLException 
  {
    
    if (startTag != null) {
      // If filled, we push this as the first tag.
      tagStack.addElement(startTag);
      segStack.push(segments);
      segments = new Vector();
    }

    int c = is.read();

    while (c != -1) 
    {

      if (c == '<') 
      {

        for (c = is.read();
             Character.isSpaceChar((char)c);
             c = is.read());

        if (c == '!') 
        {

          // checkout for < ! - -

          c = is.read();
          if (c == '-') 
          {

            // a < ! - - .. or a < ! - ..
            c = is.read();
            // After "<!-" a second dash is optional; either way the rest is read as a comment.
            if (c == '-')
            {
              c = is.read();
            }

            // ff to the end of the comment

            c = ffToEndOfComment(c,is);
          }
          else 
          {
            // got <!x, where x is some char that's not -.
            // I know it's a tag but it's a strange one.
            
            c = ffToEndOfTag(c,is);
          }
        }
        else if (c == '/') 
        {

          // </ or </something>.

          c = is.read();
          // "<//" discards up to the newline, which then starts the next text segment.
          if (c == '/') 
          {
            // ff to end of the line; somebody's commented out a
            // line of HTML. The \n stays in c.
            for (c = is.read() ; c != -1 && c != '\n'; c = is.read());
          }
          else 
          {
            // close tag 

            // skip spaces
            for (;Character.isSpaceChar((char)c);c = is.read());

            StringBuffer sb = new StringBuffer(10);

            while (Character.isLetterOrDigit((char)c) || (c == '-')) 
            {
              sb.append((char)c);
              c = is.read();
            }
            String tagName = new String(sb);

            log("found tag /"+tagName);

            // skip spaces at end of tag /tag ... maybe an attribute
            // was there by accident?
            for (;Character.isSpaceChar((char)c);c = is.read());

            while (c != -1 && c != '>') 
            {
              c = is.read();
              log("ignored '"+new Character((char)c)+"' at end of /tag");
            }

            log("tagStack is "+tagStack);

            // Searches from the top. With stack [ul, li, b], "</ul>" finds pos 0 and closes b, li
            // and ul in turn, so inner unclosed tags get their contents. An end tag with no open
            // match is dropped.
            int pos = tagStack.size()-1;

            // look back from top of stack to find open instance
            for (; pos >= 0; pos--) {
              HTMLTag stag = (HTMLTag)tagStack.elementAt(pos);
              if (stag.getName().equalsIgnoreCase(tagName))
                break;
            }

            // now unwind stack back to the appropriate tag, 
            // popping tags onto segments with full construction.

            if (pos >= 0) 
            {
              while (tagStack.size() > pos) 
              {
                closeTopTag();       
              }
            }
            else 
            {
              log("ignored /"+tagName);
            }

            // found the end.

            // skip the > sign.
            if (c == '>') c = is.read();

            continue;
          }
        }
        else 
        {

          // start tag. Probably.
          StringBuffer sb = new StringBuffer(10);

          // A character that can start no parameter ends parameter scanning below. If it is not
          // '>', it stays in c and is scanned as text.
          while (c == '!' 
              || c == '-'
              || Character.isLetterOrDigit((char)c)) 
          {
            sb.append((char)c);
            c = is.read();
          }
          String tagName  = new String(sb);
          
          log("found tag "+tagName);

          for (; Character.isSpaceChar((char)c); c = is.read());

          // found the tag name
          Vector pv = new Vector();

          // now we're looking for params names and values.
          // we get param names, which are letter-digit ._- strings.
          // that's a sloppy format but it's easy to sift for
          // and it does ok.

          while (Character.isLetterOrDigit((char)c) || c == '$') 
          {
            HTMLParam param = null;

            // "$name(a.b)" becomes one parameter holding the whole string. Scanning stops right
            // after the first ')' or at any other char, such as a space.
            if (c == '$') 
            {
              // SUBSTITUTE
              c = is.read();

              sb = new StringBuffer(60);
              sb.append("$");

              while (Character.isLetterOrDigit((char)c)
                  || (c == '=')
                  || (c == '(')
                  || (c == '_')
                  || (c == '.')
                  || (c == ')')) 
                {
                  sb.append((char)c);

                  if (c == ')') 
                  {
                    c = is.read();
                    break;
                  }

                  c = is.read();
                }

              param = new HTMLParam(sb.toString());

              pv.addElement(param);
            }
            else 
            {
              String paramName = null;
              sb = new StringBuffer();

              // NAME
              while (Character.isLetterOrDigit((char)c) 
                  || (c == '.') 
                  || (c == '_') 
                  || (c == '-')) 
              {
                sb.append((char)c);
                c = is.read();
              }
              paramName = new String(sb);

              if (c == '=') 
              {
                sb = new StringBuffer(40);

                c = is.read(); // get the first char of value

                // Only double quotes delimit a value. An unterminated quote reads to end of input.
                // Unquoted values end at a space char, '>' or '='.
                if (c == '\"') 
                {
                  c = is.read();

                  while ((c != -1) && (c != '\"')) 
                  {
                    sb.append((char)c);
                    c = is.read();
                  }

                  if (c == '\"') 
                  {
                    c = is.read();
                  }
                }
                else 
                {
                  while ((c != -1) &&
                            !Character.isSpaceChar((char)c)
                            && (c != '>') && (c != '=')) 
                  {
                    sb.append((char)c);
                    c = is.read();
                  }
                }
                String paramValue = new String(sb);

                param = new HTMLParam(paramName,paramValue);
                log("found param "+paramName+"=\""+paramValue+"\"");
              }
              else 
              {
                param = new HTMLParam(paramName);
                log("found param "+paramName+"\"");
              }
              pv.addElement(param);
            }


            // skip over the spaces between params.
            for (; Character.isSpaceChar((char)c); c = is.read());
          }

          // ends with a >
          if (c == '>') 
          {
            c = is.read();
          }
          else 
          {
            log("expected '>', found '"+(char)c+"'");
          }

          // found a tag with parameters. Check the object for scanners
          // and custom tags.

          HTMLTag tag = new HTMLTag(tagName,pv);

          // The custom scanner gets the stream just past '>' and must consume the tag's body
          // itself; its result is added as one segment and the tag is never pushed.
          HTMLScanner cs = 
                (HTMLScanner)customScannedTags.get(tag.getLCName());
          if (cs != null) 
          {
            // handoff to custom scanner.
            HTMLSegment customSeg = cs.scan(is,tag);
            segments.addElement(customSeg);
          }
          else 
          {

            // simple tags have no closing tag and are finished at once;
            // all others are pushed until they are closed.

            if (simpleTags.get(tag.getLCName()) != null) 
            {
              // Simple tags are never pushed, so a later "</br>" finds no open match and is
              // dropped.
              HTMLSegmentFactory tf = 
                (HTMLSegmentFactory)customBuiltTags.get(tag.getLCName());
              HTMLSegment simpleSeg = null;
              if (tf != null)
              {
                log("this is a simple custom tag");
                simpleSeg = tf.createSegment(tag,null,true);
              }
              else 
              {
                log("this is a simple tag");
                simpleSeg = new HTMLConstruct(tag,null,true);
              }
              segments.addElement(simpleSeg);
            }
            else 
            {

              // this is a limited version of unwinding which looks only
              // for like tags.

              Hashtable parents 
                  = (Hashtable)delimTags.get(tag.getLCName());
              
              // The first hit scanning down decides. With [ul, li, b], "<li>" closes b and li.
              // With [ul, li, ul], the inner ul is hit first and nothing closes.
              if (parents != null) 
              {
                // This is a peer tag. It closes the nearest open
                // tag of the same kind and everything above it,
                // unless a parent tag is open above that peer.
               
                int pos = tagStack.size()-1;
                log("this is a delim tag");
                for (; pos >= 0; pos--) {
                  HTMLTag stag = (HTMLTag)tagStack.elementAt(pos);

                  if (parents.get(stag.getLCName()) != null) 
                  {
                    log("no open peers");
                    pos = -1;
                    break;
                  }
                  else if (stag.getLCName().equals(tag.getLCName())) 
                  {
                    log("open peer at "+pos);
                    break;
                  }
                }

                if (pos >= 0) 
                {
                  while (tagStack.size() > pos) 
                  {
                    closeTopTag();
                  }
                }
              }
              // Now we push ourselves and our segment onto the stack.

              tagStack.push(tag);
              // Saves the enclosing list; this tag's contents collect in a fresh vector until it
              // is closed.
              segStack.push(segments);
              segments = new Vector();
            }
          }
        }
      } 
      else 
      {
        // pure string up to open tag char (<)
        
        StringBuffer sb = new StringBuffer(100);

        // Each byte becomes one char, so multi-byte encodings are not decoded.
        while (c != -1 && c != '<') 
        {
          sb.append((char)c);
          c = is.read();
        }
        segments.addElement(new HTMLString(sb.toString()));
        log("found pure segment \""+sb+"\"");
      }
    }

    while (!tagStack.empty()) 
    { 

      // finished, but not all tags are closed, so we force-close 
      // all open tags.

      closeTopTag();
    }

    // Null when the input produced no segments.
    return optimizeSegments(segments);
  }
  
  /**
   * Reads HTML from standard input and dumps the tree; "-s" as first argument asks for structure
   * only.
   */
  public static void main(String[] args) 
  {
    
    boolean structOnly = false;
    
    if (args.length > 0) 
    {
      if (args[0].equals("-s")) 
      { 
        // -s = structure only
        structOnly = true;
      }
    }
    
    try 
    {
      HTMLBareScanner hs = new HTMLBareScanner();
      hs.defineSimpleTag("p");
      hs.defineSimpleTag("plynx");
      HTMLSegment hseg = hs.scan(System.in);
      HTMLDumper hd = new HTMLDumper(System.out,structOnly);
      hseg.visit(hd);
    }
    catch (Exception e) 
    {
      System.out.println("oops: "+e.getMessage());
      e.printStackTrace();
    }
  }
}
