/*
 * Holds an upload value in memory as a string. It reports type UL_STRING, returns the value
 * through toString and has no input stream.
 */
package tordator.lynx;

import java.io.InputStream;

public class StringUploadData implements UploadData {
    String data;

    String fileName = null;
    String name = null;
    String contentType = null;

    public StringUploadData(String name, String contentType, String data) {
	this.name = name;
	this.fileName = fileName;
	// A null content type falls back to a generic binary type, so getContentType never returns
	// null.
	if (contentType == null) {
	    this.contentType = "application/octet-stream";
	} else {
	    this.contentType = contentType;
	}
	this.data = data;
    }

    public String getName() {
	return name;
    }

    public int getType() {
	return this.UL_STRING;
    }

    public String getFileName() {
	return this.fileName;
    }

    public String getContentType() {
	return contentType;
    }

    public InputStream getInputStream() {
	return null;
    }

    public String toString() {
	return data;
    }

    /**
     * Counts characters, not encoded bytes; for example, "héllo" gives 5.
     */
    public int size() {
	return data.length();
    }
}
