import java.util.StringTokenizer;

/**
 * The directive of the server's "upres u|l <item>" display line: the upper (u) or lower (l) ad
 * panel shows the item, an ad script line or the path of a script file.
 */
public class upresdisp implements Executable {
  public void execute(StringTokenizer st, ParaChat gui) {
    if (!st.hasMoreTokens()) return;
    String which = st.nextToken();
    if (!st.hasMoreTokens()) return;
    String item = st.nextToken("\n").trim();
    AdCanvas ad = which.equals("u") ? gui.upperAd : which.equals("l") ? gui.lowerAd : null;
    if (ad != null) ad.showItem(item);
  }
}
