package MiraRio;

/**
 * A service's error as a DataSourceException that keeps its ServiceException (code, category, message), and how
 * long the service asks to wait before the request is retried (a 429's Retry-After), in milliseconds.
 */
public class ConnectorServiceException extends DataSourceException {
    private final ServiceException error;
    int retryAfter;

    public ConnectorServiceException(ServiceException error) {
        super(ErrorFactory.codeOf(error), error.getMessage());
        this.error = error;
    }

    public ServiceException getError() {
        return error;
    }

    /** Milliseconds to wait before retrying; 0 when the service didn't say. */
    public int getRetryAfter() {
        return retryAfter;
    }
}
