package MiraRio;

/**
 * An OData request could not be authorized: no access token could be had (none set, or refreshing it failed).
 */
public class ODataAuthException extends DataSourceException {
    public ODataAuthException(String message, Throwable cause) {
        super(ErrorCategory.OAUTH.name(), message, cause);
    }
}
