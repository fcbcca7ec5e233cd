/*
 * Holds a verifier's outcome: one constructor records a status and message without credentials,
 * the other records a name and password and always means GOOD.
 */
package tordator.lynx;

public class SignInVerifierResponse {
	/**
	 * ERROR is only the field default; both constructors overwrite it.
	 */
	int status = SignInVerifier.ERROR;
	String msg = null;
	String userName = null;
	String passwd = null;
	public SignInVerifierResponse(int status, String message) {
		this.msg = message;
		this.status = status;
	}
	public SignInVerifierResponse(String userName, String passwd) {
		this.msg = null;
		this.status = SignInVerifier.GOOD;
		this.userName = userName;
		this.passwd = passwd;
	}
	public int getStatus() { return status; }
	public String getPassword() { return passwd; }
	public String getUserName() { return userName; }
	public String toString() { 
		return "user: " + userName + " password: " + passwd + " status: " + status;
	}
}
