/*
 * Gives a Lynx plugin a per-service directory layout and template loading, with a placeholder
 * request handler. init must run first: it stores the Lynx instance and name and derives
 * serviceRootDir and templateDir, which findTemplateBytes and generateError then rely on.
 * findTemplateBytes resolves a template name under templateDir and hands the file to findBytes,
 * which chooses cached or fresh reads according to the Lynx setting.
 */
package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.html.HTMLException;
import tordator.io.BufferedOutputStream2;
import tordator.io.CachedFile;

public class GenericLynx implements LynxPlugin {
    static final public String copyright = "Copyright (C) 2001 Example Software Inc..  All rights reserved.";
    static final public String rcsid = "$Id: GenericLynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
    
    public String name;
    
    public Lynx lynx;
    
    public File serviceRootDir;
    
    public File templateDir;
    
    public void clearCache (  ) {
    }
    
    public File getServiceRootDir (  ) {
        return serviceRootDir;
    }
    
    public String getName (  ) {
        return name;
    }
    
    public File getTemplateDir (  ) {
        return templateDir;
    }
    
    /**
      * output error, independently of any existing LynxResponse
      *
      *	@param   req  the current request
      *	@param   resp the current response
      *	@param   out  the stream to write to
      *	@param   msg  the error msg
      */
    public void generateError (LynxRequest req,LynxResponse resp,BufferedOutputStream2 out,String msg) {
        // The message is logged even when writing it to the stream later fails.
        lynx.warning(name + ": " + msg);
        try {
            out.writeln("<font color=\"#ec0000\">");
            out.writeln(msg);
            out.writeln("</font>");
        } 
        catch (Exception e) {
            // A write failure is only printed; the caller is not told.
            e.printStackTrace();
        } 
    }
    
    public synchronized void init (Lynx lynx,String name,LynxParams p) {
        this.name = name;
        this.lynx = lynx;
        // Resolves to <lynx root>/services/<name>; with a null root the File constructor yields
        // the relative path services/<name>, so init still completes after the error below.
        serviceRootDir = new File(new File(lynx.getRootDir(),"services"),name);
        if (lynx.getRootDir() == null) {
            lynx.error("no lynx root directory -- check config");
        } 
        // Templates live in <service root>/templates, which findTemplateBytes resolves names
        // against.
        templateDir = new File(serviceRootDir,"templates");
    }
    
    /**
      * service the request
      *
      *	@param   req  the current request
      *	@param   resp the current response
      */
    public void service (LynxRequest req,LynxResponse resp) throws IOException,HTMLException {
        // The request getters are called and their results dropped; only the response code is set.
        resp.getOutputStream(  );
        req.getString("command","show");
        req.getPath(  );
        req.getSite(  );
        req.getUser(  );
        resp.setRespCode(LynxResponse.RC_OK);
    }
    
    public synchronized void shutdown (  ) {
    }
    
    public byte[] findTemplateBytes (String which) {
        return findBytes(new File(templateDir,which));
    }
    
    public byte[] findBytes (File which) {
        String msg = "";
        try {
            // The Lynx-wide cacheTemplates setting decides between CachedFile.findBytes and
            // CachedFile.findFreshBytes for every file read here.
            if (lynx.cacheTemplates(  )) {
                return CachedFile.findBytes(which);
            } 
            return CachedFile.findFreshBytes(which);
        } 
        catch (Exception e) {
            // On any failure the exception message itself is returned as the file content, so
            // callers get bytes rather than an exception.
            msg = e.getMessage(  );
            byte[] b = new byte[msg.length(  )];
            msg.getBytes(0,msg.length(  ),b,0);
            return b;
        } 
    }
}
