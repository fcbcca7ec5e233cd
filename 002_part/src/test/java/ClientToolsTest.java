import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import tordator.TestServer;

/** the client's command-line tools */
public class ClientToolsTest {

  /** TOOL-22, TOOL-25: Config writes its built-in settings and the old names; MsgParser splits a message */
  @Test
  public void configDefaultsAndMessageParser() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true));
    try {
      Config.main(new String[0]);
      MsgParser.main(new String[] { "hi <img smile> there" });
    } finally {
      System.setOut(out);
    }
    String s = bos.toString();
    assertTrue(s, s.indexOf("ctrl.LoginOnLoad=LOGINONLOAD") != -1);
    assertTrue(s, s.indexOf("Vector size: 3") != -1 && s.indexOf("image ID: smile") != -1);
    assertTrue(TestServer.read("properties.conf").indexOf("ui.Renderer=DrawText") != -1);
  }
}
