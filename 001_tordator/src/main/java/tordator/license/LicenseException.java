/*
 * Checked exception carrying only a message, declared by license code such as
 * Licensable.getLicense.
 */
package tordator.license;

/**
 * Exception used by the license package.<p>
 */
 
public class LicenseException extends Exception
{
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: LicenseException.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  
  public LicenseException(String str)
  {
    super(str);
  }
}
