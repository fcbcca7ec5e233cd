/*
 * A console version of the admin password change. It prompts twice on standard input, applies the
 * same empty and mismatch checks as InputAdmin, then calls AdminProfile.updatePass. Results and
 * errors go to standard error, and main exits after one attempt.
 */
package admin.pass;

import java.io.DataInputStream;

public class UpdateAdmin {

  public static void main(String[] args) {
    UpdateAdmin pAdmin = new UpdateAdmin();
    pAdmin.enterPass();

    System.exit(0);
  }
  
  public void enterPass() {
    clickOK();
  }

  private void clickOK() {
    String typed  = prompt("Enter password for user \"admin\":");
    String typed2 = prompt("Retype password:");
	
    if(typed == null) {
      displayMessage("empty password.");
      return;
    }
	
    if (typed.length() == 0) {
      displayMessage("Empty password. Ignored.");
      return;
    }

    if (!typed.equals(typed2)) {
      displayMessage("Sorry, passwords do not match. Ignored.");
      return;
    }
	
    // update admin profile.
    AdminProfile adProfile = new AdminProfile();
    boolean success = adProfile.updatePass(typed);
    if(success) {
      displayMessage("User admin password updated.");
    } else {
      displayMessage("There was an error.");
      String errorMsg = adProfile.getError();
      displayMessage(errorMsg);
      System.out.flush();
    }
  }

  public String prompt(String msg) {
    System.out.println("");
    System.out.print(msg);
    System.out.flush();
    // readLine returns null at end of input, and a read exception also yields null; clickOK
    // reports either case as an empty password.
    DataInputStream tis = new DataInputStream( System.in );
    String s = null;
    try {
      s = tis.readLine();
    } catch (Exception e) {
      return null;
    }
    return s;
  }

  private void displayMessage(String msg) {
    System.err.println(msg);
  }
}
