/*
 * Holds one incoming request for the Lynx server and serves as the macro-expansion context for its
 * templates. The constructor copies the servlet arguments into httpParams, then validate resolves
 * the site and user, parses POST bodies and seeds a stack of symbol tables whose bottom frame is
 * the globals map. Parameter getters look in props, then httpParams, then the dot-to-underscore
 * form of the key, while setParam writes props and drops cached values. Templates read symbols
 * top-down through get, and findDoc resolves included documents relative to the URL on top of
 * urlStack, so pushURL/popURL and pushSymbols/popSymbols must be called in matching pairs.
 */
package tordator.lynx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.html.HTMLException;
import tordator.html.macro.PHContext;
import tordator.html.macro.PHDoc;
import tordator.html.macro.PHMapRendable;
import tordator.html.macro.PHPart;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * A request to be processed by the Lynx server.
 */

public class LynxRequest implements PHContext {
  public final static String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public final static String rcsid = "$Id: LynxRequest.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";


  /** Main request parameters */
  Lynx lynx;
  /**
   * Cached parent directory of permaPath, filled lazily by getPathDir.
   */
  String pathDir;
  File pathFile = null;  // actual file
  LynxPlugin serv;  // plug-in service used to satisfy the request
  Site site;   // site being requested
  User user;   // authenticated user making the request
  String rootPath;  // root URL path
  TypedProperties props;  // combined http params and request parameters
  /**
   * Built by getTemplateParams; setParam, setUser and setService reset it to null so it is rebuilt
   * on next use.
   */
  Hashtable tparams;  // template-formatted parameters

  TypedProperties httpParams;  // http request parameters
  String path; // requested path

  /** Permanent path for back compatability */
  String permaPath;
  String userName = null; // requested user name
  String passwd = null; // requested password
  String siteName = null; // requested site name
  LynxSession sess = null;
  LynxResponse res = null;
  LynxHttpServlet lhs = null;

  // request variables
  String srcAddr;  /** ip address of requester */
  HttpServletRequest req = null;  // http servlet request

  /**
   * Starts from the Lynx-wide trace setting and is switched to the site's setting once the site is
   * known, and again in findDoc.
   */
  boolean traceFlag = false;
  /**
   * Result of validate, set once in the constructor; false means a response code has already been
   * set on res.
   */
  boolean valid = false;
  public boolean isValid() { return valid; }

  public LynxSession getSession() {return sess;}

  public HttpServletRequest getHttpServletRequest() {return req;}

  public LynxHttpServlet getLynxHttpServlet() {return lhs;}

  /**
   * Stays null unless a multipart POST body was parsed successfully, so both getters return null
   * for ordinary requests.
   */
  Hashtable uploadData = null;
  public Hashtable getUploadData() {return uploadData;}
  public FileUploadData getUploadData(String name) {
    if (uploadData == null) return null;
    return (FileUploadData) uploadData.get(name);
  }

  /**
   * Only acts when the content type carries a boundary; a parse failure is logged and swallowed,
   * leaving uploadData null, while a missing or non-numeric content-length header makes parseInt
   * throw, which validate reports.
   */
  public void parsePostParams() throws IOException {
    // parse multi-part form data
    String contentType = req.getContentType();
    if (traceFlag) lynx.log("parsing post params");
    if (contentType != null) {
      int boundaryPos = contentType.indexOf("boundary=");
      if (boundaryPos >= 0) {
        // The nine characters of boundary= are skipped, so multipart/form-data; boundary=XYZ gives
        // XYZ.
        String mimeBoundary = contentType.substring(boundaryPos+9, contentType.length());
        int contentLength = Integer.parseInt(req.getHeader("content-length"));
        MultiPartUpload mpu = new MultiPartUpload(req.getInputStream(), 1024*1024, lynx, contentLength);
        try {
          uploadData = mpu.parse(mimeBoundary);
        } catch (Exception e) {
          lynx.error("could not upload multipart post data", e);
          return;
        }
        if (traceFlag) {
          lynx.log("received " + Integer.toString(uploadData.size())
            + " multipart data items");
        }
        Enumeration me = uploadData.keys();

        while (me.hasMoreElements()) {
          String name = (String) me.nextElement();
          UploadData udi = (UploadData) uploadData.get(name);
          // Items of type 0 are copied into props as strings so the normal parameter getters see
          // them; other items are reachable only through getUploadData.
          if (udi.getType() == 0) {
            props.put(name, udi.toString());
            if (traceFlag) {
              lynx.log("mm post param: " + name + " = " + udi.toString());
            }
          }
        }
      }
    }
  }




