package tordator.lynx;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import tordator.email.Mailer;
import tordator.html.macro.PHMapRendable;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/**
 * <B>User</B> represents an authenticated or authenticatable Lynx user in the
 * Lynx system.
 */
public class User extends Principal implements PHMapRendable {
    public static final String copyright =
        "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: User.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;



    /** Has author info been changed recently? */
    boolean authorInfoChanged = true;

    /** User password */
    String passwd;

    /** Home url */
    URL homeURL;

    /** User org */
    String org;

    /** Anonymous flag is set during creation */
    boolean anonymous;

    /** firstName */
    String firstName;

    /** lastName */
    String lastName;

    /** Magic string */
    String magic;


    /** Description */
    String description;

    /** Quote */
    String quote;

    /** Sex */
    int sex;

    /** Age */
    String age;

    /** Nationality */
    String nationality;

    /**
     * Interpret sex property
     */
    public static int sexFromString(String ssex) {
        if (ssex.startsWith("m") || ssex.startsWith("M"))
            return SEX_MALE;

        else if (ssex.startsWith("f") || ssex.startsWith("F"))
            return SEX_FEMALE;

        else
            return SEX_UNKNOWN;
    }

    /**
     * Present sex property
     */
    public static String sexToString(int sex) {
        switch(sex) {
        case SEX_MALE:
            return "Male";
        case SEX_FEMALE:
            return "Female";
        case SEX_UNKNOWN:
        default:
            return "Unspecified";

        }
    }


    /** table of current login sessions */
    Hashtable currentSessions = null;


    /**
     * Adds a LynxSession to the list of current login sessions for this
     * user.
     */
    public synchronized void addSession(LynxSession ses) {
        if (currentSessions == null)
            currentSessions = new Hashtable();
        currentSessions.put(ses.getID(), ses);
        addRef();
    }


    /**
     * removes an existing session from the list of current LynxSessions for
     * this user
     */
    public synchronized void removeSession(LynxSession ses) {
        if ((currentSessions != null) && (currentSessions.get(ses.getID()) != null)) {
            currentSessions.remove(ses.getID());
            removeRef();
        } else
            authMgr.warning("attempted to remove unknown session " + ses.getID() + " for user " + name);
    }


    /**
     * This method is called to notify the <B>User</B> object that they are
     * logging on.
     */
    public synchronized void login() throws AuthException {
        if (!isAnonymous()) {
            props.putValue("pchatd.previousLogin", props.getString("pchatd.currentLogin", ""));
            props.putValue("pchatd.currentLogin", new Date().toString());
            this.save();
        }
    }


    /**
     * This method is called to notify the <B>User</B> object that they are
     * logging off
     */
    public synchronized void logout() throws AuthException {

        if (!isAnonymous()) {
            props.putValue("pchatd.previousLogout", new Date().toString());
            this.save();
        }
    }


    /**
     * Return the current login time, if any.
     */
    public long getCurrentLogin() {
        String prevDate = props.getString("pchatd.currentLogin", null);
        if ((prevDate == null) || (prevDate.length() == 0))
            return -1;
        return new Date(prevDate).getTime();
    }


    /**
     * Return the previous login time, if one exists, else the current
     * login time.
     */
    public long getPreviousOrCurrentLogin() {
        String prevDate = props.getString("pchatd.previousLogin", null);
        if ((prevDate == null) || (prevDate.length() == 0))
            prevDate = props.getString("pchatd.currentLogin", null);
        if ((prevDate == null) || (prevDate.length() == 0))
            return -1;
        return new Date(prevDate).getTime();
    }


    /**
     * Return the previous login time, if one exists, else -1
     */
    public long getPreviousLogin() {
        String prevDate = props.getString("pchatd.previousLogin", null);
        if ((prevDate == null) || (prevDate.length() == 0))
            return -1;
        return new Date(prevDate).getTime();
    }


    /**
     * Return the previous logout time, if any, else -1
     */
    public long getPreviousLogout() {
        String prevDate = props.getString("pchatd.previousLogout", null);
        if ((prevDate == null) || (prevDate.length() == 0))
            return -1;
        return new Date(prevDate).getTime();
    }

    /**
     * provides a nice human-readable representation of the current ref status
     * for a user
     */
    public synchronized String getRefStatus() {
        StringBuffer sb = new StringBuffer(60);
        sb.append(Integer.toString(getRefCount()));
        if (currentSessions != null) {
            Enumeration e = currentSessions.keys();
            while (e.hasMoreElements()) {
                sb.append(" ");
                sb.append((String)e.nextElement());
            }
        }
        return new String(sb);
    }



