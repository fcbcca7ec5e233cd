/*
 * Checks that chat still works when the server's chat port is reached through a relay: a relay is
 * started, its host and port are put into the running server's shared properties, and then two
 * clients join one channel and pass a message across.
 */
package tordator.chat;

import static org.junit.Assert.*;

import org.junit.Test;

import pssd.PssdRelay;
import tordator.TestServer;
import tordator.chat.ChatHarness.Client;
import tordator.util.TypedProperties;

/** HTTP-7: with pssd.host and pssd.port set, the chat port listens through the relay (stubs/) */
public class PssdRelayTest {

  @Test
  public void chatThroughTheRelay() throws Exception {
    // The properties are given the port read back from getPort, so they name the port this relay
    // really listens on.
    PssdRelay relay = new PssdRelay(0);
    TypedProperties p = TestServer.context().getProperties();
    p.put("pssd.host", "127.0.0.1");
    p.put("pssd.port", Integer.toString(relay.getPort()));
    Client ann = ChatHarness.join("ann", null, "#relay");
    Client ben = ChatHarness.join("ben", null, "#relay");
    ann.send("PRIVMSG #relay :through the relay");
    // The second client must receive the sender's nick before the exact PRIVMSG line, so the text
    // crossed the relay unchanged.
    assertEquals(":ann PRIVMSG #relay :through the relay", ben.expect("through the relay"));
    ann.close();
    ben.close();
  }
}
