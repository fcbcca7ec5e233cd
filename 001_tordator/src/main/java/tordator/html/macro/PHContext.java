package tordator.html.macro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public interface PHContext
{
    /**
     * PHCheckedRef treats a null result as an empty value.
     */
    Object get (String name);
    PHDoc findDoc (String name) throws IOException, FileNotFoundException;

    /** push a new symbol context */
    void pushSymbols();
    /** put a symbol value in current context */
    void putLocal (String name, Object value);
    /** put a set of symbol values into currenct context */
    void putLocal (Hashtable values);
    /** put a globl variable */
    void putGlobal (String name, Object value);
    /** pop current symbol context */
    void popSymbols();
    /** push an URL */
    void pushURL (URL name);
    /** pop current URL */
    void popURL();

    URL getURL();
    Enumeration getURLs();

}
