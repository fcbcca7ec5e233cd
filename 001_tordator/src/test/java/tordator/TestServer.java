/*
 * Gives the tests one server context per JVM, built lazily, plus an HTTP/1.0 client that writes
 * raw requests to its port, a cookie-keeping browser on top of that client, an SMTP sink and a
 * runner for java child processes. request(method, ...) calls context() first, so the shared port
 * is set before any socket opens. request(port, ...) skips that step, so it can reach a server
 * started separately. A response is read until the server closes the connection, then split at the
 * first blank line into status, lower-cased multi-valued headers and body. The context and the
 * SMTP sink are each created once, through synchronized static factories.
 */
package tordator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import tordator.main.ParaServer;
import tordator.main.REContext;
import tordator.util.TypedProperties;

/**
 * The server as ParaServer builds it from the home config (the tests run in a scratch copy of
 * the home directory), started once per test JVM on a free port, and a plain HTTP/1.0 client.
 */
public class TestServer {

  /**
   * Null until the first context() call, then shared by every test in the JVM.
   */
  static REContext context;
  /**
   * Valid only after context() has run; request() without a port makes sure of that.
   */
  public static int port;

  /**
   * Synchronized so that two first callers cannot build two contexts; every later call returns the
   * same one.
   */
  public static synchronized REContext context() throws Exception {
    if (context == null) {
      TypedProperties p = ParaServer.loadProperties(new File("config/paraserver.conf"), new TypedProperties(System.getProperties()));
      port = freePort();
      p.put("httpd.port", Integer.toString(port));
      p.put("paralynx.shutdown.gracetime", "0");
      p.put("acadq.fetch.url", "http://127.0.0.1:" + port + "/acad/snippet.html");
      context = ParaServer.createContext(null, null);
    }
    return context;
  }

  /**
   * Binds port 0 to get an ephemeral port from the OS, then closes the socket so the caller can
   * bind that number itself.
   */
  public static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  /** a response: status code, headers (lower-case names, every value), body */
  public static class Response {
    public int status;
    public Hashtable headers = new Hashtable();
    public String body;

    /**
     * Returns the first value only; the name is lower-cased to match the keys that request()
     * stores, so a lookup ignores case.
     */
    public String header(String name) {
      Vector v = (Vector) headers.get(name.toLowerCase());
      return v == null ? null : (String) v.elementAt(0);
    }

    /**
     * Every value in arrival order, or an empty Vector instead of null, so callers can loop
     * without a check.
     */
    public Vector all(String name) {
      Vector v = (Vector) headers.get(name.toLowerCase());
      return v == null ? new Vector() : v;
    }
  }

  /** a client that keeps the cookies the server sets */
  public static class Browser {
    /**
     * Cookie name to value, taken from Set-Cookie headers; a later cookie with the same name
     * replaces the earlier one.
     */
    Hashtable cookies = new Hashtable();
    /**
     * Raw header lines put before all others on each request; each must end in \r\n itself, since
     * nothing is added between them.
     */
    public String auth = "";

    public Response get(String path) throws Exception {
      return request("GET", path, null);
    }

    public Response request(String method, String path, byte[] body) throws Exception {
      String head = auth;
      // All cookies go on one Cookie line, separated by "; ", and the last is followed by \r\n;
      // a=1 and b=2 give "Cookie: a=1; b=2" in Hashtable order.
      if (cookies.size() > 0) {
        head += "Cookie: ";
        for (java.util.Enumeration e = cookies.keys(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          head += name + "=" + cookies.get(name) + (e.hasMoreElements() ? "; " : "\r\n");
        }
      }
      // A body is always sent as a form post; TestServer.request adds its Content-Length.
      if (body != null) head += "Content-Type: application/x-www-form-urlencoded\r\n";
      Response r = TestServer.request(method, path, head, body);
      for (java.util.Enumeration e = r.all("Set-Cookie").elements(); e.hasMoreElements();) {
        // Only the part before the first ';' is kept, which drops attributes such as Path; the
        // split is at the first '=', so "k=a=b" stores k with the value "a=b".
        String c = ((String) e.nextElement()).split(";")[0];
        int eq = c.indexOf('=');
        cookies.put(c.substring(0, eq), c.substring(eq + 1));
      }
      return r;
    }

    /** signs in through the uadmin login command */
    public Browser login(String site, String name, String pw) throws Exception {
      get("/plynx/" + site + "/login.lhtml?lname=" + name + "&lvrfy=" + pw);
      // Returns this browser, so a test can chain a request after login; the login response itself
      // is not checked.
      return this;
    }
  }

