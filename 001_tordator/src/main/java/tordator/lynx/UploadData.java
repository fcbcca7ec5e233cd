package tordator.lynx;

import java.io.InputStream;

/** 
 * This object abstracts the idea of data which is uploaded
 * from the client. This class abstracts the
 * type of the data correctly and allows fast read of the
 * data where possible.
 */
public interface UploadData {
    /**
     * Indicates that the upload data is a String and can be
     * fetched using the toString method.
     */
    public int UL_STRING = 0;

    /**
     * Indicates that the upload data comes from a file and
     * the input stream can be tapped to get the file data.
     */
    public int UL_FILE = 1;

    /**
     * get the name of the upload param.
     */
    public String getName();

    /**
     * get the type of the upload param.
     * @return UL_STRING or UL_FILE
     */
    public int getType();

    /**
     * Get the name of the file data. Only valid for file
     * upload data. This is the name (without path) of the file
     * as specified on the client.
     * @return the name of the file, null if not a file
     * type of data.
     */
    public String getFileName();

    /**
     * Get the content type of the data. eg. "image/jpeg"
     */
    public String getContentType();

    /**
     * Get an InputStream for a file upload param. Only valid if
     * we are a file type of data. This InputStream will only
     * let you read as many bytes as the file contains.
     * @return InputStream that can be used to read bytes from the
     * file. null if there is no data stream, or we are not a data file
     * upload type of object.
     */
    public InputStream getInputStream();

    public String toString();

    /**
     * get the size of the upload data
     */
    public int size();
}
