/*
 * Sign-in verifier whose outcome is chosen by the request's "st" parameter, so tests can force
 * each result.
 */
package tordator.lynx;

import tordator.util.TypedProperties;

public class TestSignInVerifier implements SignInVerifier {
    public void init(Lynx lynx, String name, TypedProperties props) {
    }

    public String getVerifierInfo() {
	return "snap verifier";
    }

    public SignInVerifierResponse verify(LynxRequest req) {
	// A missing "st" becomes "error" and, like any unknown value, lands in the last branch.
	String st = req.getString("st", "error");
	if (st.equals("good")) {
	    return new SignInVerifierResponse(req.getString("user", null), req.getString("passwd", null));
	} else if (st.equals("bad")) {
	    return new SignInVerifierResponse(0, null);
	} else {
	    return new SignInVerifierResponse(2, null);
	}
    }
}
