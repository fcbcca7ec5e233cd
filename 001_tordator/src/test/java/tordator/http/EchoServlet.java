/*
 * Reports back its init parameter, the request line, the x and y form parameters and the raw body
 * size, so the tests can check how the web server parses requests and delivers responses, headers
 * and status.
 */
package tordator.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** answers with what it was sent; ?fail=1 makes it throw */
public class EchoServlet extends HttpServlet {

  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Throwing before anything is written lets the tests expect status 500.
    if (req.getParameter("fail") != null) throw new ServletException("asked to fail");
    res.setContentType("text/plain");
    // The same header name is set twice; the server test expects both Set-Cookie headers to reach
    // the client.
    res.setHeader("Set-Cookie", "a=1");
    res.setHeader("Set-Cookie", "b=2");
    ServletOutputStream out = res.getOutputStream();
    out.println("greeting=" + getInitParameter("greeting"));
    out.println("method=" + req.getMethod() + " path=" + req.getServletPath() + " query=" + req.getQueryString());
    out.println("x=" + req.getParameter("x") + " y=" + req.getParameter("y"));
    InputStream in = req.getInputStream();
    int n = 0;
    if ("application/octet-stream".equals(req.getContentType())) while (n < req.getContentLength() && in.read() != -1) n++;
    out.println("body=" + n);
    res.setStatus(201);
  }
}
