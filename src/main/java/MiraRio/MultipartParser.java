package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a multipart body (an OData $batch response) into its parts by the boundary of its content type: each
 * part's Content-Type header (getPartContentType gives the header line, getPartType its value) and its content (the
 * text after the part's headers). Options "MaxParts=N" keeps at most N parts (-1: all).
 */
public class MultipartParser {
    private String contentType = "";
    private String content = "";
    private int maxParts = -1;
    private final List<String[]> parts = new ArrayList<String[]>();

    /** "multipart/mixed; boundary=b", with or without a leading "Content-Type:". */
    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType.replaceFirst("(?i)^\\s*content-type:\\s*", "");
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public void setOptions(String options) {
        for (String option : ConfigUtil.split(options, true, ",", true)) {
            if (option.toLowerCase().startsWith("maxparts=")) {
                maxParts = ConfigUtil.parseInt(option.substring(9), -1);
            }
        }
    }

    public void parse() throws DataSourceException {
        parts.clear();
        String boundary = null;
        for (String param : ConfigUtil.split(contentType, true, ";", true)) {
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (ConfigUtil.isNullOrEmpty(boundary)) {
            throw new DataSourceException("multipart", "The content type " + contentType + " has no boundary.");
        }
        String[] sections = content.split("(?m)^--" + java.util.regex.Pattern.quote(boundary));
        for (int i = 1; i < sections.length && (maxParts < 0 || parts.size() < maxParts); i++) {
            String section = sections[i];
            if (section.startsWith("--")) {
                break; // the closing delimiter
            }
            section = section.replaceFirst("^[ \\t]*\\r?\\n", "").replaceFirst("\\r?\\n$", "");
            int end = section.indexOf("\r\n\r\n") >= 0 ? section.indexOf("\r\n\r\n") : section.indexOf("\n\n");
            String headers = end < 0 ? section : section.substring(0, end);
            String body = end < 0 ? "" : section.substring(end + (section.startsWith("\r\n", end) ? 4 : 2));
            String type = "";
            for (String line : headers.split("\\r?\\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            parts.add(new String[] {type, body});
        }
    }

    public int getPartCount() {
        return parts.size();
    }

    /** The value of the part's Content-Type header ("application/http", "multipart/mixed; boundary=c"). */
    public String getPartType(int i) {
        return parts.get(i)[0];
    }

    /** The part's Content-Type header line, as setContentType takes it for a nested multipart part. */
    public String getPartContentType(int i) {
        return "Content-Type: " + parts.get(i)[0];
    }

    public String getPart(int i) {
        return parts.get(i)[1];
    }
}
