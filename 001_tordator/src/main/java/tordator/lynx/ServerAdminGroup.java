/*
 * A group named "$server" whose members are computed, not stored: contains is true only for a User
 * whose isRoot holds, and getMembers always returns a new empty Vector.
 */
package tordator.lynx;

import java.util.Vector;

import tordator.util.TypedProperties;

public class ServerAdminGroup extends Group {
    public static final String    copyright =    "Copyright (C) 2001 Example Widgets Ltd..  All rights reserved.";
    public static final String    rcsid = "$Id: ServerAdminGroup.java,v 1.1.1.1 2002/05/26 09:34:28 jdoe Exp $";


    ServerAdminGroup(Site site, TypedProperties props) throws AuthException {
	super(site.getAuthManager(), props, "$server", new Vector());
    }

    /**
     * Any two ServerAdminGroups compare equal through this overload, while equals(Principal)
     * always answers false; Java picks between them by the argument's compile-time type.
     */
    public boolean equals(ServerAdminGroup other) { return true; }

    @Override
	public boolean equals(Principal other) { return false; }

    // lazily resolved User class
    @Override
	public boolean contains(Principal u) {
	if (u == null) return false;
	if (u instanceof User && ((User)u).isRoot()) return true;
	return false;
    }

    @Override
	public String toString() { return "ServerAdminGroup"; }

	public Vector getMembers() { return new Vector(); }

}
