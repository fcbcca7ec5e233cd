/*
 * Serves user-administration requests: service reads the command parameter and dispatches to
 * branches that render templates fetched through site.getTBytes into the response stream. Every
 * template write gets the same four-slot array of parameter tables (user, request, per-command,
 * site), and each branch replaces slot 2 with its own values. signup and signupself either grant
 * site membership at once or, in "submit" mode, queue a membership request and mail the site admin
 * through sendSignUpRequestEmail. login and sendnec first call verifyLoginInfo, which writes its
 * own failure page and returns null. Commands not matched by name fall through to a key-based path
 * that sanitizes and looks up a target user, checks authorization, then creates, edits, deletes or
 * shows that user.
 */
package tordator.lynx;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.email.Mailer;
import tordator.html.HTMLException;
import tordator.io.BufferedOutputStream2;
import tordator.util.TypedProperties;
import tordator.util.Utils;

/** UAdminLynx is a Lynx that generates content based on a user request.
    The ?command= parameter selects what is done: info, mships,
    deletemships, logout, sendnec, login, include, list, signup,
    signupself, or create, edit, delete and show of the user named by
    the key parameter.
 */

public class UAdminLynx extends GenericLynx {
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: UAdminLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public UAdminLynx() { }
    
    /**
     * The class holds no mutable fields, so there is nothing to clear.
     */
    public void clearCache() {
	/* Intentionally Blank */
    }
    
