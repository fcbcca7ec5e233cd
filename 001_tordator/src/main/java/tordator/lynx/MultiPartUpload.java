/*
 * Parses a multipart/form-data request body into a Hashtable of upload objects keyed by form field
 * name. parse reads header and delimiter lines through the private readLine, which stops once the
 * counted bytes reach the content length. It reads each part's body with the public byte reader
 * straight into a ByteArrayOutputStream. Both readers share the buffer b and the rc field. Parts
 * without a filename become StringUploadData and parts with one become FileUploadData.
 */
package tordator.lynx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;

import tordator.io.LogContext;

/**
 * This class deals with multi-part file upload
 *
 */
public class MultiPartUpload {

    String mimeBoundary;
    ServletInputStream is;
    String fileName;
    LogContext lc = null;
    int bufSize = 1048576;
    private int recvd = 0;
    private int rc = 0;
    private int cl = 0;       
    /**
     * Line buffer of bufSize bytes; a longer line comes back in several pieces.
     */
    private byte [] b = null;
    boolean traceFlag = false;

    public MultiPartUpload(ServletInputStream is, int bufSize, LogContext lc, int cl) {
        this.is = is;
        this.cl = cl;
        this.lc = lc;
        this.recvd = 0;
        this.bufSize = bufSize;
        this.traceFlag = lc.getTrace();
        this.b = new byte[this.bufSize];
    }

    /**
     * Read a line of input, up to and including the newline
     */
    public int readLine(ServletInputStream sis, byte[] b, int off, int len) throws IOException {
        // Reads one byte at a time so nothing past the newline is consumed; for input ab\n it
        // returns 3, with the newline stored. It returns -1 only when no byte could be read, and 0
        // for a non-positive len.
        if (len <= 0) {
            return 0;
        }

        int count = 0;
        int read;

        while (count < len) {

            if ((read = sis.read()) == -1) break;
            b[off++] = (byte)read;
            count++;
            if (read == '\n') break;
        }
        return count > 0 ? count : -1;
    }

    /**
     * Convenience method using this class' InputStream and buffer
     */
    private String readLine() throws IOException {

        // The length check applies only when cl is non-negative; reaching it, like the end of the
        // stream, ends parsing through a null return.
        if (cl >= 0 && recvd >= cl) {
            if (traceFlag) lc.log("out of content (length)");
            return null;
        }

        rc = readLine(is, b, 0, b.length);

        if (rc == -1) {
            lc.warning("post input stream truncated after "+Integer.toString(recvd)+" bytes");
            return null;
        }

        // FIXME: this ignores whether full line was read -- it pretends it was.
        recvd += rc + 1;        
        // This String constructor puts each byte into the low half of a char, so bytes 0 to 255
        // map to the same chars.
        return new String(b, 0, 0, rc);
    }

