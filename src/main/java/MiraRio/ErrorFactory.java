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

    /** The error a ServiceException describes; its code is the detail's code (its category when it has no code). */
    public static DataSourceException toException(ServiceException detail) {
        return new DataSourceException(codeOf(detail), detail.getMessage());
    }

    /** The code of the error a detail describes: its number, else its category's name, else "0". */
    static String codeOf(ServiceException detail) {
        return detail.getCode() == 0 && detail.getCategory() != null ? detail.getCategory().name() : String.valueOf(detail.getCode());
    }

    /** A detail to build further: a request that lacks something (arguments name what). */
    public static ServiceException.Builder validationBuilder(String message) {
        return new ServiceException.Builder().category(ErrorCategory.STMT).message(message);
    }

    /** A detail to build further (code, category). */
    public static ServiceException.Builder errorBuilder(String message) {
        return new ServiceException.Builder().message(message);
    }
}
