package MiraRio;

import java.io.File;
import java.io.InputStream;

/** One part of an e-mail message: name, file name, source file, content stream, Content-ID and disposition. */
public class MailPart implements Cloneable {
    protected String name = "";
    private String fileName = "";
    private String sourceName = "";
    private String contentId = "";
    private String disposition = "";
    private InputStream inputStream = null;

    public void setName(String name) {
        this.name = name;
    }

    /** The file name the part is sent under. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The path of the file the part is read from. */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** The part's name, else the name of its source file. */
    public String getDisplayName() {
        return ConfigUtil.isNullOrEmpty(name) ? new File(sourceName).getName() : name;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
