/*
 * Shows the author of an item by combining values set on this object with the profile of a linked
 * User. Name, email and home URL return the value set here when there is one. Those and the other
 * profile getters otherwise return the user's value only when the user's matching reveal flag
 * allows it, else null. toString, toHtml and the template parameters are all built from these
 * getters. Linking a user adds a reference to it, and unlinking or finalization removes it.
 */
package tordator.lynx;

import java.net.URL;
import java.util.Hashtable;

import tordator.util.Utils;

/** An Author is an abstraction which combines the information
 * associated with a User with possible overriding information provided
 * specifically for this author.
 */
public class Author {
    static public final String copyright =
	"Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid =
	"$Id: Author.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    User user = null;
    String fullName = null;
    String email = null;
    URL url = null;
    String org = null;

    /** Creates a new instance of Author from a given user */
    public Author(User user) {
	setUser(user);
    }

    public Author() {
	
    }

    /**
     * fullName is trimmed without a null check, so it must not be null here; org and url are
     * stored untrimmed, unlike through setOrg.
     */
    public Author(String fullName, String email, String org, URL url) {
	this.fullName = fullName.trim();
	if (email != null)
	    this.email = email.trim();
	else
	    email = null;

	this.url = url;
	this.org = org;
    }

    public void setOrg(String org) {
	if (org != null)
	    this.org = org.trim();
	else
	    this.org = null;
    }

    public void setFullName(String fullName) {
	if (fullName != null)
	    this.fullName = fullName.trim();
	else
	    this.fullName = null;
    }

    public void setEmail(String email) {
	if (email != null) 
	    this.email = email.trim();
	else
	    this.email = null;
    }

    public void setUrl(URL url) {
	this.url = url;
    }

    /**
     * Releases the old user's reference before adding one to the new user; passing the same user
     * gives removeRef then addRef, so its count is unchanged, and null just unlinks.
     */
    public void setUser(User user) {
	if (this.user != null)
	    this.user.removeRef();

	this.user = user;

	if (this.user != null)
	    this.user.addRef();
    }

    public User getUser() {
	return user;
    }

    public String getOrg() {
	return org;
    }

    /**
     * Returns "" rather than null when there is no email, so the result can go straight into HTML.
     */
    String getEmailHTML() {
	String email = getEmail();
	if (email == null)
	    return "";

	if (email.equals(""))
	    return "";

	String hemail = Utils.htmlize(email);
	return "<a href=\"mailto:" + hemail + "\">" + hemail + "</a>";
    }

    public String getEmail() {
	if (email != null)
	    return email;

	if (user != null && user.getRevealEmail())
	    return user.getEmail();
	
	return null;
    }

    public String getFullName() {
	if (fullName != null)
	    return fullName;
	
	if (user != null && user.getRevealRealName())
	    return user.getRealName();

	return null;
    }

    public String getDescription() {
	if (user != null && user.getRevealDescription())
	    return user.getDescription();

	return null;
    }

    public String getSex() {
	if (user != null && user.getRevealSex())
	    return User.sexToString(user.getSex());

	return null;
    }

    public String getAge() {
	if (user != null && user.getRevealAge())
	    return user.getAge();

	return null;
    }

    public String getQuote() {
	if (user != null && user.getRevealQuote())
	    return user.getQuote();

	return null;
    }

    public URL getHomeURL() {
	if (url != null)
	    return url;

	if (user != null && user.getRevealHomeURL())
	    return user.getHomeURL();

	return null;
    }

    public String toString() {
	String name = getFullName();
	String email = getEmail();

	if (name == null) {
	    if (email != null)
		return email;
	    else
		return "Anonymous";
	}

	if (email == null)
	    return name;

	return name + " <" + email + ">";
    }

    /**
     * Name and email are HTML-escaped; the name links to the home URL when both exist, and with no
     * name or email a home URL still links the word "Anonymous".
     */
    public String toHtml(int format) {
	String name = getFullName();
	String email = getEmail();
	if (name != null)
	    name = Utils.htmlize(name);
	if (email != null) {
	    String hemail = Utils.htmlize(email);
	    email = "<a href=\"mailto:" + hemail + "\">" + hemail + "</a>";
	}

	URL url = getHomeURL();
	String hurl = null;
	if (url != null)
	    hurl = Utils.htmlize(url.toString());

	if (name != null && url != null)
	    name = "<a href=\"" + hurl + "\">" + name + "</a>";

	if (name == null) {
	    if (email == null) {
		if (url != null) {
		    return "<a href=\"" + hurl + "\">Anonymous</a>";
		} else {
		    return "Anonymous";
		}
	    } else {
		return email;
	    }
	}

	if (email == null)
	    return name;

	return name + " <" + email + ">";
    }

    Hashtable tparams = null;

    /**
     * Rebuilt on every call, so the table always reflects the current values.
     */
    public Hashtable getTemplateParams() {
	buildTemplateParams();
	return tparams;
    }

    void buildTemplateParams() {
	tparams = new Hashtable();
	
	if (user != null) {
	    tparams.put("author.uname", user.getName());
	    // Building the parameters clears the user's authorInfoChanged flag.
	    user.authorInfoChanged = false;
	}
	
	String rn = getFullName();
	String em = getEmail();
	URL hu = getHomeURL();
	String ds = getDescription();
	String qu = getQuote();
	String sx = getSex();
	String ag = getAge();
	
	// Only non-null values become keys, so a template sees a missing key rather than a null.
	if (rn != null) 
	    tparams.put("author.name", rn);
	if (em != null) 
	    tparams.put("author.email", em);
	if (em != null)
	    tparams.put("author.email.html", getEmailHTML());
	if (hu != null) 
	    tparams.put("author.homeurl", hu.toString());
	if (ds != null) 
	    tparams.put("author.description", ds);
	if (qu != null) 
	    tparams.put("author.quote", qu);
	if (sx != null) 
	    tparams.put("author.sex", sx);
	if (ag != null) 
	    tparams.put("author.age", ag);	    
    }
			    
    /**
     * Drops the reference taken by setUser.
     */
    public void finalize() {
	if (user != null)
	    user.removeRef();
	user = null;
    }
}
