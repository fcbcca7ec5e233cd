/*
 * Renders the uploaded parts of a request through site templates named after the "template"
 * parameter. For example, "default" gives "default.mpu.begin.html". Four parameter tables are
 * passed to each template write: request, site, user, and a per-upload table of mpu.* values. Only
 * the "show" command produces output, and every command ends with RC_OK.
 */
package tordator.lynx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import tordator.io.BufferedOutputStream2;

public class MPULynx extends GenericLynx
{
  public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
  public static final String	rcsid = "$Id: MPULynx.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;

  public void clearCache()
  {
  }

  public void service(LynxRequest req, LynxResponse res) throws IOException
  {
    BufferedOutputStream2 out = res.getOutputStream();
    String command = req.getString("command", "show");
    Site site = req.getSite();
    String tname = req.getString("template", "default");
    Hashtable[] map = new Hashtable[4];
    map[0] = req.getTemplateParams();
    map[1] = site.getTemplateParams();
    map[2] = req.getUser().getTemplateParams();
    map[3] = new Hashtable();

    if (command.equals("show")) {
    	byte[] begin = site.getTBytes(req, new StringBuffer().append(tname).append(".mpu.begin.html").toString());
    	byte[] end = site.getTBytes(req, new StringBuffer().append(tname).append(".mpu.end.html").toString());
    	byte[] fdata = site.getTBytes(req, new StringBuffer().append(tname).append(".mpu.fdata.html").toString());
    	byte[] sdata = site.getTBytes(req, new StringBuffer().append(tname).append(".mpu.sdata.html").toString());
    	byte[] empty = site.getTBytes(req, new StringBuffer().append(tname).append(".mpu.empty.html").toString());
    	boolean save = req.getBoolean("save", false);
    	UploadData ud;
    	int n = 0;
    	Hashtable uploads = req.getUploadData();
    	if (uploads != null) {
        	Enumeration ue = uploads.keys();
	        while (ue.hasMoreElements()) {
        	  String name = (String) ue.nextElement();
	          if (lynx.getTrace()) lynx.log(new StringBuffer().append("dumping upload named ").append(name).toString());
        	  ud = (UploadData) uploads.get(name);
	          // The begin template is written just before the first upload, so a request with no
	          // uploads gets only the empty template.
	          if (n == 0) out.write(begin, map);
        	  n++;
	          map[3].put("mpu.size", Integer.toString(ud.size()));
        	  map[3].put("mpu.name", name);

	          byte[] xdata = null;

        	  // Type 0 is handled as a string upload and every other type as a file upload, each
        	  // with its own template.
        	  if (ud.getType() == 0) {
          	    xdata = sdata;
	            StringUploadData sud = (StringUploadData) ud;
        	    map[3].put("mpu.string", sud.toString());
	          } else {
            	    xdata = fdata;
	            FileUploadData fud = (FileUploadData) ud;
        	    map[3].put("mpu.filename", fud.getFileName());
	            if ((fud.getFileName() != null) && (save)) {
        	      File f = new File(fud.getFileName());
	              // Only the last path element of the client file name is kept, so "docs/a.txt" is
	              // saved as "incoming/a.txt" relative to the working directory.
	              File saveFile = new File("incoming", f.getName());
        	      if (lynx.getTrace()) lynx.log(new StringBuffer().append("saving upload ").append(name).append(" in ").append(saveFile.getPath()).toString());
	              BufferedOutputStream2 fos = new BufferedOutputStream2(new FileOutputStream(saveFile));
        	      try {
        	        fos.write(fud.getInputStream());
        	      } finally {
	                fos.close();
        	      }
        	    }
          	  }

	          out.write(xdata, map);
        }
      }
      if (n > 0)
        out.write(end, map);
      else {
        out.write(empty, map);
      }
      res.setRespCode(LynxResponse.RC_OK);
    }
    else {
      res.setRespCode(LynxResponse.RC_OK);
    }
  }
}
