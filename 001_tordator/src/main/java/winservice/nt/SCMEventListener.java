/*
 * Callback interface whose single method receives one SCMEvent at a time.
 */
package winservice.nt;

public interface SCMEventListener {

    void handleSCMEvent(SCMEvent e);

}
