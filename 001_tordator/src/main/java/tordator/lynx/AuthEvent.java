/*
 * Event naming a user and an int op code; CREATED, CHANGED and DELETED give the codes.
 */
package tordator.lynx;

import java.util.EventObject;

public class AuthEvent extends EventObject {

	public static final String copyright        = "Copyright (C) 2001 Example Corp..  All rights reserved.";
	public static final String rcsid            = "$Id: AuthEvent.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

	public static final int CREATED = 0;
	public static final int CHANGED = 1;
	public static final int DELETED = 2;

	protected User user;
	protected int op;

	public AuthEvent(Object source,User user,int op) {
		super(source);
		this.user = user;
		this.op = op;
	}

	public User getUser() {
		return user;
	}

	public int getOp() {
		return op;
	}

}
