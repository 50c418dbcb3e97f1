package MiraRio;

/**
 * Reads the body of an OData response for a session: read keeps the body, process turns it into what the listener
 * makes of it (rows, a schema). With includeHeaders, the rows carry the response headers of the connection.
 */
public abstract class ResponseListener {
    protected final DatabaseSession session;
    protected String body;
    protected boolean includeHeaders;
    protected HttpClient connection;
    protected String url;

    protected ResponseListener(DatabaseSession session) {
        this.session = session;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

    public void setConnection(HttpClient connection) {
        this.connection = connection;
    }

    /** The URL the response came from (relative links in it are resolved against it). */
    public void setUrl(String url) {
        this.url = url;
    }

    public void read(String body) throws DataSourceException {
        this.body = body;
    }

    public abstract void process() throws DataSourceException;
}