  /** Expensive toString */

  public String toString() {
    return rootPath + " site=" + site + " service=" + serv + " path=" + path + " src=" + srcAddr + " params=" + props;
  }


  /** Computes the directory for path */

  String getPathDir () {
    // Computed once and cached; a permaPath of /docs/a.html gives /docs. A path with no parent,
    // such as the empty string, yields null, so it is recomputed on every call.
    if (pathDir == null) {
       if (permaPath == null) return null;
       pathDir = new File(permaPath).getParent();
    }
    return pathDir;
  }

  public boolean isPost () { return false;  }

  /**
   * Parses an inline directive of key=value pairs, optionally wrapped in angle brackets and
   * prefixed with PLYNX, and applies each pair through setParam; errors are logged, not thrown.
   */
  void override (String s) {
    s = s.trim();
    if (s.startsWith("<") && s.endsWith(">"))
      s = s.substring(1,s.length()-1).trim();
    if (s.startsWith("PLYNX")) {
       s = s.substring(5).trim();
    }

    byte[] buf = new byte[s.length()];
    s.getBytes(0, s.length(), buf, 0);
    ByteArrayInputStream bis = new ByteArrayInputStream(buf);
    StreamTokenizer st = new StreamTokenizer(bis);
    st.wordChars('_','_');
    // Digits are first made ordinary, which turns off number parsing for them, then added as word
    // characters, so a value like 12 arrives in sval as text rather than in nval.
    st.ordinaryChars('0','9');
    st.wordChars('0','9');
    int c = ' ';
    try {
      while ((c = st.nextToken()) != StreamTokenizer.TT_EOF) {
        String key = st.sval;
        c = st.nextToken();
        // A key not followed by = is pushed back and set empty. Tracing a=1 b: a, =, 1 sets a to
        // 1; then b meets end of input, is pushed back and set empty, and the next loop sees end
        // of input and stops.
        if (c != '=') {st.pushBack(); setParam(key,""); continue; }
        c = st.nextToken();
        // A trailing = with no value also sets the key to the empty string.
        if (c == StreamTokenizer.TT_EOF) { setParam(key,""); return; }
        setParam(key,st.sval);
      }
    } catch (Exception e) { lynx.error(s,e); }
  }


  public void put(String name,Object obj) { props.put(name, obj); }
  public Object get(String name,Object dflt) {
    Object o = props.get(name);
    if (o != null) return o;
    else return dflt;
  }

  /**
   * Compares against the current resolved value (props, then HTTP parameters) so the template
   * cache is dropped only on a real change. For the keys path, user, passwd, site and service the
   * matching cached field is cleared; getPath re-reads path from props, while user, site and
   * service stay null until set again.
   */
  public void setParam (String key,String val) {
    String oldVal = getString(key,"");

    if (!val.equals(oldVal)) {
      tparams = null;
    }
    props.put(key,val);
    if (key.equals("path")) { path = null; return; }
    if (key.equals("user")) { user = null; return; }
    if (key.equals("passwd")) { user = null; return; }
    if (key.equals("site")) { site = null; return; }
    if (key.equals("service")) { serv = null; return; }
  }

  String command = null;

  /**
   * Mirrored into props so getString("command") and templates see it.
   */
  public void setCommand (String command) {
    this.command = command;
    props.put("command", command);
  }

  URL docURL;

  /**
   * When it switches the session user it needs globals, so initReqContext must have run. The site
   * session is changed only when it holds a different user object, compared by identity, and
   * user.level in globals is then recomputed. The early returns leave tparams as it was; reaching
   * the end clears it.
   */
  public void setUser( User user) {
       this.user = user;
       LynxSession sess = getSession();
       if(sess == null) {
         if (traceFlag) {
           lynx.log("not switching session user -- no session info");
         }
         return;
       }
       SiteSession ssess = sess.findSiteSession(site);
       if(ssess == null) {
         if (traceFlag) {
           lynx.log("not switching session user for "+sess.getID()+" -- no site session info");
         }
         return;
       }

       User currentUser = ssess.getUser();
       if (currentUser != user) {
          ssess.setUser(user);
          if (traceFlag) {
            lynx.log("setting session user for "+ssess.getID());
          }
          globals.put("user.level", site.getUserLevelString(user));
       } else {
        if (traceFlag) {
          lynx.log("not switching session user for "+sess.getID()+" -- same user");
        }
       }
       tparams = null;
  }

