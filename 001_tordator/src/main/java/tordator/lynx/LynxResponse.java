/*
 * Collects a servlet response body in a temporary file before it is read back. The writer and
 * byte-stream getters open one shared stream chain over that file. getInputStream closes that
 * chain and opens the file for reading. resetOutputStream and cleanup close and delete it.
 * Alongside the body it keeps a result code from the RC_ constants, an optional message and a
 * realm name.
 */
package tordator.lynx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import tordator.io.BufferedOutputStream2;

public class LynxResponse {
   
    public static final String	copyright = "Copyright (C) 2001 Example Corp.  All rights reserved." ;
    public static final String	rcsid = "$Id: LynxResponse.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $" ;

    /**
     * Starts at RC_UNKNOWN. Each setRespCode call replaces it together with respString.
     */
    int respCode ;
    String respString ;
    String realmName ;
    Lynx lynx ;
    File tmpFile;
    FileInputStream tmpFis;
    /**
     * tmpFos, tmpBos and tmpW are created together and cleared together. A non-null tmpFos is the
     * test for an open output chain.
     */
    FileOutputStream tmpFos;
    BufferedOutputStream2 tmpBos;
    OutputStreamWriter tmpW;
    HttpServletResponse res;
    
    public HttpServletResponse getHttpServletResponse() {
	return res;
    }

    /**
     * The temp file comes from lynx under the tag "res". Nothing is opened until a writer or
     * output stream is requested.
     */
    LynxResponse(Lynx lynx, HttpServletResponse res) { 
	this.tmpFile=lynx.getTmpFile("res");
	this.lynx=lynx;
	this.res=res;
	respCode = RC_UNKNOWN ;
	respString = null ;
    }

    public InputStream getInputStream(){
	if(tmpBos!=null) {
	    try {
		// The writer is flushed first because it encodes characters into tmpBos. Flushing tmpBos
		// first could leave text behind that never reaches the file.
		tmpW.flush();
		tmpBos.flush();
		tmpBos.close();
	    } catch (Exception e) {
		lynx.error(e.toString());
	    }
	    // Clearing the chain means a later getWriter or getOutputStream opens a new
	    // FileOutputStream, which truncates the file.
	    tmpBos=null;
	    tmpFos=null;
	    tmpW=null;
	}
	try {
	    tmpFis=new FileInputStream(tmpFile);
	} catch (Exception e) {
	    lynx.error("could not get lynx request input stream",e);
	}
	return tmpFis;
    }		

    public void resetOutputStream() {
	if(tmpBos!=null) {
	    try {
		tmpW.flush();
		tmpBos.flush();
		tmpBos.close();
	    } catch (Exception e) {
		lynx.error("could not reset lynx request output stream",e);
	    }
	    tmpBos=null;
	    tmpFos=null;
	    tmpW=null;
	}
	// The file is deleted only after the chain is closed, so the next output request starts empty.
	tmpFile.delete();
    }

    public Writer getWriter(){
	// Returns the writer that sits over the same tmpBos handed out by getOutputStream, so text and
	// bytes land in one file in call order.
	if(tmpFos!= null){
	    return tmpW;
	}
	try{
	    tmpFos=new FileOutputStream(tmpFile);
	    tmpBos=new BufferedOutputStream2(tmpFos);
	    tmpW=new OutputStreamWriter(tmpBos);
	} catch(Exception e) {
	    lynx.error("could not create lynx request output stream",e);
	}
	return tmpW;
    }

    public void flush() 
	throws IOException {
	// With no open output there is nothing to flush, so it only logs a warning.
	if (tmpFos==null){
	    lynx.warning("flush without tmp output");
	    return;
	}
	tmpW.flush();
	tmpBos.flush();
	tmpFos.flush();
    }
    
    public BufferedOutputStream2 getOutputStream(){
	if(tmpFos!= null){
	    return tmpBos;
	}
	try{
	    tmpFos=new FileOutputStream(tmpFile);
	    tmpBos=new BufferedOutputStream2(tmpFos);
	    tmpW=new OutputStreamWriter(tmpBos);
	} catch (Exception e) {
	    lynx.error("could not create lynx request output stream",e);
	}
	return tmpBos;
    }

    void setRealm(String name) {
	realmName = name ;
    }

    /**
     * Result codes stored by setRespCode. RC_UNKNOWN is the value until a code is set.
     */
    public  final static  int	RC_UNKNOWN = -1 ;
    public  final static  int	RC_OK = 0 ;
    public  final static  int	RC_NOT_AUTHORIZED = 1 ;
    public  final static  int	RC_TRY_AGAIN = 2 ;
    public  final static  int	RC_NOT_FOUND = 3 ;
    public  final static  int	RC_SERVER_ERROR = 4 ;
    public  final static  int	RC_REPORT_PROBLEM = 5 ;
    public  final static  int	RC_OK_BINARY = 6 ;
    public  final static  int	RC_REDIRECT = 7 ;
    public  final static  int	RC_DONE = 8 ;

    public LynxResponse setRespCode(int code) {
	this.respCode = code ;
	// Drops any message left from an earlier two-argument call, so getRespString returns null.
	this.respString = null ;
	return this ;
    }

    public LynxResponse setRespCode(int code, String message) {
	this.respCode = code ;
	this.respString = message ;
	return this ;
    }

    public int getRespCode() {
	return respCode ;
    }

    public String getRespString() {
	return respString ;
    }

    public void cleanup() {
	try {
	    // Each step has its own try, so a failed close still lets the file be deleted.
	    if(tmpFos != null) tmpFos.close();
	} catch (Exception e) {
	    lynx.warning(e.toString() + " while closing tmp response file");
	}
	try {
	    if(tmpFile.exists())
		tmpFile.delete();
	} catch (Exception e) {
	    lynx.warning(e.toString() + " while deleting tmp response file");
	}

    }
    
    public String getRealm() {
	return realmName ;
    }

}
