/** 
 * ParaBugger prints debug messages to the console.
 * If "MrBugger" is set to "TRUE" in the configuration,
 * it turns the output on.
 */
public class ParaBugger {

  private static boolean isDebug;

  public static void debug(String token)
  {
    // The configuration is reread on every call, so changes apply at once. Only the exact,
    // case-sensitive "TRUE" enables output.
    isDebug = false;
    String tricky = Config.get("MrBugger");
    if (tricky != null) {
      if (tricky.equals("TRUE")) {
        isDebug = true;
      }
    }
    if (isDebug == true) {
      System.out.println(token);
    }
  }
}
