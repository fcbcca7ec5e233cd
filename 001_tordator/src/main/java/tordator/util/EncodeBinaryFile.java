/*
 * Writes to standard output the Java source of a class EncodedFiles in package install that embeds
 * each file named on the command line. It prints the name array, one byte array per file in
 * argument order, an array of those arrays, and a getBytes lookup. That lookup returns the byte
 * array at the same index as the matching name, or null when no name matches.
 */
package tordator.util;

import java.io.File;
import java.io.FileInputStream;

public class EncodeBinaryFile
{

  public static final String copyright =
  "Copyright (C) 2001 Example Corp..  All rights reserved.";
  public static final String rcsid = "$Id: EncodeBinaryFile.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";

  public static void main (String [] args)
  {
    System.out.println("package install;");
    System.out.println("");
    System.out.println("public class EncodedFiles {");
    System.out.println("");
    System.out.println("");
    System.out.println("  public static String [] fileNames = {");
    for (int i = 0; i<args.length; i++)
    {
      System.out.println("\t\"" + args [i] + '"' + ", ");
    }
    System.out.println("  };");
    System.out.println("");
    for (int i = 0; i<args.length; i++)
    {
      System.out.println("  private static byte [] bytes_" + Integer.toString (i) + " = {");
      File f = new File (args [i]);
      try
      {
        FileInputStream fis = new FileInputStream (f);
        int n = 0;
        int c = -1;
        while ( (c = fis.read ()) != -1)
        {
          // Bytes arrive as 0..255 but Java byte literals are signed, so values from 128 up are
          // shifted down by 256; for example 200 becomes -56.
          if (c >= 128) c -= 256;
          // Twelve values go on each output line: every twelfth value ends the previous line and
          // starts an indented new one, and each other value is preceded by a comma.
          if ( (n % 12) == 0)
          {
            if (n > 0) System.out.println (",");
            System.out.print ("        ");
          }
          else
          {
            System.out.print (", ");
          }
          System.out.print (Integer.toString (c));
          n++;
        }
        fis.close ();
        if ( (n % 12) != 0)
          System.out.println ("");
        else
          System.out.print ("");
        System.out.println("  };");
      }
      catch (Exception e)
      {
        // On a read failure the exception text goes out as a source comment line and the array is
        // still closed.
        System.out.println("   // " + e.toString ());
        System.out.println("  };");
      }
    }
    System.out.println("");
    System.out.println("  private static byte [][] bytes = {");
    for (int i = 0; i<args.length; i++)
    {
      System.out.println("        bytes_" + Integer.toString (i) + ",");
    }
    System.out.println("  };");
    System.out.println("");
    System.out.println("  public static byte [] getBytes(String s) {");
    System.out.println("\tfor (int i = 0; i < fileNames.length; i++)");
    System.out.println("\t\tif (fileNames[i].equals(s)) return bytes[i];");
    System.out.println("\treturn null;");
    System.out.println("  }");
    System.out.println("}");
  }
}
