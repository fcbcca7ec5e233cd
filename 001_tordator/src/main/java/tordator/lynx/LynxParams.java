/*
 * Wraps a Hashtable of string parameters handed to a Lynx plugin, adding lookup with a default. A
 * Hashtable passed to the constructor is used directly, so values added through put are visible to
 * its other holders.
 */
package tordator.lynx;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * parameters to a lynx plugin
 */
public class LynxParams {
    Hashtable ht = null;
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved."; //$NON-NLS-1$
    public static final String rcsid = "$Id: LynxParams.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $"; //$NON-NLS-1$

    public String toString() {
        return ht.toString();
    }

    public LynxParams() {
        ht = new Hashtable();
    }

    public LynxParams(Hashtable ht) {
        this.ht = ht;
    }

    public String get(String key) {
        return (String) ht.get(key);
    }

    /**
     * Returns def when the key is absent; Hashtable itself rejects null keys.
     */
    public String getString(String key, String def) {
        String s = get(key);
        if (s != null) {
            return s;
        }
        return def;
    }

    public void put(String key, String value) {
        ht.put(key, value);
    }

    public Enumeration keys() {
        return ht.keys();
    }
}
