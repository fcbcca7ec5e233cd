package tordator.chat;

import java.util.Enumeration;
import java.util.Hashtable;

import tordator.chat.auth.Authenticator;

/**
 * Two maps: a nickname as entered maps to a canonical name, and a canonical name maps to a
 * session. Lookups go through the Authenticator's sanitizeUserName, so differently spelled nicks
 * that sanitize alike share one session.
 */
public class Subscribers
{
	/** Reference to PChatServer, used to get Authenticator for sanitizeUserName()
	*/
	private PChatServer server;

	/**  Maps canonical names to Sessions.  */
	private Hashtable canonicals;

	/**  Maps user-entered names to canonical names.  */
	private Hashtable nicknames;

	/**  Constructor. */
	public Subscribers( PChatServer server ) {
		this.server = server;
		canonicals = new Hashtable();
		nicknames = new Hashtable();
	}

	/**
	  *  findKey
	  *
	  * @param   session the session to look up
	  * @return  Nickname within this Channel for specified session, or null
	  */
	public String findKey( Object session ) {
		// Reverse lookup that compares sessions by identity (==) and scans both maps linearly. It
		// returns null if the session is not held here.
		String canon_name = null;
		// find canon by session
		for (Enumeration keys = canonicals.keys(); keys.hasMoreElements();) {
			String canon = (String) keys.nextElement();
			if (canonicals.get(canon) == session) {
				canon_name = canon;
				break;
			}
		}
		if (canon_name == null) { return null; }

		// find nick by canon
		for (Enumeration keys = nicknames.keys(); keys.hasMoreElements();) {
			String nick = (String) keys.nextElement();
			if ( canon_name.equals( nicknames.get(nick) ) ) {
				return nick;
			}
		}

		// This is reached only when the canonical name has no nickname pointing to it.
		this.server.error("#Error. Fatal 789214");

		return null;
	}

	/**  Get number of subscribers.  */
	public int size() {
		return nicknames.size();
	}

	/**  Check whether there are no subscribers. */
	public boolean isEmpty() {
		return nicknames.isEmpty();
	}


	/**  get a referece to the Session object with the given nick
	  */
	public synchronized Object get(String nickname) {
		Authenticator auth = this.server.getAuthenticator();
		if( auth == null ) {
			this.server.error("in Channel.get(..) no authenticator found.");
			return null;
		}
		String canonicalName = auth.sanitizeUserName( nickname );
		return canonicals.get( canonicalName );
	}


	/**  associate new sessionwith nickname
	  */
	public synchronized Object put(String nickname, Object value) {
		// The previous session is read before the maps change. With no authenticator, null is
		// returned and nothing is stored.
		Object previous = this.get(nickname);
		Authenticator auth = this.server.getAuthenticator();
		if( auth == null ) {
			this.server.error("in Channel.put(..) no authenticator found.");
			return null;
		}
		String canonicalName=auth.sanitizeUserName( nickname );
		canonicals.put( canonicalName, value);
		// A nick spelled differently that sanitizes to the same name replaces the older entry, so
		// nicknames holds one entry per session.
		nicknames.values().remove( canonicalName );
		nicknames.put( nickname, canonicalName);
		return previous;
	}

	/**  remove a nick from the channel.  */
	public synchronized Object remove(String nickname){
		// Removal is keyed by the exact nickname as stored, not by its sanitized form.
		String canon = (String)nicknames.remove(nickname);
		if (canon==null) return null;
		return canonicals.remove(canon);
	}

	/**  get all sessions in the channel  */
	public synchronized Enumeration elements()
	{
		// The lock covers only creating the enumeration, not walking it.
		return(canonicals.elements());
	}

	/**  get all nicks in the channel. used for name completion.  */
	public synchronized Enumeration keys()
	{
		return(nicknames.keys());
	}

	/** reset the list to empty */
	public synchronized void clear(){
		canonicals.clear();
		nicknames.clear();
	}

}