    /**
     * Joins the current, already-known user to this site without creating an account. The
     * site.signup.mode property, default "disabled", picks the path: "disabled" stops everyone but
     * site admins, "submit" queues a membership request and mails the admin, and any other value
     * grants membership at once. Each outcome writes one page named by the template parameter plus
     * a suffix and sets RC_OK.
     */
    private void signupSelf(LynxRequest req, LynxResponse res, 
			    BufferedOutputStream2 out, Site site, User user,
			    Hashtable[] map)
	throws IOException
    {
	String tname = req.getString("template", "default");
	String signupMode = site.getProperties().getString("site.signup.mode",
							   "disabled");
	if (signupMode.equals("disabled") && !site.isAdmin(user)) {
	    byte[] reply = site.getTBytes(req, tname+".signup.disabled.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}

	if (signupMode.equals("submit")) {
	    
	    String siteAdminEmail = site.getAdminEmail();
	    try {
		// The request is recorded before the admin address is checked, so when no address is
		// configured the request stays queued while the noaemail page is shown.
		site.addMshipRequest(user);
	    }
	    catch (Exception e) {
		// Slot 2 becomes a one-entry table so the error template can show the exception text under
		// signup.error.
		map[2] = new Hashtable();
		map[2].put("signup.error", e.getMessage());
		byte[] reply = site.getTBytes(req,
					      tname+".signup.error.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    // An address made only of whitespace counts as missing.
	    if (siteAdminEmail==null || siteAdminEmail.trim().equals("")) { 
		byte[] reply = site.getTBytes(req, tname+".signup.noaemail.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    // what about params like signup.user ???
	    sendSignUpRequestEmail(siteAdminEmail, site, tname, user, map, req, out);
	    site.log("mailing signup submissions for "+
		     user.getName()+" to "+site.getAdminEmail());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	
	// process normal: grant membership right away
	try {
	    // Granting and saving share one try block; an exception from either one shows the error
	    // page with its message.
	    site.grantMembership(user);
	    user.save();
	    byte[] reply = site.getTBytes(req, tname+".signup.good.html");
	    TypedProperties m2 = new TypedProperties();
	    map[2] = m2;
	    // The user's template parameters are copied into slot 2 through copy with the signup.
	    // prefix, for the signup.good page.
	    m2.copy("signup.", user.getTemplateParams());
	    out.write(reply, map);
	} catch (Exception e) {
	    map[2] = new Hashtable();
	    map[2].put("signup.error", e.getMessage());
	    byte[] reply = site.getTBytes(req, tname+".signup.error.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	res.setRespCode(LynxResponse.RC_OK);
	return;
    }
    
    /**
     * Creates a new account from the signup.* form fields, or joins an existing account whose
     * password matches, then grants or requests membership. The checks run in a fixed order:
     * sanitize the name, reject reserved names, match an existing principal, check the passwords,
     * check the email, then check the signup mode. A failure at any step writes its own template
     * and returns RC_OK.
     */
    private void signup(LynxRequest req, LynxResponse res, 
			BufferedOutputStream2 out, Site site, User user,
			Hashtable[] map)
	throws IOException
    {
	// This flag is never cleared, so the password checks below always run whenever no existing
	// account was matched.
	boolean bNewUser = true;
	String tname = req.getString("template", "default");
	TypedProperties props = new TypedProperties();
	
	String uName = req.getString("signup.user", "");
	// The form values are read out of props under pchatd.* keys and then stored again under
	// signup.user.*, so each error template can refill the form with what was entered.
	Site.extractUserPropsFromLynxRequest(req, props, "signup.");
	String pwd1 = props.getString("pchatd.password", "");
	String pwd2 = props.getString("pchatd.password2", "");
	String firstName = props.getString("pchatd.firstname", "");
	String lastName = props.getString("pchatd.lastname", "");
	String email = props.getString("pchatd.email", "");
	String homeURL = props.getString("pchatd.homeurl", "");
	props.put("signup.user.firstname", firstName);
	props.put("signup.user.lastname", lastName);
	props.put("signup.user.password", pwd1);
	props.put("signup.user.password2", pwd2);
	props.put("signup.user.email", email);
	props.put("signup.user.homeurl", homeURL);
	props.put("signup.user", uName);
	
	String newUserName = uName;
	try {
	    // Sanitizing may return a changed name; it is written back into props so later pages show
	    // the name actually used.
	    newUserName = site.getAuthManager().sanitizeUserName(uName);
	} catch (AuthException ue) {
	    map[2] = props;
	    props.put("signup.message", ue.getMessage());
	    byte[] reply = site.getTBytes(req, tname+".signup.bad.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	props.put("signup.user", newUserName);
	User joinUser = null;
	if (lynx.isReservedUserName(newUserName)) {
	    map[2] = props;
	    byte[] reply = site.getTBytes(req, tname+".signup.reserved.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	try {
	    // If the name exists, the submitted password is tried: a match with a current member shows
	    // signup.already, and a match with a non-member reuses that account. A wrong password
	    // shows signup.dup. An AuthException from findPrincipal itself is ignored, so the name is
	    // treated as free.
	    Principal p = site.findPrincipal(newUserName);
	    if (p != null) {
		try {
		    joinUser = site.findUser(newUserName, pwd1);
		    if (site.isMember(joinUser)) {
			map[2] = props;
			byte[] reply = site.getTBytes(req, tname+".signup.already.html");
			out.write(reply, map);
			res.setRespCode(LynxResponse.RC_OK);
			return;
		    }
		} catch (AuthException badPasswd) {
		    // The first two suggested names are offered to the template as signup.user.alt1 and
		    // signup.user.alt2.
		    String[] altNames = site.suggestAlternateUserNames(newUserName, firstName, lastName);
		    props.put("signup.user.alt1", altNames[0]);
		    props.put("signup.user.alt2", altNames[1]);
		    map[2] = props;
		    byte[] reply = site.getTBytes(req, tname+".signup.dup.html");
		    out.write(reply, map);
		    res.setRespCode(LynxResponse.RC_OK);
		    return;
		}
	    }
	} catch (AuthException ignore) { }

	// Only new accounts are checked here. For example, "abc" with an empty second field gives
	// "missing second password", and "abc" with "abd" gives "different passwords".
	if (joinUser == null) {
	    String msg = null;
	    if (bNewUser) {
		if (pwd1.equals("")) {
		    msg = "missing password";
		} else if (pwd2.equals("")) {
		    msg = "missing second password";
		} else if (!pwd1.equals(pwd2)) {
		    msg = "different passwords";
		}
	    }
	    if (msg != null) {
		props.put("signup.message", msg);
		map[2] = props;
		byte[] reply = site.getTBytes(req, tname+".signup.passwd.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	}

	// The email is checked for existing accounts too, although only a new account stores it below.
	if (!site.isValidEmailAddress(email)) {
	    map[2] = props;
	    byte[] reply = site.getTBytes(req, tname+".signup.email.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	
	

	// The mode is checked after all validation, so on a disabled site a non-admin sees validation
	// errors before the disabled page.
	String signupMode = site.getProperties().getString("site.signup.mode",
							   "disabled");
	if (signupMode.equals("disabled") && !site.isAdmin(user)) {
	    byte[] reply = site.getTBytes(req, tname+".signup.disabled.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}

	// The session's magic value is preferred, the site's is the fallback, and the result is stored
	// on the new user as pchatd.magic.
	String magic = req.getSession().getMagic();
	if (magic==null) magic = site.getMagic();
	// This is captured before joinUser is overwritten with a newly created user, and it later
	// chooses which mail template is used.
	boolean existingUser = joinUser != null;
	try {
	    if (joinUser == null) {
		// The new account's properties are set only in memory here; the submit path or the grant
		// path saves it later.
		joinUser = site.createUser(newUserName);
		joinUser.setProperty("pchatd.password", pwd1);
		joinUser.setProperty("pchatd.firstname", firstName);
		joinUser.setProperty("pchatd.lastname", lastName);
		joinUser.setProperty("pchatd.email", email);
		joinUser.setProperty("pchatd.homeurl", homeURL);
		joinUser.setProperty("pchatd.magic", magic);
	    }
	} catch (Exception e) {
	    map[2] = new Hashtable();
	    map[2].put("signup.error", e.getMessage());
	    byte[] reply = site.getTBytes(req, tname+".signup.error.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}

	if (signupMode.equals("submit")) {
	    
	    String siteAdminEmail = site.getAdminEmail();
	    try {
		// In submit mode the account is saved here, after its membership request is added.
		site.addMshipRequest(joinUser);
		joinUser.save();
	    }
	    catch (Exception e) {
		map[2] = new Hashtable();
		map[2].put("signup.error", e.getMessage());
		byte[] reply = site.getTBytes(req,
					      tname+".signup.error.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    if (siteAdminEmail==null || siteAdminEmail.trim().equals("")) { 
		byte[] reply = site.getTBytes(req, tname+".signup.noaemail.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    // get the signup. params into map[2] for the signup admin email
	    map[2] = props;
	    // null marks a newly created account so the submitNew template is used; an existing
	    // account gets submitExisting.
	    sendSignUpRequestEmail(siteAdminEmail, site, tname, existingUser ? joinUser : null, map, req, out);
	    site.log("mailing signup submissions for "+
		     newUserName+" to "+site.getAdminEmail());
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	
	// process normal: grant membership right away
	try {
	    site.grantMembership(joinUser);
	    joinUser.save();
	    byte[] reply = site.getTBytes(req, tname+".signup.good.html");
	    TypedProperties m2 = new TypedProperties();
	    map[2] = m2;
	    m2.copy("signup.", joinUser.getTemplateParams());
	    out.write(reply, map);
	} catch (Exception e) {
	    map[2] = new Hashtable();
	    map[2].put("signup.error", e.getMessage());
	    byte[] reply = site.getTBytes(req, tname+".signup.error.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	res.setRespCode(LynxResponse.RC_OK);
	return;
    }

    /**
     * Loads the submitNew or submitExisting text template, depending on whether joinUser is null,
     * and wraps it with the parameter tables in a LynxMailSource. The mail goes to the admin, with
     * the site title plus " -- signup request" as subject, and a Mailer is started on it. It then
     * writes the signup.submitted page. siteAdminEmail must be non-null because it is trimmed.
     */
    public void sendSignUpRequestEmail(String siteAdminEmail, Site site,
				       String tname, User joinUser,
				       Hashtable map[], LynxRequest req,
				       BufferedOutputStream2 out)
	throws IOException 
    {
	siteAdminEmail = siteAdminEmail.trim();
	String smtpHost =
	    site.getProperties().getString("site.smtp.host", "localhost");
	// The sender is null when site.admin.email is unset.
	String adminFrom =
	    site.getProperties().getString("site.admin.email", null);

	byte mdata[] =
	    site.getTBytes(req, tname
			   +(joinUser==null ? ".signup.submitNew.txt"
			     : ".signup.submitExisting.txt"));
	LynxMailSource ms =
	    new LynxMailSource(smtpHost, siteAdminEmail,
			       null, null, adminFrom,
			       null, site, 
			       site.getTitle()+" -- signup request",
			       mdata, map, true);
	Mailer m = new Mailer(ms);
	// The submitted page is written as soon as start returns; this method does not check the
	// mail's outcome.
	m.start();
	
	byte[] reply = site.getTBytes(req, tname+ ".signup.submitted.html");
	out.write(reply, map);
    }
    
    /**
     * Returns the authenticated user or null. On null it has already written the login.missing,
     * login.bad or login.invalid page, with login.message and login.user in slot 2, and set RC_OK,
     * so callers only need to return.
     */
    private User verifyLoginInfo(String userName, String loginPass, 
				 String tname, Hashtable map[], 
				 BufferedOutputStream2 out, 
				 LynxRequest req, LynxResponse res)
	throws IOException
    {
	Site site = req.getSite();
	// Only an absent parameter is caught here; empty strings go on to sanitizing and findUser.
	if (userName == null || loginPass==null) {
	    if (lynx.getTrace())
		lynx.log("missing username and/or passwrd for "+
			 userName);
	    byte[] reply = site.getTBytes(req,
					  tname+".login.missing.html");
	    map[2] = new Hashtable();
	    map[2].put("login.message", "missing username and/or password");
	    map[2].put("login.user", userName);
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return null;
	}
	else {
	    User loginUser = null;
	    try {
		// Only this local copy is sanitized; callers keep the name as they received it.
		userName = site.getAuthManager().sanitizeUserName(userName);
	    } catch (AuthException ue) {
		if (lynx.getTrace())
		    lynx.log("bad username "+userName+"("+
			     ue.getMessage()+")");
		byte[] reply = site.getTBytes(req,
					      tname+".login.bad.html");
		map[2] = new Hashtable();
		map[2].put("login.message", ue.getMessage());
		map[2].put("login.user", userName);
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return null;
	    }
	    try {
		// Bad credentials arrive as an AuthException, not as a null result.
		loginUser = site.findUser(userName, loginPass);
	    } catch (AuthException ae) {
		if (lynx.getTrace())
		    lynx.log("bad username passwrd for "+
			     userName+
			     " ("+ae.getMessage()+")");
		byte[] reply = site.getTBytes(req,
					      tname+".login.invalid.html");
		map[2] = new Hashtable();
		map[2].put("login.message", ae.getMessage());
		map[2].put("login.user", userName);
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return null;
	    }
	    return loginUser;
	}
    }
    
    /**
     * Handles one request. Named commands return from their own branch. Anything else, including
     * the default "show", needs a key parameter naming a target user.
     */
    public void service(LynxRequest req, LynxResponse res)
	throws IOException, HTMLException
    {
	BufferedOutputStream2 out = res.getOutputStream();
	String command = req.getString("command", "show");
	req.getPath();
	Site site = req.getSite();
	User user = req.getUser();
	
	// template parameter tables: user, request, per-command, site
	Hashtable map[] = new Hashtable[4];
	map[1] = req.getTemplateParams();
	map[2] = null;
	map[3] = site.getTemplateParams();
	
	if (user != null) {
	    map[0] = user.getTemplateParams();
	}
	else {
	    map[0] = null;
	}

	// These two template names are fixed and ignore the template parameter.
	if (command.equals("info")) {
	    if (user==null) {
		byte[] guestInfo = site.getTBytes(req, "nouserInfo.html");
		out.write(guestInfo, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    } else {
		byte[] userInfo = site.getTBytes(req, "userInfo.html");
		out.write(userInfo, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	} else if (command.equals("mships")) {
	    // With showSiteInfo false no site is looked up, so msite stays null and every row uses the
	    // member fragment, even for sites the user administers.
	    boolean useSiteInfo =
		req.getBoolean("showSiteInfo", true);
	    String tname = req.getString("template", "default");
	    if (user == null) {
		byte[] b =
		    site.getTBytes(req, tname+".ml.nouserInfo.html");
		out.write(b, map);
		res.setRespCode(LynxResponse.RC_OK);
		if (lynx.getTrace())
		    lynx.log("mships: no info for null user");
		return;
	    }
	    if (user.isAnonymous()) {
		byte[] guest =
		    site.getTBytes(req, tname+".ml.guest.html");
		out.write(guest, map);
		res.setRespCode(LynxResponse.RC_OK);
		if (lynx.getTrace())
		    lynx.log("mships: about to write for guest user "+user);
		return;
	    }
	    // All four fragments are loaded up front: begin and end wrap the list, and each site uses
	    // either the admin or the member fragment.
	    byte[] begin = site.getTBytes(req, tname+".ml.begin.html");
	    byte[] end   = site.getTBytes(req, tname+".ml.end.html");
	    byte[] admin = site.getTBytes(req, tname+".ml.admin.html");
	    byte[] member = site.getTBytes(req, tname+".ml.member.html");
	    
	    if (lynx.getTrace())
		lynx.log("mships: about to write begin for user "+user);
	    
	    Enumeration e = user.getSiteNames();
	    // A user with no sites gets only the ml.empty page, without begin or end.
	    if (!e.hasMoreElements()) {
		byte[] empty = site.getTBytes(req, tname+".ml.empty.html");
		out.write(empty, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    // One table is reused for every row. The title is removed when a lookup fails so the
	    // previous site's title is not shown again.
	    map[2] = new Hashtable();
	    out.write(begin, map);
	    while (e.hasMoreElements()) {
		if (lynx.getTrace())
		    lynx.log("mships: about to get nextElement");
		String msiteName = (String) e.nextElement();
		if (lynx.getTrace())
		    lynx.log("listing site "+msiteName+" for user "+user);
		Site msite = null;
		if (useSiteInfo) {
		    try {
			// A failed lookup is logged and treated like a missing site.
			msite = lynx.findSite(msiteName);
		    } catch (Exception ee) {
			lynx.error("could not find site "+msiteName+
				   " for member info on "+user.getName(),
				   ee);
		    }
		    map[2].put("mship.site.name", msiteName);
		    if (msite != null) {
			map[2].put("mship.since", "");
			map[2].put("mship.site.title", msite.getTitle());
		    } else {
			map[2].remove("mship.site.title");
		    }
		} else {
		    map[2].put("mship.site.name", msiteName);
		}
		if (msite!=null && msite.isAdmin(user)) {
		    out.write(admin, map);
		} else {
		    out.write(member, map);
		}
	    }
	    out.write(end, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("deletemships")) {
	    // Removes the user's own memberships chosen by checkboxes. For a site named chess the form
	    // must send deletecheckboxchess=true. Root and anonymous users are refused.
	    if (user == null) {
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		return;
	    }
	    if (user.isRoot()) {	
		lynx.error("Attempt to delete user "+user+
			   " who is root (super admin)");
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		return;
	    }
	    if (user.isAnonymous()) {
		lynx.error("Attempt to delete user "+user+
			   " who is anonymous");
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		return;
	    }
	    Enumeration e = user.getSiteNames();
	    while (e.hasMoreElements()) {
		String msiteName = (String) e.nextElement();
		String checked =
		    req.getString("deletecheckbox"+msiteName, null);
		// Each checked site is handled on its own: a failed check logs and moves on, and the
		// command ends with RC_OK and no page either way.
		if (checked!=null && checked.equals("true")) {
		    Site msite = null;
		    try {
			msite = lynx.findSite(msiteName);
		    } catch (Exception ee) {
			lynx.error("could not find site "+msiteName+
				   " for deletion of member "+user.getName(),
				   ee);
			continue;
		    }
		    if (msite == null) {
			lynx.error("Attempt to delete user "+user+
				   " from null site named "+msiteName);
			continue;
		    }
		    // A site's admin cannot leave that site through this command.
		    if (msite.isAdmin(user)) {
			lynx.error("Attempt to delete user "+user+
				   " from site "+site.getName()+
				   " who is an admin for that site.");
			continue;
		    }
		    if (!msite.isMember(user)) {
			lynx.error("Attempt to delete user "+user+
				   " from site "+site.getName()+
				   " who is not a member of that site.");
			continue;
		    }
		    // if I get here then ok.
		    if (lynx.getTrace())
			lynx.log("deletemships: about to delete user "+user+
				 " from site "+msiteName);
		    try {
			msite.revokeMembership(user);
		    } catch (AuthException ee) {
			lynx.error("could not delete user "+user+" from site "+
				   msiteName, ee);
		    }
		}
	    }		
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("logout")) {
	    // Empty credentials replace the current authorization.
	    req.setAuthorization(res.getHttpServletResponse(),
				 res, "", "");
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("sendnec")) {
            // Sends a verification token to the address in necemail after checking the login
            // fields.
            String userName = req.getString("necuser", null);
            String loginPass = req.getString("necpass", null);
	    String tname = req.getString("template", "default");
	    String newEmail = req.getString("necemail", null);
	    User loginUser = verifyLoginInfo(userName, loginPass, 
					     tname, map, 
					     out, req, res);
	    if (loginUser==null) return;
	    // The token is drawn from tokenMachine using the hash of the user name as received. It
	    // reaches both the mail template, as login.nec.cookie, and sendEmailVerification.
	    String cookie = lynx.tokenMachine.getNextToken(userName.hashCode());
	    byte mdata[] = site.getTBytes(req,  tname+".login.necmail.txt");
	    map[2] = new Hashtable();
	    map[2].put("login.user", userName);
	    map[2].put("login.nec.cookie", cookie);
	    String smtpHost =
		site.getProperties().getString("site.smtp.host", "localhost");
	    String adminFrom =
		site.getProperties().getString("site.admin.email", null);
	    LynxMailSource ms =
		new LynxMailSource(smtpHost, newEmail,
				   null, null, adminFrom,
				   null, site, 
				   "email address verification",
				   mdata, map, true);
	    loginUser.sendEmailVerification(newEmail, ms, cookie);
	    byte[] reply = site.getTBytes(req, tname+".login.sentnec.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("login")) {
            String userName = req.getString("lname", null);
            String loginPass = req.getString("lvrfy", null);
	    String tname = req.getString("template", "default");
	    
	    User loginUser = verifyLoginInfo(userName, loginPass, 
					     tname, map, 
					     out, req, res);
	    if (loginUser==null) return;

	    // A user who still needs a valid email is not logged in. If a token was already sent, the
	    // neednec page shows when; otherwise sendnec invites the user to request one.
	    if (site.userNeedsValidEmail(loginUser)) {
		loginUser.getNewEmailCookie();
		Date cookieSent = loginUser.getNewEmailCookieSent();
		String newEmail = loginUser.getNewEmail();
		map[2] = new Hashtable();
		map[2].put("login.user", userName);
		if (newEmail != null) {
		    map[2].put("login.nec.email", newEmail);
		}
		if (cookieSent != null) {
		    byte[] reply = site.getTBytes(req, tname+".login.neednec.html");
		    map[2].put("login.nec.sent", loginUser.toString(cookieSent));
		    out.write(reply, map);
		    res.setRespCode(LynxResponse.RC_OK);
		    return;
		}
		byte[] reply = site.getTBytes(req, tname+".login.sendnec.html");
		out.write(reply, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }


	    // Authorization is set only after the email check passes, and a session, if present, also
	    // records the login for this site.
	    req.setAuthorization(res.getHttpServletResponse(),
				 res, userName, loginPass);
            LynxSession sess = req.getSession();
            if (sess != null) {
		sess.login(site.getName(), userName);
            }
	    if (lynx.getTrace())
		lynx.log("good username passwrd for "+
			 userName);
	    TypedProperties m2 = new TypedProperties();
	    map[2] = m2;
	    // The user's template parameters are copied into slot 2 through copy with the login.
	    // prefix, for the login.ok page.
	    m2.copy("login.", loginUser.getTemplateParams());
	    byte[] reply = site.getTBytes(req, tname+".login.ok.html");
	    out.write(reply, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("include")) {
	    // Picks a role-specific variant named file.role.html. The order of the tests matters:
	    // anonymous, root, site admin, non-member ("foreign"), member, and "not" when there is no
	    // user. For example, file=menu for a site admin loads menu.site.html, and root wins over
	    // site admin.
	    String tname = "not";
	    if (user != null) {
		if (user.isAnonymous()) {
		    tname = "guest";
		} else if (user.isRoot()) {
		    tname = "server";
		} else if (site.isAdmin(user)) {
		    tname = "site";
		} else if (!site.isMember(user)) {
		    tname = "foreign";
		} else {
		    tname = "user";
		}
	    }
	    tname = req.getString("file", "default") + "." + 
		tname + ".html";
	    byte[] b = site.getTBytes(req, tname);
	    out.write(b, map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	} else if (command.equals("list")) {
	    // set by the page's tag alone, never by the request's own parameters
	    boolean anyUser = "true".equals(req.get("anyuser",""));
	    if (anyUser || user.isRoot() || site.isAdmin(user)) {
		String tname = req.getString("template", "default");
		SiteUserLister sul = null;
		boolean needsEmail = req.getBoolean("memail", false);
		
		try {
		    // The lister gets the output stream and the tables; listUsers drives it between the
		    // begin and end fragments.
		    sul = new SiteUserLister(site, tname, out, req, map,
					     needsEmail);
		} catch (Exception e) {
		    site.error("could not create site user list", e);
		    generateError(req, res, out,  
				  "could not create site user list: "+e.getMessage());
		    return;
		}
		byte[] begin = site.getTBytes(req, tname+".ul.begin.html");
		byte[] end   = site.getTBytes(req, tname+".ul.end.html");

		out.write(begin, map);
		try {
		    site.listUsers(sul, null);
		} catch (Exception e) {
		    site.error("could not list users", e);
		    generateError(req, res, out, "could not list users: "+
				  e.getMessage());
		}
		out.write(end, map);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    } else {
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		return;
	    }
	} else if (command.equals("signup")) {
	    signup(req, res, out, site, user, map);
	    return;
	} else if (command.equals("signupself")) {
	    signupSelf(req, res, out, site, user, map);
	    return;
	}
	    
	// From here on the command is create, edit, delete, show, or any other unmatched value.
	String editUserName = null;
	if ((editUserName = req.getReqStringParam("key")) == null) {
	    generateError(req, res, out, "no key (username) specified: ");
	    return;
	}
	
	if (lynx.getTrace()) {
	    lynx.log("uadmin command is "+command);
	    lynx.log("key is '"+editUserName+"'");
	}
	
	try {
	    editUserName =
		site.getAuthManager().sanitizeUserName(editUserName);
	} catch (AuthException ue) {
	    generateError(req, res, out, 
			  "invalid username specified: "+ue.getMessage());
	    return;
	}
	User editUser = null;
	try {
	    // findPrincipal may return a group, and the failed cast is how that case is detected. An
	    // AuthException leaves editUser null.
	    editUser = (User)site.findPrincipal(editUserName);
	} catch (ClassCastException e) {
	    generateError(req, res, out, 
			  "key (username "+editUserName+") specified: refers to a group");
	    return;
	} catch (AuthException ignore) {
	}
	
	/* only allow deletes or edits for yourself or the root or
	   admins */
	if (user == null || (!user.isRoot() && !site.isAdmin(user))) {
	    // A user who is neither root nor site admin may act only on their own existing account, so
	    // create is open only to root and site admins.
	    if (user == null || editUser == null || !user.equals(editUser)) {
		res.setRespCode(LynxResponse.RC_NOT_AUTHORIZED);
		return;
	    }
	}
	
	// Create needs an unused, non-reserved name, and the new user is made a member of this site at
	// once.
	if (command.equals("create")) {
	    if (editUser != null) {
		generateError(req, res, out, 
			      "user "+editUserName+" already exists");
		return;
	    }
	    if (lynx.isReservedUserName(editUserName)) {
		generateError(req, res, out, 
			      "could not create user: this is a reserved name");
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    try {
		editUser = site.createUser(editUserName);
		site.grantMembership(editUser);
	    } catch (AuthException e) {
		generateError(req, res, out, "could not create user: "+ 
			      e.getMessage());
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	} else {
	    // Every other command needs an existing user.
	    if (editUser == null) {
		generateError(req, res, out, "no such user "+
			      editUserName);
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	}
	
	if (command.equals("delete")) {
	    if (editUser != null) {
		try {
		    site.deleteUser(editUser);
		} catch (AuthException e) {
		    generateError(req, res, out, "could not delete user: "+ 
				  e.getMessage());
		    res.setRespCode(LynxResponse.RC_OK);
		    return;
		}
	    }
	    // With a deleted parameter, the request writes its own template. Otherwise the page is
	    // named by the template parameter, default "delete", plus .uadmin.html.
	    String formatText = req.getReqStringParam("deleted");
	    if (formatText != null) {
		req.writeTemplate("deleted");
		res.setRespCode(LynxResponse.RC_OK);
		return;
	    }
	    out.write(site.getTBytes(req, req.getString("template", command)+".uadmin.html"), map);
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	
	if (command.equals("edit") || command.equals("create")) {
	    editUser.getProperties();
	    // Properties named in the comma-separated clear parameter are set to empty strings; blank
	    // names are skipped, and failures are logged and ignored. For example,
	    // clear=pchatd.homeurl empties that one property.
	    String[] reqPropNames = 
		Utils.splitString(req.getString("clear", null), ",");
	    if (reqPropNames != null) {
		for (int i = 0; i < reqPropNames.length; i++) {
		    String propName = reqPropNames[i];
		    if (!propName.trim().equals("")) {
			try {
			    editUser.setProperty(reqPropNames[i], "");
			} catch (Exception ee) {
			    lynx.error("could not set user property "+
				       reqPropNames[i], ee);
			}
		    }
		}
	    }
	    
	    // Each supported property present in the request overwrites the stored value, and absent
	    // ones stay unchanged. The password is skipped here and handled after all other fields.
	    Enumeration e = editUser.getSupportedUserProps();
	    while (e.hasMoreElements()) {
		String key = (String)e.nextElement();
		String val = req.getString(key, null);
		if (key.equals("pchatd.password")) {
		    continue;
		}
		if (val != null) {
		    try {
			if (lynx.getTrace()) {
			    lynx.log("set user "+editUserName+" field "+
					 key+" to "+val);
			}
			editUser.setProperty(key, val);
		    } catch (Exception ee) {
			lynx.error("could not set user property "+key, ee);
		    }
		} else {
		    if (lynx.getTrace()) {
			lynx.log("user "+editUserName+" field "+
				     key+" not changed");
		    }
		}
	    }
	    /* set the password last, so if we have allowed users
	       to edit one another information, when we change the password,
	       we then have one last chance of re-authing the client with
	       her new password for this session. */
	    try {
		/* change password? */
		String passwd = req.getString("pchatd.password", null);
		String passwd2 = req.getString("pchatd.password2", null);
		
		/* If a password was specified, must be a good one. */
		if (passwd != null && passwd2!=null && !passwd.equals(passwd2)) {
		    generateError(req, res, out, "Passwords not changed -- the two passwords are different");
		    return;
		}
		if (passwd != null) {
		    String msg;
		    if ((msg = Utils.checkPassword(passwd)) != null) {
			generateError(req, res, out, "Passwords not changed -- "+msg);
			return;
		    }
		}
		
		/* If a empty password was specified, -- DON'T CHANGE THE
		   PASSWORD AND IGNORE THE ENTRY */
		if (passwd != null && !passwd.equals("")) {
		    editUser.setProperty("pchatd.password", passwd);
		    // When users edit their own account, authorization is reset with the new password so
		    // their session keeps working.
		    if (editUser.equals(user)) {
			req.setAuthorization(res.getHttpServletResponse(),
					     res, user.getName(), passwd);
		    }
		}
		// Everything is saved once, after all changes; any failure reports "could not create
		// user", for edit as well as create.
		editUser.save();
	    } catch (Exception ee) {
		site.error("could not save user "+editUserName, ee);
		generateError(req, res, out, "could not create user "+
			      editUserName+": "+ee.getMessage());
		return;
	    }
	}
	
	// With a userFormat parameter, the request renders the user in its own format instead of the
	// template page.
	String formatText = req.getReqStringParam("userFormat");
	if (formatText != null) {
	    req.write(editUser, "userFormat");
	    res.setRespCode(LynxResponse.RC_OK);
	    return;
	}
	
	TypedProperties m2 = new TypedProperties();
	map[2] = m2;
	m2.copy("uadmin.", editUser.getTemplateParams());
	// The visibility flag is "true" or an empty string, so templates see an empty value for hidden
	// users.
	m2.put("uadmin.pchatd.user.visible", site.getVisible(editUserName) ? "true" : "");

	// The template name defaults to the command, so command=show with no template loads
	// show.uadmin.html.
	String templateName = req.getString("template", command);
	byte[] b = 
	    site.getTBytes(req, templateName+".uadmin.html");
	out.write(b, map);
	res.setRespCode(LynxResponse.RC_OK);
    }

}
