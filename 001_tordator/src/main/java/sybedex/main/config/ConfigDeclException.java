/*
 * Checked exception with an optional message, which callers must catch or declare wherever it is
 * thrown.
 */
package sybedex.main.config;

public class ConfigDeclException extends Exception {
    /**
     * default constructor
     */
    public ConfigDeclException() {
        super();
    }

    /**
     * constructor with message
     */
    public ConfigDeclException(String msg) {
        super(msg);
    }
}