  /** a file in the test home directory */
  public static void write(String path, String text) throws Exception {
    File f = new File(path);
    // Parent directories are created first, so nested paths such as tmp/rig/page.html can be
    // written into a fresh directory.
    f.getParentFile().mkdirs();
    java.io.FileOutputStream out = new java.io.FileOutputStream(f);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }

  public static String read(String path) throws Exception {
    return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
  }

  /** a loopback SMTP server that keeps every message it is given; mail.smtp.port points at it */
  public static class SmtpSink extends Thread {
    /**
     * One string per DATA section, with its lines joined by \n; this Vector is also the monitor
     * that next() waits on.
     */
    public Vector messages = new Vector();
    ServerSocket server;
    /**
     * The only sink in the JVM, created by sink() on first use.
     */
    static SmtpSink sink;

    public static synchronized SmtpSink sink() throws Exception {
      if (sink == null) sink = new SmtpSink();
      return sink;
    }

    SmtpSink() throws Exception {
      server = new ServerSocket(0);
      // Publishes the bound port as mail.smtp.port before the accept thread starts.
      System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
      // A daemon thread, so the endless accept loop does not keep the test JVM alive.
      setDaemon(true);
      start();
    }

    /**
     * Serves one connection at a time; every command other than DATA and QUIT gets "250 ok", so
     * any handshake a sender tries succeeds.
     */
    public void run() {
      try {
        while (true) {
          Socket s = server.accept();
          java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
          java.io.PrintStream out = new java.io.PrintStream(s.getOutputStream(), true);
          out.print("220 sink\r\n");
          String line;
          StringBuffer msg = null;
          while ((line = in.readLine()) != null) {
            if (msg != null) {
              // A lone "." ends the message; it is stored and waiters are woken before the 250
              // reply is sent. Dot-stuffed lines are kept exactly as sent.
              if (line.equals(".")) {
                synchronized (messages) { messages.addElement(msg.toString()); messages.notifyAll(); }
                msg = null;
                out.print("250 ok\r\n");
              } else {
                msg.append(line).append("\n");
              }
            } else if (line.toUpperCase().startsWith("DATA")) {
              msg = new StringBuffer();
              out.print("354 go on\r\n");
            } else if (line.toUpperCase().startsWith("QUIT")) {
              out.print("221 bye\r\n");
              break;
            } else {
              out.print("250 ok\r\n");
            }
          }
          s.close();
        }
      } catch (Exception e) { }
    }

    /** the next message, waiting up to 10 s */
    public String next() throws Exception {
      synchronized (messages) {
        // Waits once, for up to 10 s; if it wakes and still finds no message, it returns null
        // rather than waiting again.
        if (messages.size() == 0) messages.wait(10000);
        if (messages.size() == 0) return null;
        String m = (String) messages.elementAt(0);
        messages.removeElementAt(0);
        return m;
      }
    }
  }

  public static Response get(String path) throws Exception {
    return request("GET", path, "", null);
  }

  /** one request to the test server; extraHeaders are whole lines ending in \r\n */
  public static Response request(String method, String path, String extraHeaders, byte[] body) throws Exception {
    // Builds the shared server on first use, so a test can send requests without setting anything
    // up.
    context();
    return request(port, method, path, extraHeaders, body);
  }