    /**
     * <B>User</B> construction helper.
     */
    String toString(Date date) {
        if (date == null)
            return null;
        else
            return date.toString();
    }

    /**
     * See if a new email address queued up by the User has been
     * validated
     */
    public boolean hasValidatedEmail() {
        return true;
    }

    /**
     * This routine returns an email cookie (e.g., an ID string) if
     * the User has submitted a property change for his/her email
     * address that has not yet been confirmed
     */

    public String getNewEmailCookie() {
        return null;
    }

    /**
     * Returns the new email address that the user is attempting to set
     * in their account profile
     */
    public String getNewEmail() {
        return null;
    }

    /**
     * See when the last email cookie was sent
     */
    public Date getNewEmailCookieSent() {
        return null;
    }


    /**
     * Confers membership for this site to the User and saves the
     * user profile.
     */
    protected void grantMembership(Site site) {
        String an = site.getName();

        boolean found = false;

        // add site to users list of sites, but after validation
        Enumeration e = getSiteNames();
        Vector siteNames = new Vector();
        while (e.hasMoreElements()) {
            String sn = (String)e.nextElement();
            if (sn.equals(an)) {
                site.warning("attempt to grant membership to user " + name + " "
                             + "where user already has membership according to user profile -- ignored");
                return;
            } else if (siteNames.contains(sn)) {
                site.warning("multiple occurrence of site name " + sn + " in user membership "
                             + "profile for user " + name + " during grant -- ignored");
            } else
                siteNames.addElement(sn);
        }
        siteNames.addElement(an);
        String siteNameList = Utils.joinString(siteNames, ",");
        try {
            setProperty("pchatd.site", siteNameList);
        } catch (Exception ee) {
            site.error("could not grant membership to " + name, ee);
        }
    }

    /**
     * Revokes membership for this site to the User and saves the
     * user profile.
     */
    protected void revokeMembership(Site site) {
        boolean found = false;
        String rn = site.getName();
        Enumeration e = getSiteNames();
        Vector siteNames = new Vector();
        while (e.hasMoreElements()) {
            String sn = (String)e.nextElement();
            if (siteNames.contains(sn)) {
                site.warning("multiple occurrence of site name " + sn + " in user membership "
                             + "profile for user " + name + " during revoke -- ignored");
            } else {
                if (sn.equals(rn))
                    found = true;
                else siteNames.addElement(sn);
            }
        }
        if (!found) {
            site.warning("attempt to revoke membership from user " + name + " "
                         + "where user does not have membership according to user profile -- ignored");
        } else {
            String siteNameList = Utils.joinString(siteNames, ",");
            if (siteNameList == null)
                siteNameList = "";
            try {
                setProperty("pchatd.site", siteNameList);
            } catch (AuthException ue) {
                site.error("error removing user membersip from user profile -- ignored", ue);

            }
        }
    }



    /**
     * Returns an <B>Enumeration</B> of Strings representing the names of the
     * sites which this user belongs to.
     */
    public Enumeration getSiteNames() {
        return (new SiteEnum());
    }

    /**
     * Determine if User is visible (active)
     */
    public boolean visible(Site site) {
        return site.getVisible(name);
    }

    /**
     * should member presence sounds be played?
     */
    public boolean presenceSound() {
        return props.getString("pchatd.presence.sound.enabled", "true").equals("true");
    }

    /**
     * should member presence popups be shown?
     */
    public boolean presencePopup() {
        return props.getString("pchatd.presence.popup.enabled", "").equals("true");
    }

    /**
     * set visible/active status
     */
    public void setVisible(Site site, boolean val) throws AuthException {
        site.setVisible(name, val);
    }


    /**
     * set presence sound option
     */
    public void setPresenceSound(boolean val) throws AuthException {
        setProperty("pchatd.presence.sound.enabled", (val ? "true" : ""));
    }


    /**
     * set presence popup option
     */
    public void setPresencePopup(boolean val) throws AuthException {
        setProperty("pchatd.presence.popup.enabled", (val ? "true" : ""));
    }


