package MiraRio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Runs an HttpClient and returns the body of its response as text or bytes.
 */
public class HttpExecutor {
    public String readText(HttpClient client, String method) throws DataSourceException {
        return readText(client, method, null);
    }

    /** The body in the charset (UTF-8 when null or empty). */
    public String readText(HttpClient client, String method, String charset) throws DataSourceException {
        return new String(readBytes(client, method), charsetOf(charset));
    }

    /** The body of a GET. */
    public String readString(HttpClient client) throws DataSourceException {
        return readText(client, "GET");
    }

    public byte[] readBytes(HttpClient client, String method) throws DataSourceException {
        ByteResponseHandler handler = new ByteResponseHandler();
        client.setResponseHandler(handler);
        lastClient = client;
        client.send(method);
        return handler.getBytes() == null ? new byte[0] : handler.getBytes();
    }

    private HttpClient lastClient;

    /** The body of the last response of readText as text, also when the request failed (the service's error). */
    public String readLastResponse() {
        return lastClient == null ? null : lastClient.getResponseText();
    }

    public String readLastResponse(String charset) {
        byte[] data = lastClient == null ? null : lastClient.getResponseBytes();
        return data == null ? null : new String(data, charsetOf(charset));
    }

    private static Charset charsetOf(String charset) {
        return ConfigUtil.isNullOrEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
    }
}