  public static Response request(int port, String method, String path, String extraHeaders, byte[] body) throws Exception {
    Socket s = new Socket("127.0.0.1", port);
    // A 60 s read timeout stops a hung server from blocking the test forever.
    s.setSoTimeout(60000);
    OutputStream out = s.getOutputStream();
    // With HTTP/1.0 the server closes the connection after its response, and that close is what
    // ends the read loop below.
    String head = method + " " + path + " HTTP/1.0\r\n" + extraHeaders;
    if (body != null) head += "Content-Length: " + body.length + "\r\n";
    // The blank line that ends the header block is added here; each line in extraHeaders must end
    // in \r\n.
    out.write((head + "\r\n").getBytes("ISO-8859-1"));
    if (body != null) out.write(body);
    out.flush();
    InputStream in = s.getInputStream();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
    s.close();
    // Decodes one byte per char, so a binary body such as a GIF can be compared with an ISO-8859-1
    // string of the same bytes.
    String all = bos.toString("ISO-8859-1");
    // The first blank line splits head from body; "HTTP/1.0 302 Found\r\nLocation: x\r\n\r\n"
    // gives status 302, location mapped to [x], and an empty body.
    int split = all.indexOf("\r\n\r\n");
    Response r = new Response();
    String[] lines = all.substring(0, split).split("\r\n");
    r.status = Integer.parseInt(lines[0].split(" ")[1]);
    for (int i = 1; i < lines.length; i++) {
      // Each header is split at its first colon, so a value that contains colons, such as a URL,
      // stays whole; a repeated name appends to the same Vector.
      int c = lines[i].indexOf(':');
      String name = lines[i].substring(0, c).trim().toLowerCase();
      Vector v = (Vector) r.headers.get(name);
      if (v == null) r.headers.put(name, v = new Vector());
      v.addElement(lines[i].substring(c + 1).trim());
    }
    r.body = all.substring(split + 4);
    return r;
  }

  /** what a child process printed, and its exit code (-1 when it was killed) */
  public static class Child {
    public String output;
    /**
     * Stays -1 if the child was still running when start() returned.
     */
    public int exit = -1;
    public Process process;
  }

  /**
   * Runs java with args in a child process from the test home directory, until it ends or
   * until its output holds untilText (then it is killed).
   */
  public static Child run(String untilText, long timeoutMs, String[] args) throws Exception {
    Child child = start(untilText, timeoutMs, args);
    // Killed whether or not it has already ended, and waitFor then reaps it; exit keeps the code
    // start() saw, or -1.
    child.process.destroyForcibly();
    child.process.waitFor();
    return child;
  }

  /** as run, but the child is left running */
  public static Child start(String untilText, long timeoutMs, String[] args) throws Exception {
    // Runs this JVM's own java executable with its own class path, then args, whose first element
    // is the main class.
    String[] c = new String[args.length + 3];
    c[0] = System.getProperty("java.home") + "/bin/java";
    c[1] = "-cp";
    c[2] = System.getProperty("java.class.path");
    System.arraycopy(args, 0, c, 3, args.length);
    ProcessBuilder pb = new ProcessBuilder(c);
    // stderr is merged into stdout, so one stream carries all of the output.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    Child child = new Child();
    child.process = p;
    long end = System.currentTimeMillis() + timeoutMs;
    // Polls every 50 ms and reads only the bytes available, so it never blocks on a silent child;
    // it stops when untilText appears, when the child exits, or after timeoutMs.
    while (System.currentTimeMillis() < end) {
      while (in.available() > 0) bos.write(in.read());
      if (untilText != null && bos.toString().indexOf(untilText) != -1) break;
      if (!p.isAlive()) {
        while (in.available() > 0) bos.write(in.read());
        child.exit = p.exitValue();
        break;
      }
      Thread.sleep(50);
    }
    // Decoded with the platform default charset.
    child.output = bos.toString();
    return child;
  }
}
