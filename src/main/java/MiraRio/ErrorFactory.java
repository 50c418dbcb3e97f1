package MiraRio;

/**
 * Creates the driver's errors from a message format ({0}, {1}, ...) and its arguments.
 */
public class ErrorFactory {
    public static DataSourceException create(String format, Object... args) {
        return MessageCatalog.createException("AzureAD", format, args);
    }
}
