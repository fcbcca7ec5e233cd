/*
 * Checked exception carrying a message, thrown by servlet methods here.
 */
package javax.servlet;

public class ServletException extends Exception {
    public ServletException(String msg) {
	super(msg);
    }
}
