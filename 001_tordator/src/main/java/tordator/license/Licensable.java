package tordator.license;

import java.io.File;

public interface Licensable
{
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: Licensable.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /** whether or not to display this in the license info */
  boolean	licVisible();


  /** the feature */
  String	licFeature();


  /** the version of the feature */
  String	licVersion();


  /** retrieves the license from the given file */
  void	getLicense(File propFile) throws LicenseException;
}
