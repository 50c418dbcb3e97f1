package MiraRio;

/**
 * Helpers over chained exceptions.
 */
public class ExceptionWrapper {
    public static String getRootMessage(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.getMessage();
    }

    /** The driver's error that a ServiceException describes, caused by cause. */
    public static DataSourceException fromDetail(ServiceException detail, Throwable cause) {
        DataSourceException error = ErrorFactory.toException(detail);
        error.initCause(cause);
        return error;
    }

    /** The driver's error for t: t itself, or the one it carries, or a new one with its message. */
    public static DataSourceException wrap(Throwable t) {
        if (t instanceof DataSourceException) {
            return (DataSourceException) t;
        }
        return t.getCause() instanceof DataSourceException ? (DataSourceException) t.getCause() : new DataSourceException("AzureAD", ConfigUtil.getMessage(t), t);
    }
}
