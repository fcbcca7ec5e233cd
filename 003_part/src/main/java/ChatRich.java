import java.net.URL;

/**
 * The rich chat area's links: a clicked URL opens in the browser.
 */
public class ChatRich {
    public static void fireURL(URL url) {
        ParaChat.fireURL(url.toString());
    }
}
