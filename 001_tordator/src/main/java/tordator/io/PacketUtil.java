/*
 * Formats a datagram packet for display as address:port, then the payload length in parentheses
 * and the payload text on a new line.
 */
package tordator.io;

import java.net.DatagramPacket;

/** Utility class for dealing with packets at a high level */

public class PacketUtil {
 public static final String copyright = "Copyright (C) 2001 Northwind Ltd..  All rights reserved.";
 public static final String rcsid = "$Id: PacketUtil.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";


 static String toString(DatagramPacket p) {
       // Hibyte 0 turns each payload byte directly into a char, with no charset decoding.
       return 
         p.getAddress().toString() +
         ":" + p.getPort() + "\n(" + p.getLength() + ") " +
         new String(p.getData(), 0, p.getOffset(), p.getLength()).trim();
 }



}
