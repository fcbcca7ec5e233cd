/*
 * Callback that lets a site handle an HTTP GET request, returning an int result.
 */
package tordator.lynx;

public interface SiteHttpGetHook {
  public int processHttpGet(Site site, LynxRequest req, LynxResponse res);
}
