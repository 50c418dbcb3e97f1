package MiraRio;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of one HTTP request: the calling item's row, the logger, the URL, the headers, and where a
 * response body goes when it is streamed.
 */
public class HttpRequest {
    final ResponseRow settings;
    final Logger2 logger;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    String url;
    OutputStream outputStream;

    public HttpRequest(ResponseRow settings, Logger2 logger) {
        this.settings = settings;
        this.logger = logger;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setContentType(String value) {
        setHeader("Content-Type", value);
    }

    public void setAccept(String value) {
        setHeader("Accept", value);
    }

    public void setAuthorization(String value) {
        setHeader("Authorization", value);
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
