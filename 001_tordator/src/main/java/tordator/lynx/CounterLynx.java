package tordator.lynx;

import java.io.IOException;

/** This lynx handles counter requests. It adds the "amount" parameter
 * (default 1) to the count of the named "item", either for the site
 * ("scope" is "site", the default) or for the whole lynx.
 */
public class CounterLynx extends GenericLynx {
    static public final String copyright =
	"Copyright (C) 2001 Example Corp..  All rights reserved.";
    static public final String rcsid =
	"$Id: CounterLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    public void clearCache() {

    }

    public void service(LynxRequest req, LynxResponse res) throws IOException {
	String command = req.getString("command", "incr");
	String item = req.getString("item", "dummy");
	String scope = req.getString("scope", "site");
	int count = 1;
	
	Site site = req.getSite();

	// A missing or unreadable "amount" leaves count at 1, and the exception is logged.
	try {
	    count = req.getInteger("amount", 1);
	} catch (Exception e) {
		site.error("ignored exception, assume count=1", e);
	}

	// Any scope other than "site", in any case, counts on the whole lynx.
	if (scope.equalsIgnoreCase("site")) {
	    site.count(item, count);	
	} else {
	    lynx.count(item, count);
	}

	res.setRespCode(LynxResponse.RC_OK);
    }
}
