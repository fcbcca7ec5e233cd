/*
 * Listener with one callback per user change, each receiving an AuthEvent, plus getAuthName
 * returning a name.
 */
package tordator.lynx;

public interface AuthListener {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: AuthListener.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	public String getAuthName();

	public void userDeleted(AuthEvent e);

	public void userChanged(AuthEvent e);

	public void userCreated(AuthEvent e);

}