    /**
     * Parses the multipart body into a table of upload data keyed by field name.
     */
    public Hashtable parse(String mimeBoundary) throws IOException {
        Hashtable uploadData = new Hashtable();
        String mimeDelimiter = "--"+mimeBoundary;
        String mimeTerminator = "--"+mimeBoundary+"--";
        ByteArrayOutputStream bos=null;
        boolean crlf;

        if (traceFlag) {
            lc.log("mimeDelim is "+
                   mimeDelimiter+
                   " length=" +
                   Integer.toString(cl));
        }

        // The first line must be a delimiter; an empty body, or a first line that is not a
        // delimiter, returns an empty table.
        String hdr = readLine();
        if (hdr == null) return uploadData;

        hdr = hdr.trim();
        String hdrLC = hdr.toLowerCase();

        // Each pass handles one part; the terminator --boundary-- also starts with the delimiter,
        // so it is excluded explicitly.
        while (hdr.startsWith(mimeDelimiter) && !hdr.startsWith(mimeTerminator)) {
            /*
             * start of new part
             */
            hdr = readLine();
            if (hdr == null) return uploadData;

            hdr = hdr.trim();
            hdrLC = hdr.toLowerCase();
            String name = null;
            String fileName = null;
            String contentType = null;
            String transferEncoding = null;
            int partLength = -1;
            String contentDisposition = null;

            // Headers run until the first blank line; unknown headers are only logged.
            while (hdr != null && !hdrLC.equals("")) {  // while non-empty header lines
                /*
                 * read headers
                 */
                if (hdrLC.startsWith("content-disposition:")) {
                    int semPos = hdrLC.indexOf(";");
                    // Needs a semicolon after the disposition type and a space after the colon.
                    // For form-data; name="f"; filename="a.txt" this yields name f and fileName
                    // a.txt, both cut from the original-case line.
                    String disposition = hdrLC.substring("content-disposition: ".length(), semPos);
                    if (!disposition.equals("form-data"))
                        throw new IllegalArgumentException(
                                                           "disposition "+disposition+" not supported");
                    int namePos = hdrLC.indexOf("name=\"", semPos);
                    int quotePos = hdrLC.indexOf("\"", namePos+"name=\"".length());
                    if (namePos == -1 || quotePos == -1)
                        throw new IllegalArgumentException(
                                                           "bad disposition header (no name): "+hdrLC);

                    name = hdr.substring(namePos+"name=\"".length(), quotePos);

                    // A missing filename leaves fileName null, which later selects a string part.
                    int fnPos = hdrLC.indexOf("filename=\"",quotePos+2);
                    int quote2Pos = hdrLC.indexOf("\"",fnPos+"filename=\"".length());
                    if (fnPos != -1 && quote2Pos != -1) {
                        fileName = hdr.substring(fnPos+"filename=\"".length(), quote2Pos);
                    }
                } else if (hdrLC.startsWith("content-type:")) {
                    contentType = hdr.substring("content-type:".length()).trim().toLowerCase();
                } else if (hdrLC.startsWith("content-length:")) {
                    // The part length is only logged and the body is still read up to the next
                    // delimiter; a non-numeric value throws NumberFormatException.
                    partLength = Integer.parseInt(hdr.substring("content-length:".length()).trim());
                } else if (hdrLC.startsWith("content-transfer-encoding:")) {
                    transferEncoding = hdr.substring("content-transfer-encoding:".length()).trim().toLowerCase();
                } else {
                    lc.warning("ignored multipart post header "+hdrLC);
                }

                hdr = readLine();
                if (hdr == null) return uploadData;
                hdr = hdr.trim();
                hdrLC = hdr.toLowerCase();
            }

            if (traceFlag) {
                if (contentType != null) lc.log("content type is "+contentType);
                if (transferEncoding != null) lc.log("transfer encoding is "+transferEncoding);
                if (partLength != -1) lc.log("content length is "+Integer.toString(partLength));
            }

            /*
             * read body of part
             */
            bos = null;
            // Unsupported encodings are only warned about; the body is stored undecoded either
            // way.
            if (transferEncoding != null &&
                !transferEncoding.equals("7bit") &&
                !transferEncoding.equals("8bit") &&
                !transferEncoding.equals("binary")) {

                lc.warning("encoding not supported: "+transferEncoding);
                bos = new ByteArrayOutputStream();

            } else {
                bos = new ByteArrayOutputStream();
            }

            if (traceFlag)
                lc.log("uploading "+name+": fname="+fileName+" ct="+contentType);

            /*
             * Delimiter line that ends this part; checked by the outer loop
             */
            String s = "";

            /*
             * A trailing CRLF is held back and only written when another
             * line of the same part follows, so the CRLF before the
             * delimiter is not part of the data.
             */
            crlf = false;

            // Body lines use the byte reader directly, so recvd does not advance and the
            // content-length limit is not applied here.
            while ((rc = readLine(is, b, 0, b.length)) != -1) {
                // Only lines starting with -- are decoded and compared; a line that starts with
                // the delimiter, including the terminator, ends the part.
                if (rc > 2 && b[0] == '-' && b[1] == '-') {
                    s = new String(b, 0, rc, "ISO-8859-1");

                    /*
                     * we know was should be a new part:
                     * end current part, update uploadData and
                     * parse its headers in outer loop.
                     */
                    if (s.startsWith(mimeDelimiter)) break;
                }
                if (crlf) {bos.write('\r');bos.write('\n');crlf=false; }
                // For body lines hello\r\n then --b\r\n, hello is written and its CRLF is held;
                // the delimiter then ends the part before the CRLF is written, so the value is
                // hello. A line ending in a bare \n keeps it.
                if (rc >= 2 && b[rc-2]=='\r' && b[rc-1]=='\n') {
                    bos.write(b, 0, rc-2);
                    crlf = true;
                } else {
                    bos.write(b, 0, rc);
                }
            }

            if (traceFlag) {
                lc.log("found end-of mime string: "+s);
            }

            /*
             * convert data to internal form
             */
            if (fileName == null) {
                if (traceFlag)
                    lc.log("added upload string "+name);
                // Without a filename the bytes become a String in the platform default charset; a
                // repeated field name replaces the earlier entry.
                uploadData.put(name, new StringUploadData(name, contentType, bos.toString()));
            } else {
                if (traceFlag)
                    lc.log("added upload file "+name+" (filename="+fileName+")");
                uploadData.put(name, new FileUploadData(name, fileName, contentType, bos.toByteArray()));
            }

            // The delimiter line that ended the body drives the outer loop; if the stream ended
            // first, s is still empty and the loop stops.
            hdr = s;
            if (traceFlag) {
                lc.log("looking for next upload data element... "+Integer.toString(cl-recvd)+" bytes left");
            }

            if (hdr != null) {
                hdr = hdr.trim();
                hdrLC = hdr.toLowerCase();

            } else {
                hdr = hdrLC = null;
            }

            if (traceFlag)
                lc.log("next is: "+hdr);

        } // end of part loop

        if (traceFlag)
            lc.log("upload done");
        return uploadData;
    }
}
