package MiraRio;

/**
 * Classifies and rewrites the errors of OData requests. The code of an HTTP failure is its status ("401", "404"...).
 */
public class ExceptionUtils {
    public static DataSourceException notFound(ServiceException detail) {
        return new DataSourceException("404", detail.getMessage());
    }

    /** A not-found error for a key the service reported missing (a keynotfoundmessage matched). */
    public static DataSourceException keyNotFound(ServiceException detail, DataSourceException cause) {
        return new DataSourceException("404", detail.getMessage(), cause);
    }

    /** The same kind of error with the detail's message (and its code or category when it has one). */
    public static DataSourceException replaceError(DataSourceException ex, ServiceException detail) {
        if (ex instanceof ODataAuthException) {
            return new ODataAuthException(detail.getMessage(), ex);
        }
        if (ex instanceof ConnectorServiceException || detail.getCode() != 0 || detail.getCategory() != null) {
            return serviceError(detail.getCode() != 0 || detail.getCategory() != null ? detail
                    : new ServiceException(ConfigUtil.parseInt(ex.getCode(), 0), detail.getMessage()), ex);
        }
        return new DataSourceException(ex.getCode(), detail.getMessage(), ex);
    }

    public static boolean isAuthError(DataSourceException ex) {
        return ex instanceof ODataAuthException || "401".equals(ex.getCode()) || ErrorCategory.OAUTH.name().equals(ex.getCode());
    }

    public static boolean isNotFound(DataSourceException ex) {
        return "404".equals(ex.getCode());
    }

    public static boolean isRequestError(DataSourceException ex) {
        return "400".equals(ex.getCode());
    }

    public static ConnectorServiceException serviceError(ServiceException detail, DataSourceException cause) {
        ConnectorServiceException error = new ConnectorServiceException(detail);
        error.initCause(cause);
        return error;
    }

    public static void setRetryAfter(ConnectorServiceException ex, int milliseconds) {
        ex.retryAfter = milliseconds;
    }
}
