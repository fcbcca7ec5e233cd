/*
 * A group principal whose members are other principals, possibly further groups. It keeps its own
 * copy of the member list and raises each member's reference count when that list is installed.
 * setMembers and finalize lower those counts again. A null member list is treated as an empty
 * group everywhere. Membership is tested by asking each member in turn, so a chain of nested
 * groups is searched depth first.
 */
package tordator.lynx;

import java.util.Enumeration;
import java.util.Vector;

import tordator.util.TypedProperties;

public class Group extends Principal
{
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: Group.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
    
    /**
     * Null when the constructor got no list; otherwise a copy owned by this group, whose entries
     * each hold one reference taken by addMemberReferences.
     */
    Vector members;

    public Group(AuthManager authMgr,
		 TypedProperties props,
		 String name,
		 Vector members)
	throws AuthException
    {
	super (authMgr, props, name);
	individual = false;
	if (members != null)
	{
	    // A shallow copy, so later edits to the caller's vector do not change this group or put
	    // its reference counts out of step.
	    this.members = (Vector) members.clone();
	    addMemberReferences();
	}
	else
	{
	    this.members = null;
	}
    }

    protected void setMembers(Vector members)
    {
	// Old members are released before the new ones are counted, so each member holds one reference
	// per group that lists it. Unlike the constructor, this needs a non-null vector, because clone
	// is called on it.
	removeMemberReferences();
	this.members = (Vector) members.clone();
	addMemberReferences();
    }

    public boolean
    contains(Principal other)
    {	
	if (members == null)
	    return false;
	for (Enumeration e = members.elements();
		     e.hasMoreElements();
		     )
	{
	    Principal p = (Principal) e.nextElement();
	    // The first member that reports a match ends the walk; a member that is a Group repeats
	    // this search over its own members.
	    if (p.contains(other))
		return true;
	}
	return false;
    }

    public boolean
    hasRightsOf(Principal other)
    {
	// A group never holds a user's rights. For another principal it does when that principal
	// contains this group, directly or through nesting.
	if (other.isUser())
	    return false;
	return other.contains(this);
    }

    public boolean equals(Group other)
    {
	return super.equals(other);
    }

    public String
    toString()
    {
	StringBuffer sb = new StringBuffer(60);

	sb.append("Group.");
	sb.append(name);
	sb.append("=(");
	boolean first = true;
	// A group "staff" with members A and B prints as "Group.staff=(A+B)", using each member's own
	// toString; a null list prints "Group.staff=()".
	for (Enumeration e = (members == null ? new Vector() : members).elements();
		     e.hasMoreElements();
		     )
	{
	    if (first)
		first = false;
	    else
		sb.append("+");
	    Principal p = (Principal) e.nextElement();
	    sb.append(p.toString());
	}
	sb.append(")");
	return new String(sb);
    }

    private void addMemberReferences()
    {
	if (members == null)
	    return;
	for (Enumeration e = members.elements(); e.hasMoreElements();)
	{
	    Principal p = (Principal) e.nextElement();
	    p.addRef();
	}
    }

    private void removeMemberReferences()
    {
	if (members == null)
	    return;
	for (Enumeration e = members.elements(); e.hasMoreElements();)
	{
	    Principal p = (Principal) e.nextElement();
	    p.removeRef();
	}
    }

    /**
     * Gives back the member references when the group is collected.
     */
    protected void finalize()
    {
	removeMemberReferences();
    }
}
