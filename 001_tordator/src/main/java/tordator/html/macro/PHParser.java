/*
 * Scans template HTML into segments and loads template documents from URLs, and also serves as the
 * log for parts built from them. The constructor registers the scanner's standard simple and
 * delimiter tags. defineCustomTag adds template tags, recording each dynamic one's class and
 * making this parser its segment factory. load resolves a URL against the context's current one,
 * scans it, and wraps the result in a PHDoc with an expiry time.
 */
package tordator.html.macro;

import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import tordator.html.HTMLBareScanner;
import tordator.html.HTMLConstruct;
import tordator.html.HTMLSegment;
import tordator.html.HTMLSegmentFactory;
import tordator.html.HTMLTag;
import tordator.io.LogContext;

public class PHParser extends HTMLBareScanner implements HTMLSegmentFactory, LogContext
{
  Hashtable dynTags = null;
  LogContext lc          = null;

  public PHParser(LogContext lc) {
    this.lc            = lc;
    for (int i = 0; i < HTMLBareScanner.simpleTagNames.length; i++) {
      defineSimpleTag(HTMLBareScanner.simpleTagNames[i]);
    }
    for (int i = 0;i < HTMLBareScanner.delimiterTagNames.length; i++) {
      defineDelimiterTag(HTMLBareScanner.delimiterTagNames[i][0], 
			 HTMLBareScanner.delimiterTagNames[i][1]);
    }
    dynTags = new Hashtable();
  }

  public Class getDynTagClass(String tagName) {
    return (Class) dynTags.get(tagName);
  }

  public void defineCustomTag(String name, Class clss, boolean isDyn, boolean isSimple) {
    if (isSimple) defineSimpleTag(name);
    if (isDyn) {
      dynTags.put(name, clss);
      defineCustomTag(name, (HTMLSegmentFactory) this);
    }
  }

  public boolean getTrace() {
    if (lc != null) return lc.getTrace();
    else return false;
  }

  public void log(String s) {
    // Without a LogContext, messages go to standard output. With one, log and warning pass through
    // only when tracing is on, while errors always pass.
    if (lc == null) System.out.println(s);
    else if (lc.getTrace()) lc.log(s);
  }

  public void warning(String s) {
    if (lc == null) System.out.println(s);
    else if (lc.getTrace()) lc.warning(s);
  }

  public void error(String s) {
    if (lc == null) System.out.println("ERROR: "+s);
    else lc.error(s);
  }

  public void count(String s) {
    if (lc != null) lc.count(s,1);
  }

  public void count(String s, int n) {
    if (lc != null) lc.count(s,n);
  }

  public void error(String s, Throwable e) {
    if (lc == null) {
      System.out.println("ERROR: "+s);
      e.printStackTrace();
    }
    else lc.error(s, e);
  }

  /**
   * Expiry offsets in milliseconds added to a document's time: 30 seconds after an I/O failure,
   * one minute after a missing file, ten minutes for a loaded document.
   */
  public int ioeLifeTime = 30000;
  public int fnfLifeTime = 60000;
  public int okLifeTime = 600000;

  synchronized HTMLSegment parse(String name, java.io.DataInputStream dis) {
    // Synchronized because reset and scan share the scanner's state; a scan failure is logged and
    // gives null.
    reset();
    HTMLSegment hseg = null;
    try {
      if (getTrace()) log("scanning "+name);
      hseg = scan(dis);
    }
    catch (Exception he) {
      error("could not scan "+name, he);
      return null;
    }
    return hseg;
  }

  public PHDoc load(PHContext pc, URL url, HTMLSegment hseg) 
  {
    long lmod = System.currentTimeMillis();
    PHDoc doc = new PHDoc(url, lmod, lmod + okLifeTime, this, hseg);
    return doc;
  }

  public PHDoc load(PHContext pc, String url) 
       throws java.io.IOException, java.io.FileNotFoundException
  {
    URL contextURL = pc.getURL();
    // An absolute url replaces the context URL. A malformed one throws here, before the push, so
    // no pop is needed.
    URL realURL = new URL(contextURL, url);
    if (getTrace()) log("loading "+realURL+" relative to "+contextURL);
    // The pushed URL serves as the base for relative loads during this one, and the finally block
    // pops it on every path.
    pc.pushURL(realURL);
    PHDoc doc =  null;
    try {
      URLConnection uc = realURL.openConnection();
      try { 
	DataInputStream dis = new DataInputStream(uc.getInputStream());
	HTMLSegment hseg = parse(url.toString(), dis);
	dis.close();
	long lmod = uc.getLastModified();
	// no modification time known: count from now
	if (lmod <= 0) lmod = System.currentTimeMillis();
	doc = new PHDoc(realURL, lmod, lmod + okLifeTime, this, hseg);
      }
      catch (java.io.FileNotFoundException fnfe) {
	doc = new PHDoc(realURL, System.currentTimeMillis(), 
	System.currentTimeMillis() + fnfLifeTime, this, null);
	doc.appendPart(new PHConst("<!-- not found: "+realURL.toString()+" -->"));
	doc.flushParts();
      }
      catch (java.io.IOException ioe) {
	doc = new PHDoc(realURL, System.currentTimeMillis(), 
	System.currentTimeMillis() + ioeLifeTime, this, null);
	doc.appendPart(new PHConst("<!-- IO Exception: "+realURL.toString()+" -->"));
	doc.flushParts();
      }
    }
    catch (Exception e) {
      // Failures outside the inner block, such as from openConnection, are logged and make the
      // method return null.
      error("could not load "+url, e);
      doc =  null;
    }
    finally {
      pc.popURL();
    }
    return doc;
  }

  public HTMLSegment createSegment(HTMLTag tag, HTMLSegment contents, boolean single) {
    // The single flag is not used; each segment becomes a construct of its tag and contents.
    return new HTMLConstruct(tag, contents);
  }
}
