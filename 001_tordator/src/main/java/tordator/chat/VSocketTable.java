/*
 * Maps socket ids to MultiSocket objects in a fixed 1024-slot array, using the id's leading
 * decimal digits as the slot and storing the full id to confirm a match. get and remove act only
 * when the stored id equals the given one; put overwrites the slot.
 */
package tordator.chat;

final class VSocketTable {
    MultiSocket [] vsockets = new MultiSocket[1024];
    String []ids = new String[1024];

    public VSocketTable() {
    }

    /**
     * Slot index taken from the leading decimal digits of the id.
     */
    private final int getIndex(String id) {
        // For 42abc the slot is 42, and an id with no leading digit maps to slot 0. The number is
        // used directly as an index, so it must be below 1024.
        int n = 0;
        for (int i=0; i<id.length(); i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9')
                break;
            n = n*10 + (c - '0');
        }
        return n;
    }

    public final MultiSocket get(String id) {
        int i = getIndex(id);
        String stored_id = ids[i];
        if (stored_id != null && stored_id.equals(id)) {
            return vsockets[i];
        } else {
            return null;
        }
    }

    public final void put(String id, MultiSocket s) {
        int i = getIndex(id);
        vsockets[i] = s;
        ids[i] = id;
    }

    public final void remove(String id) {
        int i = getIndex(id);
        if (ids[i] != null && ids[i].equals(id)) {
            ids[i] = null;
            vsockets[i] = null;
        }
    }

    /**
     * Closes out any remaining clients. 
     * Used at system shutdown.
     */
    public final void cleanOut() {
        for (int i=0; i<1024; i++) {
            MultiSocket s = vsockets[i];
            if (s != null) {
                try { s.close(); } catch (Exception e) {}
                ids[i] = null;
                vsockets[i] = null;
            }
        }
    }
}