    /**
     * Set user property list
     */
    protected void setListProperty(Site site, boolean present, String prop) throws AuthException {
        String name = site.getName();
        String list = props.getString(prop, "");

        // make sure list ends with ","
        if (!list.endsWith(","))
            list = list + ",";

        // strip off leading ","
        if (list.startsWith(",")) {
            if (list.length() == 1)
                list = "";
            else
                list = list.substring(1);
        }

        int index = (list.startsWith(name + ",") || list.equals(name) ?
                     0 : list.indexOf("," + name + ","));

        try {
            if (!present && (index >= 0)) {
                if (getTrace())
                    log("Start List:" + list);
                String tmp;
                if (index == 0)
                    tmp = list.substring(name.length()+1);
                else
                    tmp = list.substring(0, index) + list.substring(index + name.length() + 1);

                // make sure the list does not end with ","
                if (tmp.endsWith(",")) {
                    if (tmp.length() == 1)
                        tmp = "";
                    else tmp = tmp.substring(0, tmp.length()-1);
                } setProperty(prop, tmp);
                if (getTrace())
                    log("End List:" + tmp);

            } else if (present && (index < 0)) {
                if (getTrace())
                    log("Start List:" + list);
                list = list + name;
                setProperty(prop, list);
                if (getTrace())
                    log("End List:" + list);
            }

        } catch (AuthException ue) {
            site.error("error setting " + prop + " for site " + site + " to " + (present ? "true" : "false"), ue);
            throw new AuthException("Could not set property " + prop + " for site " + site + " to " + (present ? "true" : "false") + " because: " + ue.getMessage());

        }
    }


    /**
     * <B>SiteEnum</B> generates Enumerations of site names for the User object
     */
    class SiteEnum implements Enumeration {

        StringTokenizer stSiteList;



        /**
         * Create a new SiteEnum
         */
        SiteEnum() {

            // break up the site names property into tokens
            try {
                stSiteList = new StringTokenizer(props.getString("pchatd.site", ""), " ,");
            } catch (java.util.NoSuchElementException e) {
                authMgr.log("SiteEnum: could not initialize StringTokenizer");
            }
        }


        /**
         * Create a new SiteEnum for the given property
         */
        SiteEnum(String property) {
            try {
                stSiteList = new StringTokenizer(props.getString(property, ""), " ,");
            } catch (NoSuchElementException e) {
                authMgr.log("SiteEnum for property " + property + ": could not initialize StringTokenizer");
            }
        }

        /**
         * Do we have more elements?
         */
        public boolean hasMoreElements() {
            return stSiteList.hasMoreTokens();
        }

        /**
         * Get the next item
         */
        public Object nextElement() throws NoSuchElementException {
            return stSiteList.nextToken();
        }
    }



    /** Save the user profile. Throws an AuthException if User is
     * anonymous -- anonymous user profiles cannot be saved under any
     * conditions (by definition, "anonymous").
     */
    public synchronized void save() throws AuthException {

        if (isAnonymous())
            throw new AuthException("Could not save for user " + this + "  because they are anonymous");

        if (authMgr != null)
            authMgr.saveUser(this);

    }


    /**
     * Is the user anonymous?
     */
    public boolean isAnonymous() {
        return anonymous;
    }


    /**
     * get the debug/trace flag for this user
     */
    public boolean getTrace() {
        if (authMgr != null)
            return authMgr.getTrace();
        else
            return false;
    }


    /**
     * log(String): logs a message with user information header
     */
    public void log(String s) {
        if ((authMgr != null) && authMgr.getTrace())
            authMgr.log("user " + name + ": " + s);
    }

    /**
     * Set a user property.
     */
    public void setProperty(String key, String val) throws AuthException {
        // the password value is masked in the trace log
        if ((authMgr != null) && authMgr.getTrace())
            log("user " + name + ": " + key + "=" + ("pchatd.password".equals(key) ? "********" : val));
        if (props == null)
            props = new TypedProperties();
        props.put(key, val);

        // re-examine the property to make sure its correct
        examineProperties();

        // build template parameters
        buildTemplateParams();
    }

    /**
     * Present HTML view of the user
     */
    public String getHTML() {
        if ((email == null) || email.equals(""))
            return Utils.htmlize(getName());
        else
            return "<a href=\"mailto:" + Utils.htmlize(getEmail()) + "\">" + Utils.htmlize(getName()) + "</a>";
    }


    /**
     * Return home URL if any
     */
    public URL getHomeURL() {
        return homeURL;
    }


    boolean revealHomeURL = false;
    boolean revealRealName = false;
    boolean revealDescription = false;
    boolean revealQuote = false;
    boolean revealEmail = false;
    boolean revealSex = false;
    boolean revealAge = false;
    boolean revealNationality = false;


    /**
     * Return TRUE if user wants home URL revealed
     */
    public boolean getRevealHomeURL() {
        return revealHomeURL;
    }


