package MiraRio;

/**
 * Creates the driver's errors from a message format ({0}, {1}, ...) and its arguments.
 */
public class ErrorFactory {
    public static DataSourceException create(String format, Object... args) {
        return MessageCatalog.createException("AzureAD", format, args);
    }

    public static DataSourceException create(ErrorCategory category, String format, Object... args) {
        return MessageCatalog.createException(category.name(), format, args);
    }

    /** The error as a DataSourceException of the category (unchanged when it is one). */
    public static DataSourceException wrap(Exception e, ErrorCategory category) {
        return e instanceof DataSourceException ? (DataSourceException) e
                : new DataSourceException(category.name(), ConfigUtil.getMessage(e), e);
    }

    /** The error a ServiceException describes; its code is the detail's code. */
    public static DataSourceException toException(ServiceException detail) {
        return new DataSourceException(String.valueOf(detail.getCode()), detail.getMessage());
    }
}
