package MiraRio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MimePartWriter extends OutputStream
{
    private OutputStream tee = null;
    private OutputStream output = null;
    private int bufferCount = 0;
    private byte[] buffer = new byte[65536];
    private String contentType = "";
    private String outputPath = "";
    private String contentName = "";
    private Base64Codec base64Decoder = null;
    private QuotedPrintableCodec qpDecoder = null;
    private byte[] data = new byte[0];
    private boolean rawMode = false;

    public MimePartWriter(String dir, String headers, boolean decode,
        OutputStream tee, OutputStream out, PartListener listener,
        String parentHeaders, int filenamePolicy)
    {
        this.tee = tee;
        Vector v = new Vector();
        HeaderParser.parse(v, headers);

        String encoding =
            HeaderFields.getValue(v, "Content-Transfer-Encoding");
        encoding = encoding.toLowerCase();
        if (encoding.equals("base64"))
        {
            this.base64Decoder = new Base64Codec();
        }
        else if (decode && encoding.equals("quoted-printable"))
        {
            this.qpDecoder = new QuotedPrintableCodec();
        }

        String contentType = HeaderFields.getValue(v,
            "Content-Type");
        this.contentType = contentType;

        String header = "";
        boolean filenameMissing = false;
        boolean isNameChanged = false;
        boolean filenameFromContent = false;

        header = getFilename(HeaderFields.getValue(v, "Content-Disposition")
            );
        filenameMissing = ConfigUtil.isNullOrEmpty(header);
        if (filenameMissing &&
            (filenamePolicy == 2 || filenamePolicy == -1))
        {
            // try to get filename from Content-Type
            try
            {
                header = getFilename(HeaderFields.getValue(v, "Content-Type"));
                if (ConfigUtil.isNullOrEmpty(header))
                {
                    header =
                        getHeaderParam(HeaderFields.getValue(v,
                                                         "Content-Type"),
                                                         "name");
                }
                filenameMissing = ConfigUtil.isNullOrEmpty(header);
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
                Vector parentV = new Vector();
                HeaderParser.parse(parentV, parentHeaders);
                header = getFilename(HeaderFields.getValue(parentV,
                    "Content-Disposition"));
                if (ConfigUtil.isNullOrEmpty(header))
                {
                    header =
                        getHeaderParam(HeaderFields.getValue(parentV,
                                                         "Content-Type"),
                                                         "name");
                }
                filenameMissing = ConfigUtil.isNullOrEmpty(header);
            }
            catch (Throwable t)
            {
                // Just continue
            }
        }

        String fileName = header;

        header = sanitizeName(header);

        if (!filenameMissing)
        {
            isNameChanged = !fileName.equals(header);
        }
        fileName = header;

        if (dir.length() > 0)
        {
            File d = new File(dir);
            d.mkdirs();
        }

        String unqPfx = "";
        int suffixStart = 0;
        String extension = "";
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
            unqPfx = PathUtil.combine(dir, DateUtil.formatNow("yyyy-MM-dd-HH-mm-ss-SSS"));
        }
        else
        {
            suffixStart = fileName.indexOf(".");
            if (suffixStart != -1)
            {
                unqPfx = PathUtil.combine(dir, fileName.substring(0,
                    suffixStart));
                extension = fileName.substring(suffixStart);
            }
            else
            {
                unqPfx = PathUtil.combine(dir, fileName);
                extension = "";
            }

        }
        contentName = fileName;

        // Certificate exchange parts are neither written to a file nor reported
        if (this.contentType.toLowerCase().indexOf(
            "application/ediint-cert-exchange+xml") > -1)
        {
            contentName = "";
            dir = "";
            listener = null;
            out = null;
        }

        if (out != null)
        {
            output = out;
        }
        else if (!dir.equals(""))
        {
            try
            {
                outputPath = createUniqueFile(unqPfx, extension);
                output = new FileOutputStream(outputPath);
                filenameFromContent = !outputPath.equals(
                    unqPfx + extension);

            }
            catch (Exception ex)
            {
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
        int mv = 0;
        for (int i = 0; i < len; i += mv)
        {
            if (bufferCount >= buffer.length)
                flushBuffer();
            mv = Math.min(buffer.length - bufferCount, len - i);
            System.arraycopy(b, offset, buffer, bufferCount, mv);
            bufferCount += mv;
            offset += mv;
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
                tee.write(buffer, 0, bufferCount);
            }
        }

        output.write(decoded, 0, decodedSize);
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
            flush();
        }
        catch (Exception ex)
        {
            // Close the streams first, then report it
            error = ex;
        }

        if (output instanceof ByteArrayOutputStream)
        {
            data = ((ByteArrayOutputStream)output).toByteArray();
        }
        try
        {
            if (tee != null)
                tee.close();
        }
        finally
        {
            output.close();
        }
        if (error != null)
            throw error instanceof IOException ? (IOException)error : new IOException(error);
    }

    private String getFilename(String headers)
    {
        return getHeaderParam(headers, "filename");
    }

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

    private String createUniqueFile(String unqPfx, String extension)
        throws IOException
    {
        int expectedDupes = Integer.MAX_VALUE;
        String path = unqPfx + extension;
        File tmp = new File(path);

        if (tmp.exists() || !tmp.createNewFile())
        {
            // File exists already. Create a duplicate file name
            for (int i = 1; i <= expectedDupes; i++)
            {
                path = unqPfx + "-duplicate-" + i + extension;
                tmp = new File(path);
                if (!tmp.exists() && tmp.createNewFile())
                    break;
            }
        }

        return path;
    }

    // Keeps only the last path component and drops characters not allowed in file names
    private String sanitizeName(String path)
    {
        TextBuffer t = new TextBuffer();
        t.set(path);

        int nameStart = t.lastIndexOf('\\');
        int nameStart2 = t.lastIndexOf('/');
        if (nameStart > nameStart2)
            nameStart2 = nameStart;
        if (nameStart2 >= 0)
        {
            t.deleteTo(nameStart2 + 1);
        }

        t.replaceAll("?", "");
        t.replaceAll("<", "");
        t.replaceAll(">", "");
        t.replaceAll(":", "");
        t.replaceAll("*", "");
        t.replaceAll("|", "");
        t.replaceAll("\"", "");

        return t.get();
    }

}
