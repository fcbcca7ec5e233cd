package tordator.lynx;

/**
 * <B>UserIterator</B> is an interface that facilitates iteration across
 * user objects.
 */
public interface UserIterator {
    public static final String copyright =
        "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: UserIterator.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


    /**
     * Visit a particular user object, whose key is provided.  This interface
     * is only valid during the iteration itself; that is, if a user object
     * is to be persisted for some operations that is to be performed on it
     * later, the reference must be persisted by the using application.
     * Ensure appropriate synchronization between users of user objects
     * produced via <B>UserIterator</B> instances
     *
     * @param key is the key of the user object
     *
     * @param value is the user object
     */
    public boolean visit(String key, Object value);
}
