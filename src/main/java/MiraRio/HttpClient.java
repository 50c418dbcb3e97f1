package MiraRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest on java.net.HttpURLConnection. A response body goes to the request's output stream, else to
 * the response handler, else it is read and dropped. A status outside 2xx becomes a DataSourceException whose
 * message is the service's own ("code: message" of a JSON error body). The status, content type and headers of the
 * last response stay readable, also after a failure.
 */
public class HttpClient {
    private final HttpRequest request;
    private final boolean useCaches;
    private byte[] body;
    private ByteResponseHandler handler;
    private HttpURLConnection connection;

    public HttpClient(HttpRequest request) {
        this(request, false);
    }

    public HttpClient(HttpRequest request, boolean useCaches) {
        this.request = request;
        this.useCaches = useCaches;
    }

    public void setBody(String body) {
        this.body = body.getBytes(StandardCharsets.UTF_8);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setResponseHandler(ByteResponseHandler handler) {
        this.handler = handler;
    }

    public void send() throws DataSourceException {
        send("GET");
    }

    public void send(String method) throws DataSourceException {
        if (request.logger != null) {
            request.logger.log(2, LogCategory.DEFAULT, method + " " + request.url);
        }
        errorBytes = null;
        statusCode = 0;
        contentType = null;
        headers = new Hashtable<String, String>();
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setUseCaches(useCaches);
            if ("PATCH".equals(method)) {
                // HttpURLConnection knows no PATCH: tunnel it through POST, as OData services allow
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method);
            } else {
                connection.setRequestMethod(method);
            }
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null && (body.length > 0 || !"GET".equals(method))) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = statusCode = connection.getResponseCode();
            contentType = connection.getContentType();
            for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey().toLowerCase(), String.join(", ", h.getValue()));
                }
            }
            if (request.logger != null) {
                request.logger.log(2, LogCategory.DEFAULT, "HTTP " + status);
            }
            if (status < 200 || status > 299) {
                throw error(status);
            }
            try (InputStream in = connection.getInputStream()) {
                if (request.outputStream != null) {
                    in.transferTo(request.outputStream);
                } else if (handler != null) {
                    handler.handleResponse(in.readAllBytes());
                } else {
                    in.readAllBytes();
                }
            }
        } catch (IOException ex) {
            throw new DataSourceException("http", ConfigUtil.getMessage(ex), ex);
        }
    }

    private DataSourceException error(int status) throws IOException {
        errorBytes = new byte[0];
        InputStream in = connection.getErrorStream();
        if (in != null) {
            try (InputStream err = in) {
                errorBytes = err.readAllBytes();
            }
        }
        String text = new String(errorBytes, StandardCharsets.UTF_8);
        String message = null;
        try {
            message = JsonResultParser.getValue(text, "/json/error/message");
            String code = JsonResultParser.getValue(text, "/json/error/code");
            message = ConfigUtil.isNullOrEmpty(code) || ConfigUtil.isNullOrEmpty(message) ? message : code + ": " + message;
        } catch (DataSourceException notJson) {
            // the body is not JSON: the status line and the body say what went wrong
        }
        if (ConfigUtil.isNullOrEmpty(message)) {
            message = "HTTP " + status + " " + connection.getResponseMessage() + (text.isEmpty() ? "" : ": " + text);
        }
        return new DataSourceException(String.valueOf(status), message);
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private byte[] errorBytes;
    private int statusCode;
    private String contentType;
    private Hashtable<String, String> headers = new Hashtable<String, String>();

    /** The body of the last response as text: the error body of a failed request, else what the handler kept. */
    public String getResponseText() {
        byte[] data = getResponseBytes();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** The body of the last response: the error body of a failed request, else what the handler kept. */
    public byte[] getResponseBytes() {
        return errorBytes != null || handler == null ? errorBytes : handler.getBytes();
    }

    /** The HTTP status of the last response; 0 when none came. */
    public int getStatusCode() {
        return statusCode;
    }

    public String getContentType() {
        return contentType;
    }

    /** The headers of the last response, by lower-case name (several values joined by ", "). */
    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    /** The status line and headers of the last response, one a line. */
    public String getResponseInfo() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; connection != null && connection.getHeaderField(i) != null; i++) {
            String name = connection.getHeaderFieldKey(i);
            info.append(name == null ? "" : name + ": ").append(connection.getHeaderField(i)).append("\r\n");
        }
        return info.toString();
    }
}