  public void setService(LynxPlugin plynx) {
       serv = plynx;
       tparams = null;
  }


  LynxResponse getResponse() { return res; }

  public void write(Vector v, PHPart listFormat) throws IOException, HTMLException, FileNotFoundException {
    // Stores the list under _iterator in the current symbol frame for the list template to walk;
    // putLocal also writes its string form into props via setParam.
    putLocal("_iterator", v);
    listFormat.write(this, res.getWriter());
  }

  public void write(Vector v, String listFormatName) throws IOException, HTMLException, FileNotFoundException {
    // Lookup goes through the symbol stack, so a format defined in an inner frame shadows a global
    // one.
    PHPart listFormat = (PHPart) this.get(listFormatName);
    if (listFormat == null) {
      throw new HTMLException("no such list format " + listFormatName);
    }
    this.write(v, listFormat);
  }

  public void write(PHPart template) throws IOException, HTMLException, FileNotFoundException {
    template.write(this, res.getWriter());
  }

  public void writeTemplate(String templateName) throws IOException, HTMLException, FileNotFoundException {
    PHPart template = (PHPart) this.get(templateName);
    if (template == null) {
      throw new HTMLException("no such template format " + templateName);
    }
    this.write(template);
  }

  public void write(PHMapRendable o, PHPart template) throws IOException, HTMLException, FileNotFoundException {
    // Adds the object's parameters to the current frame rather than a new one, so they stay
    // visible after the call unless the caller brackets it with pushSymbols and popSymbols.
    this.putLocal(o.getTemplateParams());
    if (lynx.getTrace()) {
      lynx.log("pushed " + o.getTemplateParams());
    }
    template.write(this, res.getWriter());
  }

  public void write(PHMapRendable o, String templateName) throws IOException, HTMLException, FileNotFoundException {
    PHPart template = (PHPart) this.get(templateName);
    if (template == null) {
      throw new HTMLException("no such template format " + templateName);
    }
    this.write(o, template);
  }



  /**
   * Runs once from the constructor. The site must be found before the realm and user can be set, a
   * failed login falls back to the site's anonymous user, and initReqContext comes last because it
   * reads both site and user. Each failure sets a response code on res and returns false.
   */
  boolean validate (LynxResponse res) {
    res.getOutputStream();

        // Map the site
        try {
                site = lynx.findSite(siteName);
        } catch (SiteNotFoundException e) {
            lynx.log("no such site " + siteName + ": " + e.getMessage());
            res.setRespCode(LynxResponse.RC_NOT_FOUND, "no such site: "+siteName);
            return false;
        } catch (Exception e) {
                lynx.error("error in site "+siteName, e);
                res.setRespCode(LynxResponse.RC_SERVER_ERROR, "error in site: "+siteName);
                return false;
        }

        if (site == null)  {
            lynx.error("no site " + siteName);
            res.setRespCode(LynxResponse.RC_SERVER_ERROR, "error in site: "+siteName);
            return false;
        }

        res.setRealm("ParaLynx Site " + site.getTitle());

        if (traceFlag) lynx.log("found site: "+site.getName());

        if (userName != null && !userName.equals("")) {
          try{
            user = site.findUser (userName, passwd);
          } catch(Exception e) {
            lynx.warning("login failure for "+userName+": "+e.toString()+" -- user treated as anonymous");
            user = null;
          }
        }

        if (user == null) user = site.getAnonymousUser();

        if (user == null) {
          lynx.warning("no anonymous access to site " + site.getName());
          res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED,
           "No Anonymous access allowed for this site");
          return false;
        }

        if (traceFlag) lynx.log("found user: "+user.getName());

