package tordator.lynx;

import java.util.Hashtable;

import tordator.util.TypedProperties;

/**
 * <h1>create a principal.. base class of a user or group/alias</h1>
 * <p>A Principal is entity that can be mapped to a Permission. It contains the logic
 * -- the user is only data.. if you want to add specific services such a anonymity,
 * group overrides, etc., here is the place to go.
 * <p>Principal is internal to the auth package, so there may be a whole bunch of casting
 * inside this package code.
 *
 */
public abstract class Principal 
{

  public static final String              copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public final static String              rcsid = "$Id: Principal.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";

  String              realName;                   // person's given name
  String              name;                       // their account name
  AuthManager          authMgr;              // our auth manager
  TypedProperties     props;               // user properties
  boolean             individual;             // is the object a user or group/alias
  String              email;
  /**
   * Built on the first getTemplateParams() or by setProperties(), then reused.
   */
  TypedProperties     tparams;            // template params (lazy)

  public void shutdown() {
    // nothing at this level
  }

  public TypedProperties getProperties() {
    return props;
  }

  public void setProperties(TypedProperties props) {
    // should only be used to initialize property object because tparams is built
    this.props = props;
    // Rebuilds the template params. setProperties2 skips this, so any earlier tparams stay stale
    // until buildTemplateParams() runs.
    buildTemplateParams();
  }

  public void setProperties2(TypedProperties props) {
    // don't build template params
    this.props = props;
  }

  public boolean equals(Principal other) {
    // Delegates to the manager, so principals of different managers never compare equal.
    if (authMgr == null)
      return this == other;
    return authMgr.equals(this, other);
  }

  /**
   * get properties, else default
   */
  public String getProperty(String key, String def) {
    if (props == null)
      return def;

    return props.getProperty(key, def);
  }

  /**
   * get properties, else default
   */
  public boolean getBoolean(String key, boolean def) {
    if (props == null)
      return def;

    return props.getBoolean(key, def);
  }

  /**
   * get properties, else default
   */
  public long getLong(String key, long def) {
    if (props == null)
      return def;

    return props.getLong(key, def);
  }

  /**
   * get properties, else default
   */
  public long getInteger(String key, int def) {
    // Returns long although the default is an int.
    if (props == null)
      return def;

    return props.getInteger(key, def);
  }

  /**
   * return a table of property key/value pairs, for template access
   */
  public Hashtable getTemplateParams() {
    // Built once, so later changes to name, email or props show only after buildTemplateParams().
    if (tparams == null)
      buildTemplateParams();

    return tparams;
  }

  /**
   * build the template props for this class if needed
   */
  public void buildTemplateParams() {

    tparams = new TypedProperties();

    if (name != null)
      tparams.put("user.uname", name);

    // user.name falls back from the real name to the account name to "<unknown>"; blank strings
    // count as missing.
    if (getRealName() != null && getRealName().trim().length() > 0)
      tparams.put("user.name", getRealName());
    else if (name != null && name.trim().length() > 0)
      tparams.put("user.name", name);
    else
      tparams.put("user.name", "<unknown>");

    if (email != null)
      tparams.put("user.email", email);

    if (authMgr != null && authMgr.getName() != null)
      tparams.put("user.authmgr", authMgr.getName());

    if (props != null) {
      // Stored properties are copied in after the computed keys, into the same table.
      tparams.copy(props);
    }
  }

  /**
   * get type of principal -- user, group, boots, whatever
   */
  public boolean isGroup() {
    return ! individual;
  }

  public boolean isUser() {
    return individual;
  }

  /**
   * is the object managed by a known AuthManager? -- still could be a dead account
   * (but that info is not available at this level)
   */
  public boolean isInternal() {
    // Exactly one of isInternal and isExternal holds.
    return authMgr != null;
  }

  /**
   * do we know about this Principal
   */
  public boolean isExternal() {
    return authMgr == null;
  }

  /**
   * return true if other has priviledges of this... A is B, C, D implies A.hasRightsOf(C)
   * is always false.. because A is in itself
   */
  public abstract boolean hasRightsOf(Principal other);

  /**
   * return true if this contains other  .. C, D in A
   */
  public abstract boolean contains(Principal other);

  /**
   * output logging information..
   */
  void log(String s) {
    // authMgr must be non-null, so external principals cannot log.
    this.authMgr.log("user "+name+": "+s);
  }

  /**
   * create an creator -- always use this, we need an authMgr and userName
   * at a bare minimum
   */
  Principal(AuthManager authMgr, String name) {
    this.authMgr = authMgr;
    this.name = name;
    // Starts as a group; subclasses must set individual for users.
    individual = false;
  }

  // allow subclasses access to the constructor (default protected access)

  /**
   * create an creator.. A principal is defined by an AuthManager
   * and a name. The real name defaults to the lower-cased name.
   *
   * @param authMgr -- the authentication to use
   * @param props -- the user properties (can be null)
   * @param name -- the name to refer to this object as. ASCII
   */
  Principal(AuthManager authMgr, TypedProperties props, String name) 
    throws AuthException
    {

    this.authMgr = authMgr;
    this.name = name;
    this.email = null;


    this.individual = false;

    if (props != null) {
      // realName is set only when props is given, defaulting to the lower-cased name, e.g. "Bob"
      // gives "bob", so name must then be non-null. With null props it stays null and the template
      // params fall back to name.
      realName = props.getProperty("user.name", name.toLowerCase());
    }
  }


  /**
   * get the name of the user -- ASCII
   */
  public String getName() {
    return this.name;
  }

  /**
   * get the real name of the user (i.e. "Abraham Lincoln")
   */
  public String getRealName() {
    return realName;
  }


  /**
   * return the current user principal name -- returned is <code>name@authmanager</code>
   */
  public String toString() 
    {
    if (authMgr == null)
      return name;
    
    // E.g. "bob@local" for user bob under a manager named local.
    return name+"@"+authMgr.getName();
    }

  /**
   * get the user's e-mail address .. rfc822 address
   */
  public String getEmail() {
    return email;
  }

  /**
   * give out the creator's creator -- not sure why I would ever need this, but it
   * is useful for comparing creators to see if they are the same
   */
  public AuthManager getAuthManager() {
    return authMgr;
  }

  /**
   * visit this user, calling back the UserIterator interface with the given data parameter
   *
   * @param sui the callback
   * @param udata data to pass the callback
   * @return true if you should keep iterating, false otherwise
   */
  public boolean listUsers(UserIterator sui, Object udata) {

    return sui.visit(name, udata);
  }

  /* ----------------------------------------------  */

  private int refCount;

  public synchronized void removeRef() {
    // The count is not bounded; more removes than adds drive it negative.
    this.refCount--;
  }
  public synchronized void addRef() {
    this.refCount++;
  }

  public int getRefCount() {
    return this.refCount;
  }

  public String getRefStatus() {
    return ""+getRefCount();
  }

}
