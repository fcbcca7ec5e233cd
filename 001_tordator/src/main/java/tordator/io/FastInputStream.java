/*
 * Buffers an underlying stream in its own byte array and decodes from it raw bytes, big-endian
 * unsigned shorts, length-prefixed modified-UTF strings and text lines. Every read path serves
 * bytes from the window between readPos and currValid and calls refillBuffer when that window is
 * empty. readUTF builds on readUnsignedShort and readUnsignedByte, and readLine uses read plus
 * peek so that a carriage return followed by a newline counts as one line end. When
 * setUnicode(true) is set, readLine returns one UTF record instead of scanning for line ends.
 */
package tordator.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FastInputStream extends FilterInputStream
{
  static public final String copyright =
    "Copyright (C) 2001 Example Software Ltd..  All rights reserved.";
  static public final String rcsid =
     "$Id: FastInputStream.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

  /**
   * Bytes from the underlying stream; only indexes readPos up to currValid are unread and valid.
   */
  protected byte[] buf;

  /**
   * Number of valid bytes in buf after the last refill, set to 0 at end of stream.
   */
  protected int currValid;
  /**
   * When true, readLine delegates to readUTF, so lines must be written as length-prefixed UTF
   * records.
   */
  protected boolean unicode = false;

  public void setUnicode(boolean unicode)
    {
      this.unicode = unicode;
    }

  public FastInputStream(InputStream in)
    {
      // Default buffer of 1024 bytes.
      this(in, 1024);
    }

  public FastInputStream(InputStream in, int size)
    {
      super(in);
      buf = new byte[size];
    }

  /**
   * Index in buf of the next byte to hand out.
   */
  protected int readPos;

  private void
  refillBuffer()
    throws IOException
    {
      int n;
      // One read call may fill only part of the buffer; callers use currValid and do not assume a
      // full buffer.
      n = in.read(buf, 0, buf.length);
      readPos = 0;

      // End of stream leaves an empty window, which read and peek then report as -1.
      if (n < 0)
        currValid = 0;
      else
        currValid = n;
    }

  public int read()
    throws IOException
    {
      if (readPos >= currValid)
        {
          refillBuffer();
          
          if (readPos >= currValid)
            return -1;
        }
      // The mask turns the signed byte into 0 to 255, so byte value -1 is returned as 255 and
      // cannot be confused with end of stream.
      return buf[readPos++] & 0xff;
    }

  public int read(byte b[], int off, int len)
    throws IOException
    {
      int avail = currValid - readPos;
      if (avail <= 0)
        {
          // With the buffer empty and a request at least as large as buf, for example 4096 bytes
          // against 1024, the data goes straight into the caller's array without being copied
          // through buf.
          if (len >= buf.length)
            return in.read(b, off, len);
          
          refillBuffer();
          avail = currValid - readPos;
              
          if (avail <= 0)
            return -1;
        }
          
      // Only bytes already buffered are returned, so one call may return fewer than len even when
      // the stream has more.
      int toGo = avail < len ? avail : len;
      System.arraycopy(buf, readPos, b, off, toGo);
      readPos += toGo;
      return toGo;
    }
    

  /**
   * Same as read but readPos is not advanced, so the byte is still there for the next read.
   */
  private int peek()
    throws IOException
    {
      if (readPos >= currValid)
        {
          refillBuffer();
          
          if (readPos >= currValid)
            return -1;
        }
      return buf[readPos] & 0xff;
    }

    /**
     * See the general contract of the <code>readUnsignedShort</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @return     the next two bytes of this input stream, interpreted as an
     *             unsigned 16-bit integer.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading two bytes.
     * @exception  IOException   if an I/O error occurs.
     * @see        java.io.FilterInputStream#in
     */
  public final int 
  readUnsignedShort()
    throws IOException
{
    int ch1 = read();
    int ch2 = read();
    // If either read returned -1, the OR is negative.
    if ((ch1 | ch2) < 0)
        throw new EOFException();
    // Big-endian: bytes 0x01 then 0x02 give 258.
    return (ch1 << 8) + (ch2 << 0);
}

    /**
     * See the general contract of the <code>readUnsignedByte</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @return     the next byte of this input stream as an unsigned 8-bit
     *             integer.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException   if an I/O error occurs.
     * @see        java.io.FilterInputStream#in
     */
  public final int
  readUnsignedByte()
    throws IOException
    {
      int ch = read();
      if (ch < 0)
        throw new EOFException();
      return ch;
    }

  public final String
  readUTF()
    throws IOException
    {
      // The prefix counts encoded bytes, not characters; since each character takes at least one
      // byte, utflen chars are enough room.
      int utflen = readUnsignedShort();
      char[] str = new char[utflen];
      int count = 0;
      int strlen = 0;
      while (count < utflen)
        {
          int c = readUnsignedByte();
          int char2;

          // The high four bits of the first byte select the sequence length; values 8 to 11 and 15
          // reach default and throw.
          switch (c >> 4)
            {
            default:
              {
                System.out.println("*ERROR* Unexpected switchchar for UTF string");
                throw new IOException("*ERROR* Unexpected switchchar for UTF string");
              }
          /* 0xxxxxxx*/
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              count++;
              str[strlen++] = (char)c;
              break;
          /* 110x xxxx   10xx xxxx*/
            case 12:
            case 13:
              // count tracks bytes consumed, and this check rejects a sequence that would run past
              // the declared length before its extra bytes are read.
              count += 2;
              if (count > utflen)
                {
                  System.out.println("*ERROR* case 12/13 count > utflen for UTF string");
                  throw new IOException("*ERROR* case 12/13 count > utflen for UTF string");
                }
              
              char2 = readUnsignedByte();

              if ((char2 & 0xC0) != 0x80)
                {
                  System.out.println("*ERROR* case 12/13 Unexpected char2 for UTF string");
                  throw new IOException("*ERROR* case 12/13 Unexpected char2 for UTF string");
                }
              
              // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
              str[strlen++] = (char)(((c & 0x1F) << 6) | ((char2 & 0x3F))); /* byte 6-10 */
              break;
          /* 1110 xxxx  10xx xxxx  10xx xxxx*/
            case 14:
              {
                count += 3;
                if (count > utflen)
                  {
                    System.out.println("*ERROR* case 14 count > utflen for UTF string");
                    throw new IOException("*ERROR* case 14 count > utflen for UTF string");
                  }
 
                char2 = readUnsignedByte();
                int char3 = readUnsignedByte();

                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                  {
                    System.out.println("*ERROR* case 14 Unexpected char2 for UTF string");
                    throw new IOException("*ERROR* case 14 Unexpected char2 for UTF string");
                  }
                
                // Four bits from the lead byte and six from each continuation byte give a full
                // 16-bit char.
                str[strlen++] = (char)(((c & 0x0F) << 12) |
                                       ((char2 & 0x3F) << 6) |
                                       ((char3 & 0x3F) << 0));
              }
          }
        }
      
      return new String(str, 0, strlen);
    }

  public final String
  readLine()
    throws IOException
    {
      if (unicode)
        return readUTF();

      char lineBuffer[];
      // The buffer starts at 256 chars and grows by 256 whenever it fills.
      char nextLine[] = new char[256];
      int room = nextLine.length;
      int offset = 0;
      int c;

loop:	while (true) {
          switch (c = read()) {
          case -1:
          case '\n':
            break loop;

          case '\r':
            // A lone carriage return ends the line without using up the next line's first byte,
            // because peek does not advance.
            if (peek() == '\n')
              read();
            break loop;

          default:
            // room counts free slots; when it drops below zero at offset 256, a 512-char array
            // replaces the buffer and room becomes 255, because the current char takes one slot.
            if (--room < 0) {
              lineBuffer = new char[offset + 256];
              room = lineBuffer.length - offset - 1;
              System.arraycopy(nextLine, 0, lineBuffer, 0, offset);
              nextLine = lineBuffer;
            }
            // Each byte becomes the char with the same value from 0 to 255, with no charset
            // decoding.
            nextLine[offset++] = (char) c;
            break;
          }
        }
      // null is returned only when end of stream comes before any char; an empty line returns an
      // empty string.
      if ((c == -1) && (offset == 0)) {
        return null;
      }
      return String.copyValueOf(nextLine, 0, offset);
    }
}