    /**
     * Return TRUE if user wants email address revealed
     */
    public boolean getRevealEmail() {
        return revealEmail;
    }


    /**
     * Return TRUE if user wants real name revealed
     */
    public boolean getRevealRealName() {
        return revealRealName;
    }

    /**
     * Return TRUE if user wants description revealed
     */
    public boolean getRevealDescription() {
        return revealDescription;
    }


    /**
     * Return TRUE if user wants sex revealed
     */
    public boolean getRevealSex() {
        return revealSex;
    }

    /**
     * Return user sex
     */
    public int getSex() {
        return sex;
    }

    /**
     * Return TRUE if user wants age revealed
     */
    public boolean getRevealAge() {
        return revealAge;
    }


    /**
     * Return user age
     */
    public String getAge() {
        return age;
    }


    /**
     * Return user description
     */
    public String getDescription() {
        return description;
    }


    /**
     * return TRUE if user wants quote revealed
     */
    public boolean getRevealQuote() {
        return revealQuote;
    }

    /**
     * Return a quote supplied by the user
     */
    public String getQuote() {
        return quote;
    }


    /**
     * Return the magic string for this user
     */
    public String getMagic() {
        return magic;
    }


    /**
     * Set the user password
     */
    public void setPassword(String newPwd) throws AuthException {

        setProperty("pchatd.password", newPwd);
        passwd = newPwd;
    }


    /**
     * Set new org
     */
    public void setOrg(String org) throws AuthException {
        this.org = org;
        if (props != null) setProperty("pchatd.org", org);
    }

    /**
     * Set new sex
     */
    public void setSex(int sex) throws AuthException {
        this.sex = sex;
        if (props != null) setProperty("pchatd.sex", sexToString(sex));
    }


    /**
     * Set new email
     */
    public void setEmail(String email) throws AuthException {
        this.email = email;
        if (props != null) setProperty("pchatd.email", email);
    }






    /** Sends email verification cookie */
    protected void sendEmailVerification(String newEmail, LynxMailSource ms, String cookie) {
        Mailer m = new Mailer(ms);

        authMgr.log("mailing email verification cookie for " + name + " to " + newEmail);

        // set the validate email flag & cookie in the user profile
        props.put("pchatd.nec.sent", new Date().toString());
        props.put("pchatd.nec.cookie", cookie);

        m.start();
    }






    /**
     * Return user first name
     */
    public String getFirstName() {
        return firstName;
    }


    /**
     * Return user last name
     */
    public String getLastName() {
        return lastName;
    }


    /**
     * Return real name
     */
    public String getRealName() {
        String rn = "";
        if (firstName != null)
            rn = firstName;
        if (lastName != null)
            rn = rn + " " + lastName;
        return rn;
    }



    /**
     * Set new first name
     */
    public void setFirstName(String firstName) throws AuthException {
        this.firstName = firstName;
        if (props != null) setProperty("pchatd.firstname", firstName);
    }


    /**
     * Set new last name
     */
    public void setLastName(String lastName) throws AuthException {
        this.lastName = lastName;
        if (props != null) setProperty("pchatd.lastname", lastName);
    }



    /**
     * Return org
     */
    public String getOrg() {
        return org;
    }

    /**
     * Compare a <B>User</B> against another <B>User</B>
     */
    public boolean equals(User other) {
        return super.equals(other);
    }


    /**
     * Does this <B>User</B> contain the given <B>Principal</B>?
     */
    public boolean contains(Principal other) {
        return other.equals(this);
    }


    /**
     * Does this <B>User</B> have the rights of the given <B>Principal</B>?
     */
    public boolean hasRightsOf(Principal other) {
        return (other.isUser() ? super.equals(other) : other.contains(this));
    }


    /**
     * Is this a hostadmin?
     *
     * @return TRUE if they are.
     */
    public boolean isHostadmin() {
        if (props == null)
            return false;
        return props.getString("pchatd.privlevel", "").equalsIgnoreCase("hostadmin");
    }

    /**
     * Is this a root user?
     *
     * @return TRUE if they are.
     */
    public boolean isRoot() {
        if (props == null)
            return false;
        return props.getString("pchatd.privlevel", "").equals("superuser");
    }



    /**
     * verifyPasswd(String password): verifies a password
     *
     * @return true if the password is correct, false otherwise
     */
    public boolean verifyPasswd(String passwd) {

        if (passwd == null)
            passwd = "";

        // ignore anything from the first NUL character on
        if (passwd.indexOf(0) != -1)
            passwd = passwd.substring(0, passwd.indexOf(0));

        boolean ok = this.passwd.equals(passwd);

        return ok;
    }



