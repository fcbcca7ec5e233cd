/*
 * Base checked exception that the declaration and dependency errors extend.
 */
package tordator.main.config;

public class ConfException extends Exception {

   public ConfException() {
   }

   public ConfException(String s) {
      super(s);
   }

}
