package tordator.html;

import java.io.PrintStream;

/** Implements HTMLWalker for "dumping" html contents to PrintStreams */
public class HTMLDumper implements HTMLWalker
{
    /**
     * Each nesting level is drawn as one "|   " column; level counts constructs entered but not
     * yet left.
     */
    public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";
    public static final String rcsid = "$Id: HTMLDumper.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

    /** current level of construct, used for formatting */
    int level = 0;

    /** print stream to dump object to */
    PrintStream os;

    /** only dump structure, not contents? */
    boolean structOnly = false;

    /** Create a dumper with the given print stream
     Parameters:
        os - print stream to dump contents to
        structOnly - dump only structure (not literal tags)
    */
    HTMLDumper (PrintStream os, boolean structOnly)
    {
        this.os = os;
        this.structOnly = structOnly;
    } /* HTMLDumper() */

    /** Invoked when entering a tag
    Parameters:
        hc - HTMLConstruct which should be dumped
    Returns: return value from HTMLWalker.visit()
    */
    public int beginTag (HTMLConstruct hc)
    {
        // Any failure while writing is caught and dropped, so the walk always goes on.
        try
        {
            if (structOnly)
            {
                for (int i = 0; i < level; i++)
                {
                    os.print ("|   ");
                }

                if (hc.isSingle())
                {
                    // Single constructs print as <name/>, and endTag prints no closing line for
                    // them.
                    os.println (new StringBuffer().append("<").append(hc.getTag().getName()).append("/>").toString());
                }
                else
                {
                    os.println (new StringBuffer().append("<").append(hc.getTag().getName()).append(">").toString());
                }
            }
            else
            {
                hc.getTag().writeOpenTagBytes (os);
            }
        }
        catch (Exception ignore)
        {
        }

        // Incremented even when writing failed, so it stays paired with the decrement in endTag.
        level ++;

        return CONTINUE;
    } /* beginTag() */

    /** Invoked when visiting contents (outside a tag)
    Parameters:
        s - literal text to write out
    Returns: return value from HTMLWalker.visit()
    */
    public int contents (String s)
    {
        try
        {
            if (structOnly)
            {
                for (int i = 0; i < level; i++)
                {
                    os.print ("|   ");
                }
                // Whitespace-only text shows as wspace[n] and other text as string[n], where n is
                // the untrimmed length; for example, " hi " gives string[4].
                if (s.trim().equals(""))
                {
                    os.println (new StringBuffer().append("wspace[").append(Integer.toString(s.length())).append("]").toString());
                }
                else
                {
                    os.println (new StringBuffer().append("string[").append(Integer.toString(s.length())).append("]").toString());
                }
            }
            else
            {
                os.print (s);
            }
        }
        catch (Exception ignore)
        {
        }

        return CONTINUE;
    } /* contents() */

    /** Invoked when exiting a tag
    Parameters:
        hc - HTMLConstruct which should be dumped
    Returns: return value from HTMLWalker.visit()
    */
    public int endTag (HTMLConstruct hc)
    {
        // Decremented before printing, so a close line lines up with its open line. Single
        // constructs still decrement, which balances beginTag.
        level --;
        if (! hc.isSingle())
        {
            try
            {
                if (structOnly)
                {
                    for (int i = 0; i < level; i++)
                    {
                        os.print ("|   ");
                    }
                    os.println (new StringBuffer().append("</").append(hc.getTag().getName()).append(">").toString());
                }
                else
                {
                    hc.getTag().writeCloseTagBytes (os);
                }
            }
            catch (Exception ignore)
            {
            }
        }

        return CONTINUE;
    } /* endTag() */
} /* HTMLDumper */
