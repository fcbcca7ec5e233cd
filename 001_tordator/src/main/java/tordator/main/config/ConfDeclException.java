/*
 * Signals a malformed or incomplete configuration declaration, such as a missing root module.
 */
package tordator.main.config;

public class ConfDeclException extends ConfException {

   public ConfDeclException() {
   }

   public ConfDeclException(String s) {
      super(s);
   }

}