        // Takes the path from the path parameter when the constructor left the field unset.
        if (path == null) path = props.getString("path", null);  // if not already set
        // POST bodies are parsed before initReqContext so multipart fields are already in props
        // when the template parameters are first built.
        if (req != null && req.getMethod().equalsIgnoreCase("post")) {
          try {
            parsePostParams();
          } catch (Exception e) {
            res.setRespCode(LynxResponse.RC_REPORT_PROBLEM, "could not parse post parameters: " + e.getMessage());
            lynx.error("error parsing post parameters", e);
            return false;
          }
        }
        if (traceFlag) lynx.log("initializing request context");
        initReqContext(res);  // do after site and user determined
        return true;
  }

  public boolean setAuthorization(HttpServletResponse res, LynxResponse lres,String userName,String loginPass) {
    return lhs.setAuthorization(res,this,lres,userName,loginPass);
  }

  /** Create a request from a servlet request. */

  LynxRequest (Lynx lynx,
                LynxSession sess,
                LynxHttpServlet lhs,
                String srcAddr,
                String siteName,
                String userName,
                String passwd,
                String rootPath,
                String path,
                Hashtable args,
                HttpServletRequest req,
                HttpServletResponse httpRes) {
    // Validation runs inside the constructor, so callers must check isValid before relying on site
    // or user.
    this.lhs = lhs;
    serv = null; // set later via setService
    this.srcAddr = srcAddr;
    this.lynx = lynx;

    user = null; // set later via setUser
    site = null; // set later via findSite

    this.siteName = siteName;
    this.userName = userName;

    this.req = req;
    this.sess = sess;

    this.passwd = passwd;
    traceFlag = lynx.getTrace();

    if (rootPath == null) {
       this.rootPath = "";
    } else {
       this.rootPath = rootPath;
    }

    // When no path is passed the path field is left unset, so validate later fills it from the
    // path parameter, and permaPath becomes the empty string.
    if (path == null) {
       path = "";
    } else {
       this.path = path;
    }
    permaPath = path;

    // copy servlet http params
    httpParams = new TypedProperties();
    // Values written through setParam, put and putLocal land in props only, so httpParams keeps
    // the original request arguments.
    props = new TypedProperties(httpParams);
    Enumeration e = args.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object val = args.get(key);
      httpParams.put(key, val);
    }
    tparams = null;
    // The response object exists before validate so error codes can be set on it.
    res = new LynxResponse(lynx,httpRes);

    valid = validate(res);

    // From here on tracing follows the site's own setting.
    if (site != null) traceFlag = site.getTrace();  // now we know which site
  }

 /**
  * Called after site and user are validated.
  */

  private void initReqContext(LynxResponse res) {
    // Later copies override earlier ones: request template parameters, then site, then user, then
    // user.level and the software ID, and last the req.<name> entries from the HTTP parameters.
    // The map becomes the bottom frame of symbolStack; popSymbols peeks after popping, so popping
    // this frame would throw EmptyStackException.
    globals = new Hashtable();
    // No service is set yet at this point, so req.service.url is not among these globals.
    Utils.copyFromTo(getTemplateParams(),globals);
    Utils.copyFromTo(site.getTemplateParams(), globals);
    if (user != null) {
      Utils.copyFromTo(user.getTemplateParams(), globals);
      globals.put("user.level", site.getUserLevelString(user));
    } else {
      globals.put("user.level", "guest");
    }
    globals.put("anexa.swid", lynx.getContext().getSoftwareID());
    symbols = globals;
    symbolStack.push(symbols);

    Enumeration e = httpParams.keys();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      Object value = httpParams.get(name);
      if (traceFlag) lynx.log("req." + name);
      globals.put("req." + name, value);
    }

  }



  public String getRootPath() { return rootPath; }
  public LynxPlugin getService () { return serv; }
  /**
   * Treats null, the empty string and / alike as no path.
   */
  public boolean hasPath() {return path != null && ! path.equals("") && ! path.equals("/");}
  public String getPath() { if (path == null) path = props.getString("path", null); return path; }
  public File getHtDoc() { return null; }

  public User getUser() { return user; }
  public String getSiteRootPath() { return rootPath + site.getName(); }

  public Site getSite() {return site;}
  public TypedProperties getHttpParameters() { return httpParams; }


  /** Get the parameters for this request.
   *
   * Combines query parmas to this request with all
   * other parameters that have been set for this Lynx
   * request.
   */
  public TypedProperties getParameters() {
    if (traceFlag) site.log("computing combined req props");
    // Builds a fresh TypedProperties on every call, copying props first and httpParams second.
    TypedProperties combinedProps = new TypedProperties();
    combinedProps.copy(props);
    combinedProps.copy(httpParams);
    return combinedProps;
  }

  public Hashtable getTemplateParams() {
    // Each HTTP parameter appears under uri.param. and req.; each props entry under req.param. and
    // req., and because props is walked second its req. entries replace HTTP ones with the same
    // name.
    if (tparams == null) {
      tparams = new Hashtable();
      Enumeration e = httpParams.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        Object val = httpParams.get(key);
        tparams.put("uri.param."+key, val);
        tparams.put("req."+key, val);
      }
      e = props.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        Object val = props.get(key);
        tparams.put("req.param."+key, val);
        tparams.put("req."+key, val);
      }
      if (serv != null) tparams.put("req.service.url",rootPath+"/"+site.getName()+"/"+serv.getName());
      tparams.put("uri.site.url",rootPath+"/"+site.getName());

      /**
       * get the absolute path, i.e., htdocs/image/test.gif
       * the absolute path hashcode is used as an unique
       * identifier.
       */
      int hashCode = 0;
      // Without a servlet request the logical path is used as the URI.
      String uri = req == null ? path : req.getRequestURI();
      tparams.put("uri.url", uri);

      // Reduces the URI hash to four digits: the % operator keeps the sign, so -12345 % 10000 is
      // -2345, and adding 10000 gives 7655; the result always lies in 0..9999.
      if (uri != null) hashCode = uri.hashCode() % 10000;
      if (hashCode < 0) hashCode += 10000;
      tparams.put("uri.path.hash4", Integer.toString(hashCode));
      tparams.put("uri.path", getPath());

      if (user != null)
       tparams.put("req.user.uname",user.getName());

   }
   return tparams;

  }

  /**
   * An empty array gives the empty string and any object that is not a String array falls back to
   * toString; o must not be null, since it is logged first.
   */
  String stringify(Object o) {	/* multi-select params arrive as String[]; use the first value */
    if (lynx.getTrace()) {
      lynx.log("stringifying " + o.toString());
    }
    try {
      String sa[] = (String[]) o;
      if (sa.length == 0) return "";
      else return sa[0];
    } catch (ClassCastException ignore) {
      return o.toString();
    }
  }

  /**
   * Looks in three places in order: httpParams under the key, props under the key with dots turned
   * into underscores (user.name becomes user_name), then httpParams under that same underscore
   * key. Non-string HTTP values go through stringify; null comes back when all three miss.
   */
  String getReqStringParam(String key) {
       String s = null;
       Object o = httpParams.get(key);
       if (o != null) {
          try { s = (String)o; }
          catch (ClassCastException cce) {
            s = stringify(o);
          }
          if (lynx.getTrace())
            lynx.log("found req .httpParam " + key + ": " + s);
          return s;
        }

        String ukey = Utils.replace(key,".","_");

        s = (String)props.get(ukey);
        if (s != null) {
          if (lynx.getTrace())
            lynx.log("found req _prop " + ukey + ": " + s);
          return s;
        }

        o = httpParams.get(ukey);
        if (o != null) {
          try { s = (String)o; }
          catch (ClassCastException cce) {
            s = stringify(o);
          }
          if (lynx.getTrace())
            lynx.log("found req .httpParam " + key + ": " + s);
          return s;
        }

        return null;
  }

  /**
   * Checks props under the exact key first, so values set by setParam or put override the
   * request's own parameters.
   */
  String getLynxOrReqStringParam(String key) {
        String s = null;
        s = (String)props.get(key);
        if (s != null) {
          if (lynx.getTrace())
            lynx.log("found req .prop " + key + ": " + s);
          return s;
        }
        return getReqStringParam( key);
   }



  /**
   * Get a parameter string value.
   *
   */

  public String getString (String key, String def) {
    String propVal = getLynxOrReqStringParam(key);
    if (propVal == null) return def;
    if (traceFlag) site.log("found req param "+key+": "+propVal);
    return propVal;
  }


  /**
   * Get a request parameter string value.
   *
   */

  public String getReqString (String key, String def) {
    String propVal = getReqStringParam(key);
    if (propVal == null) return def;
    if (traceFlag) site.log("found req param "+key+": "+propVal);
    return propVal;
  }



  /**
   * Get an integer request parameter.
   *
   */

  public int getReqInteger (String key, int def) {
    String propVal = getReqStringParam(key);
    if (propVal == null) return def;
    // A value that is not a valid integer makes parseInt throw NumberFormatException; the default
    // applies only when the key is absent.
    return Integer.parseInt(propVal);
  }

  /**
   * Get a boolean request parameter.
   *
   */

  public boolean getReqBoolean (String key, boolean def) {
    String propVal = getReqStringParam(key);
    if (propVal == null) return def;
    // Only true, in any letter case, gives true; values such as yes or 1 give false.
    return "true".equalsIgnoreCase(propVal);
  }






  /**
   * Get an integer parameter.
   *
   */

  public int getInteger(String key, int def) {
    String propVal = getLynxOrReqStringParam(key);
    if (propVal == null) return def;
    // Same parsing as getReqInteger, but props is consulted before the request parameters.
    return Integer.parseInt(propVal);
  }

  /**
   * Get a boolean parameter.
   *
   */

  public boolean getBoolean(String key, boolean def) {
    String propVal = getLynxOrReqStringParam(key);
    if (propVal == null) return def;
    return "true".equalsIgnoreCase(propVal);
  }


  /** Access the request input stream */

  public InputStream getInputStream () throws IOException {
     // Needs a request built from a servlet request, since req is used directly.
     return req.getInputStream();
  }

  /**
   * getIntHeader returns -1 when the header is absent.
   */
  public int getInputSize () { return req.getIntHeader("content-length"); }

  public Lynx getLynx () { return lynx; }

  /**
   * The URL becomes the base for findDoc until it is popped; push failures are logged against the
   * site.
   */
  public void setURL(URL docURL) {
    this.docURL = docURL;
    try {
      pushURL(docURL);
    } catch (Exception ue) {
      site.error("could not push doc URL " + docURL, ue);
    }
  }


  /** symbols added by each macro expansion (eg. repeat tag) */
  Hashtable symbols = null;

  /** symbols stack */
  Stack symbolStack = new Stack();

  /** Global parameter scope, including user, site, and lynx params. */
  Hashtable globals = null;

  /**
   * Opens a new innermost scope; every pushSymbols needs a matching popSymbols.
   */
  public void pushSymbols() {
    symbols = new Hashtable();
    symbolStack.push(symbols);
    if (traceFlag) site.log("pushed symbols");
  }

  public void popSymbols() {
    symbolStack.pop();
    // After the pop, symbols points at the frame below, so later putLocal calls write there.
    symbols = (Hashtable) symbolStack.peek();
    if (traceFlag) site.log("popped symbols");
  }

  public void putGlobal(String name, Object value) {
    // Writes to the bottom frame, visible to lookups unless an inner frame holds the same name.
    globals.put(name, value);
  }

  public void putLocal(Hashtable map) {
    if (map != null) {
      Enumeration emap = map.keys();
      while (emap.hasMoreElements()) {
        String name = (String) emap.nextElement();
        Object o = map.get(name);
        putLocal(name, o);
      }
    }
  }

  public void putLocal(Hashtable[] map) {
    if (map != null) {
      for (int i = 0; i < map.length; i++) {
        putLocal(map[i]);
      }
    }
  }

  /**
   * Hashtable rejects null values, so a null removes the name from the current frame instead. The
   * value is also mirrored into props as a string, empty for null, via setParam, which can reset
   * cached fields when the name is path, user, passwd, site or service.
   */
  public void putLocal(String name, Object value) {
    if (value != null) {
      symbols.put(name, value);
    } else {
      symbols.remove(name);
    }
    setParam(name, value != null ? value.toString() : "");

  }


  Stack urlStack = new Stack();

  public void pushURL(URL url) {
    if (traceFlag) {
      site.log("LynxRequest:pushed URL " + url);
      site.log("LynxRequest:pushed URL string " + url.toString());
    }
    // Each pushed URL must be popped once its nested document is expanded, because findDoc always
    // resolves against the top.
    urlStack.push(url);
  }

  public void popURL( ) {
    urlStack.pop();
    if (traceFlag) site.log("popped URL");
  }

  public Enumeration getURLs( ) {
    return urlStack.elements();
  }

  public URL getURL( ) {
    // Throws EmptyStackException when no URL has been pushed.
    return (URL) urlStack.peek();
  }

  /**
   * A missing file yields a placeholder document built from the name in square brackets so
   * expansion can continue; other IO errors still propagate.
   */
  public PHDoc findDocNice(String name) throws IOException {
    try {
      return findDoc(name);
    } catch (FileNotFoundException fnfe) {
      site.error("could not find macro doc: " + name);
      return new PHDoc(lynx.getHTMLParser(), name, "[" + name + "]");
    }
 }

  /** Find a macro document relative to the
    * current URL, which changes as the
    * expansion process recurses through the
    * tags of the current document.
    */
  public PHDoc findDoc(String name) throws IOException, FileNotFoundException {

    // Maps the current URL back to a path under the site's htdocs and resolves name against its
    // directory. With / as separator and site root /data/sites,
    // /data/sites/./demo/htdocs/sub/page.html loses /./, then 12 characters (root plus separator),
    // leaving demo/htdocs/sub/page.html; dropping demo and htdocs/ leaves sub/page.html, whose
    // parent sub joined with inc.html gives sub/inc.html.
    traceFlag = site.getTrace();

    // First find the current URL.

    String currentFile = getURL().getFile();
    if (traceFlag) site.log("current file is "+ currentFile);

    currentFile = removeDots(currentFile);

    if (traceFlag) site.log("LynxRequest, current file is "+ currentFile);

    String tmpSitePath = lynx.getSiteRootDir().getAbsolutePath();

    if (traceFlag) site.log(" LynxRequest.java, site root "+tmpSitePath);

    // The root is normalised the same way so its length matches the prefix of the normalised file
    // path.
    tmpSitePath = removeDots (tmpSitePath);

    int len = tmpSitePath.length();
    len += 1; // skip the separator after the site root

    // Strip out site root path
    currentFile = currentFile.substring(len);

	/**
	 *	Strip a leading separator, if any.
	 */
	if(currentFile.length() > 1)
		if(currentFile.charAt(0) == File.separatorChar)
			currentFile = currentFile.substring(1);

   	if (traceFlag) site.log("current file rel to site root is "+ currentFile);

	/**
	 *	Drop the first path element (the site directory).
	 */
	int slpos = currentFile.indexOf(File.separatorChar);
	// With no separator present indexOf gives -1 and substring(0) keeps the whole string.
	currentFile = currentFile.substring(slpos+1);

    /**
     * strip htDocs/
     */

    if (currentFile.startsWith("htdocs"+File.separatorChar)) {
      // 7 is the length of htdocs plus its one separator character.
      currentFile = currentFile.substring(7);
    }

    if (traceFlag) site.log("current file rel to site is "+ currentFile);

    // A top-level file has no parent, and new File(null, name) then resolves name on its own.
    String currentDir = new File(currentFile).getParent();

    if (traceFlag) site.log("current dir is "+ currentDir);

    File newFile = new File(currentDir, name);
    if (traceFlag) site.log("new file is "+ newFile.getPath());

    File htDoc = site.findHtDoc(newFile.getPath());
    if (htDoc == null) {
      lynx.warning ("LynxRequest.java, could not find: "+  newFile.getPath());
      throw new FileNotFoundException(name);
    }
    // The document is loaded through Lynx with this request as its expansion context.
    return lynx.loadMacroDoc(this, htDoc);
  }


  /**
   * Searches frames from innermost down to the globals and returns the first non-null hit; null
   * means no frame holds the name.
   */
  public Object get(String name) {
    if (traceFlag) site.log("looking for symbol "+name);
    for (int i = symbolStack.size() - 1; i >= 0; i--) {
      Object o = ((Hashtable) symbolStack.elementAt(i)).get(name);
      if (o != null) { return o; }
    }
    if (traceFlag) site.log("could not find symbol "+name);
    return null;
  }


    /** Remove "/./" segments from a filename. */

    private String removeDots (String filename) {
       // Deleting the two characters after each match start turns /./ into /, so a/./b becomes
       // a/b; the search restarts after every cut, so a/././b collapses fully to a/b.
       char[] data = new char[3];
       data[0] = File.separatorChar;
       data[1] = '.';
       data[2] = File.separatorChar;
       String pattern = new String (data);
       int index = filename.indexOf(pattern);

       while (index >=0) {
          filename = filename.substring(0, index) + filename.substring(index + 2);
          index = filename.indexOf(pattern);
       }

       return filename;
    }
}
