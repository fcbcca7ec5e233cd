/*
 * Keeps distinct objects as the keys of a Hashtable, each mapped to the set itself, so a non-null
 * lookup result marks membership. The array and Vector constructors load elements the same way put
 * does, and duplicates collapse into one key.
 */
package tordator.utill;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Set {
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: Set.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    Hashtable h = new Hashtable();

    public Set() {
    }

    public Set(Object[] ip) {
        for (int i = 0; i < ip.length; i++) {
            // Hashtable refuses null keys, so a null element throws NullPointerException here and
            // in put.
            h.put(ip[i], this);
        }
    }

    public Set(Vector v) {
        Enumeration e = v.elements();

        while (e.hasMoreElements()) {
            h.put(e.nextElement(), this);
        }
    }

    public Object get(Object o) {
        if (h.get(o) == null) {
            return null;
        }

        // Returns the argument itself, not the equal instance already stored.
        return o;
    }

    public boolean contains(Object o) {
        if (h.get(o) == null) {
            return false;
        }

        return true;
    }

    public void put(Object o) {
        h.put(o, this);
    }

    Enumeration elements() {
        return h.keys();
    }

    public void clear() {
        h = new Hashtable();
    }

    public Object remove(Object o) {
        return h.remove(o);
    }
}
