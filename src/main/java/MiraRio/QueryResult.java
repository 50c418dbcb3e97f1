package MiraRio;

/**
 * What one OData request gave back: the connection it was sent on (status, headers), and the body as bytes or text
 * when the caller asked for it.
 */
public class QueryResult {
    public byte[] bytes;
    public String body;
    public HttpClient connection;
}
