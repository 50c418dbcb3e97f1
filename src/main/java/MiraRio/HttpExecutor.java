package MiraRio;

import java.nio.charset.StandardCharsets;

/**
 * Runs an HttpClient and returns the body of its response as text.
 */
public class HttpExecutor {
    public String readText(HttpClient client, String method) throws DataSourceException {
        ByteResponseHandler handler = new ByteResponseHandler();
        client.setResponseHandler(handler);
        client.send(method);
        return new String(handler.getBytes(), StandardCharsets.UTF_8);
    }
}
