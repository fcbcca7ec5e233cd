/*
 * Signals a required module that is missing, or a circular module dependency.
 */
package tordator.main.config;

public class ConfDependencyException extends  ConfException {

   public ConfDependencyException() {
   }

   public ConfDependencyException(String s) {
      super(s);
   }

}
