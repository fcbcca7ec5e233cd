package tordator.lynx;

/**
 * A mechanism for verifying a proposed value for a property.  This 
 * can be used by an admin or console interface to validate values entered for an
 * object.
 *
 */
public interface PropValueVerifier
{
    /**
     * Receives a potential value.  Returns an error message if 
     * the value cant be used, null if all is OK.
     *
     */
    public String verify(String value);
}
