package tordator.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tordator.util.Utils;

/**
 * Serves the files under the server's document root: a file with its MIME type, a directory
 * without its trailing slash as a redirect to the slashed path, a directory with it as its
 * index.html or a listing. Paths leaving the root are refused.
 */
public class FileServlet extends HttpServlet {

	public static final String copyright= "Copyright (C) 2001 Example Corp..  All rights reserved.";

	public String getServletInfo() {
		return "file servlet for static documents";
	}

	public void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String method= req.getMethod();
		boolean headOnly= method.equals("HEAD");
		if (!headOnly && !method.equals("GET") && !method.equals("POST")) {
			res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
			return;
		}
		String path= req.getServletPath();
		String pathname= URLDecoder.decode(path, "ISO-8859-1");
		if (pathname.indexOf("/../") != -1 || pathname.endsWith("/..")) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		dispatchPathname(req, res, headOnly, path, pathname);
	}

	public void dispatchPathname(HttpServletRequest req, HttpServletResponse res, boolean headOnly, String path, String pathname) throws IOException {
		String real= getServletContext().getRealPath(pathname);
		if (real == null) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		File f= new File(real);
		if (!f.exists()) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (!f.isDirectory()) {
			serveFile(req, res, headOnly, path, pathname, f);
			return;
		}
		if (!pathname.endsWith("/")) {
			redirectDirectory(req, res, path, f);
			return;
		}
		File index= new File(f, "index.html");
		if (index.exists()) {
			serveFile(req, res, headOnly, path, pathname + "index.html", index);
			return;
		}
		serveDirectory(req, res, headOnly, path, pathname, f);
	}

	/**
	 * The file's bytes with the MIME type of filename.
	 */
	protected void serveFile(HttpServletRequest req, HttpServletResponse res, boolean headOnly, String path, String filename, File file) throws IOException {
		res.setStatus(HttpServletResponse.SC_OK);
		res.setContentType(getServletContext().getMimeType(filename));
		res.setContentLength((int) file.length());
		res.setDateHeader("Last-Modified", file.lastModified());
		if (headOnly) return;
		FileInputStream in= new FileInputStream(file);
		try {
			Utils.copyStream(in, res.getOutputStream());
		} finally {
			in.close();
		}
	}

	protected void serveDirectory(HttpServletRequest req, HttpServletResponse res, boolean headOnly, String path, String filename, File dir) throws IOException {
		res.setStatus(HttpServletResponse.SC_OK);
		res.setContentType("text/html");
		if (headOnly) return;
		ServletOutputStream out= res.getOutputStream();
		out.println("<html><head><title>Index of " + Utils.htmlize(filename) + "</title></head><body>");
		out.println("<h1>Index of " + Utils.htmlize(filename) + "</h1><ul>");
		String[] names= dir.list();
		java.util.Arrays.sort(names);
		for (int i= 0; i < names.length; i++) {
			String name= names[i] + (new File(dir, names[i]).isDirectory() ? "/" : "");
			out.println("<li><a href=\"" + Utils.htmlize(name) + "\">" + Utils.htmlize(name) + "</a></li>");
		}
		out.println("</ul></body></html>");
	}

	protected void redirectDirectory(HttpServletRequest req, HttpServletResponse res, String path, File dir) throws IOException {
		res.sendRedirect(path + "/");
	}
}
