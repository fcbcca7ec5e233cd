/*
 * Checks a sign-in form by trimming the "lname" and "lvrfy" parameters, sanitizing the name
 * through the site's auth manager and looking the user up with that password. An AuthException
 * counts the same as no match, and then the response is built from 0 and null. On a match it
 * carries the sanitized name and the password.
 */
package tordator.lynx;

import tordator.util.TypedProperties;

public class LynxSignInVerifier implements SignInVerifier
{
  public void init(Lynx lynx, String name, TypedProperties props)
  {
  }

  public String getVerifierInfo()
  {
    return "snap verifier";
  }

  public SignInVerifierResponse verify(LynxRequest req)
  {
    String userName = req.getString("lname", "").trim();
    String loginPass = req.getString("lvrfy", "").trim();

    Site site = req.getSite();
    User loginUser = null;
    try
    {
      userName = site.getAuthManager().sanitizeUserName(userName);
      loginUser = site.findUser(userName, loginPass);
    }
    catch (AuthException ue)
    {
    }

    if (loginUser == null) return new SignInVerifierResponse(0, null);

    return new SignInVerifierResponse(userName, loginPass);
  }
}
