/*
 * Takes in the raw bytes of one MIME part, decodes them when the part is base64 or, if asked,
 * quoted-printable, and writes the result to a caller stream, a uniquely named file or an
 * in-memory buffer. The constructor parses the headers, finds a file name from
 * Content-Disposition, Content-Type or the parent headers as the filename policy allows, picks the
 * destination and notifies an attachment listener. Bytes gather in a 64 KB buffer and are decoded
 * at each flush, and an optional tee stream gets either the raw or the decoded bytes. close
 * flushes, keeps in-memory output as data and closes both streams.
 */
package MiraRio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MimePartWriter extends OutputStream
{
    /**
     * Second output: it gets the undecoded input bytes, or the decoded bytes when rawMode is set.
     */
    private OutputStream tee = null;
    private OutputStream output = null;
    private int bufferCount = 0;
    private byte[] buffer = new byte[65536];
    private String contentType = "";
    private String outputPath = "";
    private String contentName = "";
    private Base64Codec base64Decoder = null;
    private QuotedPrintableCodec qpDecoder = null;
    /**
     * Filled by close only when output is an in-memory stream; otherwise it stays empty.
     */
    private byte[] data = new byte[0];
    private boolean rawMode = false;

    public MimePartWriter(String dir, String headers, boolean decode,
        OutputStream tee, OutputStream out, PartListener listener,
        String parentHeaders, int filenamePolicy)
    {
        this.tee = tee;
        Vector headerFields = new Vector();
        HeaderParser.parse(headerFields, headers);

        String encoding =
            HeaderFields.getValue(headerFields, "Content-Transfer-Encoding");
        // Base64 is decoded whatever decode says, quoted-printable only when decode is true, and
        // any other encoding passes through unchanged.
        encoding = encoding.toLowerCase();
        if (encoding.equals("base64"))
        {
            this.base64Decoder = new Base64Codec();
        }
        else if (decode && encoding.equals("quoted-printable"))
        {
            this.qpDecoder = new QuotedPrintableCodec();
        }

        String contentType = HeaderFields.getValue(headerFields,
            "Content-Type");
        this.contentType = contentType;

        String name = "";
        boolean filenameMissing = false;
        boolean isNameChanged = false;
        boolean filenameFromContent = false;

        name = getFilename(HeaderFields.getValue(headerFields, "Content-Disposition")
            );
        filenameMissing = ConfigUtil.isNullOrEmpty(name);
        // Policy 2 or -1 allows the Content-Type fallback and 1 or -1 allows the parent headers,
        // so -1 tries both with Content-Type first; any other value uses Content-Disposition only.
        if (filenameMissing &&
            (filenamePolicy == 2 || filenamePolicy == -1))
        {
            // try to get filename from Content-Type
            try
            {
                // Content-Type is tried for filename= first, then for name=.
                name = getFilename(HeaderFields.getValue(headerFields, "Content-Type"));
                if (ConfigUtil.isNullOrEmpty(name))
                {
                    name =
                        getHeaderParam(HeaderFields.getValue(headerFields,
                                                         "Content-Type"),
                                                         "name");
                }
                filenameMissing = ConfigUtil.isNullOrEmpty(name);
            }
            catch (Throwable t)
            {
                // Just continue
            }
        }

        // get filename from parent headers
        if (filenameMissing && !ConfigUtil.isNullOrEmpty(parentHeaders) &&
            (filenamePolicy == 1 || filenamePolicy == -1))
        {
            try
            {
                Vector parentFields = new Vector();
                HeaderParser.parse(parentFields, parentHeaders);
                name = getFilename(HeaderFields.getValue(parentFields,
                    "Content-Disposition"));
                if (ConfigUtil.isNullOrEmpty(name))
                {
                    name =
                        getHeaderParam(HeaderFields.getValue(parentFields,
                                                         "Content-Type"),
                                                         "name");
                }
                filenameMissing = ConfigUtil.isNullOrEmpty(name);
            }
            catch (Throwable t)
            {
                // Just continue
            }
        }

        String fileName = name;

        // Strips directories and forbidden characters, so "C:\docs\a?.txt" becomes "a.txt".
        name = sanitizeName(name);

        if (!filenameMissing)
        {
            // isNameChanged reports that sanitizing altered a name that was found; with no name it
            // stays false.
            isNameChanged = !fileName.equals(name);
        }
        fileName = name;

        if (dir.length() > 0)
        {
            new File(dir).mkdirs();
        }

        String uniquePrefix = "";
        int suffixStart = 0;
        String extension = "";
        // Fallback extension from the content type, tested in order, so "application/edi-x12"
        // gives .x12 and a type with no match gives .edi; it is replaced whenever a file name
        // exists.
        if (contentType.toLowerCase().indexOf("x12") > -1)
        {
            extension = ".x12";
        }
        else if (contentType.toLowerCase().indexOf("edifact") > -1)
        {
            extension = ".edifact";
        }
        else if (contentType.toLowerCase().indexOf("xml") > -1)
        {
            extension = ".xml";
        }
        else
        {
            extension = ".edi";
        }

        // Try to use attached filename first
        if (fileName == null || fileName.equals(""))
        {
            uniquePrefix = PathUtil.combine(dir, DateUtil.formatNow("yyyy-MM-dd-HH-mm-ss-SSS"));
        }
        else
        {
            // Splits at the first dot, so "report.tar.gz" gives the prefix "report" and the
            // extension ".tar.gz".
            suffixStart = fileName.indexOf(".");
            if (suffixStart != -1)
            {
                uniquePrefix = PathUtil.combine(dir, fileName.substring(0,
                    suffixStart));
                extension = fileName.substring(suffixStart);
            }
            else
            {
                uniquePrefix = PathUtil.combine(dir, fileName);
                extension = "";
            }

        }
        contentName = fileName;

        // Certificate exchange parts are neither written to a file nor reported
        if (this.contentType.toLowerCase().indexOf(
            "application/ediint-cert-exchange+xml") > -1)
        {
            // With out and dir cleared, the branches below fall through to an in-memory stream,
            // and the null listener skips the notification.
            contentName = "";
            dir = "";
            listener = null;
            out = null;
        }

        // Destination order: the caller's stream first, then a new file under dir, otherwise
        // memory.
        if (out != null)
        {
            output = out;
        }
        else if (!dir.equals(""))
        {
            try
            {
                outputPath = createUniqueFile(uniquePrefix, extension);
                output = new FileOutputStream(outputPath);
                // True only when createUniqueFile had to add a -duplicate- suffix to the planned
                // path.
                filenameFromContent = !outputPath.equals(
                    uniquePrefix + extension);

            }
            catch (Exception ex)
            {
                // Any failure to create or open the file becomes an ApiException with code 304.
                throw new ApiException(304,
                    ConfigUtil.getMessage(ex));
            }
        }
        else
        {
            output = new ByteArrayOutputStream();
        }

        try
        {
            // Only AttachmentListener instances are notified; other listener types get nothing.
            if (listener != null && listener instanceof AttachmentListener)
            {
                ((AttachmentListener)listener).onPartStarted(contentName,
                    this.contentType, filenameMissing, isNameChanged,
                    filenameFromContent);
            }
        }
        catch (ApiException ex)
        {
            // Cleanup the stream and any output files created.

            try
            {
                output.close();
            }
            catch (IOException ioe)
            {
                // Just continue
            }

            try
            {
                if (!ConfigUtil.isNullOrEmpty(outputPath))
                {
                    File outputFile = new File(outputPath);
                    if (outputFile.exists())
                    {
                        outputFile.delete();
                    }
                }
            }
            catch (Exception ex2)
            {
                // Just continue
            }

            // Failures during cleanup are swallowed, so the listener's exception is the one that
            // reaches the caller.
            throw ex;
        }
    }

    public void setRawMode(boolean rawMode)
    {
        this.rawMode = rawMode;
    }

    @Override
    public void write(int c) throws IOException
    {
        // A full buffer is flushed before the byte is stored, so flushing happens only when more
        // data arrives or on flush and close.
        if (bufferCount >= buffer.length)
            flushBuffer();
        buffer[bufferCount++] = (byte)c;

    }

    @Override
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException
    {
        int chunk = 0;
        for (int i = 0; i < len; i += chunk)
        {
            if (bufferCount >= buffer.length)
                flushBuffer();
            // Copies as much as fits: with 65000 bytes buffered and len 2000, 536 bytes go first,
            // the buffer flushes, then the other 1464 follow.
            chunk = Math.min(buffer.length - bufferCount, len - i);
            System.arraycopy(b, offset, buffer, bufferCount, chunk);
            bufferCount += chunk;
            offset += chunk;
        }

    }

    private void flushBuffer() throws IOException
    {
        byte[] decoded = null;
        int decodedSize = 0;
        if (base64Decoder != null)
        {
            decoded = base64Decoder.decode(buffer, 0, bufferCount);
            decodedSize = decoded.length;
        }
        else if (qpDecoder != null)
        {
            decoded = qpDecoder.decode(buffer, 0, bufferCount);
            decodedSize = decoded.length;
        }
        else
        {
            // Without a decoder the buffer itself is written, with no copy.
            decoded = buffer;
            decodedSize = bufferCount;
        }

        if (tee != null)
        {
            if (rawMode)
            {
                tee.write(decoded, 0, decodedSize);
            }
            else
            {
                // Without rawMode the tee sees the still-encoded input bytes.
                tee.write(buffer, 0, bufferCount);
            }
        }

        output.write(decoded, 0, decodedSize);
        // Reset only after both writes succeed; if either throws, the bytes stay buffered.
        bufferCount = 0;
    }

    @Override
    public void flush() throws IOException
    {
        flushBuffer();
        if (tee != null)
        {
            tee.flush();
        }
        output.flush();
    }

    @Override
    public void close() throws IOException
    {
        Exception error = null;
        try
        {
            // A flush failure is held so the streams still get closed before it is reported.
            flush();
        }
        catch (Exception ex)
        {
            // Close the streams first, then report it
            error = ex;
        }

        if (output instanceof ByteArrayOutputStream)
        {
            // Captured before output is closed so the in-memory bytes stay available in data.
            data = ((ByteArrayOutputStream)output).toByteArray();
        }
        try
        {
            if (tee != null)
                tee.close();
        }
        finally
        {
            // output is closed even if closing the tee throws; in that case the tee's exception
            // propagates instead of any held flush error.
            output.close();
        }
        if (error != null)
            throw error instanceof IOException ? (IOException)error : new IOException(error);
    }

    private String getFilename(String headers)
    {
        return getHeaderParam(headers, "filename");
    }

    /**
     * Drops the field's main value before the first semicolon and parses the remaining parameters,
     * so "attachment; filename=a.edi" yields "a.edi"; with no semicolon, or one at index 0, the
     * whole string is parsed.
     */
    private String getHeaderParam(String headers, String param)
    {
        // Strip first part of field
        int i = headers.indexOf(";");
        if (i > 0)
        {
            headers = headers.substring(i + 1);
        }
        return(ContentTypeHeader.getParam(ContentTypeHeader.parseParams(headers), param));
    }

    private String createUniqueFile(String uniquePrefix, String extension)
        throws IOException
    {
        int expectedDupes = Integer.MAX_VALUE;
        String path = uniquePrefix + extension;
        File file = new File(path);

        // createNewFile claims the name only if it is free; when it is taken, -duplicate-1, -2 and
        // so on are tried, so an existing "in/a.edi" leads to "in/a-duplicate-1.edi".
        if (file.exists() || !file.createNewFile())
        {
            // File exists already. Create a duplicate file name
            for (int i = 1; i <= expectedDupes; i++)
            {
                path = uniquePrefix + "-duplicate-" + i + extension;
                file = new File(path);
                if (!file.exists() && file.createNewFile())
                    break;
            }
        }

        return path;
    }

    // Keeps only the last path component and drops characters not allowed in file names
    private String sanitizeName(String path)
    {
        TextBuffer name = new TextBuffer();
        name.set(path);

        int nameStart = name.lastIndexOf('\\');
        int nameStart2 = name.lastIndexOf('/');
        // Uses whichever separator comes last, so Windows and Unix paths both lose their directory
        // part.
        if (nameStart > nameStart2)
            nameStart2 = nameStart;
        if (nameStart2 >= 0)
        {
            name.deleteTo(nameStart2 + 1);
        }

        name.replaceAll("?", "");
        name.replaceAll("<", "");
        name.replaceAll(">", "");
        name.replaceAll(":", "");
        name.replaceAll("*", "");
        name.replaceAll("|", "");
        name.replaceAll("\"", "");

        return name.get();
    }

}
