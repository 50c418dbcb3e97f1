package MiraRio;

import java.nio.charset.StandardCharsets;

/**
 * Runs an HttpClient and returns the body of its response as text.
 */
public class HttpExecutor {
    public String readText(HttpClient client, String method) throws DataSourceException {
        ByteResponseHandler handler = new ByteResponseHandler();
        client.setResponseHandler(handler);
        lastClient = client;
        client.send(method);
        return new String(handler.getBytes(), StandardCharsets.UTF_8);
    }

    private HttpClient lastClient;

    /** The body of the last response of readText as text, also when the request failed (the service's error). */
    public String readLastResponse() {
        return lastClient == null ? null : lastClient.getResponseText();
    }
}
