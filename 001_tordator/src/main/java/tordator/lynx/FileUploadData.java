/*
 * Holds one uploaded file in memory as a byte array, exposed through UploadData with a fixed type
 * of 1.
 */
package tordator.lynx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FileUploadData implements UploadData {
    String fileName = null;
    String name = null;
    String contentType = null;
    byte[] data;

    public FileUploadData(String name, String fileName, String contentType,byte[] data ) {
	this.name = name;
	this.fileName = fileName;
	// A missing content type defaults to application/octet-stream.
	if (contentType == null)
	    this.contentType = "application/octet-stream";
	else 
	    this.contentType = contentType;

	this.data = data;
    }

    public String getName() {
	return name;
    }

    public int getType() {
	return 1;
    }

    public String getFileName() {
	return fileName;
    }

    public String getContentType() {
	return contentType;
    }
    
    /**
     * Each call returns a fresh stream at the start of the same array, so separate readers never
     * share a position.
     */
    public InputStream getInputStream() {
	return new ByteArrayInputStream(data);
    }

    public String toString() {
	return null;
    }

    public int size() {
	return data.length;
    }

}