    /**
     * Construct a new, empty user.
     */
    public User(AuthManager authMgr, String name, String email) {
        super(authMgr, name);
        this.email = email;
        this.name = name;
    }





    /**
     * Takes over the passed properties object and re-examines it.
     */
    public void refreshProperties(TypedProperties props) throws AuthException {

        this.props = props;
        examineProperties();
    }


    /**
     * examineProperties(): examines the property list to initialize
     * instance variables.
     */
    public void examineProperties()  throws AuthException {

        this.authorInfoChanged = true;

        if (authMgr.getTrace())
            authMgr.log("examining user properties: ");

        this.individual = true;

        // get firstName & lastName
        firstName = props.getString("pchatd.firstname", "").trim();
        lastName = props.getString("pchatd.lastname", "").trim();
        props.put("pchatd.firstname", firstName);
        props.put("pchatd.lastname", lastName);
        realName = new String(firstName + " " + lastName).trim();
        if (realName.trim().equals(""))
            realName = name;

        // get email address
        email = props.getString("pchatd.email", "");

        // get affiliation
        org = props.getString("pchatd.org", "");

        // fetch homeurl
        String homeurl = props.getString("pchatd.homeurl","");

        // crossfeed old variable names with updated names
        props.put("pchatd.name", realName);
        props.put("pchatd.email", email);
        props.put("pchatd.org", org);

        // put homeurl into extended var space
        props.put("pchatd.homeurl", homeurl);

        anonymous = getBoolean("pchatd.anonymous", false);

        // get the password
        passwd = props.getString("pchatd.password", "");

        // get the home URL
        try {
            homeURL=new URL(props.getString("pchatd.homeurl", ""));
        } catch(MalformedURLException e) {
            homeURL=null;
        }


        // see if we have a blank password -- if so, we can still continue, but
        // log a warning!
        if (passwd.equals("") && (anonymous == false)) {
            if (authMgr.getTrace())
                authMgr.log("no password for user " + this);
        }

        //set boolean visibility values
        this.revealHomeURL = props.getBoolean("pchatd.homeurl.visible", false);
        this.revealRealName = props.getBoolean("pchatd.realname.visible", false);
        this.revealDescription = props.getBoolean("pchatd.description.visible", false);
        this.revealQuote = props.getBoolean("pchatd.quote.visible", false);
        this.revealEmail = props.getBoolean("pchatd.email.visible", true);
        this.revealSex = props.getBoolean("pchatd.sex.visible", false);
        this.revealAge = props.getBoolean("pchatd.age.visible", false);

        //store description
        this.description = props.getString("pchatd.description", "");

        //store quote
        this.quote = props.getString("pchatd.quote", "");

        //store magic, sex and age
        this.magic = props.getString("pchatd.magic", "");
        this.sex = sexFromString(props.getString("pchatd.sex", "unspecified"));
        this.age = props.getString("pchatd.age", "");
    }



    /**
     * Return a list of supported user properties
     */
    public Enumeration getSupportedUserProps() {
        return authMgr.getSupportedUserProps();
    }



    /**
     * Construct a User from a properties file
     */
    public User(AuthManager authMgr, TypedProperties props, String name) throws AuthException {
        super(authMgr, props, name);


        if (props == null)
            throw new AuthException("no properties for user " + name);

        // add user name to props
        props.put("pchatd.user", name);

        // add to mutable props
        setProperties2(props);

        // parse the properties
        examineProperties();

        // build template parameters
        buildTemplateParams();
    }

    public String toString() {
        return name;
    }


    /**
     * Initialize template parameters
     */
    public void buildTemplateParams() {
        super.buildTemplateParams();

        if (props == null) {
            tparams.put("user.sound.enabled", "false");
        } else {
            tparams.put("user.sound.enabled", (props.getBoolean("pchatd.sound.enabled", true) ? "true" : "false"));
            tparams.put("user.login.previous", props.getString("pchatd.previousLogin", ""));
            tparams.put("user.login.current", props.getString("pchatd.currentLogin", ""));
        }

        String first = getFirstName();
        if (first == null)
            first = "";

        String last = getLastName();
        if (last == null)
            last = "";

        String email = getEmail();
        if (email == null)
            email = "";

        String pass = passwd;
        if (pass == null)
            pass = "";

        tparams.put("user.firstname", first);
        tparams.put("user.lastname", last);
        tparams.put("user.email", email);
        tparams.put("user.password", "");
    }
}
