package MiraRio;

/**
 * The errors OAuthClient raises; the code of each names its kind.
 */
public class OAuthErrors {
    public static DataSourceException invalidSetting(String message) {
        return new DataSourceException("InvalidSetting", message);
    }

    public static DataSourceException invalidArgument(String message) {
        return new DataSourceException("InvalidArgument", message);
    }

    public static DataSourceException missingArgument(String message) {
        return new DataSourceException("MissingArgument", message);
    }

    public static DataSourceException missingCredential(String message) {
        return new DataSourceException("MissingCredential", message);
    }

    /** An error to be built further (a code) and then thrown through ErrorFactory or ExceptionWrapper. */
    public static ServiceException.Builder error(String message) {
        return MessageCatalog.createErrorBuilder(message);
    }
}
