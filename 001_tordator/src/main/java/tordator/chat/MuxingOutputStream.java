package tordator.chat;

/**
 *  Just for reference, sample output to a mux'd command output stream
 *  follows here.  Each line is lf terminated.
 *
 *  1a laskf
 *  1a asldkfj
 *  1a alksmdf lkfj
 *  -1a C
 */

class MuxingOutputStream extends java.io.OutputStream
{

  public static final String copyright = "Copyright (C) 2001 Acme Widgets Ltd..  All rights reserved.";
  public static final String rcsid = "$Id: IRCServerKernel.java,v 1.2 2002/06/18 07:24:55 builder Exp $";

  String id; // prefix for each line
  tordator.io.Printable s;
  boolean newline;
  StringBuffer line;

  /**
   * The buffer always begins with the id and a space. With id "1a", writing "hi\n" emits "1a hi".
   * Only '\n' ends a line, and each byte is appended as one char.
   */
  public MuxingOutputStream(String id, tordator.io.Printable amux)
  {
    this.id = id;
    this.s = amux;
    this.newline = true;
    this.line = new StringBuffer(256);
    line.append(id);
    line.append(' ');
  }

  public void write(int value)
  throws java.io.IOException
  {
    if(value == '\n')
    {
      s.println(line.toString());
      line.setLength(0);
      line.append(id);
      line.append(' ');
    }
    else
      line.append((char) value);
  }

  public void write(byte[] b)
  throws java.io.IOException
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len)
  throws java.io.IOException
  {
    for(int i = 0; i < len; i++)
      write(b[off+i] & 0xff);
  }

  /**
   * Sends an empty line; any partial line stays in the buffer.
   */
  public void flush()
  throws java.io.IOException
  {
    s.println("");
  }

  /**
   * Unterminated text is dropped; only "-<id> C" is sent.
   */
  public void close()
  throws java.io.IOException
  {
    line.setLength(0);
    line.append('-');
    line.append(id);
    line.append(" C");
    s.println(line.toString());
  }
}
