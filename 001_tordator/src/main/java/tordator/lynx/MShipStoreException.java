/*
 * A checked exception holding only a message. Most MShipStore methods declare it.
 */
package tordator.lynx;

public class MShipStoreException extends Exception
{
  public MShipStoreException(String s)
  {
    super(s);
  }
}
