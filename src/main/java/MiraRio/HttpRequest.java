package MiraRio;

import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The settings of one HTTP request: the calling item's row, the logger, the URL, the headers (names in any case;
 * the row's header:name/header:value pairs are among them), and where a response body goes when it is streamed.
 */
public class HttpRequest {
    final ResponseRow settings;
    Logger2 logger;
    final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    String url;
    OutputStream outputStream;

    public HttpRequest(ResponseRow settings, Logger2 logger) {
        this.settings = settings;
        this.logger = logger;
        RsbItem row = settings instanceof FeedItemSettings ? ((FeedItemSettings) settings).getItem() : null;
        Vector names = row == null ? null : row.getValues("header:name");
        Vector values = row == null ? null : row.getValues("header:value");
        for (int i = 0; names != null && i < names.size(); i++) {
            setHeader((String) names.get(i), values != null && i < values.size() ? (String) values.get(i) : "");
        }
    }

    /** The headers the request is sent with, by name in any case. */
    public Map<String, String> getRequestHeaders() {
        return headers;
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

    private ApiCallLimiter apiCallLimiter;
    private final Vector<String> maskedRequestFields = new Vector<String>();
    private final Vector<String> maskedResponseFields = new Vector<String>();
    private boolean maskRequestFields;
    private boolean maskResponseFields;

    public HttpRequest(ResponseRow settings, Logger2 logger, ApiCallLimiter apiCallLimiter) {
        this(settings, logger);
        this.apiCallLimiter = apiCallLimiter;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public void setLogger(Logger2 logger) {
        this.logger = logger;
    }

    public ApiCallLimiter getApiCallLimiter() {
        return apiCallLimiter;
    }

    /** The items a response handler made of the response; the handlers here keep only the body, so none (null). */
    public Vector getResultItems() {
        return null;
    }

    /** The request fields (such as client_secret) that a log of the request hides; the log writes no bodies. */
    public Vector<String> getMaskedRequestFields() {
        return maskedRequestFields;
    }

    public void setMaskRequestFields(boolean mask) {
        this.maskRequestFields = mask;
    }

    /** The response fields (such as access_token) that a log of the response hides. */
    public Vector<String> getMaskedResponseFields() {
        return maskedResponseFields;
    }

    public void setMaskResponseFields(boolean mask) {
        this.maskResponseFields = mask;
    }
}
