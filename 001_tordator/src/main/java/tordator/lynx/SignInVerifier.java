/*
 * Contract for checking a sign-in request; verify reports its outcome as one of the status codes
 * BAD, GOOD or ERROR.
 */
package tordator.lynx;

import tordator.util.TypedProperties;

public interface SignInVerifier {
	public static final int BAD = 0;
	public static final int GOOD = 1;
	public static final int ERROR = 2;
	public void init(Lynx lynx, String name, TypedProperties props);
	public String getVerifierInfo();
	public SignInVerifierResponse verify(LynxRequest req);
}
