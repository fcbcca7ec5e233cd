package tordator.http;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import tordator.TestServer;
import tordator.TestServer.Response;
import tordator.main.REContext;

/** HTTP-1, HTTP-3, HTTP-4, HTTP-5 against the running httpd */
public class HttpServerTest {

  static HTTPServer httpd() throws Exception {
    return (HTTPServer) TestServer.context().findMember("httpd");
  }

  @Test
  public void staticDocuments() throws Exception {
    Response r = TestServer.get("/");
    assertEquals(200, r.status);
    assertEquals("text/html", r.header("Content-Type"));
    assertTrue(r.body.indexOf("ParaServer") != -1);
    assertEquals(Integer.toString(r.body.length()), r.header("Content-Length"));
    assertEquals("close", r.header("Connection"));

    r = TestServer.request("HEAD", "/", "", null);
    assertEquals(200, r.status);
    assertEquals("", r.body);
    assertNotNull(r.header("Content-Length"));

    assertEquals(404, TestServer.get("/nothere.html").status);
    new File("httpd/testdir").mkdirs();
    r = TestServer.get("/testdir");
    assertEquals(302, r.status);
    assertEquals("/testdir/", r.header("Location"));
    assertTrue(TestServer.get("/testdir/").body.indexOf("Index of /testdir/") != -1);
    assertEquals(403, TestServer.get("/testdir/../../config/paraserver.conf").status);
    assertEquals(403, TestServer.get("/testdir/%2e%2e/%2e%2e/config/paraserver.conf").status);
  }

  @Test
  public void servletRegistryAndRequests() throws Exception {
    httpd().addServlet("/echo/*/*", new EchoServlet());
    Response r = TestServer.get("/echo/a/b?x=1&y=two+words");
    assertEquals(201, r.status);
    assertTrue(r.body, r.body.indexOf("method=GET path=/echo/a/b query=x=1&y=two+words") != -1);
    assertTrue(r.body, r.body.indexOf("x=1 y=two words") != -1);
    assertEquals(2, r.all("Set-Cookie").size());

    r = TestServer.request("POST", "/echo/form", "Content-Type: application/x-www-form-urlencoded\r\n", "x=%41&y=b".getBytes());
    assertTrue(r.body, r.body.indexOf("x=A y=b") != -1);
    r = TestServer.request("POST", "/echo/raw", "Content-Type: application/octet-stream\r\n", "x=1&y=2\n\u0001".getBytes());
    assertTrue(r.body, r.body.indexOf("x=null y=null") != -1 && r.body.indexOf("body=9") != -1);
    r = TestServer.get("/echo/q?adimage/http://h/x.gif");
    assertTrue(r.body, r.body.indexOf("query=adimage/http://h/x.gif") != -1);

    assertEquals(500, TestServer.get("/echo/x?fail=1").status);
  }

  @Test
  public void configDirectivesAndTransferLog() throws Exception {
    TestServer.write("tmp/directives.conf", "# a servlet block\nServlet hello\nServletClass tordator.http.EchoServlet\n"
      + "ServletParam greeting \"hi there\"\nEndServlet\nServletPath /hello/*/* hello\n");
    httpd().loadConfig(new File("tmp/directives.conf"));
    Response r = TestServer.get("/hello/x");
    assertTrue(r.body, r.body.indexOf("greeting=hi there") != -1);

    TestServer.get("/logged-" + TestServer.freePort());
    File[] logs = new File("logs").listFiles();
    String all = "";
    for (int i = 0; i < logs.length; i++) all += new String(java.nio.file.Files.readAllBytes(logs[i].toPath()));
    assertTrue(all, all.indexOf("\"GET /hello/x HTTP/1.0\"") != -1);
  }

  /** CORE-15: counts since the last read, then empty */
  @Test
  public void statsCollect() throws Exception {
    REContext ctx = TestServer.context();
    ctx.count("test", "test.item", 2);
    ctx.count("test", "test.item", 1);
    Response r = TestServer.get("/stats/collect/x/y");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.indexOf("test.item=3") != -1);
    assertTrue(TestServer.get("/stats/collect/x/y").body.indexOf("test.item") == -1);
  }

  /** HTTP-2: the web server alone, from its own main */
  @Test
  public void standaloneServer() throws Exception {
    int port = TestServer.freePort();
    TestServer.write("tmp/standalone.conf", "modules=httpd\nhttpd.class=tordator.http.HTTPServer\nhttpd.servlets=/*/* tordator.http.FileServlet\nhttpd.conf=\n");
    TestServer.Child c = TestServer.start("listening on port", 20000, new String[] {
      "tordator.http.HTTPServer", "-c", "tmp/standalone.conf", "-port", Integer.toString(port) });
    try {
      assertTrue(c.output, c.output.indexOf("listening on port " + port) != -1);
      assertEquals(200, TestServer.request(port, "GET", "/index.html", "", null).status);
    } finally {
      c.process.destroyForcibly();
    }
  }

  /** HTTP-6: the shutdown URL refuses a wrong password and ends the server on the right one */
  @Test
  public void remoteShutdown() throws Exception {
    int port = TestServer.freePort();
    TestServer.Child c = TestServer.start("Servlets:", 20000, new String[] {
      "tordator.main.ParaServer", "-c", "config/paraserver.conf", "-port", Integer.toString(port) });
    try {
      assertEquals(403, TestServer.request(port, "GET", "/shutdown?passwd=wrong", "", null).status);
      Response r = TestServer.request(port, "GET", "/shutdown?passwd=changeme&reason=test", "", null);
      assertEquals(200, r.status);
      assertEquals("server shutting down...\nshutdown complete\n", r.body);
      assertTrue(c.process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
      assertEquals(0, c.process.exitValue());
    } finally {
      c.process.destroyForcibly();
    }
  }
}
