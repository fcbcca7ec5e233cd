/*
 * Applet that fills a vertically scrolling text area with a greeting, followed by the operating
 * system name and version, the Java vendor and the Java version. All of these values are read from
 * system properties when the applet starts.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.TextArea;

public class YouGotJava extends Applet
{
    public void init()
    {
        TextArea tArea = new TextArea("",5,49,TextArea.SCROLLBARS_VERTICAL_ONLY);
        tArea.setForeground(Color.blue);
        
        setLayout(new BorderLayout());
        add("Center",tArea);

        // Each lookup falls back to "unknown", so a missing property shows as that word rather
        // than as null.
        String vendor  = System.getProperty("java.vendor", "unknown");
        String jver    = System.getProperty("java.version", "unknown");
        String os      = System.getProperty("os.name", "unknown");
        String osver   = System.getProperty("os.version", "unknown");
        
        tArea.append("You got Java!\n");
    
        /*
        *   os name and version
        */
        tArea.append(new StringBuffer("OS: ")
                .append(os)
                .append(" ")
                .append(osver)
                .append("\n")
                .toString()
                );
        
        /*
        *   java vendor
        */
        tArea.append(new StringBuffer("Java: ")
                .append(vendor)
                .append("\n")
                .toString()
                );
        
        /*
        *   java version
        */
        tArea.append(new StringBuffer("Version: ")
                .append(jver)
                .toString()
                );
    }
}
